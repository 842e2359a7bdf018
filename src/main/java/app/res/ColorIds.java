package app.res;

public abstract class ColorIds {
    /**
     * Read by the adapter through getColor for bound and unbound rows.
     */
    public static int colorUnselected = 2131100424;
    public static int colorSelected = 2131100431;
}
