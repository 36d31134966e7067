/*
 * Holds one store item's catalogue data: name, price, quantity, SKUs, banner, category and item
 * keys, credited sub-items and free-form JSON metadata. Items may be bundles whose credits are
 * other StoreCommodity instances, and the membership, gift and upsell checks inspect only that
 * first level of credits. Presentation queries such as layouts, drawables, button text and state
 * are handed to a shared StoreCommodityParser, always on the result of preProcessCommodity(this).
 * The item can travel through an Android Parcel or Java serialization, and both routes carry the
 * metadata as JSON text.
 */
package com.renvifen.core.purchasing.api;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.android.internal.util.Predicate;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cydero.functional.FP;
import com.cydero.functional.Identifiable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.util.Duration;
import com.renvifen.core.util.config.Settings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class StoreCommodity implements Comparable<StoreCommodity>, Parcelable, Serializable, Identifiable<CommodityKey>, Cloneable {

    /**
     * Default denominationCommodityId, set by the no-argument constructor together with the Dollar
     * denomination key.
     */
    public static final int DENOMINATION_DOLLAR = 1;
    @Expose
    private CommodityCategoryKey categoryKey;
    @Expose
    @Deprecated
    private int commodityId;
    @Expose
    private String name;
    @Expose
    private String subtitle;
    @Expose
    private int quantity;
    @Expose
    private int sortOrder;
    @Expose
    private CommodityKey denominationCommodityKey;
    @Expose
    private CommodityCategoryKey denominationCommodityCategoryKey;
    @Expose
    private String denominationCommodityName;
    @Expose
    private float price;
    @Expose
    private int bannerType;
    @Expose
    private String bannerText;
    @Expose
    private boolean isOnSale;
    @Expose
    private int priceCategoryId;
    @Expose
    private int priceCategory;
    @Expose
    private String mappedType;
    @Expose
    private int mappedValue;
    @Expose
    protected String sku;
    @Expose
    private boolean isConsumable;
    @Expose
    private String localizedPrice;
    @Expose
    private int rechargeAmount;
    @Expose
    private Duration rechargeTime;
    /**
     * Read from the JSON key "IAPSku"; getIapSku falls back to sku when this is null.
     */
    @Expose
    @SerializedName("IAPSku")
    private String iapSku;
    @Expose
    private CommodityKey commodityKey;
    @Expose
    private int denominationCommodityId;
    @Expose
    private int commodityPriceId;
    @Expose
    private List<StoreCommodity> credits;
    /**
     * Transient, so default Java serialization skips it; writeObject and readObject carry it
     * through jsonMetadata instead.
     */
    @Expose
    private transient JsonElement metadata;
    @Expose
    private Enums.CommodityItemType itemType;
    @Expose
    private float subscriptionLengthDays;
    /**
     * Only a carrier for metadata during Java serialization. It is filled in writeObject and read
     * back in readObject.
     */
    private String jsonMetadata;

    public CommodityCategoryKey getCategoryKey() {
        return categoryKey;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public float getPrice() {
        return price;
    }

    public String getIapSku() {
        return iapSku != null ? iapSku : sku;
    }

    public int getBannerType() {
        return bannerType;
    }

    public String getBannerText() {
        return bannerText;
    }

    public boolean isOnSale() {
        return isOnSale;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public float getSubscriptionLengthDays() {
        return subscriptionLengthDays;
    }

    //only for subscriptions
    public String getSubscriptionLength() {
        String label;
        // The casts bind before the division, so fractions are dropped first: 45.9 days becomes 45
        // / 30 = 1 month.
        if (subscriptionLengthDays >= 30) {
            int months = (int)subscriptionLengthDays / 30;
            label = Application.getContext().getResources().getQuantityString(R.plurals.month, months, months);
        } else if (subscriptionLengthDays > 1) {
            // Durations between 1 and 30 days fall back to days when fewer than two whole weeks
            // fit: 14 gives 2 weeks, while 10 and 7 both give weeks = 1 and are shown as 10 and 7
            // days.
            int weeks = (int)subscriptionLengthDays / 7;
            if (weeks > 1) {
                label = Application.getContext().getResources().getQuantityString(R.plurals.week, weeks, weeks);
            } else {
                label = Application.getContext().getResources().getQuantityString(R.plurals.day, (int) subscriptionLengthDays, (int) subscriptionLengthDays);
            }
        } else if (subscriptionLengthDays == 0) {
            label = Application.getContext().getResources().getString(R.string.forever);
        } else {
            // Reached for any value of 1 or below other than 0. For example, 1 gives 24 hours and
            // 0.5 gives 12 hours.
            int hours = (int)(subscriptionLengthDays*24);
            label = Application.getContext().getResources().getQuantityString(R.plurals.hour, hours, hours);
        }
        return label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Taken from the Application singleton once per instance at construction, and shared by every
     * presentation method below.
     */
    private final StoreCommodityParser storeCommodityParser = Application.getInstance().getStoreCommodityParser();

    public TitleSubtitle getTitle() {
        return new TitleSubtitle(getName(), getSubtitle());
    }

    public TitleSubtitle getQuantityText() {
        // Like the other parser-backed getters, this passes the preprocessed commodity rather than
        // this instance to the parser.
        return storeCommodityParser.getQuantityText(storeCommodityParser.preProcessCommodity(this));
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Both percentages stay 0 until setDiscountReference is called with a reference item that has
     * the same commodity key. They are carried through the parcel.
     */
    private int increase;
    private int discount;

    /**
     * Compares unit prices with a single-unit reference item; it does nothing when the commodity
     * keys differ. Example: a base item at price 2 for quantity 4 costs 0.5 per unit, and a bundle
     * at price 4 for quantity 16 costs 0.25. That gives increase = (4 / 2) - 1 = 1, stored as 100.
     */
    public void setDiscountReference(StoreCommodity base) {
        if (base.getCommodityKey().equals(getCommodityKey())) {
            float baseCommodityPrice = base.getPrice() / base.getQuantity();
            float bundledCommodityPrice = getPrice() / getQuantity();

            float discount = 1.0f - baseCommodityPrice / bundledCommodityPrice;
            float increase = ((1.00f / bundledCommodityPrice) / (1.00f / baseCommodityPrice)) - 1.0f;
            // The int casts truncate toward zero, so the stored values are whole percents.
            this.discount = (int)(discount * 100.0f);
            this.increase = (int)(increase * 100.0f);
        }
    }

    public int getIncrease() {
        return increase;
    }

    public String getIncreaseText() {
        return Application.getContext().getString(R.string.percent_more, getIncrease());
    }

    public JsonElement getMetadata() {
        return metadata;
    }

    public <T> T getMetadataAs(Class<T> objectType) {
        // Deserializes the raw metadata JSON into the requested type each time it is called; no
        // result is cached.
        return JsonParser.getDeserializingInstance().fromJson(getMetadata(), objectType);
    }

    public void setMetadata(JsonElement metadata) {
        this.metadata = metadata;
    }

    public Enums.CommodityItemType getItemType() {
        return itemType;
    }

    public String getPriceText() {
        // The dollar sign is controlled by a settings flag that defaults to shown. The price is
        // formatted with %s, so 4.99f gives "$4.99" and 5.0f gives "$5.0".
        boolean showDollarSign = Settings.getBoolean("ab_iap_show_dollar_sign", true);
        return String.format("%s%s", showDollarSign ? "$" : "", getPrice());
    }

    public List<StoreCommodity> getCredits() {
        return credits;
    }

    public void setCredits(List<StoreCommodity> credits) {
        this.credits = credits;
    }

    public boolean isBundle() {
        // A single credit does not count as a bundle; at least two entries are needed.
        return getCredits() != null && getCredits().size() > 1;
    }

    public boolean isMixedBundle() {
        // Mixed means the credits span more than one distinct commodity key, so a bundle of two
        // identical credits is not mixed.
        return isBundle() && getUniqueCredits().size() > 1;
    }

    /**
     * Keeps the first credit seen for each commodity key and preserves order, using a quadratic
     * scan. For example, credits with keys A, A, B give [A, B].
     */
    public List<StoreCommodity> getUniqueCredits() {
        List<StoreCommodity> uniqueCredits = new ArrayList<StoreCommodity>();
        for (StoreCommodity creditedCommodity: getCredits()) {
            boolean hasCommodity = false;
            for (StoreCommodity uniqueCommodity : uniqueCredits) {
                if (uniqueCommodity.getCommodityKey().equals(creditedCommodity.getCommodityKey())) {
                    hasCommodity = true;
                }
            }
            if (!hasCommodity) {
                uniqueCredits.add(creditedCommodity);
            }
        }
        return uniqueCredits;
    }

    public boolean creditsCommodity(@NotNull final CommodityKey commodityKey) {
        // equals is called on the argument, which is marked not null, so a null key on this item
        // simply fails the match.
        if (commodityKey.equals(this.commodityKey)) {
            return true;
        }
        if (credits == null) {
            return false;
        }

        // Only direct credits are checked; credits nested inside credited items are not searched.
        List<StoreCommodity> creditedCommodity = FP.filter(new Predicate<StoreCommodity>() {
            @Override
            public boolean apply(StoreCommodity commodity) {
                return commodityKey.equals(commodity.commodityKey);
            }
        }, credits);
        return !creditedCommodity.isEmpty();
    }

    public boolean creditsCommodity(@NotNull final CommodityCategoryKey commodityCategoryKey) {
        // Same rule as the key overload, matched on category instead of commodity key.
        if (commodityCategoryKey.equals(this.categoryKey)) {
            return true;
        }
        if (credits == null) {
            return false;
        }

        List<StoreCommodity> creditedCommodity = FP.filter(new Predicate<StoreCommodity>() {
            @Override
            public boolean apply(StoreCommodity commodity) {
                return commodityCategoryKey.equals(commodity.categoryKey);
            }
        }, credits);
        return !creditedCommodity.isEmpty();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public StoreCommodity getUpsellCommodity() {
        // Looks up every catalogue entry that shares this commodity key.
        CommodityFetcher commodityFetcher = new CommodityFetcher();
        commodityFetcher.withCommodityKeys(getCommodityKey());

        List<StoreCommodity> commodities = commodityFetcher.get();
        // Acts only when exactly two entries are found. remove(Object) uses equals, which this
        // class does not override, so only this exact instance is dropped. The first remaining
        // entry is returned as the upsell if any of its credits is a gift.
        if (commodities.size() == 2) {
            commodities.remove(this);
            StoreCommodity potentialUpsell = commodities.get(0);

            for (StoreCommodity credit: potentialUpsell.getCredits()) {
                if (credit.getItemType() == Enums.CommodityItemType.GIFT) {
                    return potentialUpsell;
                }
            }
        }

        return null;
    }

    /**
     * Required by Parcelable to rebuild instances; it is also used to read the credits list
     * recursively.
     */
    public static Parcelable.Creator<StoreCommodity> CREATOR
            = new Parcelable.Creator<StoreCommodity>() {
        @Nullable
        public StoreCommodity createFromParcel(Parcel in) {
            return new StoreCommodity(in);
        }

        public StoreCommodity[] newArray(int size) {
            return new StoreCommodity[size];
        }
    };

    @Override
    public int compareTo(StoreCommodity o) {
        // Orders items by ascending sortOrder.
        return this.getSortOrder() - o.getSortOrder();
    }

    public interface CommodityImageListener {
        void onDrawableLoaded(Drawable drawable);
    }

    public interface CommodityRunnableListener {
        void onRunnableCompleted();
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public void getDrawable(final CommodityImageListener listener) {
        storeCommodityParser.getDrawable(storeCommodityParser.preProcessCommodity(this), listener);
    }

    public int getGridLayout() {
        return storeCommodityParser.getGridLayout(storeCommodityParser.preProcessCommodity(this));
    }

    public int getRowLayout() {
        return storeCommodityParser.getRowLayout(storeCommodityParser.preProcessCommodity(this));
    }

    public int getRowVariant() {
        return storeCommodityParser.getRowVariant(storeCommodityParser.preProcessCommodity(this));
    }

    public CommodityKey getDenominationCommodityKey() {
        return denominationCommodityKey;
    }

    public int getCommodityPriceId() {
        return commodityPriceId;
    }

    public boolean isPurchasable() {
        // The inventory is queried only when the first three checks fail. Power-ups, consumables
        // and gift-only items are always buyable; other items are buyable only when none are
        // owned.
        boolean clientCanBuy = CommodityCategoryKey.PowerUps.equals(categoryKey) || isConsumable || isGiftOnly() || InventoryManager.getInstance().getQuantity(getCommodityKey()) <= 0;
        return clientCanBuy;
    }

    // True when there are credits and every credited item is a gift
    public boolean isGiftOnly() {
        // A non-null but empty credits list also returns true, because the loop finds nothing to
        // reject.
        if (getCredits() != null) {
            for (StoreCommodity commodity : getCredits()) {
                if (!commodity.getItemType().equals(Enums.CommodityItemType.GIFT)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Nullable
    public String getPurchaseButtonText() {
        return storeCommodityParser.getPurchaseButtonText(storeCommodityParser.preProcessCommodity(this));
    }

    @Nullable
    public Runnable getUnpurchaseableAction(BaseFragment fragment, CommodityRunnableListener listener) {
        return storeCommodityParser.getUnpurchaseableAction(storeCommodityParser.preProcessCommodity(this), fragment, listener);
    }

    @Nullable
    public StoreCommodityView.PurchaseButtonState getPurchaseButtonState() {
        return storeCommodityParser.getPurchaseButtonState(storeCommodityParser.preProcessCommodity(this));
    }

    @Nullable
    public View.OnClickListener getPreviewButtonAction(Activity activity) {
        return storeCommodityParser.getPreviewButtonAction(storeCommodityParser.preProcessCommodity(this), activity);
    }

    public void setCategoryKey(CommodityCategoryKey categoryKey) {
        this.categoryKey = categoryKey;
    }

    @Deprecated
    public int getCommodityId() {
        return commodityId;
    }

    @Deprecated
    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    /**
     * Sets subscriptionLengthDays to -1 and the dollar denomination; the other constructors start
     * from these defaults.
     */
    public StoreCommodity() {
        subscriptionLengthDays = -1;
        denominationCommodityKey = CommodityKey.Dollar;
        denominationCommodityId = DENOMINATION_DOLLAR;
    }

    public StoreCommodity(String sku) {
        this();
        this.sku = sku;
        // Sets both SKU fields, so getIapSku and getSku agree for items built this way.
        this.iapSku = sku;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; changing one side
     * without the other shifts every later value. Fields that are never parcelled, such as
     * priceCategory, mappedType, mappedValue and denominationCommodityId, keep their constructor
     * defaults.
     */
    public StoreCommodity(Parcel in) {
        this();
        // A fresh list is created before reading, so a rebuilt item never has null credits even
        // when the original did.
        credits = new ArrayList<StoreCommodity>();
        in.readTypedList(credits, StoreCommodity.CREATOR);
        categoryKey = in.readParcelable(CommodityCategoryKey.class.getClassLoader());
        commodityKey = in.readParcelable(CommodityKey.class.getClassLoader());
        commodityId = in.readInt();
        commodityPriceId = in.readInt();
        subscriptionLengthDays = in.readFloat();
        name = in.readString();
        subtitle = in.readString();
        quantity = in.readInt();
        sortOrder = in.readInt();
        denominationCommodityKey = in.readParcelable(CommodityKey.class.getClassLoader());
        price = in.readFloat();
        iapSku = in.readString();
        bannerType = in.readInt();
        bannerText = in.readString();
        isOnSale = in.readByte() != 0;
        itemType = in.readParcelable(Enums.CommodityItemType.class.getClassLoader());
        sku = in.readString();
        isConsumable = in.readByte() == 0 ? false : true;
        localizedPrice = in.readString();
        rechargeAmount = in.readInt();
        rechargeTime = in.readParcelable(Duration.class.getClassLoader());
        String metadataJson = in.readString();
        // Mirrors the null-or-JSON-text encoding used in writeToParcel.
        metadata = metadataJson == null ? null : new GsonBuilder().create().fromJson(metadataJson, JsonElement.class);
        increase = in.readInt();
        discount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each credit is written with its own writeToParcel, so nested credits are flattened
        // recursively.
        out.writeTypedList(credits);
        out.writeParcelable(categoryKey, flags);
        out.writeParcelable(commodityKey, flags);
        out.writeInt(commodityId);
        out.writeInt(commodityPriceId);
        out.writeFloat(subscriptionLengthDays);
        out.writeString(name);
        out.writeString(subtitle);
        out.writeInt(quantity);
        out.writeInt(sortOrder);
        out.writeParcelable(denominationCommodityKey, flags);
        out.writeFloat(price);
        out.writeString(iapSku);
        out.writeInt(bannerType);
        out.writeString(bannerText);
        out.writeByte((byte) (isOnSale ? 1 : 0));
        out.writeParcelable(itemType, flags);
        out.writeString(sku);
        out.writeByte ((byte)(isConsumable ? 1 : 0));
        out.writeString(localizedPrice);
        out.writeInt(rechargeAmount);
        out.writeParcelable(rechargeTime, flags);
        // metadata is written as JSON text, or as null when it is unset.
        out.writeString(metadata == null ? null : new GsonBuilder().create().toJson(metadata));
        out.writeInt(increase);
        out.writeInt(discount);
    }

    /**
     * Runs default deserialization first so that jsonMetadata is populated before it is parsed
     * back into metadata.
     */
    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        aInputStream.defaultReadObject();
        if (jsonMetadata != null) {
            metadata = new GsonBuilder().create().fromJson(jsonMetadata, JsonElement.class);
        }
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        // Must run before defaultWriteObject, because metadata itself is transient and only
        // jsonMetadata reaches the stream.
        if (metadata != null) {
            jsonMetadata = new GsonBuilder().create().toJson(metadata);
        }
        aOutputStream.defaultWriteObject();
    }

    public CommodityCategoryKey getDenominationCommodityCategoryKey() {
        return denominationCommodityCategoryKey;
    }

    public int getPriceCategory() {
        return priceCategory;
    }

    public void setPriceCategory(int priceCategory) {
        this.priceCategory = priceCategory;
    }

    @Override
    public CommodityKey getIdentification() {
        // Identity for the Identifiable contract is the commodity key, not the deprecated numeric
        // id.
        return commodityKey;
    }

    @Override
    protected StoreCommodity clone() throws CloneNotSupportedException {
        StoreCommodity clone = null;
        try {
            // The copy is shallow: credits, keys and metadata are shared with the original.
            clone = (StoreCommodity) super.clone();
        } catch (CloneNotSupportedException e) {

        }
        return clone;
    }
}
