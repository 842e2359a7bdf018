package app.res;

public abstract class LayoutIds {
    /**
     * frameItem is the row layout the adapter inflates for every item.
     */
    public static int layout1 = 2131492892;
    public static int layout2 = 2131492893;
    public static int layout3 = 2131492894;
    public static int layout4 = 2131492898;
    public static int layout5 = 2131492899;
    public static int layout6 = 2131492900;
    public static int layout7 = 2131492922;
    public static int layout8 = 2131492923;
    public static int layout9 = 2131492924;
    public static int frameItem = 2131492993;
}
