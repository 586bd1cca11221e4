/*
 * Lists the sub-category names held in AppState.subCategories, capitalized, and filters them by
 * case-insensitive substring. The adapter uses that shared static list itself as its display list.
 * Filtering therefore rewrites AppState.subCategories in place, and every other reader sees the
 * filtered contents until an empty filter restores the snapshot taken at construction.
 */
package com.jalroza.agrinet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.utils.AppInfoUtils;
import com.jalroza.agrinet.utils.AppState;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> allItems;
    ArrayList<String> items;

    public StringListAdapter(Context context) {
        this.context = context;
        this.items = AppState.subCategories;
        // AppState.subCategories must be non-null before construction, or clone throws. The
        // snapshot is fixed here, so names added to the shared list later are dropped by the next
        // filter.
        this.allItems = (ArrayList<String>) items.clone();
    }

    /**
     * Example: "veg" keeps "Vegetables" and "Leafy vegetables"; an empty string brings back every
     * name.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (String value : allItems) {
                if (value.toLowerCase().contains(charText)) {
                    items.add(value);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StringViewHolder viewHolder;
        if (convertView == null) {
			viewHolder = new StringViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_gradient, null);
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        } else {
			viewHolder = (StringViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(AppInfoUtils.capitalize(items.get(position)));

        return convertView;
    }

	class StringViewHolder
	{
		TextView tvName;
	}
}
