/*
 * Reuses the connection search to fetch the stop-by-stop route of a single departure. The
 * constructor builds a substitute board from the departure's own endpoints, and createSoapRequest
 * narrows the parent's request to the departure's first line with no changes. The inherited
 * doInBackground calls the overridden CreateDepartures, which fills route with (time, station)
 * pairs and stores iFrom and iTo. onPostExecute then passes these to this class's own
 * FinishHandler, which shadows the parent's handler field.
 */
package pitr.mhddepartures.AsyncCommunication;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.IDeparture;

public class GetConnectionRouteAsync extends GetConnectionsAsync {
	public static abstract interface FinishHandler {
		public void onFinish(ArrayList<Pair<String, String>> adeps, int index1, int index2);
	}
	
	FinishHandler handler;
		
	public GetConnectionRouteAsync(Board b, IDeparture dep2, FinishHandler handler) {
		// The parent gets a null handler and a count of 1, and its date is taken from the
		// departure's time.
		super(b,new Date(dep2.getTime()), true, 1, null);
		dep = dep2;
		this.handler = handler;
		// The substitute board keeps the real combID, so the parent's createSoapRequest searches
		// between this departure's stops rather than the board's.
		Board fake = new Board();
		fake.combID = b.combID;
		fake.fromName = dep2.getFrom(b);
		if (b.toName != null) {
			fake.toName = dep2.getTo(b);
		} else {
			// Without a to-stop, the arrival value becomes listID, and the parent then sends it as
			// iItem with iListID 9.
			fake.listID = "" + dep2.getArrival();
		}
		line = dep.getFirstLine(b);
		// A line starting with "*" gets another "*" in front, so "*5" is sent as "**5".
		if (line.startsWith("*"))
			line = "*" +line;
		this.board = fake;
	}
	
	String line;
	@Override
	protected SoapObject createSoapRequest(Object[] obj){
		SoapObject request = super.createSoapRequest(obj);
		// overrides iSearchMode and lTTDetails
		request.setProperty(request.getPropertyCount() - 2, 0);
		request.setProperty(request.getPropertyCount() - 1, 0x00403820);
		// restrict the search to the departure's line without changes
		SoapObject so = new SoapObject("","oConnParms");
		so.addAttribute("sNum1Mask", line);
		so.addAttribute("iMaxChange", 0);
		request.addSoapObject(so);
		return request;
	}
	
	/**
	 * Left empty so the parent's onPreExecute does not call onInit on the null handler it was
	 * given.
	 */
	@Override protected void onPreExecute(){}
	
	@Override
	protected void onPostExecute(SoapObject result) {		
		handler.onFinish(route,iFrom, iTo);
	}
	
	@Override
	protected void onProgressUpdate(Integer... prog){
		super.onProgressUpdate(prog);
	}
	ArrayList<Pair<String,String>> route = new ArrayList<Pair<String,String>>();
	int iFrom = 0;
	int iTo = 0;
	IDeparture dep;
	
	@Override
	public ArrayList<IDeparture> CreateDepartures(SoapObject result1){
		try {		
		SoapObject result = (SoapObject) result1.getProperty("SearchConnectionInfoResult");
		if (result.hasProperty("oConnInfo") == false) {
			Log.d("CON", "EMPTY SET RETURNED");
			return cons;
		}
		SoapObject info = (SoapObject)result.getProperty("oConnInfo");
		SoapObject oConnections = (SoapObject)info.getProperty("aoConnections");
		SoapObject oCons = (SoapObject)oConnections.getProperty("aoTrains");
		// iFrom and iTo are read from the aoTrains attributes and are returned with the route.
		iFrom = Integer.valueOf(oCons.getAttributeAsString("iFrom"));
		iTo = Integer.valueOf(oCons.getAttributeAsString("iTo"));
		SoapObject oTrainData = (SoapObject)oCons.getProperty("oTrainData");
								
		for (int i =0 ; i < oTrainData.getPropertyCount();i++) {
				
			SoapObject aoRoute = (SoapObject) oTrainData.getProperty(i);
			String time= null;
			// A stop's departure time is used before its arrival time, and stops with neither are
			// left out of the route.
			if (aoRoute.hasAttribute("sDepTime"))
				time = aoRoute.getAttributeAsString("sDepTime");
			else if (aoRoute.hasAttribute("sArrTime"))
				time = aoRoute.getAttributeAsString("sArrTime");
			else
				continue;
			
			String name = this.getStationName(aoRoute);
			route.add(new Pair<String,String>(time,name));
		}
		
		
		} 
		catch (Exception x) {
			// Any parse failure stops the loop, so route keeps the pairs added up to that point.
			x.printStackTrace();
			return cons;
		}
		return cons;
	}
	private static String getStationName(SoapObject route){
		SoapObject oStation= (SoapObject) route.getProperty("oStation");
		String stationName = oStation.getAttributeAsString("sName");
		return stationName;
	}
	
}
