/*
 * Lists the sub-categories of the chosen category and opens ChaptersActivity for a tapped one.
 * onCreate calls initViews and then setupSubCategories, which loads AppState.subCategories from
 * the database for AppState.category, sets a StringListAdapter and wires a text filter. The
 * selection is passed on only through AppState.subCategory. The options menu has a home action
 * that opens HomeActivity and an up action that finishes the screen.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalroza.agrinet.adapters.StringListAdapter;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.Popups;

import java.util.Locale;

public class SubCategoriesActivity extends AppCompatActivity {
    // Variables
    private ListView subCategoriesListView;
    private EditText filterInput;
    private Activity activity;
    /**
     * Shared instance from getInstance, used here only to read the sub-categories.
     */
    private AgrinetDatabaseHelper dataManager;
    private String TAG = "SubCategoriesActivity";

    /**
     * Must run before setupSubCategories, which uses dataManager, subCategoriesListView and
     * filterInput.
     */
    private void initViews() {
        activity = this;
        dataManager = AgrinetDatabaseHelper.getInstance(this);
        subCategoriesListView = findViewById(R.id.lvSubCat);
        filterInput = findViewById(R.id.subCatFilter);

        Popups.hideKeyboard(activity);
    }

    /**
     * AppState.subCategories is filled for AppState.category before the adapter is built. The adapter
     * is given only the activity, not the list.
     */
    private void setupSubCategories() {
        AppState.subCategories = dataManager.getSubCategories(AppState.category);
        final StringListAdapter adapter = new StringListAdapter(activity);
        subCategoriesListView.setAdapter(adapter);
        subCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                // Sets the tapped row's ivIcon to full opacity before the next screen opens.
                ImageView iv = convertView.findViewById(R.id.ivIcon);
                iv.setAlpha(1f);

                // The Intent carries no extras, so the tapped name, as stored, reaches
                // ChaptersActivity only through AppState.subCategory.
                AppState.subCategory = (String) adapter.getItem(position);
                Log.i(TAG, "selected: " + AppState.subCategory);
                Intent intent = new Intent(activity, ChaptersActivity.class);
                startActivity(intent);
            }
        });

        filterInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The filter text is lower-cased with the default locale before it reaches
                // adapter.filter. The filter runs after every edit, including one that clears the
                // field.
                String text = filterInput.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_categories);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        initViews();
        setupSubCategories();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, returns true, so the superclass never handles a menu
        // selection.
        int id = item.getItemId();
        if (id == R.id.action_home) {
            Intent landingIntent = new Intent(activity, HomeActivity.class);
            // finish is requested before startActivity. Both take effect after this handler
            // returns, so HomeActivity still opens.
            activity.finish();
            startActivity(landingIntent);
        } else if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }

}
