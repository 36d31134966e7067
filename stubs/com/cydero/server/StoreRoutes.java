/*
 * Part of the game server stand-in: the store's products, each user's inventory, credits and
 * purchases. State "products": JsonObject of price category id to an array of products (the
 * store's catalogue, which tests may change). State "inventory": Map of user id to a Map of
 * commodity key to quantity. A purchase in the game's own currency (store 0) takes the price from
 * the inventory and credits the product; the stand-in validates no app-store receipt.
 */
package com.cydero.server;

import com.google.mygson.JsonArray;
import com.google.mygson.JsonElement;
import com.google.mygson.JsonObject;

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
        products.add("1", dollars);
        JsonArray coins = new JsonArray();
        coins.add(product("skeeball.coins.straightshot.1", "StraightShot", "PowerUps", 1, "Coins", 50, 50));
        coins.add(product("skeeball.coins.multiball.1", "MultiBall", "PowerUps", 1, "Coins", 50, 60));
        products.add("2", coins);
        s.state.put("products", products);
        s.state.put("inventory", new HashMap<Long, Map<String, Integer>>());

        s.route("GET", "v3/products", call -> {
            JsonObject data = new JsonObject();
            data.add("PriceCategories", (JsonObject) s.state.get("products"));
            return data;
        });
        s.route("GET", "v3/inventory", call -> inventory(inventoryOf(s, call)));
        s.route("POST", "v3/inventory/credits", call -> {
            Map<String, Integer> held = inventoryOf(s, call);
            String key = call.body.has("CommodityKey") ? call.body.get("CommodityKey").getAsString()
                    : call.body.get("CommodityId").getAsInt() == 1 ? "BonusRoll" : "Coins";
            add(held, key, call.body.get("Quantity").getAsInt());
            return inventory(held);
        });
        s.route("POST", "v3/purchases", call -> {
            if (call.body.get("Store").getAsInt() != 0) {
                throw new GameServer.Fail(400, 15003, "The receipt could not be verified");
            }
            Map<String, Integer> held = inventoryOf(s, call);
            JsonObject product = find(s, call.body.get("StoreReceiptData").getAsString());
            String currency = product.get("DenominationCommodityKey").getAsString();
            int price = product.get("Price").getAsInt();
            int balance = held.containsKey(currency) ? held.get(currency) : 0;
            if (balance < price) {
                throw new GameServer.Fail(400, 15011, "Not enough " + currency);
            }
            add(held, currency, -price);
            String key = product.get("CommodityKey").getAsString();
            add(held, key, product.get("Quantity").getAsInt());
            JsonObject data = new JsonObject();
            JsonArray purchases = new JsonArray();
            purchases.add(product);
            data.add("Purchases", purchases);
            JsonArray changed = new JsonArray();
            changed.add(line(currency, held.get(currency)));
            changed.add(line(key, held.get(key)));
            data.add("Inventory", changed);
            data.add("Gifts", new JsonArray());
            return data;
        });
    }

    /** The inventory of the call's user. */
    public static Map<String, Integer> inventoryOf(GameServer s, GameServer.Call call) {
        return inventoryOf(s, ApiRoutes.currentUser(s, call).userId);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Integer> inventoryOf(GameServer s, long userId) {
        return ((Map<Long, Map<String, Integer>>) s.state.get("inventory"))
                .computeIfAbsent(userId, id -> new LinkedHashMap<String, Integer>());
    }

    private static void add(Map<String, Integer> held, String key, int quantity) {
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

    private static JsonObject product(String sku, String key, String category, int quantity, String currency, float price, int sortOrder) {
        JsonObject product = new JsonObject();
        product.addProperty("IAPSku", sku);
        product.addProperty("Name", quantity + " " + key);
        product.addProperty("CommodityKey", key);
        product.addProperty("CategoryKey", category);
        product.addProperty("Quantity", quantity);
        product.addProperty("DenominationCommodityKey", currency);
        product.addProperty("Price", price);
        product.addProperty("SortOrder", sortOrder);
        product.addProperty("ItemType", 0);
        product.addProperty("IsConsumable", true);
        product.add("Metadata", new JsonObject());
        JsonObject credit = new JsonObject();
        credit.addProperty("CommodityKey", key);
        credit.addProperty("CategoryKey", category);
        credit.addProperty("Quantity", quantity);
        credit.addProperty("ItemType", 0);
        JsonArray credits = new JsonArray();
        credits.add(credit);
        product.add("Credits", credits);
        return product;
    }

    private static JsonObject line(String key, int quantity) {
        JsonObject line = new JsonObject();
        line.addProperty("CommodityKey", key);
        line.addProperty("Quantity", quantity);
        return line;
    }

    private static JsonObject inventory(Map<String, Integer> held) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Integer> entry : held.entrySet()) {
            items.add(line(entry.getKey(), entry.getValue()));
        }
        JsonObject data = new JsonObject();
        data.add("Items", items);
        data.add("Subscriptions", new JsonArray());
        data.add("Gifts", new JsonArray());
        return data;
    }
}
