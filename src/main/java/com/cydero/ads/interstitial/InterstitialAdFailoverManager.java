package com.cydero.ads.interstitial;

import org.jetbrains.annotations.Nullable;

/**
 * One link of a failover chain: handleFailover tries a failover ad and, when that fails, hands on
 * to the next manager of its Source; invalidateFailover cancels pending work down the chain.
 */
public interface InterstitialAdFailoverManager {
    void handleFailover();

    void invalidateFailover();

    interface Source {
        @Nullable
        InterstitialAdFailoverManager getInterstitialAdFailoverManager();
    }
}
