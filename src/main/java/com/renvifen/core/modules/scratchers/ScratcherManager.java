package com.renvifen.core.modules.scratchers;

import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.GenericPurchasingManager;

/**
 * Scratch-card rewards. This app has no scratch-card screen, so none is offered: fetching reports
 * at once that no scratcher was shown.
 */
public class ScratcherManager {
    private static final ScratcherManager INSTANCE = new ScratcherManager();

    public interface ScratcherGoneListener {
        void onScratcherGone(boolean scratchersShown);
    }

    public static ScratcherManager getInstance() {
        return INSTANCE;
    }

    public boolean shouldShowScratcher() {
        return false;
    }

    public void fetchAndShow(BaseActivity activity, GenericPurchasingManager purchasingManager, String source) {
    }

    public void fetchAndShow(BaseActivity activity, GenericPurchasingManager purchasingManager, String source, ScratcherGoneListener listener) {
        listener.onScratcherGone(false);
    }

    public void getAndShow(BaseActivity activity, GenericPurchasingManager purchasingManager, String source, boolean fromStore) {
    }
}
