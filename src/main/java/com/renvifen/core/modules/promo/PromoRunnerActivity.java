package com.renvifen.core.modules.promo;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * The test screen for promotions ("testPromo.VIEW"); a "promo.id" extra shows that promotion.
 */
public class PromoRunnerActivity extends BaseActivity {
}
