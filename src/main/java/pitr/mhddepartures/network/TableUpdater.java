/*
 * Downloads about two weeks of departures into boards by calling DepartureLoader page after page.
 * Each page starts one minute after the last departure of the page before. startSingle runs
 * loadDepartures for one board behind a progress dialog. startAll starts a thread that runs
 * updateBoards, which handles the boards one by one through runLoader while holding a wake lock
 * and updating a notification, and saves the repository after each board. Both paths read and
 * change the same loadFrom, startTime, emptyRetries and progressMax fields.
 */
package pitr.mhddepartures.network;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pitr.mhdtabule.R;

import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Activities.HomeActivity;
import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Helpers.DepartureLoader;
import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.Objects.IDeparture;

/**
 * Downloads up to two weeks of departures per board, page by page. startSingle does one board with
 * a progress dialog; startAll does every stored board in turn with a notification.
 */
public class TableUpdater {

    Activity activity;
    /**
     * Static, so startAll on any instance returns while a run is in progress. It is cleared on
     * completion and in fail.
     */
    public static boolean isRunning = false;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    PowerManager.WakeLock wakeLock;

    /**
     * One progress step per day of the two-week window that progressFor maps onto progressMax.
     */
    final int stepsPerBoard = 14;
    int progressMax = stepsPerBoard;
    /**
     * boardIndex is the board runLoader is working on and is only ever increased. boardCount is
     * shown as the total in the notification text.
     */
    int boardCount, boardIndex;
    /**
     * Notification progress already done by earlier boards: boardIndex times stepsPerBoard.
     */
    int stepOffset;
    int totalSteps;
    /**
     * 18000000 ms is five hours, the jump used after an empty page.
     */
    long refreshIntervalMs = 18000000L;

    /**
     * Counts consecutive empty pages for the current board. It is reset by any non-empty page and
     * when a board finishes.
     */
    int emptyRetries = 0;

    /**
     * Start time of the next page. It moves forward after each page and is reset to now before
     * each further board in startAll.
     */
    Date loadFrom = new Date();
    /**
     * Fixed when the instance is created. The two-week limit and the progress are measured from it
     * for every board.
     */
    Date startTime = new Date();

    /**
     * Written by the dialog's cancel button and read by loadDepartures; volatile makes the write
     * visible to whichever thread runs the next page.
     */
    volatile boolean cancelled = false;

    public interface UpdateCallback {
        void onFinished();
    }

    UpdateCallback callback;
    Board board;
    ProgressDialog progressDialog;

    /**
     * Clears the board's departures and starts the page loop. The catch covers only exceptions
     * thrown synchronously by clearDepartures and the first fetch call; later failures arrive
     * through onError.
     */
    public void startSingle(Activity activity, Board board, UpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.board = board;

        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setTitle("Stahuji aktualizace tabule ...");
        progressDialog.setMessage("Stahuji...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(progressMax);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                    // Cancelling takes effect only when loadDepartures starts the next page, so a
                    // page already requested still finishes and is added to the board.
                    cancelled = true;
            }
        });
        progressDialog.show();

        try {
            this.board.clearDepartures();
            loadDepartures(this.board);
        } catch (Exception ex) {
            DisplayHelper.showAlert(this.activity,"Stahovaní selhalo", "Zkontrolujte prosím připojení..........");
        }
    }

    public void startAll(Activity activity) {
        this.activity = activity;
        // Nothing to download without boards. The flag is set here on the UI thread, so a second
        // call made before the worker thread starts returns too.
        if (isRunning || BoardRepository.getBoardRepository(this.activity).boards.isEmpty()) return;
        isRunning = true;
        DisplayHelper.showToast(this.activity, "Stahování zahájeno");
        final ArrayList<Board> boards = BoardRepository.getBoardRepository(this.activity).boards;
        notificationManager = (NotificationManager) this.activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this.activity, this.activity.getResources().getString(R.string.default_notification_channel_id));
        notificationBuilder.setContentTitle("Stahování aktualizací tabulí.").setContentText("Stahovnání...").setDefaults(NotificationCompat.DEFAULT_LIGHTS).setSilent(true)
                .setSmallIcon(R.drawable.ic_launcher);
        // Example: three boards give 42 steps, and halfway through the second board the bar stands
        // at 14 + 7 = 21.
        totalSteps = (boards.size()*stepsPerBoard);
        boardCount = boards.size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateBoards(boards);
            }
        }).start();
    }

    /**
     * Runs first on the worker thread started by startAll, then again from each board's
     * onFinished. Each call clears one board, takes a fresh partial wake lock and hands the board
     * to runLoader. The runLoader callback advances boardIndex and either finishes the run or
     * recurses.
     */
    void updateBoards(final ArrayList<Board> boards) {
        isRunning = true;
        final Board board = boards.get(boardIndex);
        board.clearDepartures();
        PowerManager mgr = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UPDATETABLES");
        wakeLock.acquire();
        runLoader(board, new UpdateCallback() {
            @Override
            public void onFinished() {
                boardIndex++;
                stepOffset = boardIndex * stepsPerBoard;
                // After the last board, the repository is saved once more, the lock is released,
                // isRunning is cleared and notification 123456 is removed.
                if (boardIndex == boards.size()) {
                    BoardRepository.getBoardRepository(activity).saveRepository();
                    DisplayHelper.showToast(activity, "Stahování tabulí dokončeno");
                    wakeLock.release();
                    isRunning = false;
                    notificationManager.cancel(123456);
                    if (activity instanceof HomeActivity) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((HomeActivity) activity).boardsAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    notifyListChanged();
                    BoardRepository.getBoardRepository(activity).saveRepository();
                    // loadFrom returns to now, so the next board starts its pages from the
                    // present.
                    progressMax = stepsPerBoard;
                    loadFrom = new Date();
                    // the next board acquires its own wake lock
                    wakeLock.release();
                    updateBoards(boards);
                }
            }
        });
    }

    /**
     * One page of the single-board loop. It calls itself from onResults until the two-week range
     * is covered, the progress reaches progressMax or the empty-page limit is hit. It then saves
     * the board, calls the callback on the UI thread and closes the dialog.
     */
    private void loadDepartures(final Board board) {
        if (cancelled) {
            BoardRepository.invalidate();
            return;
        }
        DepartureLoader.fetchDeparturesDefault(activity, board, loadFrom, new SearchListener() {
            @Override
            public void onError(String message) {
                // An error ends the loop: the dialog is closed and an alert shown, without calling
                // the callback.
                DisplayHelper.dismissDialogOnUi(activity, progressDialog);
                DisplayHelper.showAlert(activity,"Stahování selhalo", "CHYBA:  " + message);
            }

            @Override
            public void onStart() {

            }



            @Override
            public void onResults(ArrayList<IDeparture> departures) {
                board.addDepartures(departures);
                int dateDiffIndex = 0;
                long time = 0;
                // Up to twelve empty pages in a row each push loadFrom forward, and the thirteenth
                // sets dateDiffIndex to progressMax, which ends the loop. Example: on a stop board
                // each skip is 5 h × 4 = 20 h, so twelve skips move about ten days.
                if (departures.isEmpty()) {
                    Log.d("DEP", "EMPTY SET!!");
                    if (emptyRetries >= 12) {
                        emptyRetries = 0;
                        dateDiffIndex = progressMax;
                    } else {
                        // no departures: skip ahead, four times further for stop boards
                        emptyRetries++;
                        long interval = refreshIntervalMs;
                        if (! board.isConnection) interval = interval*4;
                        time = (loadFrom.getTime() + interval);
                    }
                } else {
                    // The next page starts one minute after the last departure received. Its
                    // offset from startTime also gives the progress step.
                    time = departures.get(departures.size() - 1).getTime();
                    dateDiffIndex = progressFor(time);

                    progressDialog.setProgress(dateDiffIndex);
                    Log.d("DEP", "LAST TIME " + departures.size() + " " + AppUtils.formatMillis(time, "dd.MM HH:mm"));
                    emptyRetries = 0;
                }
                // 60000L*60*24*14 is 1,209,600,000 ms, fourteen days after startTime. The loop
                // continues only while both this limit and the progress limit allow it.
                if (dateDiffIndex < progressMax && loadFrom.getTime() <= startTime.getTime() + 60000L*60*24*14) {
                    loadFrom = new Date(time + 60000);
                    Log.d("DEP", "GET: " + AppUtils.formatDate(loadFrom, "dd.MM  HH:mm"));
                    loadDepartures(board);
                } else {
                    emptyRetries = 0;
                    board.saveDepartures(activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished();
                        }
                    });
                    DisplayHelper.dismissDialogOnUi(activity,progressDialog);
                }
            }
        });
    }


    /**
     * The startAll counterpart of loadDepartures, with the same paging and empty-page rules.
     * Progress goes to the notification instead, errors go to fail, and callback.onFinished is
     * called directly once the board is done.
     */
    final void runLoader(final Board board, final UpdateCallback callback) {
        // Fetches always start on the UI thread, also when reached from the worker thread created
        // in startAll.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DepartureLoader.fetchDeparturesDefault(activity, board, loadFrom, new SearchListener() {
                    @Override
                    public void onError(String message) {
                        fail(message);
                    }

                    @Override
                    public void onStart() {
                        // Every fetch start reposts notification 123456, so the progress set in
                        // onResults shows up with the next request.
                        notificationBuilder.setContentText("Stahování... (tabule " + (boardIndex+1) + " z " + boardCount + ")");
                        notificationManager.notify(123456, notificationBuilder.build());
                    }

                    @Override
                    public void onResults(ArrayList<IDeparture> departures) {
                        board.addDepartures(departures);
                        int dateDiffIndex = 0; long time = 0;
                        if (departures.isEmpty()) {
                            Log.d("DEP", "EMPTY SET!!");
                            if (emptyRetries >= 12) {
                                emptyRetries = 0;
                                dateDiffIndex = progressMax;
                            } else {
                                // no departures: skip ahead, four times further for stop boards
                                emptyRetries++;
                                long interval = refreshIntervalMs;
                                if (! board.isConnection) interval = interval*4;
                                time = (loadFrom.getTime() + interval);
                            }
                        } else {
                            emptyRetries = 0;
                            time = departures.get(departures.size() - 1).getTime();
                            dateDiffIndex = progressFor(time);
                            // Overall progress is the steps of finished boards plus this board's
                            // current step, out of totalSteps.
                            notificationBuilder.setProgress(totalSteps , stepOffset+dateDiffIndex, false);
                            Log.d("DEP", "LAST TIME " + departures.size() + " " + AppUtils.formatMillis(time, "HH:mm"));
                        }

                        if (dateDiffIndex < progressMax && loadFrom.getTime() <= startTime.getTime() + 60000L*60*24*14) {
                            loadFrom = new Date(time + 60000);
                            Log.d("DEP", "GET: " + AppUtils.formatDate(loadFrom, "HH:mm"));
                            runLoader(board, callback);
                        } else {
                            emptyRetries = 0;
                            board.saveDepartures(activity);
                            callback.onFinished();
                        }
                    }
                });
            }
        });
    }


    // Progress step of the given time within the loaded period
    final int progressFor(long date) {
        // Example: a departure 3.5 days after startTime with progressMax 14 gives 3.5 / 14 × 14 =
        // 3.5, which Math.round makes 4. Times before startTime give zero or negative steps.
        double diff = date - startTime.getTime();
        return (int)(Math.round((diff / (60000L*60*24*14)) * progressMax)); //currently hardcoded to two weeks..
    }
    final void fail(String message) {
        // Releases the lock and clears isRunning so a new startAll can run.
        wakeLock.release();

        // The board list is refreshed and BoardRepository invalidated before the user is told of
        // the failure.
        notifyListChanged();
        isRunning = false;
        BoardRepository.invalidate();
        notificationManager.cancel(123456);
        DisplayHelper.showToast(activity,"Stahování tabulí selhalo");
        DisplayHelper.showAlert(activity, "Chyba stahování", "CHYBA: " + message);
    }
    /**
     * Only a HomeActivity has a boardsAdapter. The refresh is posted to the UI thread because it
     * can be reached from the worker thread.
     */
    private void notifyListChanged() {
        if (activity instanceof HomeActivity) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((HomeActivity)activity).boardsAdapter.notifyDataSetChanged();
            }
        });
    }

}
