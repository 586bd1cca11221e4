/*
 * Lists notices loaded by NoticeLoadTask and lets the user open one or mark several as read.
 * Tapping a row opens the notice details by the id shown in the row and flags the entry at the
 * same index in AppState.notices. A long press enters multi-choice mode, where the static
 * noticeAdapter tracks the selection. A menu action then stores each chosen notice as read in
 * shared preferences. The listeners rely on noticeAdapter, which this class only reads.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalroza.agrinet.adapters.NoticeListAdapter;
import com.jalroza.agrinet.model.QuizQuestion;
import com.jalroza.agrinet.tasks.NoticeLoadTask;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.AppState;

public class NoticesActivity extends AppCompatActivity {
    Activity activity;
    ListView noticeList;
    /**
     * Static adapter used by the click and multi-choice listeners; this class never assigns it.
     */
    public static NoticeListAdapter noticeAdapter;
    /**
     * Count shown in the action-mode title. It goes up or down with each toggle and is reset when
     * the mode ends.
     */
    int selectedCount = 0;

    private void initViews() {
        activity = this;
        noticeList = findViewById(R.id.lvNotices);
    }

    /**
     * Registers the context menu and starts the load task, then attaches the tap and long-press
     * listeners to the same list.
     */
    private void setupListeners() {
        registerForContextMenu(noticeList);
        new NoticeLoadTask(activity, noticeList).execute();
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvNoticeId = view.findViewById(R.id.noticeID);
                // The id is parsed from the text of the row's noticeID view, so a non-numeric
                // value throws NumberFormatException.
                Popups.showNoticeDetails(activity, Integer.parseInt(tvNoticeId.getText().toString()), view.findViewById(R.id.tvNoticeRead), false);
                // Marks the entry at the tapped position, so rows must match AppState.notices
                // by index.
                if (AppState.notices != null && AppState.notices.size() > 0 && noticeAdapter!=null) {
                    AppState.notices.get(position).setRead(true);
                    noticeAdapter.notifyDataSetChanged();
                }
            }
        });
        //long click listener
        noticeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        noticeList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.menu_mark_read) {

                    // Stores each selected notice as read by its id and flags it as read.
                    for (QuizQuestion notice : noticeAdapter.getSelectedItems()) {
                        SharedPrefUtils.addReadNotice(activity, notice.getId());
                        notice.setRead(true);
                    }
                    noticeAdapter.notifyDataSetChanged();
                    noticeAdapter.toggleSelection(null);
                    mode.finish();

                }
                // Returns true for every item, handled or not.
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_long_click_mark_unread, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode closes, including from the menu action, resetting the
                // count and calling toggleSelection(null) on the adapter.
                selectedCount = 0;
                noticeAdapter.toggleSelection(null);

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed.
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                // Toggles against the adapter's own selection list rather than the checked flag
                // passed in, and moves the count with it. Example: checking two rows and
                // unchecking one leaves the title at "1 items selected".
                if (!noticeAdapter.getSelectedItems().contains(noticeAdapter.getItems().get(position))) {
                    noticeAdapter.toggleSelection(noticeAdapter.getItems().get(position));
                    selectedCount++;

                } else {
                    noticeAdapter.toggleSelection(noticeAdapter.getItems().get(position));
                    selectedCount--;

                }
                noticeAdapter.notifyDataSetChanged();
                mode.setTitle(selectedCount + " items selected");
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices);
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        // setupListeners needs the noticeList that initViews finds, so the order matters.
        initViews();
        setupListeners();

    }
}
