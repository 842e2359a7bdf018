package app.res;

public abstract class DrawableIds {
    /**
     * background is loaded once per view holder by getDrawable.
     */
    public static int drawable1 = 2131230841;
    public static int drawable2 = 2131230842;
    public static int drawable3 = 2131230882;
    public static int background = 2131230988;
    public static int gradientDefault = 2131231232;
    public static int gradientAlt = 2131231233;
    public static int DARK_FRAME = 2131231234;
}
