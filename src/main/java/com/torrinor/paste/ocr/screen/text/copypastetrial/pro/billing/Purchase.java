package com.torrinor.paste.ocr.screen.text.copypastetrial.pro.billing;

/**
 * An owned product of the store.
 */
public class Purchase {
    final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
