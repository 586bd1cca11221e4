package com.jalroza.agrinet;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalroza.agrinet.module.mi.MIListActivity;
import com.jalroza.agrinet.module.mi.MiFormActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: market intelligence forms (MIListActivity, MiFormActivity). */
@RunWith(RobolectricTestRunner.class)
public class MarketIntelligenceJobTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.loggedIn();
	}

	@Test
	public void explore() {
		MIListActivity list = Robolectric.buildActivity(MIListActivity.class).setup().get();
		TestSupport.idle();
		ListView forms = list.findViewById(R.id.lvMi);
		assertEquals(2, forms.getAdapter().getCount());
		View row = forms.getAdapter().getView(0, null, forms);
		System.out.println(((TextView) row.findViewById(R.id.tvSurvey)).getText() + " / " + ((TextView) row.findViewById(R.id.tvDateTime)).getText());
		forms.performItemClick(row, 0, 0);
		Intent formIntent = shadowOf(list).getNextStartedActivity();
		System.out.println(formIntent);

		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		MiFormActivity form = Robolectric.buildActivity(MiFormActivity.class, formIntent).setup().get();
		RecyclerView questions = form.findViewById(R.id.mRecyclerView);
		for (int t = 0; t < 20; t++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (questions.getChildCount() > 1) System.out.println(t + ": " + questions.getChildAt(0).getTranslationX() + " " + questions.getChildAt(0).getScaleX() + " / " + questions.getChildAt(1).getTranslationX() + " " + questions.getChildAt(1).getScaleX());
		}
		LinearLayout options = questions.getChildAt(0).findViewById(R.id.mulOptionsLayout);
		System.out.println("opts " + options.getChildCount());
		LinearLayout dbl = questions.getChildAt(1).findViewById(R.id.mulOptionsLayout);
		System.out.println("dbl " + dbl.getChildCount() + " " + ((LinearLayout) dbl.getChildAt(0)).getChildCount());
		((EditText) ((LinearLayout) options.getChildAt(0)).getChildAt(1)).setText("18");
		((EditText) ((LinearLayout) options.getChildAt(2)).getChildAt(1)).setText("40");

		ShadowLog.clear();
		RoboMenu menu = new RoboMenu(form);
		form.onCreateOptionsMenu(menu);
		form.onOptionsItemSelected(menu.findItem(R.id.action_done));
		TestSupport.idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiFormActivity")) System.out.println(item.msg);
	}
}
