/*
 * Adds a level badge next to the player picture in a game list row. Tournament rows, set either as
 * a suggested user or as a game summary, hide the badge and show the picture square with no
 * background. Other rows show the badge with the opponent's or suggested user's level, a profile
 * background and rounded corners. The badge view is looked up when inflation finishes, so both
 * setters need a layout that contains R.id.levelBadgeImageView.
 */
package com.cydero.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cydero.skeeball.R;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.home.gamelist.GameListEntryView;
import com.renvifen.core.modules.tournaments.v2.LevelBadgeImageView;
import com.renvifen.core.widgets.RoundedCornerImageView;

public class SkeeballGameListEntryView extends GameListEntryView {

    private LevelBadgeImageView levelBadgeImageView;

    public SkeeballGameListEntryView(Context context) {
        super(context);
    }

    public SkeeballGameListEntryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        levelBadgeImageView = (LevelBadgeImageView) findViewById(R.id.levelBadgeImageView);
        super.onFinishInflate();
    }

    @Override
    public void setSuggestedUser(SuggestedUser user) {
        super.setSuggestedUser(user);
        if (user.getType() == SuggestedUser.SuggestedUserType.Tournament) {

            // INVISIBLE rather than GONE, so the badge keeps its space and the row layout does not
            // shift between tournament and normal rows.
            levelBadgeImageView.setVisibility(View.INVISIBLE);
            // A resource id of 0 removes the picture's background.
            userPicture.setBackgroundResource(0);
            RoundedCornerImageView roundedCornerImageView = (RoundedCornerImageView) userPicture;
            roundedCornerImageView.setCornerRadius(0);
            //NOTE: userPicture is already of type RoundedCornerImageView

        } else {
            levelBadgeImageView.setVisibility(View.VISIBLE);
            userPicture.setBackgroundResource(R.drawable.main_menu_profile_picture_background);
            RoundedCornerImageView roundedCornerImageView = (RoundedCornerImageView) userPicture;
            // The radius dimension is converted to whole pixels for the screen density.
            roundedCornerImageView.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.profile_corner_radius_main_menu));
            levelBadgeImageView.setLevel(user.getLevel());
        }
    }

    @Override
    public void setGame(GenericGameSummary gameSummary) {
        super.setGame(gameSummary);
        if (gameSummary.isTournament()) {
            levelBadgeImageView.setVisibility(View.INVISIBLE);
            userPicture.setBackgroundResource(0);
            RoundedCornerImageView roundedCornerImageView = (RoundedCornerImageView) userPicture;
            roundedCornerImageView.setCornerRadius(0);
            //NOTE: userPicture is already of type RoundedCornerImageView

        } else {
            // Non-tournament summaries are cast to Game, so a summary of any other type would
            // throw ClassCastException here.
            Game game = (Game) gameSummary;
            // The opponent is looked up in the game's user map by id, and a missing entry yields
            // null.
            User user = game.getUsers().get(gameSummary.getOpponentUserId());
            levelBadgeImageView.setVisibility(View.VISIBLE);
            userPicture.setBackgroundResource(R.drawable.main_menu_profile_picture_background);
            RoundedCornerImageView roundedCornerImageView = (RoundedCornerImageView) userPicture;
            roundedCornerImageView.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.profile_corner_radius_main_menu));
            if (user != null) {
                levelBadgeImageView.setLevel(user.getLevel());
            } else {
                // With no opponent entry, the badge shows level 0.
                levelBadgeImageView.setLevel(0);
            }
        }
    }

}
