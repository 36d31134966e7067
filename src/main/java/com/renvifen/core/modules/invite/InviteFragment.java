package com.renvifen.core.modules.invite;

/**
 * The invite screen in the tablet's content pane.
 */
public class InviteFragment extends IncentivizedMultiInviteFragment {
}
