package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's in-app billing service, which is not rebuilt here. Billing is
 * supported and nothing is owned: the app is unpaid. Only a test's own call to addPurchase
 * makes a product owned.
 */
public class InAppBillingService {
    private static final List<String> owned = new ArrayList<String>();

    public static boolean isBillingSupported(String packageName) {
        return true;
    }

    public static synchronized List<String> getPurchases(String packageName) {
        return new ArrayList<String>(owned);
    }

    public static synchronized boolean consumePurchase(String packageName, String sku) {
        return owned.remove(sku);
    }

    /**
     * For tests only.
     */
    public static synchronized void addPurchase(String sku) {
        owned.add(sku);
    }
}
