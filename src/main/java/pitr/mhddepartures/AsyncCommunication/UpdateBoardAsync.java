/*
 * Downloads a board's departures for about the next fourteen days in a chain of requests, each
 * starting one minute after the last departure of the previous reply. updateBoard does this for
 * one board behind a cancellable progress dialog. notificationUpdateAll walks every stored board
 * in turn from a worker thread, showing progress in a notification and holding a partial wake lock
 * per board. Both flows share the date cursor, errCount and the fixed dateStart, and the static
 * updateRunning flag keeps a second all-boards run from starting.
 */
package pitr.mhddepartures.AsyncCommunication;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Activities.HomeActivity;
import pitr.mhddepartures.Helpers.Common;
import pitr.mhddepartures.Helpers.GetDeparturesHelper;
import pitr.mhddepartures.Helpers.UIHelper;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.BoardRepository;
import pitr.mhddepartures.Objects.IDeparture;
import pitr.mhddepartures.R;

public class UpdateBoardAsync {

    public interface OnFinish {
        void onFinish();
    }

    Activity context;
    Board b;
    ProgressDialog barProgressDialog;
    /**
     * Length of the download window in days and also the full scale of one board's progress.
     */
    final int DAYS = 14;
    int days = DAYS;
    Date date = new Date();
    /**
     * Set once when the object is created and never reset here, so every board in
     * notificationUpdateAll measures its window and progress from that same moment.
     */
    Date dateStart = new Date();
    OnFinish finish;
    /**
     * Written by the dialog button and read only at the start of getBoard, so a request already in
     * flight still finishes and its departures are added before the loop stops.
     */
    volatile boolean cancel = false;
    /**
     * Five hours in milliseconds (18,000,000). An empty reply moves the cursor by this much for
     * connection boards and by four times as much, twenty hours, for other boards.
     */
    long ERROR_OFFSET = 5 * 60 * 60 * 1000;
    int errCount = 0;
    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;
    int maxProg = 0;
    int boardsCount = 0;

    static final int NOTIFID = 123456;

    public void updateBoard(Activity context, Board b, OnFinish finish) {
        this.context = context;
        this.finish = finish;
        this.b = b;
        barProgressDialog = new ProgressDialog(this.context);
        barProgressDialog.setTitle("Stahuji aktualizace tabule ...");
        barProgressDialog.setMessage("Stahuji...");
        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        barProgressDialog.setCancelable(false);
        barProgressDialog.setProgress(0);
        barProgressDialog.setMax(days);
        barProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Nechci", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel = true;
            }
        });
        barProgressDialog.show();
        try {
            // Old departures are cleared first so the board holds only what this run downloads.
            b.clearDepartures();
            getBoard(b);
        } catch (Exception x) {
            UIHelper.showError(this.context, "Stahovaní selhalo", "Zkontrolujte prosím připojení..........");
        }
    }

    private void getBoard(final Board b) {
        if(cancel) {
            BoardRepository.invalidate();
            return;
        }
        GetDeparturesHelper.UpdateBoard(b, date, new FinishHandler() {
            @Override
            public void onInit() {

            }

            @Override
            public void onFinish(ArrayList<IDeparture> deps) {
                b.addDepartures(deps);
                int prog = 0;
                long nextTime = 0;
                // The last departure's time is taken as how far the reply reached, and a non-empty
                // reply resets the count of empty replies.
                if (!deps.isEmpty()) {
                    nextTime = deps.get(deps.size()-1).getTime();
                    prog = getProgress(nextTime);
                    barProgressDialog.setProgress(prog);
                    Log.d("DEP", "LAST TIME " + deps.size() + " " + Common.formatDate(nextTime, "dd.MM HH:mm"));
                    errCount = 0;
                } else {
                    Log.d("DEP", "EMPTY SET!!");
                    // errCount counts consecutive empty replies. The first twelve each push the
                    // cursor forward, and the thirteenth forces progress to DAYS, which ends the
                    // loop.
                    if (errCount >= 12) {
                        prog = DAYS;
                        errCount = 0;
                    } else {
                        errCount++;
                        nextTime = date.getTime() + (b.isConnection ? ERROR_OFFSET : (4 * ERROR_OFFSET));
                    }
                }

                // The loop goes on while fewer than DAYS days are covered and the cursor is within
                // fourteen days of dateStart. The product, 1,209,600,000 ms, still fits in an int.
                // The next request starts one minute after nextTime, past the last departure
                // received.
                if (prog < DAYS && date.getTime() <= dateStart.getTime() + DAYS * 24 * 60 * 60 * 1000) {
                    date = new Date(nextTime + 60*1000);
                    Log.d("DEP", "GET: " + Common.formatDate(date, "dd.MM  HH:mm"));
                    getBoard(b);
                } else {
                    errCount = 0;
                    b.saveDepartures(context);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish.onFinish();
                        }
                    });
                    UIHelper.dismissProgress(context, barProgressDialog);
                }
            }

            // A failed request ends the loop without saving, so the board keeps only the
            // departures added so far, in memory.
            @Override
            public void onError(String msg) {
                UIHelper.dismissProgress(context, barProgressDialog);
                UIHelper.showError(context, "Stahování selhalo", "CHYBA:  " + msg);
            }
        });
    }


    /**
     * Static, so it is shared by all instances and blocks a new all-boards run until the current
     * one finishes or fails.
     */
    public static boolean updateRunning = false;

    int boardIndex2 = 0;
    int prog = 0;
    PowerManager.WakeLock wl;

    public void notificationUpdateAll(Activity context) {
        this.context = context;
        // Nothing to download without boards. The flag is set here on the UI thread, so a second
        // call made before the worker thread starts returns too.
        if(updateRunning || BoardRepository.getBoardRepository(this.context).boards.isEmpty())
            return;
        updateRunning = true;
        UIHelper.showToast(context, "Stahování zahájeno");
        final ArrayList<Board> boards = BoardRepository.getBoardRepository(this.context).boards;
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this.context);
        mBuilder.setContentTitle("Stahování aktualizací tabulí.")
                .setContentText("Stahovnání...")
                .setSmallIcon(R.drawable.ic_launcher);
        // The notification's scale is DAYS per board, so three boards give 42. prog holds the
        // share of the finished boards, and each reply adds its own days on top.
        maxProg = boards.size() * DAYS;
        boardsCount = boards.size();
        // The downloads start from a new thread so this method returns at once. getBoard2 then
        // hands each request back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getBoards2(boards);
            }
        }).start();
    }

    /**
     * boardIndex2 starts at 0 and is only ever incremented, so an instance walks the list once.
     * The finish callback recurses into this method to start the next board, with the date reset
     * to now.
     */
    void getBoards2(final ArrayList<Board> boards) {
        updateRunning = true;
        Board b = boards.get(boardIndex2);
        b.clearDepartures();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UPDATETABLES");
        wl.acquire();
        getBoard2(b, new OnFinish() {
            @Override
            public void onFinish() {
                boardIndex2++;
                prog = boardIndex2 * DAYS;
                // After the last board, the repository is saved, the wake lock released, the flag
                // cleared and the notification removed. Otherwise the finished board is saved to
                // the repository before the next one starts.
                if(boardIndex2 == boards.size()) {
                    BoardRepository.getBoardRepository(context).saveRepository();
                    UIHelper.showToast(UpdateBoardAsync.this.context, "Stahování tabulí dokončeno");
                    wl.release();
                    updateRunning = false;
                    mNotifyManager.cancel(NOTIFID);
                    if(context instanceof HomeActivity) context.runOnUiThread(new Runnable() {
                        public void run() {
                            ((HomeActivity)context).adapter.notifyDataSetChanged();
                        }
                    });
                }
                else {
                    tryUpdateUI();
                    BoardRepository.getBoardRepository(context).saveRepository();
                    days = DAYS;
                    date = new Date();
                    // the next board acquires its own wake lock
                    wl.release();
                    getBoards2(boards);
                }
            }
        });
    }

    private void getBoard2(final Board b, final OnFinish finish) {
        // Every request is started on the UI thread, including the first one, which comes from the
        // worker thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetDeparturesHelper.UpdateBoard(b, date, new FinishHandler() {
                    @Override
                    public void onInit() {
                        // Posts the notification with the board's position counted from one, e.g.
                        // "tabule 2 z 3" for the second of three. Progress written into the
                        // builder below shows the next time the builder is posted.
                        mBuilder.setContentText("Stahování... (tabule " + (boardIndex2 + 1) + " z " + boardsCount + ")");
                        mNotifyManager.notify(NOTIFID, mBuilder.build());
                    }
                    @Override
                    public void onFinish(ArrayList<IDeparture> deps) {
                        b.addDepartures(deps);
                        int progress = 0;
                        long nextTime = 0;
                        if (!deps.isEmpty()) {
                            errCount = 0;
                            nextTime = deps.get(deps.size()-1).getTime();
                            progress = getProgress(nextTime);
                            // prog + progress puts this board's days after those of the completed
                            // boards: the second board, four days in, gives 14 + 4 = 18 of 42.
                            mBuilder.setProgress(maxProg, prog + progress, false);
                            Log.d("DEP", "LAST TIME " + deps.size() + " " + Common.formatDate(nextTime, "HH:mm"));
                        } else {
                            Log.d("DEP", "EMPTY SET!!");
                            if (errCount >= 12) {
                                progress = DAYS;
                                errCount = 0;
                            } else {
                                errCount++;
                                nextTime = date.getTime() + (b.isConnection ? ERROR_OFFSET : (4 * ERROR_OFFSET));
                            }
                        }
                        if (progress < DAYS && date.getTime() <= dateStart.getTime() + DAYS * 24 * 60 * 60 * 1000) {
                            date = new Date(nextTime + 60*1000);
                            Log.d("DEP", "GET: " + Common.formatDate(date, "HH:mm"));
                            getBoard2(b, finish);
                        } else {
                            errCount = 0;
                            b.saveDepartures(context);
                            // Unlike updateBoard, this calls finish directly, on the thread that
                            // delivered the callback, and has no dialog to dismiss.
                            finish.onFinish();
                        }
                    }
                    @Override
                    public void onError(String msg) {
                        // Any failed request stops the whole run, and the remaining boards are not
                        // downloaded.
                        onErrrorAll(msg);
                    }
                });
            }
        });
    }

    /**
     * Releases the wake lock held for the current board and clears updateRunning so that a new run
     * can start. It then reports the failure by toast and by error dialog.
     */
    private void onErrrorAll(String msg) {
        wl.release();
        tryUpdateUI();
        updateRunning = false;
        BoardRepository.invalidate();
        mNotifyManager.cancel(NOTIFID);
        UIHelper.showToast(context, "Stahování tabulí selhalo");
        UIHelper.showError(context, "Chyba stahování", "CHYBA: " + msg);
    }


    /**
     * Only a HomeActivity is refreshed, because the cast to it is needed to reach the adapter.
     */
    private void tryUpdateUI() {
        if(context instanceof HomeActivity)
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HomeActivity)UpdateBoardAsync.this.context).adapter.notifyDataSetChanged();
                }
            });
    }

    // progress in days elapsed since dateStart, out of DAYS
    private int getProgress(long nextTime) {
        long s = dateStart.getTime();
        long diff = nextTime - s;
        double time = diff / (1000d * 60 * 60 * 24 * DAYS);
        // Rounds to the nearest day: a nextTime 3.6 days after dateStart gives time = 3.6 / 14,
        // then DAYS * time = 3.6, so 4.
        int prog = (int) Math.round(DAYS * time);
        return prog;
    }
}
