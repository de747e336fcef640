/*
 * Shows the saved departure boards as a list the user can reorder, with a side navigation drawer
 * and two floating buttons that open the station-selection screen. onCreate sets everything up. It
 * takes the repository's boards list into the field boards, and the list adapter reads that field
 * on every redraw. Each edit changes the board data, calls notifyDataSetChanged on boardsAdapter
 * and saves the repository. A row's overflow button opens showBoardMenu, which hands off to the
 * color, icon, rename, delete, download and reverse-direction actions. Bulk offline downloads go
 * through TableUpdater, started either from the toolbar menu or from a prompt shown when the
 * launching intent carries UPDATE.
 */
package pitr.mhddepartures.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.pitr.mhdtabule.R;

import java.util.ArrayList;
import java.util.List;

import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Helpers.UiHelper;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.Widget;
import pitr.mhddepartures.network.TableUpdater;

public class HomeActivity extends ThemedActivity {

    /**
     * The list object read from the repository's boards field in onCreate. The board adapter reads
     * size and items straight from it, and every list position used in this class is an index into
     * it.
     */
    ArrayList<Board> boards;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Assigned in onCreate from the drag-sort list view. Dialogs and callbacks use it to redraw
     * the rows after they change a board. It is null before onCreate assigns it, which onResume
     * checks for.
     */
    public BaseAdapter boardsAdapter = null;
    /**
     * Holds the icon picker dialog that is currently open, so the click handler in
     * IconPickerAdapter can dismiss it after a choice.
     */
    Dialog iconDialog;

    DrawerLayout drawerLayout = null;

    /**
     * Asks once whether to download all boards, but only when the launching intent has the boolean
     * extra UPDATE set to true.
     */
    private void showUpdatePrompt() {
        if (getIntent().getBooleanExtra("UPDATE", false)) {
            // The extra is removed before the dialog is built, so a later call with the same
            // intent does not prompt again.
            getIntent().removeExtra("UPDATE");
            new AlertDialog.Builder(this).setTitle("Aktualizovat odjezdové tabule?")
                    .setMessage("Všechny Vaše tabule budou aktualizovány a staženy do režimu offline, což může chvíli trvat.")
                    .setPositiveButton("Ano", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new TableUpdater().startAll(HomeActivity.this);
                        }
                    })
                    .setNegativeButton("Zrušit", null).create().show();
        }
    }


    /**
     * Fills the drawer list with a header and seven fixed entries, and routes taps to the matching
     * screens.
     */
    private void setupNavigation() {
        //setup navigation list
        ListView navList = (ListView) findViewById(R.id.navList);
        navList.addHeaderView(getLayoutInflater().inflate(R.layout.header_drawer, navList, false));

        // labels and icons are parallel arrays: index n gives both the text and the drawable for
        // entry n, so the two arrays must stay the same length and in the same order.
        navList.setAdapter(new BaseAdapter() {
            String[] labels = {getString(R.string.navigation_mhd_tabule), getString(R.string.navigation_fast_search),
                    getString(R.string.navigation_nearest_stops), getString(R.string.navigation_settings),
                    getString(R.string.navigation_help), getString(R.string.navigation_contacts), getString(R.string.navigation_about_app)};
            int[] icons = {R.drawable.board_icon, R.drawable.search, R.drawable.gps, R.drawable.settings, R.drawable.help, R.drawable.baseline_mode, R.drawable.bus};
            //slovnik {label, icon}

            @Override
            public int getCount() {
                return labels.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                // The item id is the index into labels. The click listener below switches on this
                // id rather than on the list position, because the header view shifts positions by
                // one.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is ignored. This is
                // acceptable because the list has only seven entries.
                View v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_nav_item, parent, false);

                //nastavit ikonu
                ImageView icon = (ImageView) v.findViewById(R.id.imgIcon);
                icon.setImageResource(icons[position]);
                icon.setColorFilter(Color.GRAY);

                //nastavit nadpis
                TextView txt = (TextView) v.findViewById(R.id.txtName);
                txt.setText(labels[position]);

                // Only the entry at index 2 (the third one) shows its separator view, which splits
                // the first three entries from the rest.
                if (position == 2)
                    v.findViewById(R.id.navSeparator).setVisibility(View.VISIBLE);
                return v;
            }
        });

        // The id is the adapter's index into labels. Id 0 is the first entry and only closes the
        // drawer at once. Ids 1 to 6 start their screens. Any other id, such as one coming from
        // the header, matches no branch and only reaches the delayed close.
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //skryt navigaci poté, co si uživatel zvolil z nabídky
                if (id == 0) //header
                {
                    drawerLayout.closeDrawer(Gravity.START);
                    return;
                }
                if (id == 1)//rychle vyhledavani
                {
                    Intent i = new Intent(HomeActivity.this, SelectMHD.class);
                    // QUICK = 1 opens the selection screen in fast-search mode. The floating
                    // search button in onCreate sends the same extra.
                    i.putExtra("QUICK", 1);
                    startActivity(i);
                    overridePendingTransition(R.anim.trans_in_right, R.anim.trans_out_left);
                } else if (id == 2)//Najblizsie zastavky
                {
                    startActivity(new Intent(HomeActivity.this, GetStationsGPS.class));
                } else if (id == 3)//nastaveni
                {
                    startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                } else if (id == 4)//pomoc
                {
                    startActivity(new Intent(HomeActivity.this, HelpActivity.class));
                } else if (id == 5)//kontakty
                {
                    startActivity(new Intent(HomeActivity.this, ContactsActivity.class));
                } else if (id == 6)
                    startActivity(new Intent(HomeActivity.this, AboutActivity.class));

                // The drawer is closed 300 ms after the target activity has been started, not at
                // the same moment.
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }, 300);
            }
        });
    }

    /**
     * Asks before removing a board, and refuses while TableUpdater reports a download in progress.
     * Every path ends in notifyDataSetChanged. After a swipe-removal on the drag-sort list, that
     * redraw brings back a row that was not actually removed, and it drops a row that was.
     */
    private void confirmDelete(final Board board) {
        //nemazat během stahování
        if (TableUpdater.isRunning) {
            DisplayHelper.showAlert(this, "Smazat", "Během stahování nelze mazat tabule!");
            boardsAdapter.notifyDataSetChanged();
            return;
        }
        //zobrazit potvrzovací dialog
        new AlertDialog.Builder(this).setTitle("Smazat").setMessage("Opravdu chcete smazat odjezdovou tabuli?")
                .setCancelable(false).setPositiveButton("Ano", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //odebrani tabule z repozitare
                BoardRepository boardRepository = BoardRepository.getBoardRepository(HomeActivity.this);
                // The board is removed by its id from the repository. The list is then redrawn
                // from boards, and the repository is saved, so the deletion survives a restart.
                boardRepository.remove(board.id);

                boardsAdapter.notifyDataSetChanged();
                boardRepository.saveRepository();
            }
        })
                .setNegativeButton("Ne", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boardsAdapter.notifyDataSetChanged();
                    }
                })
                .create().show();
    }

    /**
     * Opens a color grid with 4 columns, built from DisplayHelper.getBoardColors, with the board's
     * current color preselected. A selection is written straight into the Board object, then the
     * list is redrawn and the repository saved.
     */
    private void pickColor(final Board board) {
        ColorPickerDialog cpd = ColorPickerDialog.newInstance(R.string.pick_color, DisplayHelper.getBoardColors(this), board.color, 4, ColorPickerDialog.SIZE_SMALL);

        cpd.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                //pokud skutecne chce zmenit
                board.color = color;
                boardsAdapter.notifyDataSetChanged();
                BoardRepository.getBoardRepository(HomeActivity.this).saveRepository();
            }
        });
        // The dialog is shown through the platform fragment manager under the tag "cal".
        cpd.show(getFragmentManager(), "cal");
    }

    /**
     * Builds a dialog with a 4-column grid of icon types 1 to 12, so 3 rows. Type 1 draws the
     * board's initials. Every other type is turned into a drawable by
     * DisplayHelper.getCategoryIcon.
     */
    private void pickIcon(Board board) {
        View v = getLayoutInflater().inflate(R.layout.dialog_choose_icon, null);
        // The dialog is stored in iconDialog before it is shown, because the grid cells dismiss it
        // through that field.
        iconDialog = new AlertDialog.Builder(activity).setTitle(R.string.pick_icon)
                .setView(v).create();
        iconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RecyclerView list = (RecyclerView) v.findViewById(R.id.rv_icons);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        List<Integer> icons = new ArrayList<>();
        icons.add(1);
        icons.add(2);
        icons.add(3);
        icons.add(4);
        icons.add(5);
        icons.add(6);
        icons.add(7);
        icons.add(8);
        icons.add(9);
        icons.add(10);
        icons.add(11);
        icons.add(12);
        list.setAdapter(new IconPickerAdapter(icons, board));
        iconDialog.show();
    }

    /**
     * Shows the overflow menu for the board at the given index of boards. It adds two entries
     * built in code: id 666 downloads or updates the board, and id 555 adds the reverse direction,
     * which appears only when the board has a toName.
     */
    public void showBoardMenu(View v, final int position) {
        //zobrazit menu na zadanem view (+mene vlastnosti na zaklade polohy)
        PopupMenu menu = new PopupMenu(this, v);
        //naplnit menu
        menu.getMenuInflater().inflate(R.menu.board_menu, menu.getMenu());
        //listener pro reakci na click v menu
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The board is looked up when the menu item is clicked, not when the menu is
                // shown. If boards changed in between, position refers to whichever board is now
                // at that index.
                final Board selectedBoard = boards.get(position);
                //podle id vybrane polozky se rozhodne
                switch (item.getItemId()) {
                    case R.id.select_color:
                        pickColor(selectedBoard);
                        return true;
                    case R.id.select_icon:
                        pickIcon(selectedBoard);
                        return true;
                    case R.id.select_name:
                        UiHelper.showRenameDialog(HomeActivity.this, selectedBoard, boardsAdapter);
                        return true;
                    case R.id.action_delete:
                        confirmDelete(selectedBoard);
                        return true;
                    case 666:
                        //aktualizovat tabuli
                        TableUpdater tu = new TableUpdater();
                        // Downloads only this board. When it finishes, the callback saves the
                        // repository, so the new offline data is kept, and redraws the row, whose
                        // validity text may have changed.
                        tu.startSingle(HomeActivity.this, boards.get(position), new TableUpdater.UpdateCallback() {
                            @Override
                            public void onFinished() {
                                //ulozit repozitar
                                BoardRepository.getBoardRepository(HomeActivity.this).saveRepository();
                                boardsAdapter.notifyDataSetChanged();

                                DisplayHelper.showToast(HomeActivity.this, "Odjezdy staženy do režimu offline ");
                            }
                        });
                        return true;
                    case 555:
                        //prehodit smer
                        Board mirrorBoard = new Board();
                        mirrorBoard.fromName = selectedBoard.toName;
                        mirrorBoard.toName = selectedBoard.fromName;
                        mirrorBoard.isConnection = selectedBoard.isConnection;
                        mirrorBoard.isOffline = false;
                        mirrorBoard.combID = selectedBoard.combID;

                        mirrorBoard.listID = selectedBoard.listID;
                        mirrorBoard.mhdName = selectedBoard.mhdName;
                        // The id is derived from the board's fields, so mirroring the same board
                        // twice gives the same id. The getBoard check below then catches the
                        // duplicate.
                        mirrorBoard.id = DisplayHelper.boardFileName(mirrorBoard);

                        BoardRepository br = BoardRepository.getBoardRepository(HomeActivity.this);
                        // Widget.refreshEnabled is set before the duplicate check, so it is true
                        // even when the board is then rejected.
                        Widget.refreshEnabled = true;

                        //pokud jiz tabule existuje, tak jen varovat
                        if (br.getBoard(mirrorBoard.id) != null) {
                            DisplayHelper.showAlert(HomeActivity.this, "CHYBA", "Snažíte se přidat tabuli, kterou již máte přidanou");
                            return true;
                        }
                        // The new board is appended to the end of the repository's list and
                        // appears as the last row.
                        br.boards.add(mirrorBoard);

                        boardsAdapter.notifyDataSetChanged();
                        br.saveRepository();
                        break;
                }
                return false;
            }
        });
        // The label of item 666 depends on the board's state: "Stáhnout do offline" (download for
        // offline) for a board that is not yet offline, "Aktualizovat" (update) for one that is.
        // The action behind it is the same either way.
        if (!boards.get(position).isOffline)//zobrazit stahnout
            menu.getMenu().add(0, 666, 0, "Stáhnout do offline");
        else//teda aktualizovat!
            menu.getMenu().add(0, 666, 0, "Aktualizovat");
        if (boards.get(position).toName != null)//existuje smer
            menu.getMenu().add(0, 555, 3, "Přidat opačný směr");//zobrazit prehodit udaje

        menu.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it opens the home screen as a new task,
        // which sends the app to the background instead of finishing this activity.
        if (drawerLayout.isDrawerOpen(Gravity.START))//navigace je otevrena, zavrit
            drawerLayout.closeDrawer(Gravity.START);
        else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.activityHome);
        // The two zeros are the resource ids for the accessibility descriptions of opening and
        // closing the drawer.
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar,
                0, 0);
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // syncState is called after the action bar has been set up, so the toggle icon matches the
        // drawer's current state.
        drawerToggle.syncState();

        setupNavigation();

        final FloatingActionButton floatAdd = (FloatingActionButton) findViewById(R.id.floatAdd);
        final FloatingActionButton floatSearch = (FloatingActionButton) findViewById(R.id.floatQuickSearch);

        // The two floating buttons slide in with different animations, the add button faster than
        // the search button.
        floatAdd.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
        floatSearch.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_slow));

        floatAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, SelectMHD.class);
                startActivity(i);
                overridePendingTransition(R.anim.trans_in_right, R.anim.trans_out_left);
            }
        });

        floatSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//quick search
                Intent i = new Intent(HomeActivity.this, SelectMHD.class);
                i.putExtra("QUICK", 1);
                startActivity(i);
                overridePendingTransition(R.anim.trans_in_right, R.anim.trans_out_left);
            }
        });

        final DragSortListView listView = (DragSortListView) findViewById(R.id.boardslist);
        // When boards is empty, the list shows the txtEmptyList view instead of rows.
        listView.setEmptyView(findViewById(R.id.txtEmptyList));

        //nacte tabule
        boards = BoardRepository.getBoardRepository(getApplicationContext()).boards;

        Bundle param = new Bundle();
        // Sends an analytics event "boards" carrying the number of saved boards each time the
        // screen is created.
        param.putInt("boards_count", boards.size());

        FirebaseAnalytics.getInstance(this)
                .logEvent("boards", param);

        //nastaveni adapteru
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return boards.size();
            }

            @Override
            public Object getItem(int position) {
                return boards.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Each row is inflated fresh and filled from boards.get(position). Because every
                // row is built from scratch, the red validity color never carries over to a board
                // that has not expired.
                View v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_board, parent, false);
                if (position == -1)
                    return v;//this row has no data

                //ziskat odkaz na tabuli
                Board board = boards.get(position);
                DisplayHelper.setTextView(v.findViewById(R.id.stationName), board.getBoardName());
                DisplayHelper.setTextView(v.findViewById(R.id.stationToName), board.getBoardDescription());
                DisplayHelper.setTextView(v.findViewById(R.id.cityName), board.mhdName);

                DisplayHelper.setTextView(v.findViewById(R.id.txtValidity), board.getValidityMessage());

                if (board.isExpired())
                    ((TextView) v.findViewById(R.id.txtValidity)).setTextColor(getResources().getColor(R.color.red));

                //nastavit tlacitko vice
                v.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBoardMenu(v, position);
                    }
                });

                //nastaveni layoutu pro tabuli
                View view = v.findViewById(R.id.notClickable);
                view.setEnabled(false);
                view.setOnClickListener(null);

                View icon = v.findViewById(R.id.icon_board);
                // The circle drawable is tinted with the board's color using ADD mode. The rows
                // further down choose between an initials text view and an image view based on the
                // board's icon type: type 1 shows initials, any other type shows its category
                // drawable.
                Drawable background = getResources().getDrawable(R.drawable.circle);
                background.setColorFilter(DisplayHelper.getBoardColor(board), PorterDuff.Mode.ADD);

                if (board.getIconType() == 1) {
                    TextView iconText = (TextView) v.findViewById(R.id.tv_icon_text);
                    iconText.setVisibility(View.VISIBLE);
                    iconText.setText(board.getInitials());
                    v.findViewById(R.id.iv_icon_image).setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.tv_icon_text).setVisibility(View.GONE);
                    ImageView icon_image = (ImageView) v.findViewById(R.id.iv_icon_image);
                    icon_image.setVisibility(View.VISIBLE);
                    icon_image.setImageResource(DisplayHelper.getCategoryIcon(board.getIconType()));
                }

                ((TextView) v.findViewById(R.id.tv_icon_text)).setText(board.getInitials());
                icon.setBackground(background);

                return v;
            }
        });

        // The adapter is read back from the list view, not taken from the anonymous instance
        // above. The cast to BaseAdapter is what gives access to notifyDataSetChanged.
        boardsAdapter = (BaseAdapter) listView.getAdapter();

        //nastavit reakci na kliknutí na položku
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(HomeActivity.this, DeparturesOverview.class);
                // Only the board's id is passed, and DeparturesOverview receives it as the boardID
                // extra.
                i.putExtra("boardID", boards.get(position).id);
                startActivity(i);
            }

        });

        // A removal gesture on a row does not delete the board directly. It only opens the
        // confirmation dialog.
        listView.setRemoveListener(new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
                //smazani
                confirmDelete(boards.get(which));
            }
        });

        // Moves a board by removing it and inserting it at the target index, then saves the new
        // order. For example, with [A,B,C], a drop from 0 to 2 first gives [B,C] and then [B,C,A].
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                //prehozeni položek
                BoardRepository br = BoardRepository.getBoardRepository(HomeActivity.this);
                Board b = boards.get(from);
                boards.remove(from);

                boards.add(to, b);
                boardsAdapter.notifyDataSetChanged();
                br.saveRepository();
            }
        });


        // One controller serves as both the floating-row manager and the touch listener. Drag
        // starts on a long press, and both sorting and removal gestures are on.
        DragSortController c = new DragSortController(listView);
        c.setRemoveEnabled(true);
        c.setSortEnabled(true);
        c.setDragInitMode(DragSortController.ON_LONG_PRESS);
        c.setBackgroundColor(getResources().getColor(R.color.transparent));
        listView.setFloatViewManager(c);
        listView.setOnTouchListener(c);
        listView.setDragEnabled(true);

        // These run last, after the list and its adapter exist, so a confirmed full update starts
        // with the screen ready.
        showUpdatePrompt();
        //kontrola, zda se zobrazit info o aktualizaci aplikace
        UiHelper.showWelcomeIfUpdated(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the navigation drawer instead of the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh_all) {
            if (boards == null || boards.isEmpty()) {
                DisplayHelper.showAlert(HomeActivity.this, "Není co stahovat", "Nejprve si přidejte odjezdové tabule");
                return false;
            }

            new AlertDialog.Builder(HomeActivity.this).setTitle("Stáhnout do režimu offline")
                    .setMessage("Všechny Vaše tabule budou staženy do režimu offline, což může chvíli trvat.")
                    .setPositiveButton("Ano", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new TableUpdater().startAll(HomeActivity.this);
                        }
                    })
                    .setNegativeButton("Zrušit", null).create().show();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the screen comes back to the front, so changes made to the
        // boards while another screen was showing are displayed.
        if (boardsAdapter != null)
            boardsAdapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter for the icon picker. Each cell shows one icon type drawn in the board's color,
     * and tapping a cell stores that type on the board.
     */
    private class IconPickerAdapter extends RecyclerView.Adapter<IconPickerAdapter.IconViewHolder> {
        private List<Integer> iconTypes;
        private Board board;

        IconPickerAdapter(List<Integer> icons, Board board) {
            this.board = board;
            this.iconTypes = icons;

        }

        @Override
        public int getItemCount() {
            return iconTypes.size();
        }

        List<Integer> getItems() {
            return iconTypes;
        }

        @Override
        public void onBindViewHolder(final IconViewHolder holder, int position) {
            final int iconType = getItems().get(position);
            // The cell background is tinted with SRC_IN, so the shape of the background keeps the
            // board's color, unlike the ADD tint used in the board rows.
            holder.iconBackground.getBackground()
                    .setColorFilter(DisplayHelper.getBoardColor(board),
                            PorterDuff.Mode.SRC_IN);

            if (iconType == 1) {
                holder.iconText.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                holder.iconText.setText(board.getInitials());
            } else {
                holder.iconText.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(DisplayHelper.getCategoryIcon(iconType));
            }
            holder.iconBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen type is written to the board before the dialog closes and the
                    // repository is saved. The redraw then shows the new icon in the board's row.
                    board.setIconType(iconType);
                    iconDialog.dismiss();
                    BoardRepository.getBoardRepository(HomeActivity.this).saveRepository();
                    boardsAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is a layout resource id, as getItemViewType returns, so it is inflated
            // directly.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(viewType, parent, false);
            return new IconViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.cell_icon;
        }

        /**
         * Holds the three views of a cell that onBindViewHolder changes, so they are looked up
         * only once per cell.
         */
        class IconViewHolder extends RecyclerView.ViewHolder {
            ImageView iconBackground;
            TextView iconText;
            ImageView iconView;

            IconViewHolder(View itemView) {
                super(itemView);

                iconBackground = (ImageView) itemView.findViewById(R.id.iv_icon_background);
                iconText = (TextView) itemView.findViewById(R.id.tv_icon_text);
                iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            }
        }
    }


}
