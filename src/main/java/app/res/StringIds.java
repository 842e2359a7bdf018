package app.res;

public abstract class StringIds {
    /**
     * These are non-final statics, so they are not compile-time constants and cannot be switch
     * case labels.
     */
    public static int string1 = 2131886113;
    public static int string2 = 2131886136;
    public static int string3 = 2131886137;
    public static int string4 = 2131886140;
    public static int string5 = 2131886141;
    public static int string6 = 2131886158;
    public static int string7 = 2131886159;
    public static int string8 = 2131886160;
    public static int string9 = 2131886161;
    public static int string10 = 2131886266;
    public static int string11 = 2131886267;
    public static int string12 = 2131886276;
    public static int string13 = 2131886287;
}
