package app.res;

public abstract class StyleIds {
    /**
     * These are non-final statics, so reassigning one changes every later read.
     */
    public static int style1 = 2131820544;
    public static int style2 = 2131820545;
    public static int style3 = 2131820546;
    public static int style4 = 2131820547;
    public static int style5 = 2131820548;
    public static int style6 = 2131820549;
    public static int style7 = 2131820550;
    public static int style8 = 2131820551;
    public static int style9 = 2131820552;
    public static int style10 = 2131820553;
    public static int style11 = 2131820554;
    public static int style12 = 2131820555;
}
