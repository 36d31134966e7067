package com.cydero.game;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists every file below a folder of the assets with its path, where Android lists the
 * folder's own entries; AdConfig looks for its "adconfigs" folder among the root's entries.
 */
@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] files = ShadowArscAssetManager10.nativeList(ptr, path);
        if (files == null) {
            return null;
        }
        Set<String> entries = new LinkedHashSet<String>();
        for (String file : files) {
            entries.add(file.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}
