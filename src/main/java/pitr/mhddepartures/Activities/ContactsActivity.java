/*
 * Offers three contact rows, each of which hands off to another app: an e-mail draft whose subject
 * carries the app version, the project's Facebook page, and this app's store listing. The click
 * listeners set in onCreate only forward to the three helper methods. The e-mail and rating
 * launches are wrapped so that a failure shows a generic error toast.
 */
package pitr.mhddepartures.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pitr.mhdtabule.R;

import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.WidgetUtils;

/**
 * Shows the contact options: e-mail, Facebook page and app rating.
 */
public class ContactsActivity extends ThemedActivity {

  private View writeUsView;
  private View facebookView;
  private View rateAppView;
  String deviceInfo;

  protected void openRateApp()
  {
    // The market: link is built from this app's own package name, so it always points at the
    // listing of the installed application id.
    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    try {
      startActivity(goToMarket);
    } catch (ActivityNotFoundException e) {
      // no app store on the device
      Toast.makeText(this, R.string.err_unknown_error, Toast.LENGTH_SHORT).show();
    }
  }

  protected void sendEmail() {
    try {
      // The subject template's "^d^" placeholder is replaced by the app version, and the two
      // trailing arguments are passed as empty strings.
      startActivity(WidgetUtils.createEmailIntent(this,
              "contact@transit-app.example",
              getString(R.string.write_us_subject).replace("^d^", DisplayHelper.getAppVersion(this)),
              "", ""));

    } catch (Exception e) {
      Toast.makeText(this, R.string.err_unknown_error, Toast.LENGTH_SHORT).show();
    }
  }

  protected void openFacebook() {
    Intent facebookIntent;
    try {
      // getPackageInfo throws when no package named com.facebook.katana is installed, which jumps
      // to the catch block; that block opens the mobile web page instead. The catch also covers a
      // failure to start the fb: page intent.
      getPackageManager().getPackageInfo("com.facebook.katana", 0);
      facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));

      startActivity(facebookIntent);
    } catch (Exception e) {
      facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/exampletransitapp"));
      startActivity(facebookIntent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The package manager answers only once the activity is attached, so not in a field initializer.
    deviceInfo = "Model: " + Build.MODEL + "\nAndroid API: " + Build.VERSION.SDK_INT + "\nVerze aplikace: " + DisplayHelper.getAppVersion(this);
    setContentView(R.layout.contacts_activity);

    setTitle(getResources().getString(R.string.contacts_title));

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    // Each row is looked up by id and gets a listener that calls exactly one of the helper methods
    // above.
    writeUsView = findViewById(R.id.root_write_us);
    facebookView = findViewById(R.id.root_facebook);
    rateAppView = findViewById(R.id.root_rate_app);

    writeUsView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendEmail();
      }
    });

    facebookView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openFacebook();
      }
    });

    rateAppView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openRateApp();
      }
    });
  }
}
