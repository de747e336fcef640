/*
 * Applies the colour theme stored under the "theme" preference to activities before they create
 * their views. It also restarts an activity when a child returns Common.CHANGE_THEME, so a newly
 * chosen theme takes effect. ThemedActivity and the nested BaseSettingActivity both call
 * setUserTheme ahead of super.onCreate. Of the activities passed in, only HomeActivity and
 * DeparturesOverview receive the no-action-bar variant of each style.
 */
package pitr.mhddepartures.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.AppCompatActivity;

import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Helpers.Common;
import pitr.mhddepartures.Helpers.PrefHelper;
import com.pitr.mhdtabule.R;

public class ThemedActivity extends AppCompatActivity {

    protected Activity activity = this;


    public static class BaseSettingActivity extends PreferenceActivity {

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it is already in place when the
            // preference screen creates its views.
            setUserTheme(this);
            super.onCreate(savedInstanceState);
        }

    }

    public static class BaseDialogActivity extends Activity {
    }

    // unknown theme names leave the default theme in place
    private static void setUserTheme(Activity act) {
        String theme = PrefHelper.getString(act, "theme");
        // Only these two activity classes get the NoActionBar styles, while the settings screen
        // and every other caller get the AppTheme variant.
        boolean noActionBar = (act instanceof HomeActivity || act instanceof DeparturesOverview);
        switch (theme) {
            case "GREEN":
                act.setTheme(noActionBar ? R.style.NoActionBarGreen : R.style.AppThemeGreen);
                break;
            case "BLACK":
                act.setTheme(noActionBar ? R.style.NoActionBarBlack : R.style.AppThemeBlack);
                break;
            case "AMOLED":
                act.setTheme(noActionBar ? R.style.NoActionBarAmoled : R.style.AppThemeAmoled);
                break;
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setUserTheme(this);
        // AppUtils.loadAndroidId also runs before super.onCreate, right after the theme is chosen.
        AppUtils.loadAndroidId(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Result code CHANGE_THEME finishes this activity and restarts it with the same intent. onCreate
        // then runs again and reapplies the current theme preference.
        if (resultCode == Common.CHANGE_THEME) {
            Intent in = getIntent();
            finish();
            startActivity(in);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
