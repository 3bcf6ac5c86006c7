/*
 * Application subclass whose onCreate only calls the superclass, adding no setup.
 */
package com.sylano.whatsappstickers;

import android.app.Application;

public class ApplicationClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
