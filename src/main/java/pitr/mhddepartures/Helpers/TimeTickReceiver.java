/*
 * Base for receivers that run onTick on each minute-tick broadcast, which the system delivers only
 * to receivers registered through a context. Subclasses implement onTick, and owners pair register
 * with unregister on the same context. The registered flag turns repeated calls into no-ops that
 * return false, and it drops ticks that arrive once unregistered.
 */
package pitr.mhddepartures.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcast receiver class to get android.intent.action.TIME_TICK events.
 * Registration/unregistration is done via context.
 * onTick to be called only when registered.
 */
public abstract class TimeTickReceiver extends BroadcastReceiver {

    private final static IntentFilter TIME_TICK_FILTER;
    static {
        TIME_TICK_FILTER = new IntentFilter();
        TIME_TICK_FILTER.addAction(Intent.ACTION_TIME_TICK);
    }

    private boolean registered = false;

    public boolean register(final Context context, final boolean invokeWhenRegistered) {
        // Returning false on a second call keeps the receiver from being registered twice. With
        // invokeWhenRegistered, onTick runs at once, so the first update need not wait up to a
        // minute.
        if (!registered) {
            context.registerReceiver(this, TIME_TICK_FILTER);
            registered = true;

            if (invokeWhenRegistered)
                onTick();

            return true;
        }
        else
            return false;
    }

    public boolean unregister(final Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
            return true;
        }
        else
            return false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (registered)
            onTick();
    }

    public abstract void onTick();
}
