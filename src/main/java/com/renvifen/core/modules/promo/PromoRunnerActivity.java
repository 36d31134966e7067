package com.renvifen.core.modules.promo;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Hosts PromoRunnerFragment, the test screen for promotions ("testPromo.VIEW"); a "promo.id"
 * extra shows that promotion.
 */
public class PromoRunnerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PromoRunnerFragment()).commit();
        }
    }
}
