/*
 * Guides the user through three choices on one ListView, and step decides what a tap, the search
 * key and Back do. Each step starts in setStep, which cancels any station request, clears the
 * filter and installs a fresh StationListAdapter. Systems come from the stored file "MHDS_SK" or
 * from CombinationInfoTask; stations come from TimetableInfoTask, which receives the ListView
 * itself. combID and mhdName, set at the first step, and fromName, set at the second, are combined
 * with the destination into a Board at the last step and passed to openBoard.
 */
package pitr.mhddepartures.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pitr.mhdtabule.R;

import java.util.ArrayList;

import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Helpers.ObjectFileStore;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.Objects.MHDItem;
import pitr.mhddepartures.network.CombinationInfoTask;
import pitr.mhddepartures.network.TimetableInfoTask;
import pitr.mhddepartures.ui.StationListAdapter;

/**
 * Builds a board in three steps on one list: the transport system, the departure stop and the
 * destination. With the int extra QUICK = 1 the board only opens DeparturesOverview; otherwise it
 * is saved to the BoardRepository.
 */
public class SelectMHD extends ThemedActivity {

    /**
     * onBackPressed walks from STEP_TO to STEP_FROM to STEP_MHD, and onItemChosen treats any value
     * other than the first two as the destination step.
     */
    static final int STEP_MHD = 0;
    static final int STEP_FROM = 1;
    static final int STEP_TO = 2;

    int step = STEP_MHD;
    boolean quick = false;

    ListView listView;
    EditText txtFilter;
    CheckBox chkConnection;
    StationListAdapter adapter;
    /**
     * At most one station request is tracked; it is cancelled before a new one starts and whenever
     * the step changes.
     */
    TimetableInfoTask stationTask;

    /**
     * These values are kept across steps; going back leaves them in place until a new choice
     * overwrites them.
     */
    String combID;
    String mhdName;
    String fromName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mhd);

        quick = getIntent().getIntExtra("QUICK", 0) == 1;

        listView = (ListView) findViewById(R.id.listView);
        txtFilter = (EditText) findViewById(R.id.txtFilter);
        chkConnection = (CheckBox) findViewById(R.id.chkConnection);

        // Typing filters the rows already shown.
        txtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setStep clears the text before it creates the adapter, so on the first step this
                // runs while adapter is still null.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }
        });

        // The search key asks the server again with the typed text as the name mask, because an
        // unmasked search returns only the first stops of the system.
        txtFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the key to its default handling; systems are never
                // searched by mask.
                if (step == STEP_MHD)
                    return false;
                loadStations(txtFilter.getText().toString().trim());
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // visibleItems is the filtered list, so the position matches the rows shown rather
                // than all items.
                onItemChosen(adapter.visibleItems.get(position));
            }
        });

        showSystems();
    }

    /**
     * Clears the filter text before a new adapter is set, so its filter runs on the old list and
     * cannot empty the new one.
     */
    private void setStep(int newStep, int rowLayout) {
        step = newStep;
        // A request from the previous step is cancelled before its list is replaced.
        if (stationTask != null)
            stationTask.cancel(true);
        txtFilter.setText("");
        // The connection checkbox is offered only while choosing the destination.
        chkConnection.setVisibility(step == STEP_TO ? View.VISIBLE : View.GONE);

        adapter = new StationListAdapter(this, rowLayout, listView);
        adapter.mode = step == STEP_MHD ? StationListAdapter.ListMode.MHD : StationListAdapter.ListMode.STATION;
        listView.setAdapter(adapter);
    }

    private void showSystems() {
        setStep(STEP_MHD, R.layout.row_mhd);
        setTitle("Vyberte MHD");

        // The list is downloaded only when it is not stored yet, as GetStationsGPS does.
        Object stored = ObjectFileStore.readObjectFromFile(this, "MHDS_SK");
        if (stored != null) {
            // The cast is unchecked; the file holds what onDone wrote, a list of MHDItem.
            fillSystems((ArrayList<MHDItem>) stored);
            return;
        }

        final ProgressDialog progressDialog = DisplayHelper.createProgressDialog(this, "Načítání MHD");
        new CombinationInfoTask(activity, new CombinationInfoTask.CombinationCallback() {
            @Override
            public void onError(String msg) {
                DisplayHelper.dismissDialogOnUi(SelectMHD.this, progressDialog);
                DisplayHelper.showAlert(SelectMHD.this, "CHYBA", msg);
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onDone(ArrayList<MHDItem> items) {
                DisplayHelper.dismissDialogOnUi(SelectMHD.this, progressDialog);
                ObjectFileStore.writeObjectToFile(SelectMHD.this, "MHDS_SK", items);
                // The file is written in any case, but rows are added only while the system step
                // is shown, so they never land in a station list.
                if (step == STEP_MHD)
                    fillSystems(items);
            }
        }).execute();
    }

    private void fillSystems(ArrayList<MHDItem> items) {
        // Rows are only added, never cleared; the list starts empty because setStep has just
        // created the adapter.
        for (MHDItem item : items)
            adapter.addItem(item.id, item.name, item.desc);
        adapter.notifyDataSetChanged();
    }

    private void showStations(int newStep) {
        setStep(newStep, R.layout.row_station);
        setTitle(newStep == STEP_FROM ? "Vyberte zastávku" : "Vyberte směr");
        // Each entry to a station step reloads from the server with no mask, including entries
        // made through Back.
        loadStations("");
    }

    /**
     * An empty mask searches without one; only then does the destination list start with the
     * "ALL" row.
     */
    private void loadStations(String mask) {
        if (stationTask != null)
            stationTask.cancel(true);
        ProgressDialog progressDialog = DisplayHelper.createProgressDialog(this, "Načítání zastávek");
        // The dialog is handed to TimetableInfoTask; nothing in this class dismisses it.
        progressDialog.show();

        stationTask = new TimetableInfoTask(this, listView, progressDialog, step == STEP_TO);
        // Example: an empty or blank search sends only combID, while "Nám" sends combID and "Nám"
        // as the mask.
        if (mask.length() == 0)
            stationTask.execute(combID);
        else
            stationTask.execute(combID, mask);
    }

    private void onItemChosen(MHDItem item) {
        // Error rows added by TimetableInfoTask lead nowhere.
        if (item.id.equals("E"))
            return;

        if (step == STEP_MHD) {
            // The system id becomes combID, which every station request uses and the board stores.
            combID = item.id;
            mhdName = item.name;
            showStations(STEP_FROM);
        } else if (step == STEP_FROM) {
            fromName = item.name;
            showStations(STEP_TO);
        } else {
            Board board = new Board();
            board.fromName = fromName;
            // Choosing the "ALL" row leaves toName null, which also forces isConnection to false
            // whatever the checkbox says.
            board.toName = item.id.equals("ALL") ? null : item.name;
            board.isConnection = board.toName != null && chkConnection.isChecked();
            board.combID = combID;
            board.mhdName = mhdName;
            // The id is computed from the filled board, and openBoard compares it to find an
            // already saved board, so it is set last.
            board.id = DisplayHelper.boardFileName(board);
            openBoard(board);
        }
    }

    private void openBoard(Board board) {
        // A quick board is passed serialized and not saved; this screen stays open, so Back
        // returns to the destination step.
        if (quick) {
            Intent intent = new Intent(this, DeparturesOverview.class);
            intent.putExtra("board", board);
            startActivity(intent);
            return;
        }

        BoardRepository br = BoardRepository.getBoardRepository(this);
        // A board with the same id is refused with an alert, and the screen stays open.
        if (br.getBoard(board.id) != null) {
            DisplayHelper.showAlert(this, "CHYBA", "Snažíte se přidat tabuli, kterou již máte přidanou");
            return;
        }
        br.boards.add(board);
        // The repository is saved before the screen closes.
        br.saveRepository();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes one step back; from the systems it leaves the screen.
        if (step == STEP_TO) {
            // Going back reloads the previous list from scratch: stops through a new request,
            // systems from the file or the server.
            showStations(STEP_FROM);
        } else if (step == STEP_FROM) {
            showSystems();
        } else {
            super.onBackPressed();
        }
    }
}
