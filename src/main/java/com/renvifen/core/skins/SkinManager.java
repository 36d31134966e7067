/*
 * Keeps one active skin per named domain, loads skins from downloaded archives and remembers each
 * domain's choice across runs. A skin request goes through four steps. setSkin either picks the
 * built-in default or looks the key up among purchasable theme commodities. setSkinWithUrl then
 * downloads the archive, and parseSkin reads its JSON manifest with Gson. Finally setActiveSkin
 * updates the per-domain map, persists the key and broadcasts SKIN_CHANGED. The constructor
 * replays the persisted keys, forceSkin applies an arbitrary URL to every known domain, and the
 * Gson instance built in parseSkin is shared with the two nested deserializers.
 */
package com.renvifen.core.skins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.cydero.io.CopyUtils;
import com.cydero.utils.network.ContentDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.metadata.SkinCommodityMetaData;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

@SuppressWarnings("HardCodedStringLiteral")
public class SkinManager {
    /**
     * Action of the local broadcast sent by every setActiveSkin call, once per call however many
     * domains it changed.
     */
    public static final String SKIN_CHANGED = "com.renvifen.core.skins.SKIN_CHANGED";
    private static final String MANIFEST_NAME = "skinmanifest.json";
    /**
     * Prefix for per-domain storage entries: the domain name is appended, and that entry holds the
     * commodity key of the domain's skin.
     */
    private static final String COHERENT_STORAGE_KEY = "storage.skinmanager.key";
    /**
     * Maps each domain to its skin; a domain missing here resolves to defaultSkin in
     * getCurrentSkin.
     */
    private HashMap<String, Skin> activeSkins = new HashMap<String, Skin>();
    private List<String> knownDomains = new ArrayList<String>();
    /**
     * Cache of theme commodities by key, refreshed by setPurchaseableSkins before each non-default
     * lookup in setSkin.
     */
    private HashMap<CommodityKey, StoreCommodity> purchaseableSkins = new HashMap<CommodityKey, StoreCommodity>();
    /**
     * Last URL passed to forceSkin; refresh reuses it and reports failure while it is still null.
     */
    private String currentSkinUrl;
    public static final CommodityKey DEFAULT_KEY = new CommodityKey("default");
    private Skin defaultSkin = new Skin(true);

    private static SkinManager ourInstance;

    /**
     * Field initializers run before this body, so defaultSkin and purchaseableSkins already exist
     * when setSkin is called here. Each domain with a stored key is restored with no listener.
     * Restoring goes through setActiveSkin, so it rewrites the stored key and sends a broadcast,
     * and a non-default skin finishes loading asynchronously.
     */
    private SkinManager() {
        knownDomains = Application.getInstance().getKnownSkinDomains();
        for (String domain : knownDomains) {
            CommodityKey key = Application.getStorage().get(COHERENT_STORAGE_KEY + domain, CommodityKey.class);
            if (key != null) {
                setSkin(key, null, domain);
            }
        }
    }

    /**
     * Lazily creates the single instance; that first call also restores every persisted domain
     * skin.
     */
    public static SkinManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new SkinManager();
        }
        return ourInstance;
    }

    /**
     * Rebuilt on each parseSkin call and read by SkinResourceDeserializer, so it has to be
     * assigned before a manifest is parsed.
     */
    private Gson gson;


    /**
     * Never returns null: a domain with no active skin gets the default skin.
     */
    public Skin getCurrentSkin(String domain) {
        Skin skin = activeSkins.get(domain);
        if (skin == null) {
            skin = defaultSkin;
        }
        return skin;
    }

    /**
     * Every listed domain maps to the same Skin object and stores its commodity key; with no
     * domains only the broadcast is sent.
     */
    public void setActiveSkin(Skin skin, String... domains) {
        for (String domain : domains) {
            activeSkins.put(domain, skin);
            Application.getStorage().put(COHERENT_STORAGE_KEY + domain, skin.getCommodityKey());
        }
        Intent skinChanged = new Intent(SKIN_CHANGED);
        LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcast(skinChanged);
    }

    /**
     * The default key is applied synchronously, and the listener hears onSkinLoaded at once. Any
     * other key first refreshes the theme cache. If that key is not among the purchasable themes,
     * nothing happens and the listener is never called.
     */
    public void setSkin(CommodityKey id, @Nullable final SkinLoadListener listener, String... domains) {
        if (DEFAULT_KEY.equals(id)) {
            setActiveSkin(defaultSkin, domains);
            if (listener != null) {
                listener.onSkinLoaded();
            }
        } else {
            setPurchaseableSkins();
            StoreCommodity commodity = purchaseableSkins.get(id);
            if (commodity != null) {
                // The content URL in the commodity's skin metadata is the archive that
                // setSkinWithUrl downloads.
                SkinCommodityMetaData skinCommodityMetaData = commodity.getMetadataAs(SkinCommodityMetaData.class);
                String url = skinCommodityMetaData.getContentUrl();
                setSkinWithUrl(url, listener, id, domains);
            }

        }
    }

    /**
     * redownload fetches the URL again. Once it arrives, setSkinWithUrl acquires the same URL and
     * applies it to every known domain under the key "ForcedSkin".
     */
    public void forceSkin(final String url, @Nullable final SkinLoadListener listener) {
        currentSkinUrl = url;
        ContentDownloaderFactory.contentDownloader(url).redownload(new ContentDownloader.ContentDownloadListener() {
            public void onFailure() {
                if (listener != null) {
                    listener.onSkinNotLoaded();
                }
            }

            public void onDownloading() {
            }

            public void onReceived(File directory) {
                setSkinWithUrl(url, listener, new CommodityKey("ForcedSkin"), knownDomains.toArray(new String[knownDomains.size()]));
            }
        });
    }

    /**
     * Failures at any stage reach the listener as onSkinNotLoaded: a URL rejected by the
     * downloader factory, a failed download, a missing manifest, an unreadable file or malformed
     * JSON. Progress and remote-start callbacks are forwarded as they arrive.
     */
    public void setSkinWithUrl(String url, @Nullable final SkinLoadListener listener, final CommodityKey key, final String... domains) {
        try {
            ContentDownloaderFactory.contentDownloader(url).withProgressListener(new CopyUtils.ProgressListener() {
                public void onUpdate(int bytesTransferred, int totalBytes) {
                    if (listener != null) {
                        listener.onProgress(bytesTransferred, totalBytes);
                    }
                }
            }).acquire(new ContentDownloader.ContentDownloadListener() {
                public void onFailure() {
                    if (listener != null) {
                        listener.onSkinNotLoaded();
                    }
                }

                public void onDownloading() {
                    if (listener != null) {
                        listener.onRemoteDownloadStart();
                    }
                }

                public void onReceived(File directory) {
                    try {
                        // parseSkin must succeed before setActiveSkin runs, so an archive that
                        // fails to parse leaves the previous skin in place.
                        setActiveSkin(parseSkin(directory, key), domains);
                        if (listener != null) {
                            listener.onSkinLoaded();
                        }
                    } catch (IOException e) {
                        Timber.e(e, "Error trying to parse skin");
                        if (listener != null) {
                            listener.onSkinNotLoaded();
                        }
                    } catch (IllegalArgumentException e) {
                        Timber.e(e, "Error trying to parse skin");
                        if (listener != null) {
                            listener.onSkinNotLoaded();
                        }
                    } catch (JsonSyntaxException e) {
                        Timber.e(e, "Error in manifest JSON");
                        if (listener != null) {
                            listener.onSkinNotLoaded();
                        }
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            Timber.e(e, "Error trying to load skin URL");
            if (listener != null) {
                listener.onSkinNotLoaded();
            }
        }
    }

    /**
     * Only the top level of the directory is searched, for a file named exactly skinmanifest.json,
     * and the first match is used. The parsed Skin is then given its directory and the requested
     * key, which replaces any key the manifest supplied.
     */
    private Skin parseSkin(File skinDirectory, CommodityKey id) throws IOException, JsonSyntaxException {
        File[] manifests = skinDirectory.listFiles(new FilenameFilter() {
            public boolean accept(File file, String filename) {
                return MANIFEST_NAME.equals(filename);
            }
        });
        if (manifests.length == 0) {
            throw new IllegalArgumentException("File is not a skin archive");
        }
        File manifest = manifests[0];
        // The three adapters let the manifest hold typed resources, color strings and commodity
        // keys; assigning the field here is what the resource deserializer relies on.
        gson = new GsonBuilder().registerTypeAdapter(SkinResource.class, new SkinResourceDeserializer()).registerTypeAdapter(Color.class, new ColorDeserializer()).registerTypeAdapter(CommodityKey.class, JsonParser.commodityKeyJsonDeserializer).create();
        FileInputStream in = new FileInputStream(manifest);
        Reader r = new InputStreamReader(in);
        Skin skin = gson.fromJson(r, Skin.class);
        skin.setSkinDirectory(skinDirectory);
        skin.setCommodityKey(id);
        return skin;
    }


    /**
     * Only dice game entries are skinned. The entry shows the background of the skin chosen by
     * whichever player is the current user, and player 2's skin is used whenever the user id does
     * not match player 1. Nothing happens when the skin id is null, the commodity cannot be
     * fetched or the image fails to load.
     */
    public void skinGameListEntry(final View container, GenericGameSummary genericGameSummary) {
        if (genericGameSummary instanceof DiceGameSummary) {
            DiceGameSummary summary = (DiceGameSummary) genericGameSummary;
            CommodityKey skinId;
            if (Preferences.getInstance().getUserId() == summary.getPlayer1Id()) {
                skinId = summary.getPlayer1Skin();
            } else {
                skinId = summary.getPlayer2Skin();
            }
            if (skinId != null) {
                StoreCommodity commodity = new CommodityFetcher().withCommodityKeys(skinId).getSingle();
                if (commodity != null) {
                    SkinCommodityMetaData skinCommodityMetaData = commodity.getMetadataAs(SkinCommodityMetaData.class);
                    Picasso.with(container.getContext()).load(skinCommodityMetaData.getBackgroundUrl()).into(new Target() {
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                            // Runs when Picasso delivers the image, which can be after this method
                            // has returned.
                            container.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }

                        public void onBitmapFailed(Drawable drawable) {

                        }

                        public void onPrepareLoad(Drawable drawable) {
                        }
                    });
                }

            }
        }
    }

    /**
     * Adds or replaces entries by commodity key; entries that the fetcher no longer returns stay
     * in the map.
     */
    private void setPurchaseableSkins() {
        List<StoreCommodity> commodityList = new CommodityFetcher().withCommodityCategoryKeys(CommodityCategoryKey.Themes).get();
        for (StoreCommodity commodity : commodityList) {
            purchaseableSkins.put(commodity.getCommodityKey(), commodity);
        }
    }

    /**
     * Reads the "type" property into a SkinResourceType, then deserializes the whole object into
     * the class that type names. It uses the outer gson field rather than the context, so it
     * depends on parseSkin having set that field.
     */
    private class SkinResourceDeserializer implements JsonDeserializer<SkinResource> {
        public SkinResource deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonElement typeString = jsonElement.getAsJsonObject().get("type");
            SkinResourceType skinResourceType = gson.fromJson(typeString, SkinResourceType.class);
            return gson.fromJson(jsonElement, skinResourceType.getClazz());
        }
    }

    /**
     * Color strings follow android Color.parseColor, for example "#FF0000", or "#80FF0000" with an
     * alpha byte.
     */
    private class ColorDeserializer implements JsonDeserializer<Color> {
        public Color deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
            return new Color(android.graphics.Color.parseColor(jsonElement.getAsString()));
        }
    }

    /**
     * getCurrentSkin never returns null, so this yields the key of the active skin or of the
     * default skin.
     */
    public CommodityKey getCurrentSkinId(String domain) {
        return getCurrentSkin(domain) == null ? null : getCurrentSkin(domain).getCommodityKey();
    }

    /**
     * The no-URL branch calls the listener directly, so here it has to be non-null.
     */
    public void refresh(SkinLoadListener listener) {
        if (currentSkinUrl == null) {
            listener.onSkinNotLoaded();
        } else {
            forceSkin(currentSkinUrl, listener);
        }
    }

    public static boolean areSkinsEnabled() {
        return Preferences.getInstance().areSkinsEnabled();
    }

    public List<String> getKnownDomains() {
        return knownDomains;
    }


    /**
     * Callbacks for one load: onProgress may repeat, and onRemoteDownloadStart signals a remote
     * fetch. Each attempt ends in onSkinLoaded or onSkinNotLoaded, unless setSkin finds no
     * matching commodity.
     */
    public interface SkinLoadListener {
        public void onProgress(int bytesTransferred, int totalBytes);

        public void onSkinNotLoaded();

        public void onSkinLoaded();

        public void onRemoteDownloadStart();
    }
}
