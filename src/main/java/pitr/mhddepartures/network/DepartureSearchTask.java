package pitr.mhddepartures.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Helpers.IsoDateConverter;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.Departure;
import pitr.mhddepartures.Objects.IDeparture;

/**
 * Fetches one page of departures for a board. onStart is called before the request, then exactly
 * one of onResults or onError.
 */
public class DepartureSearchTask extends SoapTask {


    boolean isDeparture = false;

    ArrayList<IDeparture> departures = new ArrayList<>();
    Board board;
    SearchListener listener;
    int maxCount;
    Date date;
    boolean excludeFuture = false;

    public DepartureSearchTask(Context context, Board board, Date date, boolean isDeparture, int maxCount, SearchListener listener){
        super(context,"SearchArrDepInfo");
        this.listener = listener;
        this.board = board;
        this.maxCount = maxCount;
        this.date = date;
        this.isDeparture = isDeparture;
    }

    public DepartureSearchTask(Context context, Board board, Date date, boolean isDeparture, int maxCount, SearchListener listener, boolean excludeFuture){
        this(context,board,date,isDeparture,maxCount,listener);
        this.excludeFuture = excludeFuture;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected org.ksoap2.c.i buildRequest(Object[] params) {
        org.ksoap2.c.i request = super.buildRequest(params);
        request.n("sCombID", board.combID);
        org.ksoap2.c.i from = new org.ksoap2.c.i("", "oFrom");
        from.f("sName", board.getFromNameWithoutListId());
        from.f("iListID", board.getFromListId());
        request.p(from);

        // Boards without a toName send no oTo object, and parsing then stores the terminal station
        // index in dep.arrival.
        if (board.toName != null) {
            org.ksoap2.c.i to = new org.ksoap2.c.i("", "oTo");
            to.f("sName", board.getToNameWithoutListId());
            to.f("iListID", board.getToListId());
            request.p(to);
        }


        // With no date the dtDateTime field is left out of the request.
        if (date != null) {
            request.n("dtDateTime", IsoDateConverter.formatIso(date));
        }
        request.n("bIsDep", true);
        // excludeFuture defaults to false, so bFuture is true unless the seven-argument
        // constructor passes true.
        request.n("bFuture", !excludeFuture);
        request.n("iSearchMode", 1);
        request.n("iMaxObjectsCount", -1);
        request.n("iMaxCount", maxCount);
        request.n("iMaxCountInPage", -1);
        request.n("lTTDetails", 1125899908943904l);
        return request;
    }

    private boolean parseDepartures(org.ksoap2.c.i result) {
        // Reset on every parse so results never carry over from an earlier call.
        departures = new ArrayList<>();
        try {
            org.ksoap2.c.i res2 = (org.ksoap2.c.i) result.s("SearchArrDepInfoResult");
            for (int i = 0; i < res2.b(); i++) {
                org.ksoap2.c.h prop = new org.ksoap2.c.h();
                res2.u(i, prop);
                if (prop.b().equals("aoTrains")) {
                    org.ksoap2.c.i aoTrains = (org.ksoap2.c.i) res2.d(i);
                    Departure dep = new Departure();
                    dep.setDeparture(aoTrains.k("dtDateTime1"));
                    if (aoTrains.m("dtDateTime2")) dep.setArrival(aoTrains.k("dtDateTime2"));

                    // -1 marks an absent iDelay, so negative delays mean unknown rather than
                    // early.
                    if (aoTrains.m("iDelay")) {
                        dep.delay = Integer.valueOf(aoTrains.k("iDelay"));
                    } else {
                        dep.delay = -1;
                    }
                    dep.timestamp  = System.currentTimeMillis();
                    // parseInt throws if iFlags does not fit an int. Like any other failure in
                    // this loop, that discards the whole page and ends in onError.
                    long myflags = Integer.parseInt(((org.ksoap2.c.i) aoTrains.s("oTrain")).k("iFlags"));
                    if ((myflags & 0x100000) != 0)   dep.isLowDeck = true;

                    String line = ((org.ksoap2.c.i) aoTrains.s("oTrain")).k("sNum1");
                    String lastStop = ((org.ksoap2.c.i) aoTrains.s("oStationTrainEnd")).k("sName");
                    int lastStopIndex = Integer.valueOf(((org.ksoap2.c.i) aoTrains.s("oStationTrainEnd")).k("iStation"));
                    if (board.toName == null)  dep.arrival = lastStopIndex; //if departures to any station ->append last station
                    dep.setDestinationIndex(AppUtils.unsignedToByte(board.getDestinationIndex(lastStop)));
                    dep.setLineNameIndex(AppUtils.unsignedToByte(board.getLineIndex(line)));

                    // skip a duplicate of the previous departure
                    if (! departures.isEmpty()) {
                        // Only the directly preceding entry is compared, so a duplicate is dropped
                        // only when it arrives next to its twin. Time, line name and line
                        // departure must all match.
                        Departure last = (Departure) departures.get(departures.size()-1);
                        if (last.time == dep.time) {
                            if (last.getLineName(board).equals(dep.getLineName(board))) {
                                if (last.getLineDeparture(board).equals(dep.getLineDeparture(board))) continue;
                            }
                        }
                    }
                    departures.add(dep);

                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(org.ksoap2.c.i result) {
        // A null result and a failed parse both end in the same error message.
        if (result != null) {
            if (parseDepartures(result)) {
                listener.onResults(departures);
                return;
            }
        }
        listener.onError("Nepodařilo se načíst...");

    }

}
