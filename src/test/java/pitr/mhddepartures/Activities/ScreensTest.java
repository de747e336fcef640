/*
 * Robolectric tests that drive the app's secondary screens by clicking their views and checking
 * the intents, toasts, broadcasts and stored preferences that result. Settings values are written
 * through the preference widgets and read back through AppPreferences, and the chosen theme is
 * confirmed on other activities by resolving colorPrimary. The server URL, help, contacts, about,
 * welcome and widget-board screens are each built fresh with
 * Robolectric.buildActivity(...).setup(). State carries between screens through the application's
 * preferences and the board file, which TestSupport.storeBoards resets where a test depends on the
 * stored boards.
 */
package pitr.mhddepartures.Activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.pitr.mhdtabule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pitr.mhddepartures.Helpers.AppPreferences;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pitr.mhddepartures.TestSupport.board;
import static pitr.mhddepartures.TestSupport.context;
import static pitr.mhddepartures.TestSupport.storeBoards;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Resolves the theme's colorPrimary attribute with resolveRefs set to true, so value.data
     * holds the final colour int rather than a resource reference. Comparing it with R.color.green
     * shows which theme the activity applied when it was created.
     */
    static int colorPrimary(android.app.Activity a) {
        TypedValue value = new TypedValue();
        a.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsSetEveryPreferenceAndThemeApplies() {
        // Setting values on the preference objects persists them to the store that AppPreferences
        // reads below. departure_count is entered as the text "5", and the later check expects
        // getDepartureCount to return the int 5.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) s.findPreference("theme")).setValue("GREEN");
        ((ListPreference) s.findPreference("widget_theme")).setValue("WHITE");
        ((CheckBoxPreference) s.findPreference("autorefresh")).setChecked(false);
        ((CheckBoxPreference) s.findPreference("big_deps")).setChecked(true);
        ((CheckBoxPreference) s.findPreference("low_deck")).setChecked(false);
        ((EditTextPreference) s.findPreference("departure_count")).setText("5");

        assertEquals("GREEN", AppPreferences.getTheme(context()));
        assertEquals("WHITE", AppPreferences.getWidgetTheme(context()));
        assertFalse(AppPreferences.isAutoRefresh(context()));
        assertTrue(AppPreferences.isBigDepartures(context()));
        // low_deck is read through the generic getter with a default of true, so a false result
        // proves that the unchecked value was saved and the default was not used.
        assertFalse(AppPreferences.getBooleanPref(context(), "low_deck", true));
        assertEquals(5, AppPreferences.getDepartureCount(context()));

        // The theme is checked on activities built after the change, because they pick up the
        // stored theme when they are created. Both must resolve colorPrimary to the green colour.
        int green = context().getColor(R.color.green);
        assertEquals(green, colorPrimary(Robolectric.buildActivity(AboutActivity.class).setup().get()));
        assertEquals(green, colorPrimary(Robolectric.buildActivity(HomeActivity.class).setup().get()));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void serverUrlShownSavedAndOpenedFromSettings() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The server URL entry is expected to be the last preference on the screen. If the entry
        // is moved elsewhere, this index lookup finds a different preference and the intent check
        // fails.
        Preference entry = s.getPreferenceScreen().getPreference(s.getPreferenceScreen().getPreferenceCount() - 1);
        assertEquals(ChangeServerUrlActivity.class.getName(), entry.getIntent().getComponent().getClassName());

        ChangeServerUrlActivity a = Robolectric.buildActivity(ChangeServerUrlActivity.class).setup().get();
        EditText field = a.findViewById(R.id.et_crws);
        // With no URL saved, the field starts with the default endpoint. After a new URL is typed,
        // save must store exactly the typed text and finish the activity.
        assertEquals("https://ext.crws.cz/CR.svc", field.getText().toString());
        field.setText("http://127.0.0.1:9/CR.svc");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("http://127.0.0.1:9/CR.svc", AppPreferences.getServerUrl(context()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpShowsPageInThemeColours() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help page reaches the WebView through loadDataWithBaseURL, so the shadow's last call
        // holds the HTML. The checks look for the page heading and for the text and background
        // colours written into its CSS.
        String html = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Nápověda"));
        assertTrue(html.contains("color: #FFF;"));
        assertTrue(html.contains("background: #00101a;"));
    }

    @Test
    public void contactsSendMailFacebookAndRating() {
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        a.findViewById(R.id.root_write_us).performClick();
        // The write-us row starts a chooser, so the mail intent is the one wrapped in
        // EXTRA_INTENT. It must be a SENDTO intent with the contact address as its first
        // EXTRA_EMAIL entry.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@transit-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        a.findViewById(R.id.root_facebook).performClick();
        // getNextStartedActivity consumes the started intents in order, so each check must
        // directly follow its own click.
        assertEquals("http://m.facebook.com/exampletransitapp", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.root_rate_app).performClick();
        assertEquals("market://details?id=com.pitr.mhdtabule", shadowOf(a).getNextStartedActivity().getDataString());

        // With no app store, rating shows an error instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw for intents that no registered activity
        // resolves. The rating click must catch that and show the generic unknown-error toast.
        a.findViewById(R.id.root_rate_app).performClick();
        assertEquals(a.getString(R.string.err_unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndOpensChaps() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label must contain the version name followed by the version code in
        // parentheses. The chaps button must open the URL held in about_chaps_url, which the test
        // reads from resources.
        assertTrue(((TextView) a.findViewById(R.id.txt_version)).getText().toString().contains("1.0 (1)"));
        a.findViewById(R.id.btn_chaps).performClick();
        assertEquals(a.getString(R.string.about_chaps_url), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void welcomeShownOncePerVersion() {
        // Calling storeBoards with no boards leaves an empty list. The first Home launch must open
        // WelcomeActivity, and the second launch must start nothing, so the first launch has to
        // remember that the welcome screen was shown.
        storeBoards();
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        HomeActivity second = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());

        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(((TextView) w.findViewById(R.id.txtChangelist)).getText().toString().contains("Co je nového"));
        w.findViewById(R.id.btnClose).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void widgetBoardIsChosen() {
        // Both boards are built as SelectMHD builds them, so their ids come from
        // DisplayHelper.boardFileName. They differ only in the stop name, which gives them
        // distinct ids.
        Board a = board("Muzeum#1", null, "PID", "Praha"), b = board("Anděl#1", null, "PID", "Praha");
        storeBoards(a, b);
        // Widget id 7 arrives in EXTRA_APPWIDGET_ID, and the chosen board is stored under that id.
        Intent intent = new Intent(context(), WidgetSelectTable.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgetSelectTable select = Robolectric.buildActivity(WidgetSelectTable.class, intent).setup().get();
        ListView list = select.findViewById(R.id.listView);
        // Clicking position 1 picks the second stored board, b. That choice must be saved as the
        // last board for widget 7 and must be what Widget.getBoard returns for 7. It must also be
        // announced by a CHANGE_TABLE broadcast carrying id 7 before the activity finishes.
        list.performItemClick(list, 1, 1);

        assertEquals(b.id, AppPreferences.getLastBoard(context(), 7));
        assertEquals(b.id, Widget.getBoard(7).id);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The change notice is expected to be the most recent broadcast sent.
        Intent change = sent.get(sent.size() - 1);
        assertEquals("CHANGE_TABLE", change.getAction());
        assertEquals(7, change.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(select.isFinishing());
    }
}
