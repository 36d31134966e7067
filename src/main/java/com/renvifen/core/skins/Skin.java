package com.renvifen.core.skins;

import com.renvifen.core.inventory.api.CommodityKey;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A look for the app, read from an unpacked skin archive's manifest: named resources (paths
 * relative to the archive) and colours. The default skin has none.
 */
public class Skin {
    private Map<String, SkinResource> resources = new HashMap<String, SkinResource>();
    private Map<String, Color> colors = new HashMap<String, Color>();
    private transient File skinDirectory;
    private transient CommodityKey commodityKey;

    public Skin() {
    }

    public Skin(boolean isDefault) {
        if (isDefault) {
            commodityKey = SkinManager.DEFAULT_KEY;
        }
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public void setSkinDirectory(File skinDirectory) {
        this.skinDirectory = skinDirectory;
    }
}
