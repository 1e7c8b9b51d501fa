package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

/**
 * The type of SimpleAndroidOCRActivity.scanHelper, a field that nothing reads.
 */
public class ScanHelper {
}
