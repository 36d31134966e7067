package com.renvifen.core.modules.invite;

/**
 * The tabbed multi-invite screen in the tablet's content pane.
 */
public class IncentivizedMultiInviteTabbedFragment extends IncentivizedMultiInviteFragment {
}
