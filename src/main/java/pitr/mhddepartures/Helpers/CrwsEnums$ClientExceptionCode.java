package pitr.mhddepartures.Helpers;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this constant.
 */
@Keep
public class CrwsEnums$ClientExceptionCode {
    public static final int CONN_HANDLE_TIMEOUT = 1003;
}
