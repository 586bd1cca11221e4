package com.jalroza.agrinet;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalroza.agrinet.module.survey.NewSurveyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: surveys (SurveyListActivity, NewSurveyActivity, SurveyActivity). */
@RunWith(RobolectricTestRunner.class)
public class SurveysJobTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
	}

	@Test
	public void surveyFromHomeIsAnsweredAndSent() {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user)).setText(TestSupport.USER);
		((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.btnLogin).performClick();
		TestSupport.idle();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		GridView grid = home.get().findViewById(R.id.gvHome);
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		Intent listIntent = shadowOf(home.get()).getNextStartedActivity();
		home.pause();

		SurveyListActivity list = Robolectric.buildActivity(SurveyListActivity.class, listIntent).setup().get();
		TestSupport.idle();
		ListView surveys = list.findViewById(R.id.lvSurveys);
		assertEquals(2, surveys.getAdapter().getCount());
		View row = surveys.getAdapter().getView(1, null, surveys);
		System.out.println(((TextView) row.findViewById(R.id.tvSurvey)).getText() + " / " + ((TextView) row.findViewById(R.id.tvDateTime)).getText());
		surveys.performItemClick(row, 1, 1);
		Intent formIntent = shadowOf(list).getNextStartedActivity();

		NewSurveyActivity form = Robolectric.buildActivity(NewSurveyActivity.class, formIntent).setup().get();
		TestSupport.idle();
		RecyclerView questions = form.findViewById(R.id.mRecyclerView);
		questions.measure(0, 0);
		questions.layout(0, 0, 480, 2000);
		System.out.println("rows " + questions.getChildCount());
		LinearLayout options = questions.getChildAt(0).findViewById(R.id.mulOptionsLayout);
		System.out.println("opts " + options.getChildCount());
		((EditText) ((LinearLayout) options.getChildAt(0)).getChildAt(1)).setText("1200");
		((EditText) ((LinearLayout) options.getChildAt(2)).getChildAt(1)).setText("300");

		RoboMenu menu = new RoboMenu(form);
		form.onCreateOptionsMenu(menu);
		form.onOptionsItemSelected(menu.findItem(R.id.action_done));
		TestSupport.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btnSubmit).performClick();
		TestSupport.idle();

		JsonArray stored = BackendStub.data().getAsJsonArray("NewSurveyAnswers");
		System.out.println(stored);
		System.out.println(TestSupport.toast());
		assertTrue(form.isFinishing());
	}

	@Test
	public void single() {
		TestSupport.loggedIn();
		com.jalroza.agrinet.utils.AppState.scoreTotal = 2;
		SurveyActivity a = Robolectric.buildActivity(SurveyActivity.class).setup().get();
		TestSupport.idle();
		System.out.println(((TextView) a.findViewById(R.id.tvSurveyText)).getText());
		LinearLayout multi = a.findViewById(R.id.llSurveyOptionsMultiple);
		System.out.println("multi " + multi.getVisibility() + " " + multi.getChildCount());
		a.findViewById(R.id.btnSubmit).performClick();
		System.out.println(TestSupport.toast());
		multi.getChildAt(0).performClick();
		multi.getChildAt(2).performClick();
		a.findViewById(R.id.btnSubmit).performClick();
		TestSupport.idle();
		System.out.println(TestSupport.toast() + " " + a.isFinishing() + " " + BackendStub.data().get("SurveyAnswers"));
		com.jalroza.agrinet.utils.AppState.scoreTotal = 1;
		a = Robolectric.buildActivity(SurveyActivity.class).setup().get();
		TestSupport.idle();
		android.widget.RadioGroup single = a.findViewById(R.id.llSurveyOptionsSingle);
		System.out.println("single " + single.getVisibility() + " " + single.getChildCount());
		single.getChildAt(0).performClick();
		single.getChildAt(1).performClick();
		a.findViewById(R.id.btnSubmit).performClick();
		TestSupport.idle();
		System.out.println(TestSupport.toast() + " " + a.isFinishing() + " " + BackendStub.data().get("SurveyAnswers"));
	}
}
