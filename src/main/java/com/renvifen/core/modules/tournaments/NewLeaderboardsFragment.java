package com.renvifen.core.modules.tournaments;

import com.renvifen.core.modules.shared.BaseFragment;

/**
 * The buddies leaderboard of a tournament.
 */
public class NewLeaderboardsFragment extends BaseFragment {

    public interface InviteBuddyListener {
        void invite(long userId);
    }
}
