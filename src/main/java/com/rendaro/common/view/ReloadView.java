/*
 * A reload panel that inflates view_reload and forwards its button's clicks to an OnReloadListener
 * set by the caller.
 */
package com.rendaro.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rendaro.netdoctor.R;

public class ReloadView extends LinearLayout {

    private OnReloadListener reloadListener;

    public ReloadView(Context context) {
        super(context);
        setupView(context);
    }

    public ReloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ReloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /**
     * Inflated with a null parent, so the layout root's own layout params are dropped; the view is
     * then added at full width with wrapped height. Every constructor runs this once.
     */
    private void setupView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_reload, null);
        Button reloadButton = (Button) rootView.findViewById(R.id.btn_view_reload);
        reloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set or replaced after
                // construction; without one the click is ignored.
                if (reloadListener != null) {
                    reloadListener.onReloadClick();
                }

            }
        });
        this.addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

    }

    public void setOnReloadButtonClickListener(OnReloadListener listener) {
        this.reloadListener = listener;

    }

    public interface OnReloadListener {
        void onReloadClick();

    }
}
