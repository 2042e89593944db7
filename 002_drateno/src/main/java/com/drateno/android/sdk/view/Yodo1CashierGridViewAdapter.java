/*
 * Backs the cashier's grid of payment methods, with one row per PayTypeBean holding an icon, a
 * name and a radio button. Selection is kept in the states map, keyed by row position as a string,
 * rather than in the views, because rows are reused. A radio click clears every entry, marks the
 * clicked position and redraws the grid. getPayType reads the marked position back for the pay
 * screen, and position 0 is marked at construction so the first method starts selected.
 */
package com.drateno.android.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateno.android.sdk.kit.RR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Yodo1CashierGridViewAdapter extends BaseAdapter {

    /**
     * Maps a position string such as "2" to whether that row is selected; getView adds a false
     * entry for each row it draws that has no entry yet.
     */
    private final Map<String, Boolean> states = new HashMap<String, Boolean>();

    private final ArrayList<PayTypeBean> data;
    private final Context context;
    private final LayoutInflater inflater;

    public static class PayTypeBean {
        public int image;
        public String name;
        public Yodo1PayActivity.Platform payType;
    }

    public Yodo1CashierGridViewAdapter(Context context, ArrayList<PayTypeBean> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);

        // 默认选中第一个
        states.put("0", true);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Scans the map for a true entry; a click leaves at most one. With an empty list the preset
     * "0" is out of range, so the method returns null.
     */
    public Yodo1PayActivity.Platform getPayType() {
        int pos = -1;
        for (Map.Entry<String, Boolean> entry : states.entrySet()) {
            if (entry.getValue()) {
                pos = Integer.parseInt(entry.getKey());
            }
        }
        if (pos >= 0 && pos < data.size() && data.get(pos) != null) {
            return data.get(pos).payType;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's Platform value, for example 1 for WECHAT, not its position.
        return data.get(position).payType.val();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on each call but is replaced by the tagged holder when a
        // recycled view is passed in.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(RR.layout(context, "drateno_games_item_paytype"), null, false);
            holder.imageView = (ImageView) convertView.findViewById(RR.id(context, "cashier_item_paytype_icon"));
            holder.textView = (TextView) convertView.findViewById(RR.id(context, "cashier_item_paytype_name"));
            final RadioButton radio = (RadioButton) convertView.findViewById(RR.id(context, "cashier_item_rb"));
            holder.rb = radio;
            convertView.setTag(holder);
            // The listener is attached once per inflated view, so it reads the row from the
            // radio's tag rather than from the position captured at inflation.
            holder.rb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    // The radio's tag holds the position this row shows now, which changes when
                    // the row is reused.
                    states.put(String.valueOf(v.getTag()), radio.isChecked());
                    // Redrawing makes every visible row re-read states, which unchecks the radio
                    // that was selected before.
                    notifyDataSetChanged();
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imageView.setImageResource(data.get(position).image);
        holder.textView.setText(data.get(position).name);
        holder.rb.setTag(position);
        boolean res = false;
        // A missing entry counts as unselected and is stored as false, so every drawn row ends up
        // in the map.
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == false) {
            res = false;
            states.put(String.valueOf(position), false);

        } else {
            res = true;

        }
        holder.rb.setChecked(res);
        return convertView;
    }

    public class ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public RadioButton rb;

    }
}
