/*
 * Searches connections between a board's from-stop and its to-stop, or a list item, through the
 * SearchConnectionInfo call. createSoapRequest builds the request. doInBackground runs the call
 * and parses the reply on the worker thread, and onPostExecute only delivers deps or an error to
 * the FinishHandler. Each connection becomes a Connection made of ConnectionItems, whose lines and
 * stations are stored as short indexes into the board's lists.
 */
package pitr.mhddepartures.AsyncCommunication;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

import pitr.mhddepartures.Helpers.SoapUtils;
import pitr.mhddepartures.Helpers.UIHelper;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.Connection;
import pitr.mhddepartures.Objects.ConnectionItem;
import pitr.mhddepartures.Objects.IDeparture;

/**
 * Async Task which searches connections between the stations of a board
 * 
 */
public class GetConnectionsAsync extends BaseAsyncTask {
	/**
	 * CreateDepartures appends to this list and returns it, so a second parse on the same instance
	 * would add to the earlier results.
	 */
	ArrayList<IDeparture> cons = new ArrayList<IDeparture>();
	/**
	 * Sent negated as bIsDep.
	 */
	boolean isPrev = false;
	FinishHandler handler;
	/**
	 * The isOnline argument is not used, and isPrev stays false.
	 */
	public GetConnectionsAsync(Board b, Date date, boolean isOnline,
			int count, FinishHandler handler) {
		super("SearchConnectionInfo");
		
		this.handler = handler;
		board = b;
		this.count = count;
		this.date = date;
	}
	public GetConnectionsAsync(Board b, Date date, boolean isOnline,
			int count, FinishHandler handler, boolean isPrev) {
		super("SearchConnectionInfo");
		
		this.handler = handler;
		board = b;
		this.count = count;
		this.date = date;
		this.isPrev = isPrev;
	}
	protected Board board;
	int count;
	Date date;
	@Override
	protected SoapObject createSoapRequest(Object[] obj){
		SoapObject request = super.createSoapRequest(obj);
		
		request.addProperty("sCombID", board.combID);
		SoapObject aoFrom = new SoapObject("","aoFrom");
		SoapObject gifrom = new SoapObject("","GlobalListItemInfo");
		// The from-stop is always sent by name with iListID 3.
		gifrom.addAttribute("sName", UIHelper.removeUndergrounSuffix(board.fromName));
		
		
		
		
		gifrom.addAttribute("iListID", 3);		
		aoFrom.addSoapObject(gifrom);
		request.addSoapObject(aoFrom);
		SoapObject aoTo = new SoapObject("","aoTo");
		SoapObject gito = new SoapObject("","GlobalListItemInfo");
		// The target is a named stop (list 3) when the board has toName; otherwise it is the
		// board's listID item in list 9.
		if (board.toName != null) {
			gito.addAttribute("sName", UIHelper.removeUndergrounSuffix(board.toName));
			gito.addAttribute("iListID", 3);		
		}
		else {
			gito.addAttribute("iListID", 9);
			gito.addAttribute("iItem", board.listID);
		}
		aoTo.addSoapObject(gito);
		request.addSoapObject(aoTo);
				
		// A null date becomes the current time and is stored back into the field.
		if (date == null)
			date = new Date();
		
		request.addProperty("dtDateTime", SoapUtils.DateToString(date));		
		request.addProperty("bIsDep", !isPrev);
		request.addProperty("iMaxObjectsCount", -1);
		request.addProperty("iMaxCount", count);
		// Keep iSearchMode and lTTDetails as the last two properties: GetConnectionRouteAsync
		// overwrites them by position.
		request.addProperty("iSearchMode", 1);
		request.addProperty("lTTDetails", 0x00401020);
		return request;
	}
	
	@Override protected void onPreExecute(){
		handler.onInit();
	}
	
	ArrayList<IDeparture> deps;
	@Override
	protected SoapObject doInBackground(String... params){
		SoapObject result = super.doInBackground(params);
		// Parsing here keeps the UI thread free. A null result throws inside CreateDepartures' try
		// block, so deps becomes the empty cons list.
		deps = CreateDepartures(result);
		return result;
	}
	
	@Override
	protected void onPostExecute(SoapObject result) {
		// Only a null result is reported as an error; an empty but valid reply still reaches
		// onFinish.
		if (result == null) {
			handler.onError("Chyba stahování");
			return;
		}
		handler.onFinish(deps);
	}
	
	@Override
	protected void onProgressUpdate(Integer... prog){
		super.onProgressUpdate(prog);
	}
	
	public ArrayList<IDeparture> CreateDepartures(SoapObject result1){
		try {		
		SoapObject result = (SoapObject) result1.getProperty("SearchConnectionInfoResult");
		if (result.hasProperty("oConnInfo") == false) {
			Log.d("CON", "EMPTY SET RETURNED");
			return cons;
		}
		SoapObject info = (SoapObject)result.getProperty("oConnInfo");
		for (int i =0 ; i < info.getPropertyCount();i++) {
			SoapObject con = (SoapObject) info.getProperty(i);
			Connection c = new Connection();
			for (int ind =0; ind < con.getPropertyCount(); ind++){
				ConnectionItem ci = new ConnectionItem();
				SoapObject aoTrain = (SoapObject)con.getProperty(ind);
				SoapObject oTrainData = (SoapObject)aoTrain.getProperty("oTrainData");
				SoapObject aoInfo = (SoapObject)oTrainData.getProperty("oInfo");
				int iFlags = Integer.valueOf(aoInfo.getAttributeAsString("iFlags"));
				// Bit 0x00100000 of iFlags sets isLowDeck.
				if ((iFlags & 0x00100000) != 0) {
					ci.isLowDeck = true;
				}
				String lineName = aoInfo.getAttributeAsString("sNum1");
				ci.iLine = (short)board.getLineIndex(lineName);
				// The +1 offset maps iFrom and iTo onto oTrainData's properties, so an iFrom of 0
				// reads property 1.
				String from = this.getStationName((SoapObject)oTrainData.getProperty((Integer.valueOf(aoTrain.getAttributeAsString("iFrom")) + 1)));
				String to = this.getStationName((SoapObject)oTrainData.getProperty((Integer.valueOf(aoTrain.getAttributeAsString("iTo")) + 1)));
				// The direction is the station in oTrainData's last property.
				String direction = this.getStationName((SoapObject)oTrainData.getProperty(oTrainData.getPropertyCount() - 1));
				// Both times are kept as epoch milliseconds.
				ci.startTime = SoapUtils.StringToDate(aoTrain.getAttributeAsString("dtDateTime1")).getTime();
				ci.endTime = SoapUtils.StringToDate(aoTrain.getAttributeAsString("dtDateTime2")).getTime();		
				// Station names are turned into board indexes and narrowed to short.
				ci.iFrom = (short)board.getDestinationIndex(from);
				ci.iTo = (short)board.getDestinationIndex(to);
				ci.iDirection = (short)board.getDestinationIndex(direction);
				c.conections.add(ci);
			}
			cons.add(c);
		}
		} 
		catch (Exception x) {
			// A connection is added only after all of its items parse, so on failure the one being
			// built is dropped and the earlier ones are returned.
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
