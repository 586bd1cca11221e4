/*
 * Renders a MiDoubleInputItem row. Its HTML content goes into a WebView, and each option becomes a
 * layout built by Popups.createDoubleOption inside mulOptionsLayout. Views are bound by
 * ButterKnife in the constructor, and bind rebuilds the row on every call, so the holder can be
 * recycled across items.
 */
package com.jalroza.agrinet.module.mi.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.module.mi.listener.OnAnswerChangedListener;
import com.jalroza.agrinet.module.mi.model.MiDoubleInputItem;
import com.jalroza.agrinet.module.mi.model.MiOption;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.Popups;

public class MiDoubleInpViewHolder extends RecyclerView.ViewHolder {
    private final String tag = MiDoubleInpViewHolder.class.getSimpleName();

    private Activity activity;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.multipleItemRowLayout)
    LinearLayout multipleItemRowLayout;

    @BindView(R.id.mulOptionsLayout)
    LinearLayout mulOptionsLayout;


    public MiDoubleInpViewHolder(Activity activity, View itemView, OnAnswerChangedListener listener) {
        super(itemView);
        this.activity = activity;
        // Fills the three BindView fields from itemView; without this they stay null when bind
        // uses them.
        ButterKnife.bind(this, itemView);
    }

    public void bind(MiDoubleInputItem item, int index) {

        // With empty content the WebView is cleared.
        if (!TextUtils.isEmpty(item.getContent())) {

            // The transparent background lets the row show through, and the software layer is set
            // before loading. With a null base URL, relative links in the HTML resolve against
            // about:blank.
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            webView.loadDataWithBaseURL(null, item.getContent(), "text/html", "UTF-8", null);
        } else {
            webView.loadUrl("about:blank");
        }


        // Option views replace those of an earlier bind in mulOptionsLayout; the option object
        // itself is handed to Popups.
        mulOptionsLayout.removeAllViews();
        for (MiOption miOption : item.getOptions()) {
            // The option's name and id are passed along with the option itself, and each built
            // layout is added in list order.
            LinearLayout optionLayout = Popups.createDoubleOption(activity, miOption.getName(), miOption.getId(), miOption);
            DebugLog.logError(tag, "Child count:" + optionLayout.getChildCount());
            mulOptionsLayout.addView(optionLayout);
        }


        multipleItemRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
