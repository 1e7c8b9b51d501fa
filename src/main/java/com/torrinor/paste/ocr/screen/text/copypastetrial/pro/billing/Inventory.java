/*
 * Maps product ids to Purchase objects. Each id holds at most one Purchase, and a later put
 * replaces the earlier one.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro.billing;

import java.util.HashMap;

/**
 * The purchases owned, by product id.
 */
public class Inventory {
    final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
