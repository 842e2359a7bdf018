package resources;

public abstract class LayoutIds {
    /**
     * These are non-final statics, so they are read at run time and are not inlined.
     */
    public static int dialogId = 2131296505;
    public static int toolbarId = 2131296730;
    public static int footerId = 2131296842;
}
