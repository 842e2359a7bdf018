package app.res;

public abstract class AttrIds {
    /**
     * These are non-final statics, so they cannot be used as switch case labels.
     */
    public static int attr1 = 2130772014;
    public static int attr2 = 2130772017;
    public static int attr3 = 2130772021;
    public static int showEnter = 2130837504;
    public static int stay = 2130837505;
    public static int hideExit = 2130837506;
}
