/*
 * Renders one prize category of a tournament: a title, a row of overlapping player avatars
 * followed by a "+N" extra-player count, a formatted score, and a list of commodity and quantity
 * pairs. setData pushes each part of a Data holder into its own setter, while null clears every
 * part. Avatar size and spacing come from dimension resources read once and kept in static fields
 * shared by every instance. Views are looked up in onFinishInflate, so data can be set only after
 * inflation.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.StoreCommodityQuantityPairListView;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.tournaments.datasource.TournamentPrizeCategory;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.widgets.ItemQuantityPairListView;
import com.renvifen.core.widgets.RoundedCornerImageView;

import java.util.List;

public class TournamentPrizeSection extends LinearLayout {
    private static final String TAG = TournamentPrizeSection.class.getCanonicalName();

    /**
     * Filled lazily from resources by getAvatarSideLength and getAvatarIncrement; null means not
     * read yet, and once set the values are reused by every later instance.
     */
    private static Integer avatarSideLength = null;
    private static Integer avatarIncrement = null;

    Context context;

    TextView titleTextView;
    RelativeLayout avatarsRelativeLayout;
    TextView additionalPlayersCountTextView;
    TextView scoreTextView;
    StoreCommodityQuantityPairListView storeCommodityQuantityPairListView;

    public TournamentPrizeSection(Context context) {
        super(context);
        this.context = context;
    }

    public TournamentPrizeSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        assignViews();
        // The layout style is applied once here, after the list view has been found; setData never
        // changes it.
        storeCommodityQuantityPairListView.setLayoutStyle(ItemQuantityPairListView.LayoutStyle.BELOW_PLUS);
    }

    private void assignViews() {
        titleTextView = (TextView)findViewById(R.id.titleTextView);
        avatarsRelativeLayout = (RelativeLayout)findViewById(R.id.avatarsRelativeLayout);
        additionalPlayersCountTextView = (TextView)findViewById(R.id.additionalPlayersCountTextView);
        scoreTextView = (TextView)findViewById(R.id.scoreTextView);
        storeCommodityQuantityPairListView = (StoreCommodityQuantityPairListView)findViewById(R.id.storeCommodityQuantityPairListView);
    }

    public void setData(Data data) {
        if (data == null) {
            setNull();
        } else {
            setTitleText(data.tournamentPrizeCategory);
            setAvatars(data.avatarUrlList);
            setCount(data.count);
            setScore(data.score);
            setStoreCommodityQuantityPairListView(data.commodityKeyIntegerPairList);
        }
    }

    private void setNull() {
        titleTextView.setText("");
        resetAvatars();
        additionalPlayersCountTextView.setText("");
        scoreTextView.setText("");
        storeCommodityQuantityPairListView.removeAllViews();
    }

    private void resetAvatars() {
        avatarsRelativeLayout.removeAllViews();
    }

    private void setTitleText(TournamentPrizeCategory tournamentPrizeCategory) {
        titleTextView.setText(tournamentPrizeCategory.getText());
    }

    private void setAvatars(List<String> avatarUrlList) {
        // Removes the previous avatars, and the count view too when it was placed here before, so
        // repeated setData calls do not stack children.
        resetAvatars();

        final int avatarSideLength = getAvatarSideLength();
        final int avatarIncrement = getAvatarIncrement();

        int leftMargin = 0;

        // Each avatar is shifted right by avatarIncrement from the one before; with an increment
        // of 20 and three URLs the left margins are 0, 20 and 40, so avatars overlap whenever the
        // increment is smaller than the side length.
        for (String avatarUrl : avatarUrlList) {
            RoundedCornerImageView imageView = new RoundedCornerImageView(context);
            // Half the side length as corner radius rounds the square view into a circle.
            imageView.setCornerRadius(avatarSideLength / 2);
            Avatars.setAvatar(imageView, avatarUrl);

            RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                avatarSideLength, avatarSideLength);
            imageViewLayoutParams.leftMargin = leftMargin;
            leftMargin += avatarIncrement;

            avatarsRelativeLayout.addView(imageView, imageViewLayoutParams);
        }

        // After the loop leftMargin is one increment past the last avatar (60 in the three-avatar
        // example, 0 for an empty list), so the count text starts just beyond the row.
        RelativeLayout.LayoutParams additionalPlayersCountTextViewLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        additionalPlayersCountTextViewLayoutParams.leftMargin = leftMargin;
        avatarsRelativeLayout.addView(additionalPlayersCountTextView, additionalPlayersCountTextViewLayoutParams);
    }

    /**
     * Only a positive count is shown, with a plus sign: 3 becomes "+3", while 0 or a negative
     * value leaves the text empty.
     */
    private void setCount(int count) {
        additionalPlayersCountTextView.setText(count > 0 ? ("+" + count) : "");
    }

    private void setScore(int score) {
        scoreTextView.setText(StringUtils.formatNumber(score));
    }

    private void setStoreCommodityQuantityPairListView(List<Pair<CommodityKey, Integer>> commodityKeyIntegerPairList) {
        storeCommodityQuantityPairListView.setCommodityKeyQuantityPairList(commodityKeyIntegerPairList);
    }

    /**
     * Reads through the application context, not a view's own, so the static cache can be filled
     * independently of any instance; the float from getDimension is truncated to int.
     */
    private static int getAvatarSideLength() {
        if (avatarSideLength == null) {
            avatarSideLength = getDimension(R.dimen.tournaments_v2_prizes_avatar_sidelength);
        }
        return avatarSideLength;
    }

    private static int getAvatarIncrement() {
        if (avatarIncrement == null) {
            avatarIncrement = getDimension(R.dimen.tournaments_v2_prizes_avatar_increment);
        }
        return avatarIncrement;
    }

    private static int getDimension(int dimensionResId) {
        return (int) Application.getContext().getResources().getDimension(dimensionResId);
    }

    public static class Data {
        private TournamentPrizeCategory tournamentPrizeCategory;
        private List<String> avatarUrlList;
        private int count;
        private int score;
        private List<Pair<CommodityKey, Integer>> commodityKeyIntegerPairList;

        public Data(TournamentPrizeCategory tournamentPrizeCategory, List<String> avatarUrlList, int count, int score, List<Pair<CommodityKey, Integer>> commodityKeyIntegerPairList) {
            this.tournamentPrizeCategory = tournamentPrizeCategory;
            this.avatarUrlList = avatarUrlList;
            this.count = count;
            this.score = score;
            this.commodityKeyIntegerPairList = commodityKeyIntegerPairList;
        }
    }

}
