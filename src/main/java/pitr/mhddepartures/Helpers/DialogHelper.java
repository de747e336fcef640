/*
 * Builds small AlertDialogs for the home screen. One lets the user rename a board, and one shows
 * an HTML changelog once per new app version. Two helpers show and hide the soft keyboard. The
 * rename dialog writes the new name straight into the Board, saves the whole repository, refreshes
 * the list adapter and then hides the keyboard it forced open.
 */
package pitr.mhddepartures.Helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import pitr.mhddepartures.Activities.HomeActivity;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import com.pitr.mhdtabule.R;

public class DialogHelper
{
    public static void showNameDialog(final HomeActivity context, final Board b, final BaseAdapter adapter)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Zvolit jméno tabule");


        final View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_set_name, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.txtName);
        // The field is prefilled with the current name and fully selected, so typing replaces it.
        input.setText(b.getBoardName());
        input.selectAll();
        builder.setView(dialogView);



        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String text = input.getText().toString();
                // The text is not trimmed or checked, so whatever was typed, even nothing, becomes
                // the name.
                b.name = text;
                // The Board object is changed in memory first; saving the repository then persists
                // it together with all other boards.
                BoardRepository.getBoardRepository(context).saveRepository();
                adapter.notifyDataSetChanged();
                hideKB(context, dialogView);
            }
        });
        builder.setNegativeButton("Zrušit", new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
                hideKB(context, dialogView);
            }
        });

        builder.show();
        // The keyboard is forced open right after the dialog is shown; both buttons hide it again
        // using the dialog view's window token.
        showKB(context);
    }

    public static void hideKB(Context c, View v)
    {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showKB(Context c)
    {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void handleChangelist(Context c)
    {
        // displayChangelist also records the current version, so this returns early on every later
        // call until the version code increases.
        if (!PrefHelper.displayChangelist(c))
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Novinky");

        // padding in dp
        int padding_in_dp = 20;

        // convert the dp to pixels.
        float scale = c.getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: 20 dp at density 2.0 gives 20 * 2 + 0.5 = 40.5, which
        // truncates to 40 px.
        int padding_in_px = (int) (padding_in_dp * scale + 0.5f);

        TextView t = new TextView(c);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        t.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
        t.setText(Html.fromHtml(c.getString(R.string.changelist)));
        // Makes links in the HTML text tappable.
        t.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(t);
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
