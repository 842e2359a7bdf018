package app.res;

public abstract class RawIds {
    /**
     * This is a non-final static, so it is not a compile-time constant.
     */
    public static int rawResource = 2131623936;
}
