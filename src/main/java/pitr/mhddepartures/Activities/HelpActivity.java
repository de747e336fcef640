/*
 * Reads assets/help.html whole, recolours it with WidgetUtils.applyDynamicColors and loads it into
 * the WebView with the asset folder as base URL, so relative references in the page resolve there;
 * if reading fails, the error is only printed.
 */
package pitr.mhddepartures.Activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.pitr.mhdtabule.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import pitr.mhddepartures.WidgetUtils;

/**
 * Shows assets/help.html in the colours of the chosen theme.
 */
public class HelpActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(R.string.navigation_help);

        String html = "";
        try (InputStream in = getAssets().open("help.html")) {
            // The \\A delimiter matches only at the start of input, so next returns the whole
            // stream as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((WebView) findViewById(R.id.webView)).loadDataWithBaseURL("file:///android_asset/",
                WidgetUtils.applyDynamicColors(this, html), "text/html", "UTF-8", null);
    }
}
