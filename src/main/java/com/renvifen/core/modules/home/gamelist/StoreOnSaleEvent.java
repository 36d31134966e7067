package com.renvifen.core.modules.home.gamelist;

/**
 * Posted on the event bus when something in the store is on sale.
 */
public class StoreOnSaleEvent {
}
