package com.renvifen.core.modules.home;

import com.renvifen.core.modules.shared.BaseFragment;

/**
 * The empty root of the tablet's left pane.
 */
public class PlaceHolderFragment extends BaseFragment {
}
