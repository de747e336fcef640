/*
 * Asks the timetable service over SOAP for stops within a circle around a device location and
 * turns the reply into Station objects. The constructor fixes the location, the combination id and
 * the callback. createSoapRequest builds the call, and doInBackground runs it through the base
 * task and parses the reply into the shared stations list. onPostExecute then passes that list to
 * the handler, or reports an error when the reply is null.
 */
package pitr.mhddepartures.AsyncCommunication;

import android.location.Location;
import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import pitr.mhddepartures.Helpers.StationType;
import pitr.mhddepartures.Objects.Station;

public class GetStationsGPSAsync extends BaseAsyncTask {

    public interface FinishHandler {
        void onInit();

        void onFinish(ArrayList<Station> stations);

        void onError(String msg);
    }

    ArrayList<Station> stations = new ArrayList<>();
    FinishHandler handler;
    Location loc;
    String combID;

    public GetStationsGPSAsync(Location loc, String combID, FinishHandler handler) {
        super("SearchTimetableObjectsInCircle");
        this.handler = handler;
        this.loc = loc;
        this.combID = combID;
    }

    @Override
    protected SoapObject createSoapRequest(Object[] params) {
        SoapObject req = super.createSoapRequest(params);
        req.addProperty("sCombID", combID);
        // Locale.US keeps a dot as the decimal separator whatever the device locale is. Raising
        // the minimum fraction digits to five also raises the maximum to five, so a latitude of
        // 50.0875431 is sent as "50.08754" and 50.08 as "50.08000".
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMinimumFractionDigits(5);
        req.addProperty("dCoorX", nf.format(loc.getLatitude()));
        req.addProperty("dCoorY", nf.format(loc.getLongitude()));
        SoapObject list = new SoapObject("", "aiListID");
        list.addProperty("int", 3);
        req.addSoapObject(list);
        req.addProperty("iCircleRadius", 3000);
        req.addProperty("iMaxCount", 20);
        req.addProperty("iTTInfoDetails", 69);
        req.addProperty("iCoor",4);
        return req;
    }

    @Override
    protected void onPreExecute() {
        handler.onInit();
    }

    @Override
    protected SoapObject doInBackground(String... params) {
        SoapObject soap =  super.doInBackground(params);
        // Parsing runs here on the background thread, so onPostExecute only delivers a list that
        // is already filled.
        CreateStations(soap);
        return soap;
    }

    @Override
    protected void onPostExecute(SoapObject o) {
        // With a null reply, CreateStations hit a NullPointerException that its catch swallowed,
        // leaving the list empty, so only the error callback runs.
        if (o == null) {
            handler.onError("Chyba stahování");
        } else {
        handler.onFinish(stations);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }


    public void CreateStations(SoapObject soap) {
        try {
            // Each child of the result element is one stop. sLines is optional and defaults to an
            // empty string, while the coordinates and the nested oItem name are required. A
            // missing or unparsable field ends the loop through the catch below, and the stops
            // parsed so far stay in the list.
            SoapObject result = ((SoapObject) soap.getProperty("SearchTimetableObjectsInCircleResult"));
            for (int i = 0; i < result.getPropertyCount(); i++) {
                SoapObject stationSoap = (SoapObject) result.getProperty(i);
                String lines = "";
                if (stationSoap.hasAttribute("sLines"))
                    lines = stationSoap.getAttributeAsString("sLines");
                String lat = stationSoap.getAttributeAsString("dCoorX");
                String lon = stationSoap.getAttributeAsString("dCoorY");
                NumberFormat nf = NumberFormat.getInstance(Locale.US);
                String name = ((SoapObject) stationSoap.getProperty("oItem")).getAttributeAsString("sName");
                Station st = new Station();
                st.name = name;
                st.lines = lines;
                st.lon = nf.parse(lon).doubleValue();
                st.lat = nf.parse(lat).doubleValue();
                st.combID = combID;
                Log.d("STAT", name + " " + st.lat + " " + st.lon + " Lines: " + lines);
                StationType.mergeStations(stations, st);

            }
        } catch (Exception x) {
            x.printStackTrace();

        }
    }

}
