package pitr.mhddepartures.Helpers;

import androidx.annotation.Keep;

@Keep
public class CrwsEnums$CrwsRemMask {
    public static final int ALL = 61951;
    public static final int ALLINFO = 4600;
    public static final int AUX1 = 268435456;
    public static final int AUX_DESC = 65536;
    public static final int AUX_DESC_CONN = 16777216;
    public static final int AUX_DESC_FULL = 131072;
    public static final int DATE = 4;
    public static final int DATE_FLAGS = 1024;
    public static final int DELAY_QUERY = 32768;
    public static final int DIRECTCARS = 256;
    public static final int EXCEPTION_DATA = 16384;
    public static final int EXCLUSION = 4096;
    public static final int EXCLUSION_DATA = 8192;
    public static final int EXCLUSION_LINE = 2097152;
    public static final int IDS = 524288;
    public static final int INFO = 8;
    public static final int INFO_IMPORTANT = 16;
    public static final int LINE = 32;
    public static final int LINE_NAME = 1;
    public static final int NONE = 0;
    public static final int OWNER = 2;
    public static final int OWNER_NAME = 1048576;
    public static final int OWNER_NUM = 2048;
    public static final int OWNER_WWW = 512;
    public static final int RESERV = 64;
    public static final int RESERV2 = 128;
    public static final int RES_NUM = 4194304;
    public static final int SELL_DATA = 262144;
    public static final int SELL_DATA_CONN = 8388608;
}
