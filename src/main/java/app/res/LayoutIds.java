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
    public static int mainActivity = 2131493120;
    public static int call_fragment = 2131493121;
    public static int chatFragment = 2131493122;
    public static int sound_fragment = 2131493123;
    public static int fairyDialog = 2131493124;
    public static int infoDialog = 2131493125;
    public static int santaDialog = 2131493126;
    public static int twoButtonDialog = 2131493127;
    public static int warningDialog = 2131493128;
}
