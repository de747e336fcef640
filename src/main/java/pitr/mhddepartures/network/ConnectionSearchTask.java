package pitr.mhddepartures.network;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.IDeparture;

/**
 * Reuses the departure search to fetch the stop list of one departure's trip. It reports the stops
 * plus the boarding and alighting indexes.
 */
public class ConnectionSearchTask extends SearchTask {

    IDeparture departure;
    ConnectionListener connectionListener;
    ArrayList<Pair<String, String>> timeStops = new ArrayList<>();
    String numberMask;
    int fromIndex = 0,
            toIndex = 0;

    public ConnectionSearchTask(final Context context, final Board board,
                                final IDeparture departure, final ConnectionListener listener) {
        // The null listener is safe only because onPreExecute and onPostExecute are overridden
        // here. SearchTask's versions would call it.
        super(context, board, new Date(departure.getTime()), true, 1, null);
        this.departure = departure;
        this.connectionListener = listener;
        // Searches between the departure's own stops rather than the board's endpoints. The board
        // is replaced after super, which only stores it; buildRequest reads it at execute time.
        Board b = new Board();

        b.combID = board.combID;
        b.fromName = departure.getFrom(board);
        // check if has to name
        if (board.toName != null) {
            b.toName = departure.getTo(board);
        } else {
            // if not, use list id
            b.listID = "" + departure.getArrival();
        }

        numberMask = this.departure.getFirstLine(board);

        // A mask that starts with "*" gets one more: "*5" becomes "**5".
        if(numberMask.startsWith("*")) {
            numberMask = "*" + numberMask;
        }

        this.board = b;


    }

    protected SoapObject buildRequest(final Object[] args) {
        SoapObject rq = super.buildRequest(args);

        // overwrite the last two properties (search mode and details mask)
        rq.setProperty(rq.getPropertyCount() - 2, 0);
        rq.setProperty(rq.getPropertyCount() - 1, 0x403820);

        SoapObject connParms = new SoapObject("", "oConnParms");

        connParms.addAttribute("sNum1Mask", numberMask);
        connParms.addAttribute("iMaxChange", 0);

        rq.addSoapObject(connParms);

        return rq;
    }

    /**
     * Fills timeStops and returns connections unchanged. Rows with neither a departure nor an
     * arrival time are skipped, and fromIndex and toIndex move up past each skipped stop so that
     * they keep pointing at the server's iFrom and iTo stops. On a parse failure timeStops is empty.
     */
    public ArrayList<IDeparture> parseConnections(final SoapObject result) {

        try {
            SoapObject conn = ((SoapObject) result.getProperty("SearchConnectionInfoResult"));

            if (!conn.hasProperty("oConnInfo")) {
                Log.d("CON", "EMPTY SET RETURNED");
                return connections;
            }


            SoapObject from = (SoapObject) conn.getProperty("oConnInfo");

            from = (SoapObject) from.getProperty("aoConnections");

            from = (SoapObject) from.getProperty("aoTrains");

            fromIndex = Integer.valueOf(from.getAttributeAsString("iFrom"));
            toIndex = Integer.valueOf(from.getAttributeAsString("iTo"));

            SoapObject trainData = (SoapObject) from.getProperty("oTrainData");

            for (int i = 0; i < trainData.getPropertyCount(); i++) {
                SoapObject it = (SoapObject) trainData.getProperty(i);
                String time = "";

                // The departure time wins over the arrival time.
                if(it.hasAttribute("sDepTime")){
                    time = it.getAttributeAsString("sDepTime");
                } else if(it.hasAttribute("sArrTime")){
                    time = it.getAttributeAsString("sArrTime");
                } else {
                    // Row 0 is oInfo; stop i - 1 is left out, so the indexes of later stops move up.
                    if (i > 0 && i - 1 < Integer.valueOf(from.getAttributeAsString("iFrom"))) fromIndex--;
                    if (i > 0 && i - 1 < Integer.valueOf(from.getAttributeAsString("iTo"))) toIndex--;
                    continue;
                }

                String stationName = getStationName(it);

                timeStops.add(new Pair<String, String>(time, stationName));
            }


        } catch (Exception e) {
            e.printStackTrace();
            // a partial stop list is not shown as the route
            timeStops.clear();
        }

        return connections;
    }

    private static String getStationName(final SoapObject stop) {
        return ((SoapObject) stop.getProperty("oStation")).getAttributeAsString("sName");
    }


    protected void onPostExecute(final SoapObject result) {
        // Also runs on a null result, which reports empty stops with indexes 0.
        connectionListener.onConnections(timeStops, fromIndex, toIndex);


    }

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(final Integer... progress) {
        super.onProgressUpdate(progress);

    }

    public interface ConnectionListener {

        void onConnections(ArrayList<Pair<String, String>> timeStops, int from, int to);
    }
}
