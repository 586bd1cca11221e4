/*
 * Supplies spinner rows from a plain list of strings in which two special values act as section
 * headers instead of content. Each row's layout holds both a statement text and a header text, and
 * getView shows exactly one of them depending on the item. Every branch sets both visibilities,
 * because a recycled row may arrive with either view hidden.
 */
package com.jalroza.agrinet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalroza.agrinet.R;

import java.util.List;

public class StatusSpinnerAdapter extends BaseAdapter {
    Context context;
    List<String> items;

    public StatusSpinnerAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class StatusViewHolder {
        TextView statementText;
        TextView headerText;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        StatusViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new StatusViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_single_line, null);
            // Both text views are looked up inside the list_item container, not on the root view.
            LinearLayout listItem = convertView.findViewById(R.id.list_item);
            viewHolder.statementText = listItem.findViewById(R.id.questionStatement);
            viewHolder.headerText = listItem.findViewById(R.id.header);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StatusViewHolder) convertView.getTag();
        }
        // Only exact matches become headers: "0" gives the "Unanswered questions" header and "1"
        // gives the "Revision needed questions" header. A string such as " 0" or "00" falls
        // through to the statement branch. A null item would throw on equals.
        if (items.get(i).equals("0")) {
            viewHolder.statementText.setVisibility(View.GONE);
            viewHolder.headerText.setVisibility(View.VISIBLE);
            viewHolder.headerText.setText("Unanswered questions");
        } else if (items.get(i).equals("1")) {
            viewHolder.statementText.setVisibility(View.GONE);
            viewHolder.headerText.setVisibility(View.VISIBLE);
            viewHolder.headerText.setText("Revision needed questions");
        } else {
            // Any other string, such as a question statement, is shown as it is, with the header
            // hidden.
            viewHolder.statementText.setVisibility(View.VISIBLE);
            viewHolder.headerText.setVisibility(View.GONE);
            viewHolder.statementText.setText(items.get(i));
        }
        return convertView;
    }
}
