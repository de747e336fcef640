/*
 * Shows the About screen, which puts the running app version into a localized template and has a
 * button that opens a fixed web link in a browser.
 */
package pitr.mhddepartures.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pitr.mhdtabule.R;

import pitr.mhddepartures.Helpers.DisplayHelper;

public class AboutActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setTitle(getResources().getString(R.string.about_title));

        // The action bar can be absent, so up navigation is turned on only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView txtDescription = (TextView) findViewById(R.id.txt_version);
        View btnChaps = findViewById(R.id.btn_chaps);

        // The template holds the placeholder "^d^", which is replaced by the string from
        // DisplayHelper.getAppVersion.
        String description = getString(R.string.about_app_version).replace("^d^", DisplayHelper.getAppVersion(this));

        txtDescription.setText(description);

        btnChaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure to start the view intent, such as no app that can handle the link,
                // is caught and shown as a generic error toast instead of crashing the screen.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_chaps_url)));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Toast.makeText(AboutActivity.this, R.string.err_unknown_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
