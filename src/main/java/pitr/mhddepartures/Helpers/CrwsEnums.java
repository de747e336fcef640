/*
 * Integer, long and string constants for the CRWS timetable interface, with one static nested
 * class per value set, each marked @Keep. Some groups are bit masks combined with OR and tested
 * with AND (CrwsExFunctionResult, CrwsPriceDetails, CrwsRemMask, CrwsRouteFlags, CrwsTtDetails,
 * CrwsTtInfoDetails, CrwsVf); the rest are plain codes compared with equality. CrwsTtDetails is
 * the only long group, and several values, such as the DEF_ entries, I2 and ALL, are composites of
 * single bits defined beside them. No class holds state or logic.
 */
package pitr.mhddepartures.Helpers;

import androidx.annotation.Keep;

public class CrwsEnums {
    /**
     * Keep stops code shrinking from removing or renaming this constant.
     */
    @Keep
    public static class ClientExceptionCode {
        /**
         * 1003 lies outside the TtError codes 1 to 32, so an equality test cannot confuse the two.
         */
        public static final int CONN_HANDLE_TIMEOUT = 1003;
    }

    /**
     * Every nonzero value is a distinct power of two, so results combine as a bit mask; test each with
     * AND, and OK (0) means no bit is set. FROM, TO, VIA and CHANGE each take four adjacent bits.
     */
    @Keep
    public static class CrwsExFunctionResult {
        /**
         * Each group of four is the previous one shifted left by five bits: FROM_ERROR 32 = 2^5,
         * TO_ERROR 1024 = 2^10, VIA_ERROR 2^15 and CHANGE_ERROR 2^20, and within a group the order
         * is ERROR, NOT_UNIQUE, MISSING, BAD. Bits 4, 8, 512, 16384 and 524288 are unused, and
         * TIMEOUT is 2^24. Example: a result of 4128 = 32 + 4096 holds FROM_ERROR and TO_MISSING,
         * and 4128 & TO_MISSING gives 4096, not 0.
         */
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

    /**
     * Plain codes 0 to 8, not bit flags; compare with equality.
     */
    @Keep
    public static class CrwsFcs {
        public static final int BIKE = 3;
        public static final int CD = 4;
        public static final int CD_ONLY = 6;
        public static final int CHILDREN = 2;
        public static final int NONE = 0;
        public static final int NOT_HISTORICAL = 5;
        public static final int NOT_RESERVE = 7;
        public static final int NOT_SPECIAL = 8;
        public static final int WHEELCHAIR = 1;
    }

    /**
     * Fixed codes, not alphabetical order: English is 1, German 2.
     */
    @Keep
    public static class CrwsLang {
        public static final int LANG_CS = 0;
        public static final int LANG_DE = 2;
        public static final int LANG_EN = 1;
        public static final int LANG_SK = 3;
    }

    /**
     * Sparse codes, not bit flags; StationType.CrwsListId holds the same values.
     */
    @Keep
    public static class CrwsListId {
        /**
         * No two names share a value here, and AIRPORT at 110 lies far above the others, so these
         * codes do not suit an array index.
         */
        public static final int ADDRESS = 8;
        public static final int AIRPORT = 110;
        public static final int CITY = 1;
        public static final int CITYPART = 2;
        public static final int NONE = 0;
        public static final int STATIONS = 9;
        public static final int STATIONSEXT = 3;
        public static final int STREET = 10;
    }

    /**
     * Powers of two from 1 to 256, so options combine with bitwise OR.
     */
    @Keep
    public static class CrwsPriceDetails {
        public static final int ADD_FC_BASKET = 128;
        public static final int BASIC_OFFER = 2;
        public static final int COMPLETE_OFFER = 4;
        public static final int CREATE_HANDLE = 8;
        public static final int CREATE_ORDER = 64;
        public static final int NO_PRINT_ONLY = 32;
        public static final int NO_TS_INVOKE = 256;
        public static final int PROPOSE_PLACES = 16;
        public static final int WHOLECONNECTION = 1;
    }

    /**
     * Single bits run from 1 (LINE_NAME) to 2^28 (AUX1), plus two composites. ALL = 61951 is the
     * bits 1 to 256 (LINE_NAME through DIRECTCARS) plus 4096 to 32768 (EXCLUSION, EXCLUSION_DATA,
     * EXCEPTION_DATA, DELAY_QUERY), that is 511 + 61440; it leaves out OWNER_WWW, DATE_FLAGS,
     * OWNER_NUM and every bit from 65536 up. ALLINFO = 4600 is INFO, INFO_IMPORTANT, LINE, RESERV,
     * RESERV2, DIRECTCARS and EXCLUSION (504 + 4096), a subset of ALL.
     */
    @Keep
    public static class CrwsRemMask {
        public static final int ALL = 61951;
        public static final int ALLINFO = 4600;
        public static final int AUX1 = 268435456;
        public static final int AUX_DESC = 65536;
        public static final int AUX_DESC_CONN = 16777216;
        public static final int AUX_DESC_FULL = 131072;
        public static final int DATE = 4;
        /**
         * Names repeat across classes with other values: DATE_FLAGS is 1024 here but 1048576 in
         * CrwsTtDetails, and RESERV is 64 here but 128 there, so always qualify by class.
         */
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

    /**
     * Distinct bits from 128 to 8192, so they can be combined and tested with AND.
     */
    @Keep
    public static class CrwsRouteFlags {
        public static final int PT_ADD = 8192;
        public static final int PT_DETOUR = 4096;
        public static final int PT_END = 2048;
        public static final int PT_NAD = 512;
        public static final int PT_NAD0 = 256;
        public static final int PT_SKIP = 128;
        public static final int PT_START = 1024;
    }

    /**
     * Sequential codes 0 to 5, not bit flags; compare with equality.
     */
    @Keep
    public static class CrwsSellStatus {
        public static final int BUY_FUTURE = 4;
        public static final int BUY_NOW = 3;
        public static final int EMPTY = 0;
        public static final int E_TICKET = 1;
        public static final int E_TICKET_PRINT = 5;
        public static final int RESERVATION = 2;
    }

    /**
     * Text forms named like the CrwsTrType codes; EMPTY is the empty string. StationType compares
     * against the same literals.
     */
    @Keep
    public static class CrwsTrStringType {
        public static final String AIR = "Air";
        public static final String BUS = "Bus";
        public static final String CABLEWAY = "Cableway";
        public static final String EMPTY = "";
        public static final String METRO = "Metro";
        public static final String SHIP = "Ship";
        public static final String TAXI = "Taxi";
        public static final String TRAIN = "Train";
        public static final String TRAM = "Tram";
        public static final String TROL = "Trol";
    }

    /**
     * Codes 0 to 9 are each used once, with EMPTY at 0, so they can index an array of length
     * COUNT; CrwsTrStringType has a text form under each of these names.
     */
    @Keep
    public static class CrwsTrType {
        public static final int AIR = 7;
        public static final int BUS = 2;
        public static final int CABLEWAY = 9;
        /**
         * One past the highest code, 9, so it can size an array indexed by type.
         */
        public static final int COUNT = 10;
        public static final int EMPTY = 0;
        public static final int METRO = 5;
        public static final int SHIP = 6;
        public static final int TAXI = 8;
        public static final int TRAIN = 1;
        public static final int TRAM = 3;
        public static final int TROL = 4;
    }

    /**
     * Fields are long because bits reach 2^59 (TRTYPE_IN_ID); CD_ONLY at 2^31 already overflows int,
     * so large values need the L suffix.
     */
    @Keep
    public static class CrwsTtDetails {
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
        /**
         * FIXED_CODES_MAX_REDUCE, ROUTE_CHANGE, ROUTE_FROMTO, TRAIN_INFO and FIXED_CODES: 2^58 +
         * 4194304 + 4096 + 32 + 1 = 288230376155910177.
         */
        public static final long DEF_CONN_TTDETAILS_WITHOUT_DELAY = 288230376155910177L;
        /**
         * FIXED_CODES_MAX_REDUCE, DELAY_ARRDEP, DELAY_CD_ONLY, IDS_LINES, STANDS, bit 16777216,
         * DEP_TABLE_CD, DELAY, TRAIN_INFO and FIXED_CODES ORed together.
         */
        public static final long DEF_DEP_TABLE_TTDETAILS = 289919638356099105L;
        /**
         * Has the same bits as DEF_DEP_TABLE_TTDETAILS from STANDS up, plus DELAY, TRAIN_INFO and
         * FIXED_CODES, but swaps DEP_TABLE_CD and bit 16777216 for NO_CARS and ROUTE_FROMTO:
         * 1073741824 + 4096 - 8388608 - 16777216 gives the difference 1048580096.
         */
        public static final long DEF_DEP_TTDETAILS = 289919639404679201L;
        public static final long DEF_FOR_MAP = 288230376153848097L;
        /**
         * PRICES, bit 16777216, DELAY, REMARKS_SKIPDATE, REMARKS_OWNERS, REMARKS, ROUTE_FROMTO,
         * ROUTE_USED, TRAIN_INFO and FIXED_CODES; like DEF_TRAINDATA_TTDETAILS, and unlike the
         * other DEF_ values, it lacks FIXED_CODES_MAX_REDUCE.
         */
        public static final long DEF_ONE_CONN_TTDETAILS = 549775546401L;
        /**
         * ROUTE_PLAN, STANDS, ROUTE_FULL, TRAIN_INFO and FIXED_CODES_DESC_EXT: 2^53 + 2^37 + 8192
         * + 32 + 3 = 9007336693702691.
         */
        public static final long DEF_TRAINDATA_TTDETAILS = 9007336693702691L;
        public static final long DELAY = 2097152;
        public static final long DELAY_ARRDEP = 1125899906842624L;
        public static final long DELAY_CD_ONLY = 562949953421312L;
        public static final long DEP_TABLE_CD = 8388608;
        public static final long DEP_TABLE_LIMIT_COUNT = 16777216;
        public static final long DEST_CITY = 4398046511104L;
        /**
         * Bit 1 is set in every DEF_ composite; DEF_TRAINDATA_TTDETAILS gets it through
         * FIXED_CODES_DESC_EXT.
         */
        public static final long FIXED_CODES = 1;
        /**
         * Value 3 includes the FIXED_CODES bit 1, so an AND test for FIXED_CODES also matches this.
         */
        public static final long FIXED_CODES_DESC_EXT = 3;
        /**
         * Bit 2^58 is set in DEF_CONN_TTDETAILS, DEF_CONN_TTDETAILS_WITHOUT_DELAY,
         * DEF_DEP_TABLE_TTDETAILS, DEF_DEP_TTDETAILS and DEF_FOR_MAP.
         */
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
        /**
         * Has the same value as DEP_TABLE_LIMIT_COUNT, 2^24, so an AND test cannot tell the two
         * apart.
         */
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

    /**
     * STATIONSEXT (262146) contains the STATIONS bit 2, so an AND test for STATIONS also matches it.
     * I2_WITHOUT_REGION_DELETE is I2 minus REGION_DELETE: 260565 - 4096 = 256469.
     */
    @Keep
    public static class CrwsTtInfoDetails {
        public static final int COOR = 64;
        public static final int FIXED_CODES = 524288;
        /**
         * Composite of ITEM, LINES_ITEM, TRTYPEID_ITEM, COOR, STCOUNT, STATE_ITEM,
         * REGION_ITEM_ALWAYS, REGION_DELETE, LINES_BRIEF, TYPE_ITEM, LINES_ITEM_MHD, REGION_NEEDED
         * and TR_CATEGORY; STATIONS, LINES_STATION, TRTYPEID_STATION, STATE_ITEM_ALWAYS,
         * REGION_ITEM and FIXED_CODES are not part of it.
         */
        public static final int I2 = 260565;
        public static final int I2_WITHOUT_REGION_DELETE = 256469;
        public static final int ITEM = 1;
        public static final int LINES_BRIEF = 8192;
        public static final int LINES_ITEM = 4;
        public static final int LINES_ITEM_MHD = 32768;
        public static final int LINES_STATION = 8;
        public static final int REGION_DELETE = 4096;
        public static final int REGION_ITEM = 1024;
        public static final int REGION_ITEM_ALWAYS = 2048;
        public static final int REGION_NEEDED = 65536;
        public static final int STATE_ITEM = 256;
        public static final int STATE_ITEM_ALWAYS = 512;
        public static final int STATIONS = 2;
        public static final int STATIONSEXT = 262146;
        public static final int STCOUNT = 128;
        public static final int TRTYPEID_ITEM = 16;
        public static final int TRTYPEID_STATION = 32;
        public static final int TR_CATEGORY = 131072;
        public static final int TYPE_ITEM = 16384;
    }

    /**
     * INTLONLY is bit 31, the int sign bit, so it is negative and sign-extends when widened to long.
     */
    @Keep
    public static class CrwsVf {
        /**
         * Flags use only bits 20 to 31, from LOWDECK 1048576 to INTLONLY; bits 26 and 29 are free,
         * and nothing below 1048576 is taken.
         */
        public static final int CARS = 134217728;
        public static final int HASBEDS = 33554432;
        public static final int HASONLYBEDS = 16777216;
        public static final int INTL = 1073741824;
        /**
         * Because the value is negative, test it as (flags & INTLONLY) != 0; a test for greater
         * than 0 never matches, and any int holding this bit is negative.
         */
        public static final int INTLONLY = -2147483648;
        public static final int LINEDIRBACK = 2097152;
        public static final int LOWDECK = 1048576;
        public static final int NOLINEDIR = 4194304;
        public static final int RESERV = 8388608;
        public static final int VAR = 268435456;
    }

    /**
     * Sequential error codes 1 to 32, not bit flags, so compare with equality; TOO_MANY being 32 is a
     * position, not a mask bit. No code here is 0. LOAD codes take 1 to 4, connection-handle codes 21
     * to 25.
     */
    @Keep
    public static class TtError {
        /**
         * Every value from 1 to 32 appears exactly once, so a table of length 33 indexed by code
         * leaves only index 0 unused.
         */
        public static final int BAD_AUX_DESC = 29;
        public static final int BAD_AUX_DESC2 = 30;
        public static final int BAD_COMB_USAGE = 27;
        public static final int BAD_CONN_ID = 26;
        public static final int BAD_DATA_FILE_CRC = 20;
        public static final int BAD_DATA_FILE_HEADER = 19;
        public static final int BAD_DATE = 28;
        public static final int BAD_FUNC_PARAM = 31;
        public static final int BAD_GLOBAL_LIST_INDEX = 14;
        public static final int BAD_GLOBAL_LIST_ITEM_INDEX = 15;
        public static final int BAD_ST_INDEX = 5;
        public static final int BAD_SUBST_ID = 11;
        public static final int BAD_TR_INDEX = 6;
        public static final int BAD_TR_REM_INDEX = 10;
        public static final int BAD_TT_INDEX = 7;
        public static final int BAD_VIRT_LIST_INDEX = 8;
        public static final int BAD_VIRT_LIST_ITEM_INDEX = 9;
        public static final int COMB_GUID_EXPECTED = 12;
        public static final int COMB_GUID_NOT_FOUND = 17;
        public static final int COMB_ID_EXPECTED = 13;
        public static final int COMB_NOT_FOUND = 18;
        public static final int CONN_HANDLE_BAD = 21;
        public static final int CONN_HANDLE_LOCKED = 23;
        public static final int CONN_HANDLE_RELEASED = 22;
        public static final int CONN_HANDLE_STANDARD = 24;
        public static final int CONN_HANDLE_WORKER_BAD = 25;
        public static final int LOAD = 1;
        public static final int LOAD_EX = 2;
        public static final int LOAD_MULTI = 3;
        public static final int LOAD_RUNNING = 4;
        public static final int TOO_MANY = 32;
        public static final int TT_CONFIG = 16;
    }
}
