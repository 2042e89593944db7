/*
 * Backs a GridView of share targets with a list of ShareTypeBean. getView inflates one item layout
 * per cell, found by name through RR, and fills its icon and label from the bean at that position.
 * getShareType maps a position back to that bean's share type.
 */
package com.drateno.android.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.android.sdk.kit.RR;
import com.drateno.sdk.share.constants.Yodo1SNSType;

import java.util.List;

/**
 * A grid of share targets, one icon and name each, in the order of the list it is given.
 */
public class Yodo1ShareGridViewAdapter extends BaseAdapter {

    private final List<ShareTypeBean> data;
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * image is a drawable resource id, passed to setImageResource. name is the label text.
     */
    public static class ShareTypeBean {
        public int image;
        public String name;
        public Yodo1SNSType shareType;
    }

    public Yodo1ShareGridViewAdapter(Context context, List<ShareTypeBean> data) {
        this.context = context;
        // Keeps the given list itself, not a copy, so every count and position lookup reads the
        // caller's list.
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    public Yodo1SNSType getShareType(int position) {
        return data.get(position).shareType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no view to recycle. The method inflates one and stores
        // its two child views in a ViewHolder tag, so later reuse skips findViewById.
        if (convertView == null) {
            // Inflated with a null parent, so the layout params of the item layout's root are not
            // applied.
            convertView = inflater.inflate(RR.layout(context, "drateno_games_item_sharetype"), null, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(RR.id(context, "cashier_item_sharetype_icon"));
            holder.textView = (TextView) convertView.findViewById(RR.id(context, "cashier_item_sharetype_name"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imageView.setImageResource(data.get(position).image);
        holder.textView.setText(data.get(position).name);
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
