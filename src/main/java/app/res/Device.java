package app.res;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public abstract class Device {
    /**
     * Settings of the build: the character this copy is for ("santa", "fairy", or anything else
     * for the plain voicemail), and the testing and restricted variants. Non-final statics, so a
     * test can reassign them.
     */
    public static String character = "santa";
    public static boolean testing = false;
    public static boolean restricted = false;

    public static boolean isSanta() {
        return "santa".equals(character);
    }

    public static boolean isFairy() {
        return "fairy".equals(character);
    }

    public static boolean isTesting() {
        return testing;
    }

    public static boolean isRestricted() {
        return restricted;
    }

    /**
     * Facts of the device's current configuration.
     */
    public static boolean isLargeScreen() {
        int size = configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet() {
        return configuration().smallestScreenWidthDp >= 600;
    }

    public static boolean isDarkMode() {
        return (configuration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The drawable with that name, or 0 when there is none.
     */
    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static Configuration configuration() {
        return Resources.getSystem().getConfiguration();
    }
}
