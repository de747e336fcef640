/*
 * Provides small UI actions shared by activities: opening the welcome screen after an app update,
 * showing and hiding the soft keyboard, and a dialog that renames a board and saves the change
 * through BoardRepository.
 */
package pitr.mhddepartures.Helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.pitr.mhdtabule.R;

import pitr.mhddepartures.Activities.HomeActivity;
import pitr.mhddepartures.Activities.WelcomeActivity;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;

public class UiHelper {

    public static void showWelcomeIfUpdated(Context ctx) {
        // isAppUpdated stores the current version as a side effect, so the welcome screen opens
        // once per upgrade, not on every call.
        if (!AppPreferences.isAppUpdated(ctx)) return;
        Intent intent = new Intent(ctx, WelcomeActivity.class);
        ctx.startActivity(intent);
    }

    public static void hideKeyboard(Context ctx, View v) {
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The window token is taken from v, so the keyboard closed is the one for v's window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    public static void showKeyboard(Context ctx) {
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void showRenameDialog(final HomeActivity act, final Board b, final BaseAdapter adapter) {
        AlertDialog.Builder d = new AlertDialog.Builder(act);
        d.setTitle("Zvolit jméno tabule");
        final View dialogView = act.getLayoutInflater().inflate(R.layout.dialog_set_name, null);
        final EditText nameInput = (EditText)dialogView.findViewById(R.id.txtName);
        // The current name is preselected, so typing replaces it at once.
        nameInput.setText(b.getBoardName());
        nameInput.selectAll();
        d.setView(dialogView);
        d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The new name is set on the shared Board object; then the whole repository is
                // saved and the adapter refreshed so the list shows the change.
                b.name = nameInput.getText().toString();
                BoardRepository.getBoardRepository(act).saveRepository();
                adapter.notifyDataSetChanged();
                UiHelper.hideKeyboard(act, dialogView);
            }
        });

        d.setNegativeButton("Zrušit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiHelper.hideKeyboard(act, dialogView);
            }
        });

        d.show();
        // The keyboard is toggled only after the dialog is shown; both buttons hide it again using
        // dialogView's window token.
        showKeyboard(act);
    }
}
