package pitr.mhddepartures.Helpers;

import androidx.annotation.Keep;

/**
 * Every nonzero value is a distinct power of two, so results combine as a bit mask; test each with
 * AND, and OK (0) means no bit is set. FROM, TO, VIA and CHANGE each take four adjacent bits.
 */
@Keep
public class CrwsEnums$CrwsExFunctionResult {
    public static final int CHANGE_BAD = 8388608;
    public static final int CHANGE_ERROR = 1048576;
    public static final int CHANGE_MISSING = 4194304;
    public static final int CHANGE_NOT_UNIQUE = 2097152;
    public static final int DATE_OUT_OF_RANGE = 2;
    public static final int FROM_BAD = 256;
    public static final int FROM_ERROR = 32;
    public static final int FROM_MISSING = 128;
    public static final int FROM_NOT_UNIQUE = 64;
    public static final int FROM_TO_OVERLAP = 16;
    public static final int NOT_FOUND = 1;
    public static final int OK = 0;
    public static final int TIMEOUT = 16777216;
    public static final int TO_BAD = 8192;
    public static final int TO_ERROR = 1024;
    public static final int TO_MISSING = 4096;
    public static final int TO_NOT_UNIQUE = 2048;
    public static final int VIA_BAD = 262144;
    public static final int VIA_ERROR = 32768;
    public static final int VIA_MISSING = 131072;
    public static final int VIA_NOT_UNIQUE = 65536;
}
