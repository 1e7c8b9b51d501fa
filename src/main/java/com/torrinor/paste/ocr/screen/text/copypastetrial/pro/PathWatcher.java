package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.os.FileObserver;

/**
 * Watches one folder; ScreenService overrides onEvent.
 */
public abstract class PathWatcher extends FileObserver {
    public PathWatcher(String path) {
        super(path);
    }
}
