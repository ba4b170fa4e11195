package com.android.carl.Media;

import android.content.ContextWrapper;

import com.android.carl.carllib.util.PackageAuthorizer;

/**
 * Test-only application: begins behind the licence check. PackageAuthorizer keeps the first
 * context it is given, so it is handed one whose package the check accepts before the app's own
 * onCreate runs.
 */
public class TestMediaApplication extends MediaApplication {

    @Override
    public void onCreate() {
        PackageAuthorizer.init(new ContextWrapper(this) {
            @Override
            public String getPackageName() {
                return "com.android.acme.media";
            }
        });
        super.onCreate();
    }
}
