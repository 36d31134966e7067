/*
 * Part of the game server stand-in: the store's products, each user's inventory and the gifts they
 * hold for friends, credits and purchases. State "products": JsonObject of price category id to an
 * array of products (the store's catalogue, which tests may change). State "inventory" and
 * "gifts": Map of user id to a Map of commodity key to quantity. A purchase credits the product's
 * credits (gift credits to the gifts) and answers them as the purchases. In the game's own
 * currency (store 0) the receipt is the product's SKU and the price is taken from the inventory.
 * An app store's receipt counts only if it is in state "receipts" (receipt to SKU), which only
 * tests fill: the stand-in has no app store to check a receipt with. Credits in the category
 * "Subscriptions" go to state "subscriptions" (as "inventory") and are answered as the subscriptions.
 */
package com.cydero.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StoreRoutes {
    private StoreRoutes() {
    }

    static void register(final GameServer s) {
        JsonObject products = new JsonObject();
        JsonArray dollars = new JsonArray();
        dollars.add(product("skeeball.goog.tokens.100", "Coins", "Coins", 100, "USD", 0.99f, 10));
        dollars.add(product("skeeball.goog.tokens.500", "Coins", "Coins", 500, "USD", 3.99f, 20));
        dollars.add(product("skeeball.goog.straightshot.3", "StraightShot", "PowerUps", 3, "USD", 0.99f, 30));
        dollars.add(product("skeeball.goog.multiball.3", "MultiBall", "PowerUps", 3, "USD", 0.99f, 40));
        JsonObject giftPack = product("skeeball.goog.giftpack", "StraightShot", "PowerUps", 3, "USD", 1.99f, 50);
        JsonObject gift = credit("MultiBall", "PowerUps", 1);
        gift.addProperty("ItemType", 2);
        giftPack.getAsJsonArray("Credits").add(gift);
        dollars.add(giftPack);
        products.add("1", dollars);
        JsonArray coins = new JsonArray();
        coins.add(product("skeeball.coins.straightshot.1", "StraightShot", "PowerUps", 1, "Coins", 50, 60));
        coins.add(product("skeeball.coins.multiball.1", "MultiBall", "PowerUps", 1, "Coins", 50, 70));
        products.add("2", coins);
        s.state.put("products", products);
        s.state.put("inventory", new HashMap<Long, Map<String, Integer>>());
        s.state.put("gifts", new HashMap<Long, Map<String, Integer>>());
        s.state.put("subscriptions", new HashMap<Long, Map<String, Integer>>());
        s.state.put("receipts", new HashMap<String, String>());

        s.route("GET", "v3/products", call -> {
            JsonObject data = new JsonObject();
            data.add("PriceCategories", (JsonObject) s.state.get("products"));
            return data;
        });
        s.route("GET", "v3/inventory", call -> inventory(s, ApiRoutes.currentUser(s, call).userId));
        s.route("POST", "v3/inventory/credits", call -> {
            long user = ApiRoutes.currentUser(s, call).userId;
            String key = call.body.has("CommodityKey") ? call.body.get("CommodityKey").getAsString()
                    : call.body.get("CommodityId").getAsInt() == 1 ? "BonusRoll" : "Coins";
            add(held(s, "inventory", user), key, call.body.get("Quantity").getAsInt());
            return inventory(s, user);
        });
        s.route("POST", "v3/purchases", call -> {
            long user = ApiRoutes.currentUser(s, call).userId;
            Map<String, Integer> held = held(s, "inventory", user);
            String receipt = call.body.get("StoreReceiptData").getAsString();
            JsonArray changed = new JsonArray();
            JsonObject product;
            if (call.body.get("Store").getAsInt() == 0) {
                product = find(s, receipt);
                String currency = product.get("DenominationCommodityKey").getAsString();
                int price = product.get("Price").getAsInt();
                if ((held.containsKey(currency) ? held.get(currency) : 0) < price) {
                    throw new GameServer.Fail(400, 15011, "Not enough " + currency);
                }
                add(held, currency, -price);
                changed.add(line(currency, held.get(currency)));
            } else {
                String sku = receipts(s).remove(receipt);
                if (sku == null) {
                    throw new GameServer.Fail(400, 15003, "The receipt could not be verified");
                }
                product = find(s, sku);
            }
            JsonArray gifts = new JsonArray();
            for (JsonElement element : product.getAsJsonArray("Credits")) {
                JsonObject credit = element.getAsJsonObject();
                String key = credit.get("CommodityKey").getAsString();
                boolean isGift = credit.get("ItemType").getAsInt() == 2;
                boolean isSubscription = "Subscriptions".equals(credit.get("CategoryKey").getAsString());
                Map<String, Integer> into = isGift ? held(s, "gifts", user) : isSubscription ? held(s, "subscriptions", user) : held;
                add(into, key, credit.get("Quantity").getAsInt());
                (isGift ? gifts : changed).add(line(key, into.get(key)));
            }
            JsonObject data = new JsonObject();
            data.add("Purchases", product.getAsJsonArray("Credits"));
            data.add("Inventory", changed);
            data.add("Gifts", gifts);
            return data;
        });
    }

    /** A user's "inventory", "gifts" or "subscriptions": commodity key to quantity. */
    @SuppressWarnings("unchecked")
    public static Map<String, Integer> held(GameServer s, String what, long userId) {
        return ((Map<Long, Map<String, Integer>>) s.state.get(what))
                .computeIfAbsent(userId, id -> new LinkedHashMap<String, Integer>());
    }

    /** The app-store receipts that count as paid, each with the SKU it paid for. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> receipts(GameServer s) {
        return (Map<String, String>) s.state.get("receipts");
    }

    static void add(Map<String, Integer> held, String key, int quantity) {
        held.put(key, (held.containsKey(key) ? held.get(key) : 0) + quantity);
    }

    private static JsonObject find(GameServer s, String sku) {
        for (Map.Entry<String, JsonElement> category : ((JsonObject) s.state.get("products")).entrySet()) {
            for (JsonElement product : category.getValue().getAsJsonArray()) {
                if (sku.equals(product.getAsJsonObject().get("IAPSku").getAsString())) {
                    return product.getAsJsonObject();
                }
            }
        }
        throw new GameServer.Fail(404, 15002, "No such product");
    }

    private static JsonObject credit(String key, String category, int quantity) {
        JsonObject credit = new JsonObject();
        credit.addProperty("CommodityKey", key);
        credit.addProperty("CategoryKey", category);
        credit.addProperty("Quantity", quantity);
        credit.addProperty("ItemType", 0);
        credit.add("Metadata", new JsonObject());
        return credit;
    }

    private static JsonObject product(String sku, String key, String category, int quantity, String currency, float price, int sortOrder) {
        JsonObject product = credit(key, category, quantity);
        product.addProperty("IAPSku", sku);
        product.addProperty("Name", quantity + " " + key);
        product.addProperty("DenominationCommodityKey", currency);
        product.addProperty("Price", price);
        product.addProperty("SortOrder", sortOrder);
        product.addProperty("IsConsumable", true);
        JsonArray credits = new JsonArray();
        credits.add(credit(key, category, quantity));
        product.add("Credits", credits);
        return product;
    }

    private static JsonObject line(String key, int quantity) {
        JsonObject line = new JsonObject();
        line.addProperty("CommodityKey", key);
        line.addProperty("Quantity", quantity);
        return line;
    }

    private static JsonObject inventory(GameServer s, long user) {
        JsonObject data = new JsonObject();
        data.add("Items", lines(held(s, "inventory", user)));
        data.add("Subscriptions", lines(held(s, "subscriptions", user)));
        data.add("Gifts", lines(held(s, "gifts", user)));
        return data;
    }

    private static JsonArray lines(Map<String, Integer> held) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Integer> entry : held.entrySet()) {
            items.add(line(entry.getKey(), entry.getValue()));
        }
        return items;
    }
}
