/*
 * Game list header with two buttons. The tournaments button runs the listener the caller passes
 * under the key tournaments. The supplies button opens the store filtered to the supply power-up
 * keys. Views are found in fillData, so getTournamentButton returns null until fillData has run.
 */
package com.cydero.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cydero.skeeball.R;
import com.renvifen.core.Intents;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.home.gamelist.GameListHeaderView;

import java.util.Collection;
import java.util.Map;

public class SkeeballGameListHeaderView extends GameListHeaderView {
    private static final String TAG = SkeeballGameListHeaderView.class.getCanonicalName();
    private View mainMenuTournamentsButton;
    /**
     * Kept so showStore can start the store activity.
     */
    private Context context;

    public SkeeballGameListHeaderView(Context context) {
        super(context);
        this.context = context;
    }

    public SkeeballGameListHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    public void fillData(Map<String, View.OnClickListener> callbacks) {

        mainMenuTournamentsButton = findViewById(R.id.mainMenuTournamentsButton);

        // A missing tournaments entry gives a null listener, which leaves the button with no click
        // handler.
        View.OnClickListener tournamentsOnClickListener = callbacks.get("tournaments");
        mainMenuTournamentsButton.setOnClickListener(tournamentsOnClickListener);

        View mainMenuSuppliesButton = findViewById(R.id.mainMenuSuppliesButton);

        View.OnClickListener suppliesOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStore();
            }
        };
        mainMenuSuppliesButton.setOnClickListener(suppliesOnClickListener);
    }

    private void showStore() {
        // Builds a store.VIEW intent with the filter flag on and the supply-item keys as the
        // filter set, the same keys the store parser fetches by default.
        Intents.Builder intentBuilder = new Intents.Builder("store.VIEW");
        intentBuilder.add("store.commodity.extra.filter", Boolean.valueOf(true));
        Collection<CommodityKey> commodityKeyCollection = SkeeballCommodityParser.SkeeballSupplyItem.getCommodityKeys();
        CommodityKey[] commodityKeys = commodityKeyCollection.toArray(new CommodityKey[]{});
        intentBuilder.add("store.commodity.extra.filter.commoditykey", commodityKeys);
        context.startActivity(intentBuilder.toIntent());
    }

    @Override
    public View getTournamentButton() {
        return mainMenuTournamentsButton;
    }

}
