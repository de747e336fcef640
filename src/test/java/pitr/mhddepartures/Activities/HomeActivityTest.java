/*
 * Robolectric tests for the home screen's list of saved boards and its navigation drawer. Each
 * test stores two boards, one with no destination and one with a destination, and opens
 * HomeActivity. Assertions read row views rendered by boardsAdapter, and
 * BoardRepository.invalidate() forces a reload from storage to prove that renames, colours, icons,
 * deletions and reordering were saved. The static TableUpdater.isRunning flag stands in for a
 * running download and is reset before every test because it outlives a single test.
 */
package pitr.mhddepartures.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.colorpicker.ColorPickerDialog;
import com.pitr.mhdtabule.R;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.network.TableUpdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pitr.mhddepartures.TestSupport.board;
import static pitr.mhddepartures.TestSupport.context;
import static pitr.mhddepartures.TestSupport.idle;
import static pitr.mhddepartures.TestSupport.pickBoardMenu;
import static pitr.mhddepartures.TestSupport.storeBoards;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Stored in this order, so museum is row 0 and centre is row 1.
     */
    Board museum, centre;

    @Before
    public void setUp() {
        // Static, so a value left by deleteIsConfirmedAndRefusedWhileDownloading would otherwise
        // leak into later tests.
        TableUpdater.isRunning = false;
        museum = board("Muzeum#1", null, "PID", "Praha");
        centre = board("Hlavní nádraží#1", "Náměstí Míru#1", "PID", "Praha");
        storeBoards(museum, centre);
    }

    HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    View row(HomeActivity a, int position) {
        return a.boardsAdapter.getView(position, null, (ListView) a.findViewById(R.id.boardslist));
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The colour that a row's round icon is drawn in, read at its centre. */
    static int circleColour(View row) {
        Drawable circle = row.findViewById(R.id.icon_board).getBackground();
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        circle.setBounds(0, 0, 48, 48);
        circle.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give the drawer about 960 ms to finish opening or closing.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    void confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void homeListsStoredBoardsAndDrawerOpensScreens() {
        HomeActivity a = start();
        assertEquals(2, a.boardsAdapter.getCount());
        View first = row(a, 0);
        assertEquals("Muzeum", text(first, R.id.stationName));
        assertEquals("Všechny směry", text(first, R.id.stationToName));
        assertEquals("Praha", text(first, R.id.cityName));
        assertEquals("pouze on-line", text(first, R.id.txtValidity));
        // The icon text is the first two letters of the station name: "Muzeum" gives "Mu".
        assertEquals("Mu", text(first, R.id.tv_icon_text));
        assertEquals("Náměstí Míru", text(row(a, 1), R.id.stationToName));

        DrawerLayout drawer = a.findViewById(R.id.activityHome);
        // The menu key opens the drawer; back closes it again.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        a.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        ListView nav = a.findViewById(R.id.navList);
        Class<?>[] screens = {SelectMHD.class, GetStationsGPS.class, SettingsActivity.class, HelpActivity.class,
                ContactsActivity.class, AboutActivity.class};
        // As a tap does: the header is position 0, so a row's id is its position less one.
        shadowOf(a).clearNextStartedActivities();
        // The first row after the header starts no activity.
        nav.performItemClick(nav, 1, nav.getAdapter().getItemId(1));
        assertNull(shadowOf(a).getNextStartedActivity());
        for (int i = 0; i < screens.length; i++) {
            nav.performItemClick(nav, i + 2, nav.getAdapter().getItemId(i + 2));
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the first screen, SelectMHD, gets QUICK set to 1; every other screen gets 0.
            assertEquals(i == 0 ? 1 : 0, started.getIntExtra("QUICK", 0));
        }
    }

    @Test
    public void emptyTextWhenNoBoards() {
        // Called with no boards, it leaves an empty stored list.
        storeBoards();
        HomeActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtEmptyList).getVisibility());
        assertEquals(0, a.boardsAdapter.getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void renameColourAndIconAreSavedAndRedrawn() {
        HomeActivity a = start();
        pickBoardMenu(a, 0, R.id.select_name);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.txtName)).setText("Domů");
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Domů", text(row(a, 0), R.id.stationName));
        // After renaming, the second line shows the original "from > to" pair, and a missing
        // destination keeps its all-directions text.
        assertEquals("Muzeum > Všechny směry", text(row(a, 0), R.id.stationToName));

        pickBoardMenu(a, 0, R.id.select_color);
        ColorPickerDialog picker = (ColorPickerDialog) a.getFragmentManager().findFragmentByTag("cal");
        GridView swatches = picker.getDialog().findViewById(android.R.id.list);
        // Picking swatch position 2 is expected to colour the board #C62828.
        swatches.performItemClick(swatches, 2, 2);
        int red = android.graphics.Color.parseColor("#C62828");
        View picked = row(a, 0), other = row(a, 1);
        assertEquals(red, circleColour(picked));
        // The other row keeps its default colour, so only the chosen board changed.
        assertEquals(DisplayHelper.getBoardColor(centre), circleColour(other));

        pickBoardMenu(a, 0, R.id.select_icon);
        RecyclerView icons = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rv_icons);
        // Measuring and laying out the RecyclerView creates its view holders; without layout,
        // findViewHolderForAdapterPosition returns null.
        icons.measure(0, 0);
        icons.layout(0, 0, 1000, 1000);
        icons.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_icon_background).performClick();
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.iv_icon_image).getVisibility());

        BoardRepository.invalidate();
        Board saved = BoardRepository.getBoardRepository(context()).boards.get(0);
        assertEquals("Domů", saved.name);
        assertEquals(red, saved.color);
        // The icon picked at position 2 is stored as icon type 3.
        assertEquals(3, saved.getIconType());
    }

    @Test
    public void deleteIsConfirmedAndRefusedWhileDownloading() {
        HomeActivity a = start();
        TableUpdater.isRunning = true;
        // While a download is running, delete does nothing, so both boards remain.
        pickBoardMenu(a, 0, R.id.action_delete);
        assertEquals(2, a.boardsAdapter.getCount());
        TableUpdater.isRunning = false;

        pickBoardMenu(a, 0, R.id.action_delete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, a.boardsAdapter.getCount());
        BoardRepository.invalidate();
        assertNull(BoardRepository.getBoardRepository(context()).getBoard(museum.id));
    }

    @Test
    public void oppositeDirectionIsAddedOnceThenAlerts() {
        HomeActivity a = start();
        // Menu item 555 on the second row adds a third board with from and to swapped.
        pickBoardMenu(a, 1, 555);
        assertEquals(3, a.boardsAdapter.getCount());
        assertEquals("Náměstí Míru", text(row(a, 2), R.id.stationName));
        assertEquals("Hlavní nádraží", text(row(a, 2), R.id.stationToName));

        // A second request for the same swapped board adds nothing and shows an alert instead.
        pickBoardMenu(a, 1, 555);
        assertEquals(3, a.boardsAdapter.getCount());
        assertEquals("Snažíte se přidat tabuli, kterou již máte přidanou",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void dragDropSavesNewOrder() {
        HomeActivity a = start();
        DragSortListView list = a.findViewById(R.id.boardslist);
        // Moving row 0 to position 1 swaps the two boards, and the check after reload shows the
        // new order was saved.
        list.moveItem(0, 1);
        BoardRepository.invalidate();
        assertEquals(Arrays.asList(centre.id, museum.id), Arrays.asList(
                BoardRepository.getBoardRepository(context()).boards.get(0).id,
                BoardRepository.getBoardRepository(context()).boards.get(1).id));
    }

    @Test
    public void downloadAllWithoutBoardsAlerts() {
        storeBoards();
        HomeActivity a = start();
        shadowOf(a).clickMenuItem(R.id.refresh_all);
        idle();
        assertEquals("Nejprve si přidejte odjezdové tabule",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The reminder's UPDATE prompt, accepted with no boards, starts no download.
        Robolectric.buildActivity(HomeActivity.class, new Intent(context(), HomeActivity.class).putExtra("UPDATE", true)).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aktualizovat odjezdové tabule?", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(TableUpdater.isRunning);
    }
}
