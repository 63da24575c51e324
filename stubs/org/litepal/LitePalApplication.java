// Stands in for LitePal's org.litepal.LitePalApplication (LitePal is not served on Maven Central):
// an Application that keeps itself as the context the database is opened with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePalApplication is not the application");
        }
        return sContext;
    }
}
