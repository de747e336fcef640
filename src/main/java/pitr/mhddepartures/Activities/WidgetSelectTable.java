/*
 * Lists every saved board as its name and description on two lines. A tap stores the board's id as
 * the last board of the widget named by EXTRA_APPWIDGET_ID and hands the board to Widget.setBoard.
 * It then sends Widget a "CHANGE_TABLE" broadcast carrying the same widget id and closes. Both
 * updates happen before the broadcast is sent.
 */
package pitr.mhddepartures.Activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pitr.mhdtabule.R;

import java.util.ArrayList;

import pitr.mhddepartures.Helpers.AppPreferences;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.Widget;

/**
 * Opened from the widget title: the chosen board becomes the widget's board.
 */
public class WidgetSelectTable extends ThemedActivity.BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_select_table);
        setTitle("Vyberte tabuli");

        // -1 is used when the extra is missing and is still passed on to the preferences, Widget
        // and the broadcast.
        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        final ArrayList<Board> boards = BoardRepository.getBoardRepository(this).boards;
        ArrayList<String> names = new ArrayList<>();
        // names is built in the same order as boards, so one list position indexes both.
        for (Board b : boards)
            names.add(b.getBoardName() + "\n" + b.getBoardDescription());

        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Board board = boards.get(position);
                AppPreferences.setLastBoard(WidgetSelectTable.this, appWidgetId, board.id);
                Widget.setBoard(board, appWidgetId);

                Intent intent = new Intent(WidgetSelectTable.this, Widget.class);
                intent.setAction("CHANGE_TABLE");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                sendBroadcast(intent);
                finish();
            }
        });
    }
}
