/*
 * Feeds share-platform items to a grid. It inflates one icon-and-label cell per item and reuses a
 * recycled cell's holder from its tag. getType maps a grid position back to the platform type for
 * click handling.
 */
package com.drateno.sdk.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.android.sdk.kit.RR;
import com.drateno.sdk.share.constants.Yodo1SNSType;

import java.util.ArrayList;

public class ShareTypeAdapter extends BaseAdapter {

    /**
     * Plain holder for one cell: the platform, its drawable id and its display label.
     */
    public static class ShareTypeItem {
        public Yodo1SNSType type;

        public int iconRes;

        public String label;
    }

    private final LayoutInflater mInflater;

    private final Context mContext;

    private final ArrayList<ShareTypeItem> items;

    public ShareTypeAdapter(Context context, ArrayList<ShareTypeItem> items) {
        this.mContext = context;
        this.items = items;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns null for a null entry; a position outside the list throws IndexOutOfBoundsException
     * from the ArrayList.
     */
    public Yodo1SNSType getType(int position) {
        if (items.get(position) != null) {
            return items.get(position).type;
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This new holder is replaced by the tagged one when a recycled view is passed in.
        ViewHolder holder = new ViewHolder();
        View view;
        if (convertView == null) {
            // Inflated with no parent, so the root layout parameters from the XML are not applied.
            view =  mInflater.inflate(RR.layout(mContext, "drateno_games_item_sharetype"),null, false);
            holder.icon =  (ImageView) view.findViewById(RR.id(mContext,"cashier_item_sharetype_icon"));
            holder.name =  (TextView)view.findViewById(RR.id(mContext,"cashier_item_sharetype_name"));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.icon.setImageResource(items.get(position).iconRes);
        holder.name.setText(items.get(position).label);
        // setTextSize(float) takes scaled pixels, so this is 16sp.
        holder.name.setTextSize(16);
        return view;
    }


    public class ViewHolder{
        public ImageView icon;
        public TextView name;
    }

}
