/*
 * Header view that draws a progress bar with labelled markers and evenly spaced hash marks, and
 * moves the bar as list items are selected. Its child views are looked up in onFinishInflate, so
 * it has to be inflated from a layout before either initialize method runs. initialize sets the
 * bar maximum and the reward text, adds one marker per full interval and adds a row of hash marks.
 * The Incentive overload derives those arguments from an Incentive. update then sets progress to
 * the number of selected items and highlights the markers reached.
 */
package com.renvifen.core.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydero.viewutils.ViewUtils;
import com.cydero.viewutils.interfaces.Updateable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.api.v3.Incentive;
import com.renvifen.core.widgets.FontTextView;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ProgressHeader<T> extends LinearLayout implements Updateable<T> {

    private static final String TAG = ProgressHeader.class.getCanonicalName();

    private Context context;
    private ProgressBar progressBar;
    private LinearLayout markers;
    private LinearLayout hashmarks;
    private TextView text;
    /**
     * Selections needed per marker; zero means no markers were built, and update then highlights
     * none.
     */
    private int markerGap;

    public ProgressHeader(Context context) {
        super(context);
        this.context = context;
    }

    public ProgressHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ProgressHeader initialize(int maxRewardAchievable, @Nullable String totalRewardText, int maxAchievableInterval, int increment) {
        markerGap = maxAchievableInterval;
        progressBar.setMax(maxRewardAchievable);
        if (totalRewardText != null) {
            text.setText(totalRewardText);
        } else {
            text.setVisibility(GONE);
        }
        // A non-positive interval hides the marker row instead of dividing by it.
        if (maxAchievableInterval > 0) {
            setMarkers(maxRewardAchievable, maxAchievableInterval, increment);
        } else {
            markers.setVisibility(GONE);
        }
        setHashMarks(maxRewardAchievable);
        return this;
    }

    private void setHashMarks(int maxRewardAchievable) {
        // Picks the largest divisor of the maximum from 10 down to 2, falling back to 5. Example:
        // a maximum of 12 fails 10 through 7 and stops at 6, giving six marks labelled 2, 4, up to
        // 12.
        int divisions = 5;
        for (int i = 10; i > 1; i--) {
            if (maxRewardAchievable % i == 0) {
                divisions = i;
                break;
            }
        }
        int newIncrement = maxRewardAchievable / divisions;
        int nextMarker = newIncrement;
        for (int i = 0; i < divisions; i++) {
            hashmarks.addView(getHashMark(nextMarker));
            nextMarker += newIncrement;
        }
    }

    private View getHashMark(int value) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 splits the row into equal cells, and right gravity puts each
        // label and tick at the end of its cell.
        ll.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ll.setGravity(Gravity.RIGHT);

        TextView tv = new FontTextView(context);
        tv.setText("" + value);
        tv.setTextColor(Color.GRAY);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ll.addView(tv);

        View hashMark = new View(context);
        LayoutParams params = new LayoutParams(ViewUtils.pixelsFromDp(Application.getContext(), 1), ViewUtils.pixelsFromDp(Application.getContext(), 15));
        params.setMargins(ViewUtils.pixelsFromDp(Application.getContext(), 5), 0, 0, 0);
        hashMark.setLayoutParams(params);
        hashMark.setBackgroundColor(Color.GRAY);
        ll.addView(hashMark);

        return ll;
    }

    private void setMarkers(int maxRewardAchievable, int maxAchievableInterval, int incrementInterval) {
        // Example: maximum 20, interval 5 and increment 10 give four markers labelled 10, 20, 30
        // and 40; the labels step by the increment, not by the interval.
        int numberOfFullIntervals = maxRewardAchievable / maxAchievableInterval;
        int nextMarker = incrementInterval;
        for (int i = 0; i < numberOfFullIntervals; i++) {
            markers.addView(getMarkerView(nextMarker));
            nextMarker += incrementInterval;
        }
    }

    private LinearLayout getMarkerView(int value) {
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ll.setGravity(Gravity.RIGHT);

        TextView marker = new FontTextView(context);
        marker.setGravity(Gravity.CENTER);
        marker.setText("" + value);
        marker.setTextColor(Color.BLACK);
        marker.setBackgroundResource(R.drawable.marker);
        LayoutParams params = new LayoutParams(ViewUtils.pixelsFromDp(Application.getContext(), 30), ViewUtils.pixelsFromDp(Application.getContext(), 30));
        // The -15dp right margin is half the 30dp marker width, so the marker straddles the right
        // edge of its cell.
        params.setMargins(0, 0, ViewUtils.pixelsFromDp(Application.getContext(), -15), 0);
        marker.setLayoutParams(params);
        ll.addView(marker);
        return ll;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        markers = (LinearLayout) findViewById(R.id.markers);
        text = (TextView) findViewById(R.id.text);
        hashmarks = (LinearLayout) findViewById(R.id.hashmarks);
    }

    @Override
    public void update(List<? extends T> selected) {
        // Progress counts selected items. With a gap of 5, 12 selections give index 12/5 - 1 = 1,
        // so the first two markers light up, while fewer than 5 give -1 and none.
        int totalReward = selected.size();
        progressBar.setProgress(totalReward);
        // Without a marker gap there are no markers to highlight
        int activeIndex = markerGap > 0 ? (totalReward / markerGap) - 1 : -1;

        // Clamp to the last available marker
        if (activeIndex > markers.getChildCount() - 1) {
            // Example: 4 markers and 30 selections at gap 5 give index 5, reduced to 3 so only
            // existing markers are touched.
            activeIndex = markers.getChildCount() - 1;
        }

        // Every marker is reset first, so a smaller selection clears markers lit earlier.
        for (int i = 0; i < markers.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) markers.getChildAt(i);
            View v = ll.getChildAt(0);
            v.setBackgroundResource(R.drawable.marker);
        }

        for (int i = 0; i <= activeIndex; i++) {
            LinearLayout ll = (LinearLayout) markers.getChildAt(i);
            View v = ll.getChildAt(0);
            v.setBackgroundResource(R.drawable.marker_selected);
        }
    }

    public void initialize(Incentive incentive) {
        // The invite limit becomes the bar maximum, the credit quantity labels the markers and the
        // incentive denominator is the marker gap.
        int maxRewardAchievable = incentive.getMaximumInvitesAllowed();

        int rewardValue = incentive.getCredit().getQuantity();
        String commodityName = incentive.getCredit().getCommodityKey().getName(rewardValue);
        int maxAchievableInterval = incentive.getIncentiveDenominator();
        // The plural friend phrase, together with the reward quantity and commodity name, fills
        // the earn text passed on as the reward text.
        String friendsText = Application.getContext().getResources().getQuantityString(R.plurals.buddy,maxAchievableInterval,maxAchievableInterval);
        String totalRewardText = Application.getContext().getString(R.string.earn_commodity_for_invites,rewardValue,commodityName,friendsText);
        initialize(maxRewardAchievable, totalRewardText, maxAchievableInterval, rewardValue);
    }

}
