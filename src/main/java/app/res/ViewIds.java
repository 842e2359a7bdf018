package app.res;

public abstract class ViewIds {
    /**
     * Only container, frameImage, titleView and subtitleView are looked up by the adapter's view
     * holder. If one of those ids is absent from the inflated row, findViewById returns null and
     * bind fails. The other fields are plain non-final statics and are read at run time, not
     * inlined.
     */
    public static int view1 = 2131296389;
    public static int view2 = 2131296390;
    public static int view3 = 2131296391;
    public static int view4 = 2131296392;
    public static int view5 = 2131296393;
    public static int view6 = 2131296394;
    public static int view7 = 2131296396;
    public static int view8 = 2131296411;
    public static int view9 = 2131296414;
    public static int view10 = 2131296415;
    public static int view11 = 2131296440;
    public static int view12 = 2131296460;
    public static int view13 = 2131296478;
    public static int view14 = 2131296504;
    public static int view15 = 2131296514;
    public static int view16 = 2131296515;
    public static int frameImage = 2131296533;
    public static int view18 = 2131296534;
    public static int view19 = 2131296535;
    public static int view20 = 2131296548;
    public static int view21 = 2131296684;
    public static int view22 = 2131296688;
    public static int view23 = 2131296689;
    public static int view24 = 2131296713;
    public static int view25 = 2131296803;
    public static int view26 = 2131296805;
    public static int view27 = 2131296333;
    public static int view28 = 2131296806;
    public static int container = 2131296345;
    public static int view30 = 2131296810;
    public static int view31 = 2131296362;
    public static int view32 = 2131296814;
    public static int view33 = 2131296363;
    public static int view34 = 2131296815;
    public static int view35 = 2131296364;
    public static int view36 = 2131296818;
    public static int view37 = 2131296365;
    public static int view38 = 2131296819;
    public static int view39 = 2131296366;
    public static int titleView = 2131296825;
    public static int view41 = 2131296367;
    public static int subtitleView = 2131296826;
    public static int view43 = 2131296368;
    public static int view44 = 2131296827;
    public static int view45 = 2131296369;
    public static int view46 = 2131296828;
    public static int view47 = 2131296370;
    public static int view48 = 2131296371;
    public static int view49 = 2131296372;
    public static int view50 = 2131296373;
    public static int view51 = 2131296374;
    public static int view52 = 2131296375;
    public static int view53 = 2131296376;
    public static int view54 = 2131296378;
    public static int view55 = 2131296379;
    public static int view56 = 2131296381;
    public static int view57 = 2131296382;
    public static int view58 = 2131296383;
    public static int view59 = 2131296385;
    public static int view60 = 2131296386;
    public static int view61 = 2131296387;
    public static int view62 = 2131296388;
}
