package com.renvifen.core.modules.invite;

/**
 * The rematch screen: the player's friends who play, tapped to start a new game.
 */
public class RematchFragment extends StartGameTabFragment {
}
