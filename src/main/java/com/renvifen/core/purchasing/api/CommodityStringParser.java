package com.renvifen.core.purchasing.api;

/**
 * Fills a commodity's tokens into a text: $Quantity, $Name and $Price.
 */
public class CommodityStringParser {
    private final StoreCommodity commodity;

    public CommodityStringParser(StoreCommodity commodity) {
        this.commodity = commodity;
    }

    public String process(String text) {
        return text.replace("$Quantity", String.valueOf(commodity.getQuantity()))
                .replace("$Name", String.valueOf(commodity.getName()))
                .replace("$Price", commodity.getPriceText());
    }
}
