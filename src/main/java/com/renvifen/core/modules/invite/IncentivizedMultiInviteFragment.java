package com.renvifen.core.modules.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;

/**
 * Invite tabs: Facebook friends, address-book contacts by SMS, and friends to start a game with.
 * It opens on the tab of the "inviteType" extra, Facebook by default; with "disableIncentives" the
 * tabs offer no reward.
 */
public class IncentivizedMultiInviteFragment extends BaseFragment implements View.OnClickListener {

    public enum InviteType {FACEBOOK, SMS}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.invite_multi_fragment, container, false);
        root.findViewById(R.id.invite_tab_facebook).setOnClickListener(this);
        root.findViewById(R.id.invite_tab_sms).setOnClickListener(this);
        root.findViewById(R.id.invite_tab_start_game).setOnClickListener(this);
        if (launchIntent == null) {
            launchIntent = getActivity().getIntent();
        }
        if (savedInstanceState == null) {
            InviteType type = launchIntent.getSerializableExtra("inviteType") == InviteType.SMS ? InviteType.SMS : InviteType.FACEBOOK;
            showTab(new InviteTabFragment(type, true));
        }
        return root;
    }

    @Override
    public void onClick(View tab) {
        if (tab.getId() == R.id.invite_tab_start_game) {
            showTab(new StartGameTabFragment());
        } else {
            showTab(new InviteTabFragment(tab.getId() == R.id.invite_tab_sms ? InviteType.SMS : InviteType.FACEBOOK, true));
        }
    }

    /** Each tab reads this screen's intent ("disableIncentives"). */
    private void showTab(BaseFragment tab) {
        tab.setLaunchIntent(launchIntent);
        getChildFragmentManager().beginTransaction().replace(R.id.invite_tab_container, tab).commit();
    }
}
