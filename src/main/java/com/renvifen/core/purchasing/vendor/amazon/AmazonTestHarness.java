/*
 * Builds one JSON object keyed by each commodity's IAP SKU. Every entry is marked consumable and
 * carries the commodity's price, with its name used as both title and description. The object is
 * written as amazon.sdktester.json at the top of external storage. A failure to build or write the
 * file is logged and swallowed, so the caller gets no signal.
 */
package com.renvifen.core.purchasing.vendor.amazon;

import android.os.Environment;

import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.api.StoreCommodity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import timber.log.Timber;

/**
 * Test mode with the Amazon store: writes the store's products as the Amazon App Tester's SKU file.
 */
public class AmazonTestHarness {
    public static void writeAmazonTestData() {
        try {
            JSONObject skus = new JSONObject();
            for (StoreCommodity commodity : StoreHelper.getCommodities()) {
                // JSONObject.put replaces an existing key, so a duplicate SKU keeps only the last
                // commodity's entry.
                skus.put(commodity.getIapSku(), new JSONObject()
                        .put("itemType", "CONSUMABLE")
                        .put("price", commodity.getPrice())
                        .put("title", commodity.getName())
                        .put("description", commodity.getName()));
            }
            FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "amazon.sdktester.json"));
            writer.write(skus.toString());
            writer.close();
        } catch (JSONException | IOException e) {
            Timber.e(e, "Could not write the Amazon test data");
        }
    }
}
