/*
 * Fills a home grid with one cell per entry of MenuIcons.iconIds, labelling cell i with
 * MenuTitles.titles[i]. The two arrays are indexed together, so titles must have at least as many
 * entries as iconIds or getView throws.
 */
package com.jalroza.agrinet.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.menu.MenuIcons;
import com.jalroza.agrinet.menu.MenuTitles;

public class HomeGridAdapter extends BaseAdapter {

    class ViewHolder {
        TextView  labelView;
        ImageView iconView;
    }

    @Override
    public int getCount() {
        return MenuIcons.iconIds.length;
    }

    @Override
    public Object getItem(int i) {
        // Every cell returns a null item and an id of 0, so callers must work from the position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_home,
                    viewGroup, false);
            holder            = new ViewHolder();
            holder.labelView  = view.findViewById(R.id.gvText);
            holder.iconView   = view.findViewById(R.id.gvIcon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.labelView.setText(MenuTitles.titles[i]);
        holder.iconView.setImageResource(MenuIcons.iconIds[i]);
        return view;
    }
}
