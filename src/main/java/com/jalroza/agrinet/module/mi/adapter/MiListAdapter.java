/*
 * Feeds a ListView with MiIntelligence rows showing head id, head name and an end date. getView
 * reuses a recycled row through the holder stored in its tag, so findViewById runs only when a row
 * is first inflated. The list passed to the constructor is held, not copied, so getCount and
 * getView always follow its current contents.
 */
package com.jalroza.agrinet.module.mi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.module.mi.model.MiIntelligence;
import com.jalroza.agrinet.utils.DateUtils;

import java.util.List;

public class MiListAdapter extends BaseAdapter {

	Context context;
	List<MiIntelligence> items;

	public MiListAdapter(Context context, List<MiIntelligence> items) {
		this.context = context;
		this.items = items;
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
		// The position serves as the id, so ids move when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ListItemViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_mi, null);
			holder = new ListItemViewHolder();

			holder.idView = view.findViewById(R.id.surveyID);
			holder.titleView = view.findViewById(R.id.tvSurvey);
			holder.dateView = view.findViewById(R.id.tvDateTime);

			view.setTag(holder);
		} else {
			holder = (ListItemViewHolder) view.getTag();
		}

		holder.idView.setText(items.get(i).getHeadId());
		holder.titleView.setText(items.get(i).getHeadName());


		// The empty default clears a date left over from a recycled row. If formatting throws, the
		// raw ToDate stays, so a value the formatter rejects shows as "Ends: " followed by that
		// text.
		String dateTime = "";
		if(!TextUtils.isEmpty(items.get(i).getToDate())){
			dateTime = "Ends: "+items.get(i).getToDate();
			try {
				dateTime = "Ends: "+ DateUtils.formatDate(items.get(i).getToDate(), DateUtils.SOURCE_FORMAT, DateUtils.DISPLAY_FORMAT);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		holder.dateView.setText(dateTime);

		return view;
	}

	class ListItemViewHolder {
		TextView idView;
		TextView titleView;
		TextView dateView;
	}
}
