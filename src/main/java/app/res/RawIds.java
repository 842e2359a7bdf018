package app.res;

public abstract class RawIds {
    /**
     * This is a non-final static, so it is not a compile-time constant.
     */
    public static int rawResource = 2131623936;
    public static int SEND_SOUND = 2131755024;
    public static int REPLY_SOUND = 2131755025;
    public static int start = 2131755026;
    public static int ds1 = 2131755027;
    public static int ds2 = 2131755028;
    public static int ds3 = 2131755029;
    public static int s1 = 2131755030;
    public static int s2 = 2131755031;
    public static int s3 = 2131755032;
    public static int laugh = 2131755033;
    public static int ho = 2131755034;
    public static int snd6 = 2131755035;
    public static int beep1 = 2131755040;
    public static int beep2 = 2131755041;
    public static int beep3 = 2131755042;
    public static int mainMenu = 2131623936;
}
