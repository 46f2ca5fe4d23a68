/*
 * Builds the state view lazily, on the first call of any show method, and adds it as the last
 * child. From then on each call sets every other child's visibility against it. Loading shows the
 * spinner and hides the four error views; showError fills and shows those views and hides the
 * spinner. showContent only swaps visibilities, so the spinner and error views keep their state
 * for the next time the state view appears.
 */
package com.fenretec.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A LinearLayout whose children from the layout are its content. It shows either that content, a
 * loading spinner, or an error state (icon, title, text and a button) in their place.
 */
public class ProgressLinearLayout extends LinearLayout {

    private LinearLayout stateView;
    private ProgressBar progressBar;
    private ImageView errorImage;
    private TextView errorTitle;
    private TextView errorText;
    private Button errorButton;

    public ProgressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        setContentVisible(true);
    }

    public void showLoading() {
        // Must run first, since setContentVisible builds the state view; before that, progressBar
        // is still null.
        setContentVisible(false);
        progressBar.setVisibility(VISIBLE);
        setErrorVisibility(GONE);
    }

    /**
     * The image, texts and listener replace whatever the previous error state showed.
     */
    public void showError(int imageResId, String title, String text, String buttonText, OnClickListener buttonListener) {
        setContentVisible(false);
        progressBar.setVisibility(GONE);
        errorImage.setImageResource(imageResId);
        errorTitle.setText(title);
        errorText.setText(text);
        errorButton.setText(buttonText);
        errorButton.setOnClickListener(buttonListener);
        setErrorVisibility(VISIBLE);
    }

    private void setContentVisible(boolean visible) {
        if (stateView == null) {
            createStateView();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The state view is skipped here and set on its own below, so it shows exactly when
            // the content is hidden.
            if (child != stateView) {
                child.setVisibility(visible ? VISIBLE : GONE);
            }
        }
        stateView.setVisibility(visible ? GONE : VISIBLE);
    }

    private void setErrorVisibility(int visibility) {
        errorImage.setVisibility(visibility);
        errorTitle.setVisibility(visibility);
        errorText.setVisibility(visibility);
        errorButton.setVisibility(visibility);
    }

    private void createStateView() {
        Context context = getContext();
        stateView = new LinearLayout(context);
        stateView.setOrientation(VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        errorImage = new ImageView(context);
        errorTitle = new TextView(context);
        errorTitle.setTextSize(18);
        errorText = new TextView(context);
        errorButton = new Button(context);
        stateView.addView(progressBar);
        stateView.addView(errorImage);
        stateView.addView(errorTitle);
        stateView.addView(errorText);
        stateView.addView(errorButton);
        // MATCH_PARENT lets the centred state view fill the layout while the content children are
        // gone.
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
