/*
 * Feeds a ListView from a list of Survey objects that the caller owns. Rows are reused through a
 * holder stored in each view's tag. getItemId returns the position, not the survey id.
 */
package com.jalroza.agrinet.module.survey;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.module.survey.model.Survey;
import com.jalroza.agrinet.utils.DateUtils;

import java.util.List;

/**
 * ListView adapter over the surveys; each row keeps the survey id in its surveyID view, which
 * SurveyListActivity reads on a tap. Uses the MI list's row layout.
 */
public class SurveyAdapter2 extends BaseAdapter {

	Activity activity;
	List<Survey> items;

	public SurveyAdapter2(Activity activity, List<Survey> items) {
		this.activity = activity;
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
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ListItemViewHolder holder;

		if (view == null) {
			// Because the row is inflated with a null parent, the layout params on list_item_mi's
			// root are not applied.
			view = LayoutInflater.from(activity).inflate(R.layout.list_item_mi, null);
			holder = new ListItemViewHolder();

			holder.idView = view.findViewById(R.id.surveyID);
			holder.titleView = view.findViewById(R.id.tvSurvey);
			holder.dateView = view.findViewById(R.id.tvDateTime);

			// Each new row gets its holder here, so a recycled row can skip findViewById; the else
			// branch relies on every row having been built this way.
			view.setTag(holder);
		} else {
			holder = (ListItemViewHolder) view.getTag();
		}

		// The id is written as text, so a tap handler can read it back from the row's view.
		holder.idView.setText(String.valueOf(items.get(i).getId()));
		holder.titleView.setText(items.get(i).getName());

		// A date that doesn't parse is shown as it came; none leaves the text blank.
		String toDate = items.get(i).getToDate();
		// When the date parses, the time part is dropped and the month shows as its short English
		// name after "Ends: ".
		holder.dateView.setText(TextUtils.isEmpty(toDate) ? "" : "Ends: " + DateUtils.formatDate(toDate, DateUtils.SOURCE_FORMAT, DateUtils.DISPLAY_FORMAT));

		return view;
	}

	class ListItemViewHolder {
		TextView idView;
		TextView titleView;
		TextView dateView;
	}
}
