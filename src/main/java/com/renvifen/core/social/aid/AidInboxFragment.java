/*
 * Builds the aid inbox list from three ModelDrivenListAdapters over the manager's accepted,
 * requested and suggested lists, combined into one RecursiveAdapter. Each row's button calls the
 * matching manager action, and a separate button responds to everything at once. The fragment
 * listens on the event bus only while resumed and asks the manager to update on every resume. When
 * an AidInboxChangeEvent arrives, it refreshes the list by notifying the combined adapter.
 */
package com.renvifen.core.social.aid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.adapters.RecursiveAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.InboxRequestDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;

/**
 * The aid inbox: aid received (accept and thank), friends asking for aid (help them) and friends
 * to ask. It follows the inbox through AidInboxChangeEvent.
 */
public class AidInboxFragment extends BaseFragment {
    /**
     * Where the inbox was opened from, in the extra
     * "com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom".
     */
    public enum SurfacedFrom {MAIN_MENU}

    /**
     * Shared instance that supplies the three lists and performs every action.
     */
    private final AidInboxManager manager = AidInboxManager.getInstance();
    private RecursiveAdapter<InboxRequestDto> adapter;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.aid_inbox_fragment, container, false);
        // Each section pairs one of the manager's lists with its own view provider and routes its
        // rows' R.id.button clicks to one manager action.
        ModelDrivenListAdapter<AcceptedDto, AidInboxView> accepted = new ModelDrivenListAdapter<AcceptedDto, AidInboxView>(
                getActivity(), manager.getAccepted(), new AidInboxView.AcceptedViewProvider());
        accepted.setClickListener(R.id.button, new ItemAwareOnClickListener<AcceptedDto>() {
            @Override
            public void onClick(AcceptedDto item, View clickedView, View encasingView) {
                manager.acceptAndThank(getActivity(), null, item);
            }
        });
        ModelDrivenListAdapter<RequestedDto, AidInboxView> requested = new ModelDrivenListAdapter<RequestedDto, AidInboxView>(
                getActivity(), manager.getRequested(), new AidInboxView.RequestedViewProvider());
        requested.setClickListener(R.id.button, new ItemAwareOnClickListener<RequestedDto>() {
            @Override
            public void onClick(RequestedDto item, View clickedView, View encasingView) {
                manager.helpAndAsk(getActivity(), null, item);
            }
        });
        ModelDrivenListAdapter<SuggestedDto, AidInboxView> suggested = new ModelDrivenListAdapter<SuggestedDto, AidInboxView>(
                getActivity(), manager.getSuggested(), new AidInboxView.SuggestedViewProvider());
        suggested.setClickListener(R.id.button, new ItemAwareOnClickListener<SuggestedDto>() {
            @Override
            public void onClick(SuggestedDto item, View clickedView, View encasingView) {
                manager.requestAid(getActivity(), item);
            }
        });
        // Combines the three section adapters into the single adapter the list view shows.
        adapter = new RecursiveAdapter<InboxRequestDto>(accepted, requested, suggested);
        ((ListView) root.findViewById(R.id.aid_inbox_list)).setAdapter(adapter);
        root.findViewById(R.id.aid_inbox_respond_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null for both trailing arguments, just as the accept and help row clicks
                // pass null for their second argument.
                manager.respondToAll(getActivity(), null, null);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before update, so a change event raised by this refresh reaches the fragment.
        Application.getEventBus().register(this);
        manager.update();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on pause to pair with onResume, so a paused fragment does not refresh its
        // list.
        Application.getEventBus().unregister(this);
    }

    /**
     * The main-thread delivery named by onEventMainThread lets this touch the adapter directly.
     */
    public void onEventMainThread(AidInboxManager.AidInboxChangeEvent event) {
        adapter.notifyDataSetChanged();
    }
}
