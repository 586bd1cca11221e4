/*
 * Renders a MiMultiInputItem row with a WebView for the HTML content and one text option per
 * MiOption, built by Popups.createTextOption. Each EditText found among the first two children of
 * an option layout gets a TextWatcher. The watcher writes the text into the MiOption held in the
 * EditText's tag, stores that option back in the item's option list and passes the item and
 * adapter position to OnAnswerChangedListener. The answers therefore live in the model, not in
 * recycled views.
 */
package com.jalroza.agrinet.module.mi.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.module.mi.listener.OnAnswerChangedListener;
import com.jalroza.agrinet.module.mi.model.MiMultiInputItem;
import com.jalroza.agrinet.module.mi.model.MiOption;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.Popups;

public class MiMulInpViewHolder extends RecyclerView.ViewHolder {
    private final String tag = MiMulInpViewHolder.class.getSimpleName();
    private Activity activity;
    private OnAnswerChangedListener listener;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.multipleItemRowLayout)
    LinearLayout multipleItemRowLayout;

    @BindView(R.id.mulOptionsLayout)
    LinearLayout mulOptionsLayout;


    public MiMulInpViewHolder(Activity activity, View itemView, OnAnswerChangedListener listener) {
        super(itemView);
        // The listener is kept for the watchers created in bind.
        this.listener = listener;
        this.activity = activity;
        ButterKnife.bind(this, itemView);
    }

    public void bind(MiMultiInputItem item, int index) {

        if (!TextUtils.isEmpty(item.getContent())) {

            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            webView.loadDataWithBaseURL(null, item.getContent(), "text/html", "UTF-8", null);
        } else {
            webView.loadUrl("about:blank");
        }

        // A recycled holder drops the option views of its earlier item.
        mulOptionsLayout.removeAllViews();

        for (MiOption miOption : item.getOptions()) {
            LinearLayout optionLayout = Popups.createTextOption(activity, miOption.getName(), miOption.getId(), miOption);
            DebugLog.logError(tag, "Child count:" + optionLayout.getChildCount());

            // Only children 0 and 1 are examined, so an EditText placed later gets no watcher.
            // getChildAt gives null past the end, which instanceof rejects, so shorter layouts
            // pass.
            for (int i = 0; i < 2; i++) {
                if (optionLayout.getChildAt(i) instanceof EditText) {
                    final EditText editText = (EditText) optionLayout.getChildAt(i);
                    // shows what was typed before a rebind, set before the listener so it reports nothing
                    editText.setText(miOption.getValue());
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            String text = charSequence.toString();
                            // The option comes from the EditText's tag rather than from miOption,
                            // so the tag must hold a MiOption; the cast fails on anything else.
                            MiOption editedOption = (MiOption) editText.getTag();
                            editedOption.setValue(text);

                            // Put the edited option back at the position of the option with the same id
                            int position = 0;
                            for (int j = 0; j < item.getOptions().size(); j++) {
                                if (editedOption.getId() == item.getOptions().get(j).getId()) {
                                    position = j;
                                    break;
                                }
                            }
                            item.getOptions().set(position, editedOption);
                            // index is the adapter position captured at bind, not read again when
                            // the text changes.
                            listener.onAnswerChanged(item, index);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }
            }


            // Each bind appends this item's option views to the emptied layout.
            mulOptionsLayout.addView(optionLayout);
        }


        multipleItemRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
