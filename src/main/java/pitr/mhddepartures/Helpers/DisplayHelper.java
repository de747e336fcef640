/*
 * Gathers display helpers for boards and departures: file names and colors derived from a board,
 * icons for categories, dialogs and toasts, and remaining-time text. getBoardColor uses the first
 * palette color for a null board, then the board's own color if it is nonzero, and otherwise a
 * palette slot chosen by hashString of the board id. Helpers that may be called from background
 * threads post their work through runOnUiThread. The remaining-time formatters measure against the
 * current clock, so the same departure gives different text on each call.
 */
package pitr.mhddepartures.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pitr.mhdtabule.R;

import java.util.Date;

import pitr.mhddepartures.Objects.Board;

public class DisplayHelper {

    public static String boardFileName(Board b) {
        // Every character other than a letter, digit, dot or hyphen becomes an underscore, so a
        // from-name "A B" and to-name "C" give "A_BC". A board with no destination appends combID
        // instead.
        if (b.toName == null) return (b.getFromNameWithoutListId() + b.combID).replaceAll("[^a-zA-Z0-9.-]", "_");
        return (b.getFromNameWithoutListId() + b.getToNameWithoutListId()).replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    public static void dismissDialogOnUi(final Activity act, final ProgressDialog dialog) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!act.isFinishing())
                    dialog.dismiss();
            }
        });
    }


    public static int colorForIndex(int i){
        // Indices repeat every nine, so index 9 gets the same color as index 0.
        switch (i % 9) {
            case 0:
                return Color.parseColor("#00695C");
            case 1:
                return Color.parseColor("#E65100");
            case 2:
                return Color.parseColor("#C62828");
            case 3:
                return Color.parseColor("#0277BD");
            case 4:
                return Color.parseColor("#6A1B9A");
            case 5:
                return Color.parseColor("#2E7D32");
            case 6:
                return Color.parseColor("#9E9D24");
            case 7:
                return Color.parseColor("#37474F");
            case 8:
                return Color.parseColor("#4E342E");
        }
        return 0;
    }

    public static int getCategoryIcon(int category){
        switch (category) {
            case 6:
                return R.drawable.ic_building;
            case 7:
                return R.drawable.ic_shopping_cart;
            case 8:
                return R.drawable.ic_gamepad;
            case 9:
                return R.drawable.ic_fast_food2;
            case 10:
                return R.drawable.ic_fast_food;
            case 11:
                return R.drawable.ic_beer;
            case 12:
                return R.drawable.ic_favorite;
            case 4:
                return R.drawable.ic_building2;
            case 5:
                return R.drawable.ic_building3;
            case 3:
                return R.drawable.ic_briefcase;
            case 0:
            case 1:
            case 2:
            // Categories 0 to 2 and any value not listed share the home icon.
            default:
                return R.drawable.ic_home;
        }
    }

    public static int getBoardColor(Board b){
        // A null board gets the same color as palette slot 0.
        if (b == null)
            return Color.parseColor("#00695C");
        if (b.color != 0)
            return b.color;
        return colorForIndex(hashString(b.id));
    }

    public static int[] getBoardColors(Context ctx) {
        String[] scolors = ctx.getResources().getStringArray(R.array.board_colors);
        int[] colors;
        // An empty resource array yields null rather than an empty int array, so callers must
        // check for null.
        if (scolors != null && scolors.length > 0) {
            colors = new int[scolors.length];
            for (int i = 0; i < scolors.length; i++)
                colors[i] = Color.parseColor(scolors[i]);
        } else {
            colors = null;
        }

        return colors;
    }

    public static int hashString(String s){
        int h = 7;
        for (int i = 0; i < s.length(); i++) {
            // At i = 0 the multiplier is zero, which drops the seed 7, so the first character
            // alone starts the hash. For "ab": 'a' gives 97, then 97*31*1+98 = 3105, and
            // colorForIndex(3105) uses slot 0 because 3105 % 9 = 0.
            h = h * 31 * i + s.charAt(i);
        }
        if (h < 0) h = -h;
        return h;
    }

    public static String stripPlatformSuffix(String dirName)
    {
        // Removes these suffixes wherever they occur in the text, so "Anděl - B" becomes "Anděl".
        return dirName.replace(" - A", "").replace(" - B", "").replace(" - C", "");
    }

    public static void showAlert(final Activity act, final String caption, final String message) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted runnable because the activity may start
                // finishing between posting and running.
                if (act == null || act.isFinishing()) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(act)
                        .setMessage(message)
                        .setTitle(caption)
                        .setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        });
    }

    public static void showToast(final Activity act, final String message) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static AlertDialog.Builder createTitledDialog(Activity act, String title) {
        return new AlertDialog.Builder(act)
                .setTitle(title)
                .setIconAttribute(android.R.attr.alertDialogIcon);
    }

    public static ProgressDialog createProgressDialog(Activity act, String title) {
        ProgressDialog pd = new ProgressDialog(act);
        pd.setTitle(title);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("Čekejte ...");
        return pd;
    }

    /**
     * The view passed in must itself be a TextView; any other view throws ClassCastException.
     */
    public static void setTextView(View parent, String text) {
        ((TextView)parent).setText(text);
    }

    public static String currentTime() {
        return AppUtils.formatDate(new Date(), "HH:mm");
    }

    public static String formatRemaining(long time) {
        long diff = time - new Date().getTime();

        // Each part is a truncated remainder of the same difference. For example, 90,500 ms gives
        // 0 h, 1 m and 30 s, which builds "1m 30s " with a trailing space.
        long secs = diff / 1000 % 60;
        long mins = diff / (60 * 1000) % 60;
        long hours = diff / (60 * 60 * 1000) % 24;
        long days = diff / (24 * 60 * 60 * 1000);

        String res = "";

        // Differences from 0 to 999 ms truncate to all zeros and produce "nyní".
        if (secs == 0 && mins == 0 && hours == 0 && days == 0) {
            res = "nyní";
        }

        if (days > 0) {
            res += String.valueOf(days) + "d ";
        }

        if (hours > 0) {
            res += String.valueOf(hours) + "h ";
        }

        if (mins > 0) {
            res += String.valueOf(mins) + "m ";
        }

        if (secs > 0) {
            res += String.valueOf(secs) + "s ";
        }

        // This check comes after the string is built, so any negative difference returns "již
        // odjel" whatever the parts were.
        if (diff < 0) return "již odjel";

        return res;
    }

    public static String formatCountdown(long now, long time) {
        long diff = time - now;

        long seconds = diff/1000 % 60;
        long minutes = diff/(60*1000) % 60;
        long hours = diff/(60*60*1000) % 24;
        long days = diff/(24*60*60*1000);

        String res = "";

        // Any difference under one minute, negative ones included, starts the result with "**".
        // For example, 62 minutes gives "1h2m", while 30 seconds gives just "**" because seconds
        // are never appended.
        if (diff < 60 * 1000) {
            res = "**";
        }

        if (days > 0) res += String.valueOf(days) + "d";
        if (hours > 0) res += String.valueOf(hours) + "h";
        if (minutes > 0) res += String.valueOf(minutes) + "m";

        return res;
    }

    public static String getAppVersion(Activity act) {
        try {
            return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName + " (" +
                    act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode + ")";
        } catch (Exception e) {
            // If the package lookup fails, the result is an empty string instead of "name (code)".
            return "";
        }
    }
}
