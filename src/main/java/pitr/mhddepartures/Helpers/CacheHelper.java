/*
 * Lazily creates one shared LruCache mapping strings to arbitrary objects and hands the same
 * instance to every caller.
 */
package pitr.mhddepartures.Helpers;

import android.util.LruCache;

public class CacheHelper
{
    private static CacheHelper instance;
    private LruCache<String, Object> lru;

    private CacheHelper()
    {
        // 2 * 1024 * 1024 = 2097152 is the maximum total size, as measured by LruCache's sizeOf.
        lru = new LruCache<String, Object>(2 * 1024 * 1024);
    }

    public static CacheHelper getInstance()
    {
        if (instance == null)
        {
            instance = new CacheHelper();
        }
        return instance;
    }

    public LruCache<String, Object> getLru()
    {
        return lru;
    }
}
