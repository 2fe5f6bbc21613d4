/*
 * Shows one poll answer as a row built from poll_option_layout. All three constructors end in
 * init, so a row made in code or from XML starts in the same state: no result text, bar at 0, not
 * selected. bindData sets the answer text and returns the row to that state. showResult then shows
 * the vote share, and selectCurrentOption and unSelectCurrentOption show or hide the selection
 * marker.
 */
package com.valrerex.openupapp.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrerex.openupapp.R;

public class PollOptionView extends LinearLayout {

    private static final String TAG = "PollOptionView";
    TextView pollOptionTextView;
    TextView pollOptionResultTextView;
    ProgressBar pollOptionProgressBar;
    View selectedPollOptionView;

    public PollOptionView(Context context) {
        super(context);
        init(context);
    }



    public PollOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PollOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children to it directly. The
     * findViewById calls work only after that.
     */
    private void init(Context c) {
        LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.poll_option_layout, this);

        selectedPollOptionView = findViewById(R.id.selected_poll_option_view);
        pollOptionProgressBar = findViewById(R.id.poll_option_progress_bar);
        pollOptionTextView = findViewById(R.id.poll_option_text_view);
        pollOptionResultTextView = findViewById(R.id.poll_option_result_text_view);
        hideProgress();
        unSelectCurrentOption();
    }

    /**
     * Rebinding clears any earlier result and selection, so a row reused for another answer starts
     * fresh.
     */
    public void bindData(String pollOption) {
        pollOptionTextView.setText(pollOption);
        hideProgress();
        unSelectCurrentOption();
    }

    public void selectCurrentOption() {
        selectedPollOptionView.setVisibility(VISIBLE);
    }

    public void unSelectCurrentOption() {
        selectedPollOptionView.setVisibility(GONE);
    }

    /**
     * The percentage is applied against the bar's maximum from the layout. On API 24 and later the
     * bar animates to the new value; older versions jump to it.
     */
    protected void showProgress(int percentage) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            pollOptionProgressBar.setProgress(percentage,true);
        }else {
            pollOptionProgressBar.setProgress(percentage);
        }
    }

    /**
     * Only the result text is hidden. The bar stays visible, just empty.
     */
    protected void hideProgress() {
        pollOptionProgressBar.setProgress(0);
        pollOptionResultTextView.setVisibility(View.GONE);
    }

    /**
     * showResult(40), for example, shows "40% voted for this" and moves the bar to 40.
     */
    public void showResult(int percentage){
        String percent = percentage+"% voted for this";
        pollOptionResultTextView.setVisibility(View.VISIBLE);
        pollOptionResultTextView.setText(percent);
        showProgress(percentage);
    }
}
