/*
 * Searches for connections between two stops over SOAP and passes them to a SearchListener.
 * buildRequest extends the base request with the combination id, the from stop and the to stop.
 * The to stop is given by name, or by station list item when the board has no destination name.
 * The date, direction and counts follow. SoapTask.doInBackground sends the request, and this
 * class's doInBackground then parses the reply on the worker thread into Connection objects, each
 * a list of ConnectionItem legs. onPreExecute reports the start, and onPostExecute reports either
 * the parsed list or an error when the reply is null.
 */
package pitr.mhddepartures.network;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

import pitr.mhddepartures.Helpers.CrwsEnums;
import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.Helpers.IsoDateConverter;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.Connection;
import pitr.mhddepartures.Objects.ConnectionItem;
import pitr.mhddepartures.Objects.IDeparture;

/**
 * sends soap search request for departures between stations in requested boarditem
 */
public class SearchTask extends SoapTask {
    /**
     * Called from onPreExecute and onPostExecute, so it must be non-null unless a subclass
     * overrides both, as ConnectionSearchTask does.
     */
    SearchListener listener;
    protected Board board;
    /**
     * Parsed connections are appended here, and subclasses return it from their own
     * parseConnections; after doInBackground, results refers to this same list.
     */
    ArrayList<IDeparture> connections = new ArrayList<>();
    ArrayList<IDeparture> results;
    /**
     * Sent negated as bIsDep; only the seven-argument constructor sets it.
     */
    boolean isArrival = false;
    boolean detailed = false;
    /**
     * Null means now: buildRequest replaces it with the current time on first use and keeps that
     * value.
     */
    Date date;
    int maxCount;

    /**
     *
     * @param board board from which are connections searched
     * @param detailed whether to get detailed station info, used in ConnectionSearchTask
     * @param maxCount how many results to return
     */
    public SearchTask(final Context context, final Board board,
                      final Date date, final boolean detailed, int maxCount, final SearchListener listener) {
        // The method name becomes both the request element name and the SOAP action suffix in
        // SoapTask.
        super(context, "SearchConnectionInfo");
        this.listener = listener;
        this.board = board;
        this.maxCount = maxCount;
        this.date = date;
        this.detailed = detailed;
    }


    protected SoapObject buildRequest(final Object[] args) {
        SoapObject rq = super.buildRequest(args);

        rq.addProperty("sCombID", board.combID);

        SoapObject aoFrom = new SoapObject("", "aoFrom");
        SoapObject fromItem = new SoapObject("", "GlobalListItemInfo");

        fromItem.addAttribute("sName", DisplayHelper.stripPlatformSuffix(board.getFromNameWithoutListId()));
        fromItem.addAttribute("iListID", board.getFromListId());

        aoFrom.addSoapObject(fromItem);
        rq.addSoapObject(aoFrom);

        SoapObject aoTo = new SoapObject("", "aoTo");
        SoapObject toItem = new SoapObject("", "GlobalListItemInfo");

        // check if to is station name
        if (board.toName != null) {
            // if so, just paste it
            toItem.addAttribute("sName", DisplayHelper.stripPlatformSuffix(board.getToNameWithoutListId()));
            toItem.addAttribute("iListID", board.getToListId());
        } else {

                // if not, use list ID
                toItem.addAttribute("iListID", CrwsEnums.CrwsListId.STATIONS);
                // Without a destination name, the to item addresses a stop by its item number in
                // the stations list; ConnectionSearchTask fills board.listID from the departure's
                // arrival for this case.
                toItem.addAttribute("iItem", board.listID);

        }

        aoTo.addSoapObject(toItem);
        rq.addSoapObject(aoTo);

        if (this.date == null) {
            this.date = new Date();
        }

        rq.addProperty("dtDateTime", IsoDateConverter.formatIso(this.date));
        rq.addProperty("bIsDep", !isArrival);


        rq.addProperty("iMaxObjectsCount", -1);
        rq.addProperty("iMaxCount", maxCount);
        // These two must stay the last properties, because ConnectionSearchTask overwrites them by
        // index (count - 2 and count - 1); adding a property after them would shift what gets
        // overwritten.
        rq.addProperty("iSearchMode", 1);
        rq.addProperty("lTTDetails", detailed ? CrwsEnums.CrwsTtDetails.DEF_CONN_TTDETAILS : CrwsEnums.CrwsTtDetails.DEF_CONN_TTDETAILS_WITHOUT_DELAY);
        return rq;
    }

    protected SoapObject doInBackground(final String... params) {
        SoapObject result = super.doInBackground(params);

        // Runs on the worker thread before onPostExecute. On a null reply, the getProperty call
        // inside parseConnections throws and is caught, so results is the unchanged list, while
        // onPostExecute still reports the error from the null result.
        results = parseConnections(result);

        return result;
    }

    public ArrayList<IDeparture> parseConnections(final SoapObject result) {

        try {
            SoapObject conn = ((SoapObject) result.getProperty("SearchConnectionInfoResult"));

            // A reply without oConnInfo means no connections were found, so the list is returned
            // as it is.
            if (!conn.hasProperty("oConnInfo")) {
                Log.d("CON", "EMPTY SET RETURNED");
                return connections;
            }


            SoapObject connInfo = (SoapObject) conn.getProperty("oConnInfo");

            // Each child of oConnInfo is one connection, and each child of that is one leg,
            // carrying iFrom and iTo indexes into its oTrainData stops.
            for (int i = 0; i < connInfo.getPropertyCount(); i++) {
                SoapObject it = (SoapObject) connInfo.getProperty(i);

                Connection connection_item = new Connection();

                for (int j = 0; j < it.getPropertyCount(); j++) {
                    ConnectionItem item = new ConnectionItem();
                    SoapObject jt = (SoapObject) it.getProperty(j);

                    int fromIndex = Integer.valueOf(jt.getAttributeAsString("iFrom"));
                    int toIndex = Integer.valueOf(jt.getAttributeAsString("iTo"));

                    SoapObject trainData = (SoapObject) jt.getProperty("oTrainData");
                    SoapObject info = (SoapObject) trainData.getProperty("oInfo");


                    Integer flags = Integer.valueOf(info.getAttributeAsString("iFlags"));
                    // The leg is marked low-deck when the CrwsVf.LOWDECK bit is set in iFlags.
                    if ((flags & CrwsEnums.CrwsVf.LOWDECK) != 0) {
                        item.isLowDeck = true;
                    }


                    String num = info.getAttributeAsString("sNum1");

                    // Lines and stops are stored as indexes into the board's tables, cast to
                    // short.
                    item.iLine = (short) board.getLineIndex(num);

                    // station names at boarding, alighting and the last stop
                    String fName = getStationName((SoapObject) trainData.getProperty(fromIndex + 1));
                    // Stop indexes count from the child after oInfo, hence the +1: with iFrom 0
                    // and iTo 4 the names come from children 1 and 5, and the last child, the
                    // train's final stop, becomes iDirection.
                    String tName = getStationName((SoapObject) trainData.getProperty(toIndex + 1));
                    String rName = getStationName((SoapObject) trainData.getProperty(trainData.getPropertyCount() - 1));

                    // Boarding and alighting times arrive as ISO strings and are kept as epoch
                    // millis.
                    item.startTime = IsoDateConverter.parseIso(jt.getAttributeAsString("dtDateTime1")).getTime();
                    item.endTime = IsoDateConverter.parseIso(jt.getAttributeAsString("dtDateTime2")).getTime();

                    if (jt.hasAttribute("iDelay")) {
                        item.delay = Integer.valueOf(jt.getAttributeAsString("iDelay"));
                    } else {
                        // -1 marks an unknown delay; WidgetViewsFactory hides the delay text for
                        // it and uses the plain time when dropping past departures.
                        item.delay = -1;
                    }

                    // Fetch time; WidgetViewsFactory compares it with THREE_MINUTES_IN_MILLIS to
                    // choose the delay colour.
                    item.timestamp = System.currentTimeMillis();

                    item.iFrom = (short) board.getDestinationIndex(fName);
                    item.iTo = (short) board.getDestinationIndex(tName);
                    item.iDirection = (short) board.getDestinationIndex(rName);


                    connection_item.conections.add(item);
                }

                connections.add(connection_item);

            }

        } catch (Exception e) {
            // Any parse failure ends the loop: connections finished before it stay in the list,
            // and the one being built is dropped.
            e.printStackTrace();
        }

        return connections;
    }

    private static String getStationName(final SoapObject stop) {
        return ((SoapObject) stop.getProperty("oStation")).getAttributeAsString("sName");
    }

    protected void onProgressUpdate(final Integer... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(final SoapObject result) {
        // SoapTask returns null on a transport error or a SOAP fault.
        if (result == null) {
            listener.onError("Chyba stahov\u00e1n\u00ed");
        } else {
            listener.onResults(results);
        }
    }

    protected void onPreExecute() {
        listener.onStart();
    }

    public SearchTask(final Context context, final Board board,
                      final Date date, final boolean detailed, int maxCount, final SearchListener listener,
                      boolean isArrival) {
        // The six-argument constructor runs first; isArrival is set before execute can reach
        // buildRequest.
        this(context, board, date, detailed, maxCount, listener);
        this.isArrival = isArrival;
    }


}
