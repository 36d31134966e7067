package com.renvifen.core.util.abtesting;

import com.renvifen.core.R;
import com.renvifen.core.util.config.Settings;

/**
 * The A/B tests this app runs; their values come from the server settings. Games may subclass.
 */
public class ABTestManager {

    public interface ABTest<T> {
        T getValue();
    }

    public final ABTest<Boolean> PROMPT_SKIP_TUTORIAL = new ABTest<Boolean>() {
        @Override
        public Boolean getValue() {
            return Settings.getMutableBoolean(R.bool.ab_prompt_skip_tutorial);
        }
    };
}
