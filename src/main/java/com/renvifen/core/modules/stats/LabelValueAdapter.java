package com.renvifen.core.modules.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvifen.core.R;

import java.util.List;

/**
 * Rows of a label, an optional detail line and a value, for the stats, achievements and test
 * promotions lists. Each row is {label, detail or null, value}.
 */
public class LabelValueAdapter extends ArrayAdapter<String[]> {
    public LabelValueAdapter(Context context, List<String[]> rows) {
        super(context, R.layout.screens_list_row, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.screens_list_row, parent, false);
        String[] item = getItem(position);
        ((TextView) row.findViewById(R.id.rowTitle)).setText(item[0]);
        TextView detail = (TextView) row.findViewById(R.id.rowDetail);
        detail.setText(item[1]);
        detail.setVisibility(item[1] == null ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById(R.id.rowValue)).setText(item[2]);
        return row;
    }
}
