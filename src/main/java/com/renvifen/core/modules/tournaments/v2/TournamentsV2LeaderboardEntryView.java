/*
 * Binds one buddy leaderboard row: level badge, avatar, display name and score, then either a rank
 * with ordinal suffix or an invite button. setModel chooses the mode by whether the entry has a
 * display rank, and the invite click reports the player's user id to an optional listener set
 * through setInviteBuddyListener. Child views are found in onFinishInflate, so setModel must
 * follow inflation.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.io.StringUtils;
import com.renvifen.core.R;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.tournaments.NewLeaderboardsFragment;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;

public class TournamentsV2LeaderboardEntryView extends RelativeLayout {
    private long userId;

    private RelativeLayout background;
    private LevelBadgeImageView levelBadgeImageView;
    private ImageView profilePicture;
    private TextView name;
    private TextView scoreView;
    private TextView rank;
    private TextView inviteButton;

    private NewLeaderboardsFragment.InviteBuddyListener inviteBuddyListener;

    public TournamentsV2LeaderboardEntryView(Context context) {
        super(context);
        // isInEditMode is true in the layout editor preview, where Preferences is skipped.
        if (!isInEditMode()) {
            this.userId = Preferences.getInstance().getUserId();
        }
    }

    public TournamentsV2LeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.userId = Preferences.getInstance().getUserId();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        levelBadgeImageView = (LevelBadgeImageView)findViewById(R.id.levelBadgeImageView);
        profilePicture = (ImageView) findViewById(R.id.profilePicture);
        name = (TextView) findViewById(R.id.name);
        scoreView = (TextView) findViewById(R.id.score);
        rank = (TextView) findViewById(R.id.rank);
        inviteButton = (TextView) findViewById(R.id.inviteButton);

        background = this;
    }

    public void setModel(StandingsDto standings, final LeaderboardEntry model) {
        final User player = model.getPlayer();

        levelBadgeImageView.setLevel(player.getLevel());

        // Without a medium picture URL a default avatar picked from the user id is shown instead.
        if (player.getPictureUrlMedium () != null) {
            Avatars.setAvatar(profilePicture, player.getPictureUrlMedium (), player.getUserId());
        } else {
            profilePicture.setImageResource(Avatars.getDefaultAvatarForUserId(player.getUserId()));
        }

        name.setText(player.getDisplayName());
        scoreView.setText(model.getScore() + "");

        // No display rank: the row shows the invite button in place of rank and score, which are
        // hidden with INVISIBLE so they keep their space; only the name color is reset here, since
        // rank and score are not visible.
        if (model.getDisplayRank() == null) {
            inviteButton.setVisibility(VISIBLE);
            rank.setVisibility(INVISIBLE);
            name.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_text_color));
            scoreView.setVisibility(View.INVISIBLE);
            // The invited flag on the model decides the button state, so a row bound again after a
            // click shows the invited label and stays disabled.
            if (model.isInvited()) {
                inviteButton.setEnabled(false);
                inviteButton.setText(R.string.tournaments_v2_invited);
            } else {
                inviteButton.setEnabled(true);
                inviteButton.setText(R.string.invite);
                inviteButton.setCompoundDrawables(null, null, null, null);
            }
            // The listener field is read at click time, so a listener set after setModel still
            // receives the invite; the model is marked invited even when no listener is set.
            inviteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inviteBuddyListener != null) {
                        inviteBuddyListener.invite(model.getUserId());
                    }
                    model.setInvited(true);
                    // Disabling and relabelling the clicked view updates the row at once without
                    // another setModel call.
                    v.setEnabled(false);
                    v.invalidate();
                    ((TextView) v).setText(R.string.tournaments_v2_invited);
                }
            });
        } else {
            inviteButton.setVisibility(INVISIBLE);
            rank.setVisibility(View.VISIBLE);
            scoreView.setVisibility(View.VISIBLE);
            // Rank text is the number followed by its ordinal suffix in a SuperscriptSpan; for
            // rank 2 it is "2" plus the suffix getOrdinalSuffix returns for 2, raised.
            rank.setText(TextUtils.concat(
                    model.getDisplayRank().toString(),
                    StringUtils.applySpans(StringUtils.getOrdinalSuffix(model.getDisplayRank().intValue()), new SuperscriptSpan())
            ));
            // First place is checked before the current user, so a current user ranked first gets
            // the first-place colors, not the user rank color.
            if (model.getDisplayRank().longValue() == 1L) {
                rank.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_first_place_rank_text_color));
                name.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_first_place_name_text_color));
                scoreView.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_first_place_points_text_color));
            } else if (player.getUserId() == Preferences.getInstance().getUserId()) {
                rank.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_user_text_rank_color));
                name.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_text_color));
                scoreView.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_text_color));
            } else {
                rank.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_rank_text_color));
                name.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_text_color));
                scoreView.setTextColor(getResources().getColor(R.color.tournaments_v2_buddies_leaderboard_general_text_color));
            }
        }
    }

    public void setInviteBuddyListener(NewLeaderboardsFragment.InviteBuddyListener inviteBuddyListener) {
        this.inviteBuddyListener = inviteBuddyListener;
    }

}
