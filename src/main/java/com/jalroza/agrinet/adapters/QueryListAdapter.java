/*
 * Backs a ListView of SelectableCount queries, showing each one's capitalized title, numeric id
 * and a green or red answered status. The constructor keeps the caller's list as the live display
 * list and takes a shallow copy as the full set. filter rebuilds the live list from that copy and
 * notifies observers, so getCount, getItem and getView always read the filtered view. Because the
 * live list is the caller's own object, filtering also changes the list the caller holds.
 */
package com.jalroza.agrinet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.model.SelectableCount;
import com.jalroza.agrinet.utils.AppInfoUtils;

import java.util.ArrayList;

public class QueryListAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<SelectableCount> allQueries;
	ArrayList<SelectableCount> queries;

	public QueryListAdapter(Context context,
			ArrayList<SelectableCount> queries) {
		this.queries = queries;
		// The snapshot is taken once, here. Anything the caller adds to its list later is not in
		// it and disappears on the next filter call.
		this.allQueries = (ArrayList<SelectableCount>) queries.clone();
		this.mContext = context;
	}

	/**
	 * Matching is case-insensitive: a substring of the title, or a prefix of the status word. So
	 * "not" keeps unanswered items, "ans" keeps answered ones, and an empty string restores
	 * everything. A null argument throws on toLowerCase.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase();
		queries.clear();
		if (charText.length() == 0) {
			queries.addAll(allQueries);
		} else {
			for (SelectableCount query : allQueries) {
				String status = query.getAnswered() ? "answered" : "not answered";
				if (query.getTitle().toLowerCase().contains(charText)
						|| status.startsWith(charText)) {
					queries.add(query);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return queries.size();
	}

	@Override
	public Object getItem(int position) {
		return queries.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class QueryViewHolder {
		TextView textQuery;
		TextView textStatus;
		TextView queryId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QueryViewHolder holder = null;
		// A row is inflated only when no recycled view is offered. Recycled rows carry their
		// holder in the tag, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			holder = new QueryViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_queries, null);
			holder.textQuery = convertView.findViewById(R.id.tvQuery);
			holder.queryId = convertView.findViewById(R.id.queryID);
			holder.textStatus = convertView
					.findViewById(R.id.tvStatus);
			convertView.setTag(holder);
		} else {
			holder = (QueryViewHolder) convertView.getTag();
		}

		String name = queries.get(position).getTitle();
		// capitalize is skipped for an empty title. A null title would throw here.
		if(!name.isEmpty()){
			name= AppInfoUtils.capitalize(name);
		}
		holder.textQuery.setText(name);
		holder.queryId.setText(""+queries.get(position).getId());
		holder.textStatus
				.setText(queries.get(position).getAnswered() ? "Answered"
						: "Not answered");
		holder.textStatus.setTextColor(mContext
				.getResources()
				.getColor(
						queries.get(position).getAnswered() ? R.color.green
								: R.color.red));

		return convertView;
	}

}
