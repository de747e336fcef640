/*
 * Fetches departures for a board through the SearchArrDepInfo call and delivers them to a
 * SearchListener as a list of Departure objects. buildRequest fills the request from the board,
 * the optional date and the count limit. onPostExecute parses the reply and calls onResults, or
 * onError when the reply is null or parsing throws. onStart fires from onPreExecute, before the
 * request is made.
 */
package pitr.mhddepartures.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Helpers.CrwsEnums;
import pitr.mhddepartures.Helpers.IsoDateConverter;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.Departure;
import pitr.mhddepartures.Objects.IDeparture;

public class DepartureSearchTask extends SoapTask {


    boolean isDeparture = false;

    /**
     * Replaced with a new list at the start of each parse, so every onResults gets only that
     * reply's departures.
     */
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

    /**
     * Same as the other constructor, plus excludeFuture, which sends bFuture as false.
     */
    public DepartureSearchTask(Context context, Board board, Date date, boolean isDeparture, int maxCount, SearchListener listener, boolean excludeFuture){
        this(context,board,date,isDeparture,maxCount,listener);
        this.excludeFuture = excludeFuture;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected org.ksoap2.serialization.SoapObject buildRequest(Object[] params) {
        org.ksoap2.serialization.SoapObject request = super.buildRequest(params);
        request.addProperty("sCombID", board.combID);
        // The origin goes as an oFrom element. It carries the board's name with the list ID
        // stripped, and that list ID as a separate attribute.
        org.ksoap2.serialization.SoapObject from = new org.ksoap2.serialization.SoapObject("", "oFrom");
        from.addAttribute("sName", board.getFromNameWithoutListId());
        from.addAttribute("iListID", board.getFromListId());
        request.addSoapObject(from);

        // oTo is added only when the board has a destination. Without it the request names only
        // the origin, and parseDepartures then stores each train's last stop index.
        if (board.toName != null) {
            org.ksoap2.serialization.SoapObject to = new org.ksoap2.serialization.SoapObject("", "oTo");
            to.addAttribute("sName", board.getToNameWithoutListId());
            to.addAttribute("iListID", board.getToListId());
            request.addSoapObject(to);
        }


        // Without a date no dtDateTime is sent; with one it goes in ISO form through
        // IsoDateConverter.
        if (date != null) {
            request.addProperty("dtDateTime", IsoDateConverter.formatIso(date));
        }
        request.addProperty("bIsDep", true);
        request.addProperty("bFuture", !excludeFuture);
        request.addProperty("iSearchMode", 1);
        request.addProperty("iMaxObjectsCount", -1);
        request.addProperty("iMaxCount", maxCount);
        request.addProperty("iMaxCountInPage", -1);
        request.addProperty("lTTDetails", 1125899908943904l);
        return request;
    }

    /**
     * Walks the children of SearchArrDepInfoResult and keeps only those named aoTrains, so any
     * other result property is ignored. Returns true even when no train was found. Any exception
     * returns false, and the partly filled list is then not reported. Such an exception can come
     * from a missing oTrain or oStationTrainEnd child or a non-numeric attribute.
     */
    private boolean parseDepartures(org.ksoap2.serialization.SoapObject result) {
        departures = new ArrayList<>();
        try {
            org.ksoap2.serialization.SoapObject arrDepInfo = (org.ksoap2.serialization.SoapObject) result.getProperty("SearchArrDepInfoResult");
            for (int i = 0; i < arrDepInfo.getPropertyCount(); i++) {
                org.ksoap2.serialization.PropertyInfo prop = new org.ksoap2.serialization.PropertyInfo();
                arrDepInfo.getPropertyInfo(i, prop);
                if (prop.getName().equals("aoTrains")) {
                    org.ksoap2.serialization.SoapObject aoTrains = (org.ksoap2.serialization.SoapObject) arrDepInfo.getProperty(i);
                    Departure dep = new Departure();
                    dep.setDeparture(aoTrains.getAttributeAsString("dtDateTime1"));
                    if (aoTrains.hasAttribute("dtDateTime2")) dep.setArrival(aoTrains.getAttributeAsString("dtDateTime2"));

                    // A delay of -1 marks trains whose entry has no iDelay attribute.
                    if (aoTrains.hasAttribute("iDelay")) {
                        dep.delay = Integer.valueOf(aoTrains.getAttributeAsString("iDelay"));
                    } else {
                        dep.delay = -1;
                    }
                    // Stamps the moment of parsing, not the departure time.
                    dep.timestamp  = System.currentTimeMillis();
                    // iFlags is a bitmask, and only the LOWDECK bit is read from it.
                    long myflags = Integer.parseInt(((org.ksoap2.serialization.SoapObject) aoTrains.getProperty("oTrain")).getAttributeAsString("iFlags"));
                    if ((myflags & CrwsEnums.CrwsVf.LOWDECK) != 0)   dep.isLowDeck = true;

                    String line = ((org.ksoap2.serialization.SoapObject) aoTrains.getProperty("oTrain")).getAttributeAsString("sNum1");
                    String lastStop = ((org.ksoap2.serialization.SoapObject) aoTrains.getProperty("oStationTrainEnd")).getAttributeAsString("sName");
                    int lastStopIndex = Integer.valueOf(((org.ksoap2.serialization.SoapObject) aoTrains.getProperty("oStationTrainEnd")).getAttributeAsString("iStation"));
                    if (board.toName == null)  dep.arrival = lastStopIndex; //if departures to any station ->append last station
                    // The board maps the last stop name and the line name to indexes. These are
                    // narrowed to bytes through AppUtils.unsignedToByte before they are stored.
                    dep.setDestinationIndex(AppUtils.unsignedToByte(board.getDestinationIndex(lastStop)));
                    dep.setLineNameIndex(AppUtils.unsignedToByte(board.getLineIndex(line)));

                    // skip a duplicate of the previous departure
                    if (! departures.isEmpty()) {
                        // Only the previously added departure is compared. A duplicate is dropped
                        // only when it directly follows its twin, with the same time, line name
                        // and destination. Example: two entries at 12:05 for the same line and
                        // terminus keep one. The same pair with a 12:07 train between them keeps
                        // both.
                        Departure last = (Departure) departures.get(departures.size()-1);
                        if (last.time == dep.time) {
                            if (last.getLineName(board).equals(dep.getLineName(board))) {
                                if (last.getLineDestination(board).equals(dep.getLineDestination(board))) continue;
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
    protected void onPostExecute(org.ksoap2.serialization.SoapObject result) {
        // A null reply and a failed parse end in the same onError message.
        if (result != null) {
            if (parseDepartures(result)) {
                listener.onResults(departures);
                return;
            }
        }
        listener.onError("Nepodařilo se načíst...");

    }

}
