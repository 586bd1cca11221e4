package com.jalroza.agrinet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.AppInfoUtils;

import java.util.ArrayList;

/**
 * Adapter over AppState.categories with case-insensitive substring filtering.
 */
public class FilterableTextAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> items;
    ArrayList<String> allItems;

    public FilterableTextAdapter(Context context) {
        this.context = context;
        // items is the same list object as AppState.categories, so filter rewrites that shared
        // list in place. allItems is a shallow snapshot taken here, and every filter rebuilds from
        // it.
        this.items   = AppState.categories;
        this.allItems = (ArrayList<String>) items.clone();
    }

    public void filter(String charText){
        charText = charText.toLowerCase();
        items.clear();

        // An empty query restores the full snapshot. For example, "ma" keeps both "Mango" and
        // "Tomato".
        if(charText.length()==0){
            items.addAll(allItems);
        }else{
            for(String value : allItems){
                if(value.toLowerCase().contains(charText)){
                    items.add(value);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView label;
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_gradient, null);
            holder.label = convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the displayed text is capitalized; the stored entry keeps its case.
        holder.label.setText(AppInfoUtils.capitalize(items.get(position)));
        return convertView;
    }
}
