package com.torrinor.paste.ocr.screen.text.copypastetrial.pro.billing;

import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

/**
 * The app's in-app billing helper. It asks the store's billing service (the stand-in in stubs/
 * here) what is owned and consumes purchases.
 */
public class BillingHelper {
    /**
     * The request code of a purchase flow of this helper's own.
     */
    public static final int purchaseRequestCode = 10001;
    final String packageName;

    /**
     * The key checks the store's signature of a purchase; the store stand-in signs none.
     */
    public BillingHelper(Context context, String base64PublicKey) {
        packageName = context.getPackageName();
    }

    public void startSetup(SetupFinishedListener listener) {
        if (InAppBillingService.isBillingSupported(packageName)) {
            listener.onSetupFinished(new BillingResult(0, "Setup successful."));
        } else {
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable."));
        }
    }

    public void queryInventory(InventoryListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : InAppBillingService.getPurchases(packageName)) {
            inventory.purchases.put(sku, new Purchase(sku));
        }
        listener.onInventoryQueried(new BillingResult(0, "Inventory refreshed."), inventory);
    }

    public void consume(Purchase purchase, ConsumeFinishedListener listener) {
        if (InAppBillingService.consumePurchase(packageName, purchase.getSku())) {
            listener.onConsumeFinished(purchase, new BillingResult(0, "Consumed " + purchase.getSku() + "."));
        } else {
            listener.onConsumeFinished(purchase, new BillingResult(8, "Not owned: " + purchase.getSku() + "."));
        }
    }

    /**
     * True only for the result of a purchase request of this helper's own; every other result is
     * the caller's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == purchaseRequestCode;
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }
}
