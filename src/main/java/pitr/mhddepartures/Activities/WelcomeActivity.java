/*
 * Shows the R.string.changelist text, parsed as HTML so its markup appears as styling, and closes
 * when the close button is tapped.
 */
package pitr.mhddepartures.Activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pitr.mhdtabule.R;

/**
 * Shown once after an install or update with what is new.
 */
public class WelcomeActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ((TextView) findViewById(R.id.txtChangelist)).setText(Html.fromHtml(getString(R.string.changelist)));
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
