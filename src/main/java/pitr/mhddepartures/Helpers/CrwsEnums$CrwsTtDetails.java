package pitr.mhddepartures.Helpers;

import androidx.annotation.Keep;

/**
 * Fields are long because bits reach 2^59 (TRTYPE_IN_ID); CD_ONLY at 2^31 already overflows int,
 * so large values need the L suffix.
 */
@Keep
public class CrwsEnums$CrwsTtDetails {
    public static final long CD_ONLY = 2147483648L;
    public static final long CONN2_SET_CHANGE = 17592186044416L;
    public static final long CONN_COMBID = 8796093022208L;
    public static final long COOR = 256;
    public static final long DATE_FLAGS = 1048576;
    /**
     * DEF_ values are composites. This one is DEF_CONN_TTDETAILS_WITHOUT_DELAY plus DELAY_ARRDEP
     * and DELAY: 1125899906842624 + 2097152 = 1125899908939776 added. DEF_FOR_MAP is
     * FIXED_CODES_MAX_REDUCE, DELAY, ROUTE_COOR, ROUTE_FROMTO, ROUTE_USED, COOR, TRAIN_INFO and
     * FIXED_CODES ORed together.
     */
    public static final long DEF_CONN_TTDETAILS = 289356276064849953L;
    public static final long DEF_CONN_TTDETAILS_WITHOUT_DELAY = 288230376155910177L;
    public static final long DEF_DEP_TABLE_TTDETAILS = 289919638356099105L;
    public static final long DEF_DEP_TTDETAILS = 289919639404679201L;
    public static final long DEF_FOR_MAP = 288230376153848097L;
    public static final long DEF_ONE_CONN_TTDETAILS = 549775546401L;
    public static final long DEF_TRAINDATA_TTDETAILS = 9007336693702691L;
    public static final long DELAY = 2097152;
    public static final long DELAY_ARRDEP = 1125899906842624L;
    public static final long DELAY_CD_ONLY = 562949953421312L;
    public static final long DEP_TABLE_CD = 8388608;
    public static final long DEP_TABLE_LIMIT_COUNT = 16777216;
    public static final long DEST_CITY = 4398046511104L;
    public static final long FIXED_CODES = 1;
    /**
     * Value 3 includes the FIXED_CODES bit 1, so an AND test for FIXED_CODES also matches this.
     */
    public static final long FIXED_CODES_DESC_EXT = 3;
    public static final long FIXED_CODES_MAX_REDUCE = 288230376151711744L;
    public static final long FIXED_CODES_REDUCE = 36028797018963968L;
    public static final long IDS_LINES = 274877906944L;
    public static final long INFO_FILES = 64;
    public static final long KEY_IN_STATION = 268435456;
    public static final long LEGEND_ADD_NON_TT = 134217728;
    public static final long LEGEND_ALL = 33554432;
    public static final long LEGEND_FROMTO_ONLY = 67108864;
    public static final long LEGEND_SKIP_TRAIN = 536870912;
    public static final long LINE_DIRS = 281474976710656L;
    public static final long LINE_IN_INFO = 8589934592L;
    public static final long MATCH_EXACT = 35184372088832L;
    public static final long MERGE_ST = 140737488355328L;
    public static final long NO_CARS = 1073741824;
    public static final long PRICE1 = 1099511627776L;
    public static final long PRICE2 = 2199023255552L;
    public static final long PRICES = 549755813888L;
    public static final long REMARKS = 65536;
    public static final long REMARKS_DAILY = 131072;
    public static final long REMARKS_EXCLUSION_DATA = 16777216;
    public static final long REMARKS_OWNERS = 262144;
    public static final long REMARKS_SKIPDATE = 524288;
    public static final long REM_DATE_ALL = 4;
    public static final long REM_DISJOINT_VARIANTS = 2251799813685248L;
    public static final long REM_LEGEND = 16;
    public static final long REM_MERGE_VARIANTS = 8;
    public static final long RESERV = 128;
    public static final long ROUTE_CHANGE = 4194304;
    public static final long ROUTE_COOR = 32768;
    public static final long ROUTE_FROMTO = 4096;
    public static final long ROUTE_FULL = 8192;
    public static final long ROUTE_FULL_TRAIN = 16384;
    public static final long ROUTE_NO_STANDS = 4503599627370496L;
    public static final long ROUTE_PLAN = 9007199254740992L;
    public static final long ROUTE_PLAN_SPLIT = 144115188075855872L;
    public static final long ROUTE_PPS = 18014398509481984L;
    public static final long ROUTE_USED = 2048;
    public static final long SEARCH_LINES = 4294967296L;
    public static final long SKIP_CONN_HANDLE = 72057594037927936L;
    public static final long STANDS = 137438953472L;
    public static final long ST_LINES = 1024;
    public static final long ST_NAMES_REG_ALWAYS = 512;
    public static final long TRAININFO_SKIPDUP = 68719476736L;
    public static final long TRAIN_INFO = 32;
    public static final long TRTYPEID_STATION = 34359738368L;
    public static final long TRTYPE_IN_ID = 576460752303423488L;
    public static final long ZJR_ALT_DIR = 70368744177664L;
    public static final long ZJR_DIRS = 17179869184L;
}
