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
    public static int amazonAppId = 2131886336;
    public static int appName = 2131886337;
    public static int chooseFairy = 2131886338;
    public static int chooseSanta = 2131886339;
    public static int countdownFinished = 2131886340;
    public static int countdownRunning = 2131886341;
    public static int instructions = 2131886342;
    public static int messageTemplate = 2131886343;
    public static int nameText = 2131886344;
    public static int nextHint = 2131886345;
    public static int no_microphone = 2131886346;
    public static int readyHint = 2131886347;
    public static int welcomeFairy = 2131886348;
    public static int welcomeSanta = 2131886349;
    public static int chatScript = 2130903040;
}
