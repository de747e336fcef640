/*
 * Finds up to 20 timetable stations around a given location for one combination ID and hands them
 * to a StationCallback. buildRequest puts the location and the search limits into the SOAP
 * request. The background step runs the base call and parses the reply into the stations list, and
 * onPostExecute then reports that list or an error. onStart fires in onPreExecute, before the
 * request is made.
 */
package pitr.mhddepartures.network;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import pitr.mhddepartures.Helpers.CrwsEnums;
import pitr.mhddepartures.Helpers.StationType;
import pitr.mhddepartures.Objects.Station;

public class CircleStationsTask extends SoapTask {

    /**
     * Filled by parseStations during doInBackground and passed as is to onDone. parseStations only
     * appends, so calling it a second time adds to the earlier entries.
     */
    ArrayList<Station> stations = new ArrayList<>();
    StationCallback callback;
    Location location;
    String combId;

    public interface StationCallback {
        void onDone(ArrayList<Station> stations);
        void onError(String msg);
        void onStart();
    }

    public CircleStationsTask(Context context, Location location, String combId, StationCallback callback) {
        super(context, "SearchTimetableObjectsInCircle");
        this.callback = callback;
        this.location = location;
        this.combId = combId;
    }

    @Override
    protected org.ksoap2.serialization.SoapObject buildRequest(Object[] params) {
        org.ksoap2.serialization.SoapObject request = super.buildRequest(params);
        request.addProperty("sCombID",combId);
        // A US-locale format always writes '.' as the decimal separator, whatever the device
        // locale is. Raising the minimum fraction digits to 5 also lifts the maximum to 5, so 14.4
        // becomes "14.40000" and 50.0876543 becomes "50.08765".
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMinimumFractionDigits(5);
        // dCoorX carries the latitude, dCoorY the longitude
        request.addProperty("dCoorX", nf.format(location.getLatitude()));
        request.addProperty("dCoorY", nf.format(location.getLongitude()));

        // The list IDs go as a nested aiListID element holding a single int child, the STATIONSEXT
        // list.
        org.ksoap2.serialization.SoapObject listIDs = new org.ksoap2.serialization.SoapObject("", "aiListID");
        listIDs.addProperty("int", CrwsEnums.CrwsListId.STATIONSEXT);
        request.addSoapObject(listIDs);
        request.addProperty("iCircleRadius", 3000);
        request.addProperty("iMaxCount", 20);
        request.addProperty("iTTInfoDetails", 69);
        request.addProperty("iCoor", 4);
        return request;
    }

    @Override
    protected org.ksoap2.serialization.SoapObject doInBackground(String... strings) {
        // Parsing happens here, right after the base call, so stations is complete before
        // onPostExecute reads it.
        org.ksoap2.serialization.SoapObject so =  super.doInBackground(strings);
        parseStations(so);
        return so;
    }

    /**
     * Each child of SearchTimetableObjectsInCircleResult is one station entry. sLines is optional
     * and defaults to an empty string, coordinates arrive as text and are parsed with a US format,
     * and the name comes from the nested oItem. Any exception is printed and stops parsing, and
     * the stations added so far are kept. This includes the exception a null reply raises on the
     * first getProperty.
     */
    public void parseStations(org.ksoap2.serialization.SoapObject res) {
        try {

            org.ksoap2.serialization.SoapObject circleResult = (org.ksoap2.serialization.SoapObject) res.getProperty("SearchTimetableObjectsInCircleResult");

            for (int i = 0; i < circleResult.getPropertyCount(); i++) {
                org.ksoap2.serialization.SoapObject stationInfo = (org.ksoap2.serialization.SoapObject) circleResult.getProperty(i);

                String lines = "";
                if (stationInfo.hasAttribute("sLines")) lines =stationInfo.getAttributeAsString("sLines");
                String lat =  stationInfo.getAttributeAsString("dCoorX");
                String lon = stationInfo.getAttributeAsString("dCoorY");

                NumberFormat nf = NumberFormat.getInstance(Locale.US);
                org.ksoap2.serialization.SoapObject st = (org.ksoap2.serialization.SoapObject) stationInfo.getProperty("oItem");
                String stName = st.getAttributeAsString("sName");

                Station station = new Station();
                station.name = stName;
                station.lines = lines;
                station.lon = nf.parse(lon).doubleValue();
                station.lat = nf.parse(lat).doubleValue();
                station.combID = combId;
                Log.d("STAT",stName + " " + station.lat + " " + station.lon + " Lines: " + lines);

                StationType.addOrMergeStation(stations, station);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(org.ksoap2.serialization.SoapObject result) {
        // A null result from the base call is reported as an error. Otherwise the list is
        // reported, even when parsing stopped early or found no stations.
        if (result == null) callback.onError("Chyba stahování");
        else callback.onDone(stations);
    }



}
