/*
 * Keeps the running Application in a static field during onCreate; getInstance returns null before
 * then.
 */
package com.quanovio.naturephotoeditor;

import android.app.Application;

public class quanovio_AppStarting extends Application {
    static quanovio_AppStarting instance;

    public static quanovio_AppStarting getInstance() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
