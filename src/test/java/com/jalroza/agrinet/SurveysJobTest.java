/*
 * Robolectric tests for three survey screens: the list reached from Home, the multi-question form
 * that NewSurveyActivity posts through PostNewSurvey, and the single-question SurveyActivity that
 * posts through PostSurvey. Each test sets up BackendStub's data and drives the screens through
 * their views, menus and popups. It then reads the toast and what BackendStub stored in
 * NewSurveyAnswers or SurveyAnswers. The form helpers rely on the layout of a question row: a
 * RecyclerView child holding mulOptionsLayout, whose children are rows of a label followed by an
 * EditText.
 */
package com.jalroza.agrinet;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalroza.agrinet.module.survey.NewSurveyActivity;
import com.jalroza.agrinet.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: surveys (SurveyListActivity → NewSurveyActivity; the single-question SurveyActivity). */
@RunWith(RobolectricTestRunner.class)
public class SurveysJobTest {

	@Before
	public void setUp() {
		// The survey answer lists start from the seed in every test, so the sizes asserted below
		// count only what that test sent.
		TestSupport.setUp();
	}

	private static JsonArray stored(String list) {
		// Returns the live array rather than a copy, so a size read after a submit includes what
		// the app has just sent.
		return BackendStub.data().getAsJsonArray(list);
	}

	/** The form of the given survey, opened as the list opens it. */
	private static NewSurveyActivity form(int surveyId) {
		Intent intent = new Intent(TestSupport.context(), NewSurveyActivity.class).putExtra("surveyId", surveyId);
		return TestSupport.start(NewSurveyActivity.class, intent);
	}

	/** The text field of an option in a question row of the form. */
	private static EditText field(NewSurveyActivity form, int question, int option) {
		RecyclerView rows = form.findViewById(R.id.mRecyclerView);
		// Only rows the RecyclerView has laid out are its children, so question must be a row on
		// screen; for any other index getChildAt gives null.
		LinearLayout options = rows.getChildAt(question).findViewById(R.id.mulOptionsLayout);
		// Child 0 of an option row is its label TextView, which the Maize check reads, and child 1
		// is the answer field.
		return (EditText) ((LinearLayout) options.getChildAt(option)).getChildAt(1);
	}

	/** Done in the menu; answers the popup with Submit when it shows. */
	private static PopupWindow done(NewSurveyActivity form) {
		RoboMenu menu = new RoboMenu(form);
		// onCreateOptionsMenu fills the RoboMenu, so findItem can return the Done item that is
		// then selected.
		form.onCreateOptionsMenu(menu);
		form.onOptionsItemSelected(menu.findItem(R.id.action_done));
		// The work that Done posted to the main looper must run before the popup is looked up.
		TestSupport.idle();
		// getLatestPopupWindow keeps the last popup shown. A null here means Done showed none, as
		// in the offline case, where the test expects a connection toast instead.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null) {
			// After Submit, idle runs what the submit posted to the main looper, so toasts and
			// finishing are visible when done returns.
			popup.getContentView().findViewById(R.id.btnSubmit).performClick();
			TestSupport.idle();
		}
		return popup;
	}

	@Test
	public void surveyFromHomeIsFilledInAndSent() {
		ActivityController<HomeActivity> home = TestSupport.loginToHome(TestSupport.USER, TestSupport.PASSWORD);
		// The list intent is taken while Home is still resumed, because tapCell first waits for
		// Home's notice check. The pause comes afterwards, to stop Home's timer before the survey
		// screens make their calls.
		Intent listIntent = TestSupport.tapCell(home.get(), 4);
		home.pause();

		SurveyListActivity list = TestSupport.start(SurveyListActivity.class, listIntent);
		ListView surveys = list.findViewById(R.id.lvSurveys);
		// GetNewSurveyList leaves out surveys whose ToDate has passed and surveys this user has
		// already answered; two remain for this user.
		assertEquals(2, surveys.getAdapter().getCount());
		View row = surveys.getAdapter().getView(0, null, surveys);
		assertEquals("Boro season plan", ((TextView) row.findViewById(R.id.tvSurvey)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tvDateTime)).getText().toString().startsWith("Ends: "));
		// The click only records the intent; the test reads it from the shadow and starts the form
		// itself.
		surveys.performItemClick(row, 0, 0);
		Intent formIntent = shadowOf(list).getNextStartedActivity();

		NewSurveyActivity form = TestSupport.start(NewSurveyActivity.class, formIntent);
		assertEquals(2, ((RecyclerView) form.findViewById(R.id.mRecyclerView)).getChildCount());
		assertEquals("Maize", ((TextView) ((LinearLayout) field(form, 0, 1).getParent()).getChildAt(0)).getText().toString());
		// Only the first question is filled in; the second stays blank to check how blanks are
		// sent.
		field(form, 0, 0).setText("120");
		field(form, 0, 1).setText("40");
		// done also presses Submit on the confirmation popup, so the checks after it see the
		// submitted state.
		PopupWindow popup = done(form);
		assertEquals("Do you want to submit the survey?", ((TextView) popup.getContentView().findViewById(R.id.tvInfo)).getText().toString());

		assertEquals(1, stored("NewSurveyAnswers").size());
		JsonObject sent = stored("NewSurveyAnswers").get(0).getAsJsonObject();
		assertEquals(TestSupport.USER, sent.get("UserID").getAsString());
		// The first list row is survey head 1, and the form posted its answers under that ID.
		assertEquals(1, sent.get("SurveyHeadID").getAsInt());
		// the second question left blank goes as "na" for each of its options
		assertEquals("[{\"QuestionID\":\"11\",\"Answers\":[{\"Value\":\"120\"},{\"Value\":\"40\"}]},"
				+ "{\"QuestionID\":\"12\",\"Answers\":[{\"Value\":\"na\"},{\"Value\":\"na\"}]}]", sent.get("Answers").toString());
		assertEquals("Survey submitted successfully", TestSupport.toast());
		// The form finishes only after a successful submit; the refused and offline cases assert
		// the opposite.
		assertTrue(form.isFinishing());
	}

	@Test
	public void refusedSubmitShowsTheServersMessageAndKeepsTheForm() {
		TestSupport.loggedIn();
		NewSurveyActivity form = form(2);
		field(form, 0, 0).setText("900");
		// The ToDate is moved into the past after the form has opened. postNewSurvey's date check
		// then refuses the submit with this message, although GetNewSurvey had already served the
		// form.
		BackendStub.data().getAsJsonArray("NewSurveys").get(1).getAsJsonObject().addProperty("ToDate", BackendStub.when("now-1d"));
		done(form);
		assertEquals("This survey is not available", TestSupport.toast());
		assertFalse(form.isFinishing());
		// A refused submit stores nothing, because postNewSurvey adds an answer only when it found
		// no problem.
		assertEquals(0, stored("NewSurveyAnswers").size());
	}

	@Test
	public void listWithoutSurveysOnlySaysSo() {
		TestSupport.loggedIn();
		// With an empty NewSurveys array, GetNewSurveyList answers with an empty Data list; the
		// test expects a toast and no adapter.
		BackendStub.data().add("NewSurveys", new JsonArray());
		SurveyListActivity list = TestSupport.start(SurveyListActivity.class, null);
		assertEquals("No survey is currently available, please try again later", TestSupport.toast());
		assertNull(((ListView) list.findViewById(R.id.lvSurveys)).getAdapter());
	}

	@Test
	public void offlineSubmitAsksForAConnection() {
		TestSupport.loggedIn();
		NewSurveyActivity form = form(1);
		field(form, 0, 0).setText("50");
		// The connection is dropped after the form has loaded, so only the submit path meets the
		// offline case.
		TestSupport.online(false);
		// done returns null because no confirmation popup showed: the offline check comes before
		// the popup.
		assertNull(done(form));
		assertEquals("Please connect to internet", TestSupport.toast());
		assertFalse(form.isFinishing());
		assertEquals(0, stored("NewSurveyAnswers").size());
	}

	@Test
	public void singleQuestionSurveyNeedsAChoiceAndSendsTheTickedLetters() {
		TestSupport.loggedIn();
		// SurveyActivity is started with no intent, so the survey it shows comes from
		// AppState.surveyId, which is set before each start.
		AppState.surveyId = 2;
		SurveyActivity several = TestSupport.start(SurveyActivity.class, null);
		assertEquals("Where do you get farming advice? (choose all)", ((TextView) several.findViewById(R.id.tvSurveyText)).getText().toString());
		LinearLayout boxes = several.findViewById(R.id.llSurveyOptionsMultiple);
		assertEquals(View.VISIBLE, boxes.getVisibility());
		// Submitting with nothing ticked only toasts; nothing reaches SurveyAnswers, as the final
		// count of two shows.
		several.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Please select your option(s)", TestSupport.toast());
		// Ticking the first and third boxes gives letters A and C, joined as A-C.
		// storeSurveyAnswer accepts several letters only when the survey's IsMultiple is yes.
		boxes.getChildAt(0).performClick();
		boxes.getChildAt(2).performClick();
		several.findViewById(R.id.btnSubmit).performClick();
		TestSupport.idle();
		assertEquals("Survey sent, thank you", TestSupport.toast());
		assertTrue(several.isFinishing());

		AppState.surveyId = 1;
		SurveyActivity one = TestSupport.start(SurveyActivity.class, null);
		RadioGroup radios = one.findViewById(R.id.llSurveyOptionsSingle);
		assertEquals(View.VISIBLE, radios.getVisibility());
		// Clicking two radios leaves only the second checked, so the single letter B is sent,
		// which storeSurveyAnswer requires for a survey that takes one choice.
		radios.getChildAt(0).performClick();
		radios.getChildAt(1).performClick();
		one.findViewById(R.id.btnSubmit).performClick();
		TestSupport.idle();
		assertTrue(one.isFinishing());

		JsonArray answers = stored("SurveyAnswers");
		// Both accepted submits are in SurveyAnswers in the order they were sent.
		assertEquals(2, answers.size());
		assertEquals(TestSupport.USER, answers.get(0).getAsJsonObject().get("UserID").getAsString());
		assertEquals("A-C", answers.get(0).getAsJsonObject().get("Answer").getAsString());
		assertEquals("B", answers.get(1).getAsJsonObject().get("Answer").getAsString());
	}

	@Test
	public void singleQuestionSurveyOfflineOrUnknownShowsNoForm() {
		TestSupport.loggedIn();
		// find gives null for survey 9, so SurveyByID answers 404 Not found, and the test expects
		// the screen to toast and hide Submit.
		AppState.surveyId = 9;
		SurveyActivity unknown = TestSupport.start(SurveyActivity.class, null);
		assertEquals("Something went wrong, please try again", TestSupport.toast());
		assertEquals(View.GONE, unknown.findViewById(R.id.btnSubmit).getVisibility());

		AppState.surveyId = 2;
		SurveyActivity shown = TestSupport.start(SurveyActivity.class, null);
		((LinearLayout) shown.findViewById(R.id.llSurveyOptionsMultiple)).getChildAt(1).performClick();
		// Going offline only after the survey has loaded tests the submit path alone; no answer
		// may be stored.
		TestSupport.online(false);
		shown.findViewById(R.id.btnSubmit).performClick();
		TestSupport.idle();
		assertEquals("Please connect to internet", TestSupport.toast());
		assertFalse(shown.isFinishing());
		assertEquals(0, stored("SurveyAnswers").size());
	}
}
