/*
 * Shows a list of question entries passed in through the launching Intent under the "list" extra,
 * and lets the user pick one to jump to. Picking an entry other than "0" or "1" writes its leading
 * number into AppState.pageIndex and closes the screen, while Back and Home close it without
 * changing the page. Every exit path sets AppState.returnedFromUnanswered first, so the screen
 * that resumes can tell it came back from here.
 */
package com.jalroza.agrinet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.adapters.StatusSpinnerAdapter;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;

import java.util.List;

public class UnansweredActivity extends AppCompatActivity {
    /**
     * Set by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.unansweredList) ListView unansweredList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unanswered);
        // Must follow setContentView, because binding looks up unansweredList in the layout that
        // call inflates.
        ButterKnife.bind(this);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Unanswered and selected questions");
            }
        }catch (Exception ex){
            ex.printStackTrace();
            ErrorReporter.reportError(ex);
        }

        // The extra is cast unchecked to List<String>. The same list object backs the adapter and
        // is handed to selectAnswer, so a clicked position indexes straight into it.
        final List<String> list = (List<String>) getIntent().getExtras().get("list");
        unansweredList.setAdapter(new StatusSpinnerAdapter(UnansweredActivity.this, list));
        unansweredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAnswer(list, position);
            }
        });
    }

    private void selectAnswer(List<String> list, int position) {
        // Set before the check, so tapping "0" or "1" also sets the flag even though the screen
        // stays open.
        AppState.returnedFromUnanswered = true;

        // Entries "0" and "1" leave the screen open. Any other entry must start with an integer
        // before its first ':' or parseInt throws. For example, "7:What is soil pH" sets pageIndex
        // to 7.
        if(!list.get(position).equals("0") && !list.get(position).equals("1")){
            AppState.pageIndex = Integer.parseInt(list.get(position).split(":")[0]);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back and Home both finish with the flag set and consume the event by returning true.
            // Every other key goes to the default handling.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                AppState.returnedFromUnanswered = true;
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
