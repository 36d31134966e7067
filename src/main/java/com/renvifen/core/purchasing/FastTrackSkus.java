package com.renvifen.core.purchasing;

import java.util.HashMap;
import java.util.List;

/**
 * The SKUs that each fast-track layout offers, read from a setting.
 */
public class FastTrackSkus extends HashMap<FastTrack.FastTrackLayout, List<String>> {
}
