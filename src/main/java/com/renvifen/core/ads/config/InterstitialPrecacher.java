package com.renvifen.core.ads.config;

import java.util.List;

/**
 * Config "InterstitialPrecacher": class names of the networks loaded one after another at start,
 * and canonical names of the apparent classes that load their next ad as soon as one is shown.
 */
public interface InterstitialPrecacher {
    List<String> getInitialPrecacheNetworkClassNames();

    List<String> getNextAdPrecacheNetworkClassNames();
}
