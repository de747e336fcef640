/*
 * Edits the server URL kept in AppPreferences: the field is filled with the stored value when the
 * screen opens, and the save button writes the field's text back and closes the screen.
 */
package pitr.mhddepartures.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pitr.mhdtabule.R;

import pitr.mhddepartures.Helpers.AppPreferences;

/**
 * Lets the user view and change the server URL.
 */
public class ChangeServerUrlActivity extends ThemedActivity {
  EditText serverUrlField;
  Button saveButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_server_url);

    setTitle(getResources().getString(R.string.change_server_url_title));

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    serverUrlField = (EditText)findViewById(R.id.et_crws);
    saveButton = (Button)findViewById(R.id.btn_save);

    serverUrlField.setText(AppPreferences.getServerUrl(this));

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The text is stored exactly as typed, with no trimming or checking; leaving the screen
        // without pressing save keeps the stored value unchanged.
        AppPreferences.setServerUrl(ChangeServerUrlActivity.this, serverUrlField.getText().toString());

        finish();
      }
    });
  }
}
