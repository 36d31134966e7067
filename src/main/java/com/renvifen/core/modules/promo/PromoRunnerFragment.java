/*
 * Lists the promotions that PromoController readied and lets a tester launch one. onViewCreated
 * either waits for a pending sync or fills the list at once. A tap starts testPromo.VIEW with the
 * promotion's id. On large tablets, onNewIntent forces that promotion and shows it through
 * PromoController.onResume. The promos list mirrors the adapter rows, so a clicked position maps
 * back to its message.
 */
package com.renvifen.core.modules.promo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.stats.LabelValueAdapter;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The test screen for promotions: those that PromoController loaded; a tap opens this screen again with
 * the "promo.id" extra, which shows that promotion (BaseActivity.onResume; on a large tablet, whose
 * home hands the intent here, onNewIntent).
 */
public class PromoRunnerFragment extends BaseFragment {
    private ListView list;
    private TextView empty;
    /**
     * Kept in the same order as the adapter rows; show rebuilds both together.
     */
    private final List<PromoMessage> promos = new ArrayList<PromoMessage>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_list_fragment, container, false);
        ((TextView) view.findViewById(R.id.screensTitle)).setText(R.string.settings_test_promo);
        list = (ListView) view.findViewById(R.id.screensList);
        empty = (TextView) view.findViewById(R.id.screensEmpty);
        empty.setText(R.string.test_promo_none);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intents.Builder run = new Intents.Builder("testPromo.VIEW");
                // The position indexes promos, which show filled in row order.
                run.add(Intents.PROMO_ID, promos.get(position).getPromoId());
                startActivity(run.toIntent(), true);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sync can end after the fragment has left its activity, so the callback checks
        // getActivity before touching the views.
        PromoController.SyncCompleteListener listener = new PromoController.SyncCompleteListener() {
            @Override
            public void onSyncComplete() {
                if (getActivity() != null) {
                    show(PromoController.getMessages());
                }
            }
        };
        // shouldBlockForSync registers the listener only while a sync is pending. Otherwise the
        // listener runs at once with whatever the last sync loaded, which may be an empty list.
        if (!PromoController.shouldBlockForSync(listener)) {
            listener.onSyncComplete();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (Config.isLargeTablet() && intent.hasExtra(Intents.PROMO_ID) && getActivity() != null) {
            // hasExtra was already checked, so the -1 default is not used. A forced id makes
            // PromoController show this promotion first, even if it would not qualify.
            PromoController.setForceLaunchPromo(intent.getIntExtra(Intents.PROMO_ID, -1));
            // Passing fireOpen true asks for an app-entry show. If the first sync has not ended
            // yet, the open is remembered and honoured at the first resume after it ends.
            PromoController.onResume((BaseActivity) getActivity(), true);
        }
    }

    private void show(List<PromoMessage> loaded) {
        promos.clear();
        List<String[]> rows = new ArrayList<String[]>();
        for (PromoMessage promo : loaded) {
            promos.add(promo);
            // The label falls back to the message id when there is no campaign name. For example,
            // promo 7 without a campaign shows its message id twice, then "#7".
            rows.add(new String[]{promo.getCampaignName() == null ? promo.getMessageId() : promo.getCampaignName(), promo.getMessageId(), "#" + promo.getPromoId()});
        }
        list.setAdapter(new LabelValueAdapter(getActivity(), rows));
        // The empty text shows only when no promotion loaded.
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
