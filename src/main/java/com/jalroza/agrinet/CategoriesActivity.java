/*
 * Loads the stored categories into the shared AppState.categories, lists them through
 * FilterableTextAdapter and narrows the list as the user types. A tap puts the chosen category in
 * AppState.category rather than in an intent extra, then opens SubCategoriesActivity. initViews
 * must run before setupCategories, because setupCategories uses the list view, the filter field
 * and the activity reference that initViews sets.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalroza.agrinet.adapters.FilterableTextAdapter;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.Popups;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The Read section: the categories of the stored chapters, with a filter box. A tap opens the
 * category's sub-categories; with no chapter stored, the empty-chapters popup is shown.
 */
public class CategoriesActivity extends AppCompatActivity {
    // Variables
    private ListView categoriesListView;
    private EditText filterInput;
    private Activity activity;
    private String TAG = "CategoriesActivity";

    private void initViews() {
        activity = this;
        // These ids belong to the sub-category layout, which onCreate reuses for this screen, so
        // the list and the filter carry sub-category names.
        categoriesListView = findViewById(R.id.lvSubCat);
        filterInput = findViewById(R.id.subCatFilter);

        Popups.hideKeyboard(activity);
    }

    /**
     * AppState.categories is filled before the adapter is built, which lists and filters it.
     */
    private void setupCategories() {
        AppState.categories = AgrinetDatabaseHelper.getInstance(this).getCategories();
        // A null result from the database helper becomes an empty list, so the isEmpty check below
        // cannot throw.
        if (AppState.categories == null) {
            AppState.categories = new ArrayList<>();
        }
        final FilterableTextAdapter adapter = new FilterableTextAdapter(activity);
        categoriesListView.setAdapter(adapter);
        categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                ImageView iv = convertView.findViewById(R.id.ivIcon);
                // The tapped row's icon is set to full opacity before the next screen opens.
                iv.setAlpha(1f);

                // The stored category, not the capitalized text shown, is what the next screens
                // query by.
                AppState.category = (String) adapter.getItem(position);
                Log.i(TAG, "selected: " + AppState.category);
                startActivity(new Intent(activity, SubCategoriesActivity.class));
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
                // The text is lowercased in the device locale before the adapter receives it, so
                // typing "Rice" filters with "rice".
                String text = filterInput.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });

        // This check runs after both listeners are set, so the popup appears over a list that is
        // empty but already wired up.
        if (AppState.categories.isEmpty()) {
            Popups.showChapterEmptyOptions(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_categories);
        initViews();
        setupCategories();
    }
}
