/*
 * Creates game list rows from a single layout and attaches the shared action listener to every row
 * it returns, new or reused. That way clicks on any row reach the same listener passed to the
 * constructor.
 */
package com.renvifen.core.modules.home.gamelist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.renvifen.core.R;

public class GameListEntryViewProvider extends ModelDrivenPopulatableProvider<GameListEntry, GameListEntryView> {
    private GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener;

    public GameListEntryViewProvider(GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener) {
        this.onGameListEntryActionListener = onGameListEntryActionListener;
    }

    @Override
    protected int[] defineLayouts() {
        return new int[]{R.layout.home_gamelist_game};
    }

    /**
     * Every entry uses the same layout, whether it is a game or a suggestion.
     */
    @Override
    public int getLayout(GameListEntry item) {
        return R.layout.home_gamelist_game;
    }

    @Override
    public GameListEntryView typedRecycle(LayoutInflater inflater, GameListEntryView convertView, ViewGroup parent, GameListEntry item) {
        GameListEntryView view = super.typedRecycle(inflater, convertView, parent, item);
        // This runs on every recycle, so a reused row always points at this provider's listener
        // before it can be clicked.
        view.setActionListener(onGameListEntryActionListener);
        return view;
    }

}
