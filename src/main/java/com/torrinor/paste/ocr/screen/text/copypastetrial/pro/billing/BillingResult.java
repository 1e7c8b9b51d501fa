/*
 * Wraps a numeric response code and a message. isSuccess compares the code with 0 and isFailure is
 * its negation, so every non-zero code counts as a failure.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro.billing;

/**
 * The store's answer to a billing call: 0 is success.
 */
public class BillingResult {
    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
