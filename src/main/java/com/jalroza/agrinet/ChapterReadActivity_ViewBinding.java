/*
 * Binds the chapter-reading screen's views to fields on ChapterReadActivity and routes its events
 * to the activity's methods. The constructor does all the work: each Utils lookup throws if the id
 * is missing or the view has another type, and the quoted text names the field in that error. The
 * search toolbar, the next-match label and the floating button get click handlers. The search
 * field gets a text watcher that calls search() as the user types. unbind() has an empty body.
 */
package com.jalroza.agrinet;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalroza.agrinet.third_parties.customfloatingbutton.FloatingActionButton;
import com.jalroza.agrinet.utils.EditTextField;

public class ChapterReadActivity_ViewBinding implements Unbinder {
  /**
   * Keeps the watcher that is attached to etSearch reachable from this binding after the
   * constructor returns.
   */
  private TextWatcher searchWatcher;

  public ChapterReadActivity_ViewBinding(final ChapterReadActivity target, View source) {
    View view;
    // The lookup is done once, and the same view is used both for the field cast and for the click
    // listener.
    view = Utils.findRequiredView(source, R.id.toolbarLLSearch, "field 'toolbarLLSearch' and method 'toolbarSearch'");
    target.toolbarLLSearch = Utils.castView(view, R.id.toolbarLLSearch, "field 'toolbarLLSearch'", LinearLayout.class);
    // ButterKnife's debouncing listener ignores further taps until the main thread has reset it,
    // so a fast double tap calls toolbarSearch() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toolbarSearch();
      }
    });
    target.toolbarLLQuiz = Utils.findRequiredViewAsType(source, R.id.toolbarLLQuiz, "field 'toolbarLLQuiz'", LinearLayout.class);
    target.toolbarLLQuery = Utils.findRequiredViewAsType(source, R.id.toolbarLLQuery, "field 'toolbarLLQuery'", LinearLayout.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.ivSearch, "field 'ivSearch'", ImageView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.etSearch, "field 'etSearch' and method 'search'");
    target.etSearch = Utils.castView(view, R.id.etSearch, "field 'etSearch'", EditTextField.class);
    // Only onTextChanged does anything, so search() runs on every edit, including the one that
    // clears the field.
    searchWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.search();
      }
    };
    ((TextView) view).addTextChangedListener(searchWatcher);
    target.tvMatchCnt = Utils.findRequiredViewAsType(source, R.id.tvMatchCnt, "field 'tvMatchCnt'", TextView.class);
    // tvMatchCnt above has no listener; tapping this label calls findNextMatchedWord().
    view = Utils.findRequiredView(source, R.id.tvNextMatched, "field 'tvNextMatched' and method 'findNextMatchedWord'");
    target.tvNextMatched = Utils.castView(view, R.id.tvNextMatched, "field 'tvNextMatched'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.findNextMatchedWord();
      }
    });
    // The floating button's field and its handler method share the name btnFloat.
    view = Utils.findRequiredView(source, R.id.btnFloat, "field 'btnFloat' and method 'btnFloat'");
    target.btnFloat = Utils.castView(view, R.id.btnFloat, "field 'btnFloat'", FloatingActionButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnFloat();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
