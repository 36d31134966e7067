/*
 * Shows a tournament result header: a result text, a best score formatted by
 * StringUtils.formatNumber, and a level badge. Child views are looked up once inflation finishes,
 * so setData works only on an inflated instance; passing null blanks both texts and sets the badge
 * level to 0.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.io.StringUtils;
import com.renvifen.core.R;

public class TournamentPrizeHeader extends LinearLayout {
    private static final String TAG = TournamentPrizeHeader.class.getCanonicalName();

    private TextView resultTextView;
    private TextView bestScoreTextView;
    private LevelBadgeImageView levelBadgeImageView;

    public TournamentPrizeHeader(Context context) {
        super(context);
    }

    public TournamentPrizeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after the XML children are attached; the view fields stay null until this lookup, and
     * both setData and setNull rely on it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        assignViews();
    }

    private void assignViews() {
        resultTextView = (TextView)findViewById(R.id.resultTextView);
        bestScoreTextView = (TextView)findViewById(R.id.bestScoreTextView);
        levelBadgeImageView = (LevelBadgeImageView)findViewById(R.id.levelBadgeImageView);
    }

    public void setData(Data data) {
        if (data == null) {
            setNull();
        } else {
            resultTextView.setText(data.resultText);
            bestScoreTextView.setText(StringUtils.formatNumber(data.bestScore));
            levelBadgeImageView.setLevel(data.level);
        }
    }

    private void setNull() {
        resultTextView.setText("");
        bestScoreTextView.setText("");
        levelBadgeImageView.setLevel(0);
    }

    /**
     * Value holder read directly by setData; its fields are private but still reachable because it
     * is nested in this class.
     */
    public static class Data {
        private String resultText;
        private int bestScore;
        private int level;

        public Data(String resultText, int bestScore, int level) {
            this.resultText = resultText;
            this.bestScore = bestScore;
            this.level = level;
        }
    }

}
