// Stand-in for play-services-flags' SharedPreferencesFactory: hands out the app's own
// SharedPreferences file under a fixed name.
package com.google.android.gms.flags.impl;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesFactory {
    private static final String NAME = "google_sdk_flags";

    private SharedPreferencesFactory() {
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
