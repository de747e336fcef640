package pitr.mhddepartures.Activities;

import android.os.Bundle;

import com.pitr.mhdtabule.R;

/**
 * The preferences the app reads; the last entry opens ChangeServerUrlActivity.
 */
public class SettingsActivity extends ThemedActivity.BaseSettingActivity {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
