// Stand-in for the R class that an Android build generates for play-services-basement. FirebaseApp
// reads this id only to learn which package holds its settings strings: here, this app's package.
package com.google.android.gms.common;

public final class R {
    public static final class string {
        public static final int common_google_play_services_unknown_issue =
                com.lanrotor.monsterbbc.resources.R.string.app_name;
    }
}
