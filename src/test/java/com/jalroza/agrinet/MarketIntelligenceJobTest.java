/*
 * Robolectric tests of the market intelligence screens, which need a logged-in state. form() opens
 * MiFormActivity for head id "1"; options() finds a question row's option layout. done() picks
 * Done from a RoboMenu and returns the JSON the form logged under its class tag, or null if
 * nothing was logged. The tests cover the list's rows and click-through, the rows' slide-in with
 * paused frames, answers built with "na" for empty fields, a rebind that keeps typed text, and
 * cases that must leave no adapter and no answers: an unreadable form, a screen closed while
 * loading, and offline use.
 */
package com.jalroza.agrinet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: market intelligence forms (MIListActivity → MiFormActivity). */
@RunWith(RobolectricTestRunner.class)
public class MarketIntelligenceJobTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.loggedIn();
	}

	private static MiFormActivity form() {
		// The head id travels as the string "1", not as an int extra.
		Intent intent = new Intent(TestSupport.context(), MiFormActivity.class).putExtra("miHeadId", "1");
		return TestSupport.start(MiFormActivity.class, intent);
	}

	/** The option rows of a question row. */
	private static LinearLayout options(MiFormActivity form, int question) {
		// getChildAt takes the index of a laid-out child, so only questions currently on screen
		// can be reached this way.
		return ((RecyclerView) form.findViewById(R.id.mRecyclerView)).getChildAt(question).findViewById(R.id.mulOptionsLayout);
	}

	/** Done in the menu; the answers the form built, as it logs them. */
	private static String done(MiFormActivity form) {
		// The log is cleared first, so only what this Done logs is read.
		ShadowLog.clear();
		RoboMenu menu = new RoboMenu(form);
		form.onCreateOptionsMenu(menu);
		form.onOptionsItemSelected(menu.findItem(R.id.action_done));
		TestSupport.idle();
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("MiFormActivity");
		// The greedy .* removes everything up to the last "JsonString:"; for example "built
		// JsonString:{...}" becomes "{...}".
		return logged.isEmpty() ? null : logged.get(0).msg.replaceFirst(".*JsonString:", "");
	}

	@Test
	public void formFromTheListIsShownAnimatedAndItsAnswersBuilt() {
		MIListActivity list = TestSupport.start(MIListActivity.class, null);
		ListView forms = list.findViewById(R.id.lvMi);
		assertEquals(2, forms.getAdapter().getCount());
		View row = forms.getAdapter().getView(0, null, forms);
		assertEquals("Vegetable prices this week", ((TextView) row.findViewById(R.id.tvSurvey)).getText().toString());
		// The end date is shown with an "Ends: " prefix; only the prefix is checked.
		assertTrue(((TextView) row.findViewById(R.id.tvDateTime)).getText().toString().startsWith("Ends: "));
		forms.performItemClick(row, 0, 0);
		Intent formIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(MiFormActivity.class.getName(), formIntent.getComponent().getClassName());

		// frames run only as the clock is moved, so the entry animation can be watched
		ShadowChoreographer.setPaused(true);
		MiFormActivity form = Robolectric.buildActivity(MiFormActivity.class, formIntent).setup().get();
		RecyclerView rows = form.findViewById(R.id.mRecyclerView);
		// Six 20 ms steps, 120 ms of frames: both rows exist, but the first is still more than
		// half the list's width off to the left.
		for (int frame = 0; frame < 6; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(2, rows.getChildCount());
		assertTrue(rows.getChildAt(0).getTranslationX() < -rows.getWidth() / 2f);
		// Two more seconds let the animation finish, with both rows back at translation 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0f, rows.getChildAt(0).getTranslationX(), 0f);
		assertEquals(0f, rows.getChildAt(1).getTranslationX(), 0f);

		WebView title = rows.getChildAt(0).findViewById(R.id.webView);
		// A question title is HTML given to the row's WebView through loadDataWithBaseURL.
		assertEquals("<p>Wholesale price (Tk per kg)</p>", shadowOf(title).getLastLoadDataWithBaseURL().data);
		// a multiple-input question: one field per option; a double input: two fields per option
		assertEquals(3, options(form, 0).getChildCount());
		// Option 0 of the double-input question holds a layout of two fields as its second child.
		LinearLayout pair = (LinearLayout) ((LinearLayout) options(form, 1).getChildAt(0)).getChildAt(1);
		assertEquals(2, pair.getChildCount());
		((EditText) ((LinearLayout) options(form, 0).getChildAt(0)).getChildAt(1)).setText("18");
		((EditText) ((LinearLayout) options(form, 0).getChildAt(2)).getChildAt(1)).setText("40");

		// Worked case: fields 0 and 2 hold 18 and 40 and field 1 is empty, so the answers are 18,
		// na and 40; the untouched second question adds an empty object.
		assertEquals("{\"MasterList\":[{\"QuestionID\":\"31\",\"Answers\":[{\"Value\":\"18\"},{\"Value\":\"na\"},{\"Value\":\"40\"}]},{}]}", done(form));
	}

	@Test
	public void aRebindShowsEachOptionOnceWithWhatWasTyped() {
		MiFormActivity form = form();
		((EditText) ((LinearLayout) options(form, 0).getChildAt(0)).getChildAt(1)).setText("18");
		((RecyclerView) form.findViewById(R.id.mRecyclerView)).getAdapter().notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(3, options(form, 0).getChildCount());
		assertEquals(2, options(form, 1).getChildCount());
		assertEquals("18", ((EditText) ((LinearLayout) options(form, 0).getChildAt(0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void anUnreadableFormOrAClosedScreenShowsNothing() {
		// Questions is replaced by a plain string that is not a question list, so the form must
		// set no adapter.
		BackendStub.data().getAsJsonArray("MiForms").get(0).getAsJsonObject().addProperty("Questions", "Form not found");
		assertNull(((RecyclerView) form().findViewById(R.id.mRecyclerView)).getAdapter());

		// closed while the form loads: the dialog goes with the screen, and the form is not drawn
		Intent intent = new Intent(TestSupport.context(), MiFormActivity.class).putExtra("miHeadId", "1");
		// create() alone leaves the form loading, so the loading dialog is still showing when the
		// screen is destroyed.
		ActivityController<MiFormActivity> controller = Robolectric.buildActivity(MiFormActivity.class, intent).create();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		controller.destroy();
		assertFalse(loading.isShowing());
		TestSupport.idle();
		// Work that finishes after destroy must not set an adapter on the closed screen.
		assertNull(((RecyclerView) controller.get().findViewById(R.id.mRecyclerView)).getAdapter());
	}

	@Test
	public void offlineNothingLoadsOrIsBuilt() {
		MiFormActivity form = form();
		TestSupport.online(false);
		// A form loaded online and then used offline refuses Done, logs nothing and toasts.
		assertNull(done(form));
		assertEquals("Please connect to internet", TestSupport.toast());

		MiFormActivity empty = form();
		// A form opened offline loads no rows, and the list screen gets no adapter.
		assertEquals(0, ((RecyclerView) empty.findViewById(R.id.mRecyclerView)).getChildCount());
		MIListActivity list = TestSupport.start(MIListActivity.class, null);
		assertEquals("Please connect to internet", TestSupport.toast());
		assertNull(((ListView) list.findViewById(R.id.lvMi)).getAdapter());
	}
}
