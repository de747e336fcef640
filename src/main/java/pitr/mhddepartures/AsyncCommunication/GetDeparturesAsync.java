/*
 * Fetches departures from a board's from-stop through the SearchArrDepInfo call, optionally
 * limited to a to-stop. Unlike the connection search, the reply is parsed in onPostExecute on the
 * UI thread. CreateDepartures rebuilds deps and returns false on any parse failure, which becomes
 * the same onError as a null result. Each departure stores its destination and line as byte
 * indexes into the board's lists.
 */
package pitr.mhddepartures.AsyncCommunication;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import pitr.mhddepartures.Helpers.Common;
import pitr.mhddepartures.Helpers.SoapUtils;
import pitr.mhddepartures.Objects.Board;
import pitr.mhddepartures.Objects.Departure;
import pitr.mhddepartures.Objects.IDeparture;

public class GetDeparturesAsync extends BaseAsyncTask {
	ArrayList<IDeparture> deps = new ArrayList<IDeparture>();
	boolean isPrev = false;
	boolean isOnlineGet = false;
	FinishHandler handler;
	public GetDeparturesAsync(Board b, Date date, boolean isOnline,
			int count, FinishHandler handler) {
		super("SearchArrDepInfo");
		
		this.handler = handler;
		board = b;
		this.count = count;
		this.date = date;
		this.isOnlineGet = isOnline;
		
	}
	public GetDeparturesAsync(Board b, Date date, boolean isOnline,
			int count, FinishHandler handler, boolean isPrev) {
		// Delegates to the other constructor and then sets isPrev.
		this(b,date,isOnline,count,handler);
		
		this.isPrev = isPrev;
	}
	Board board;
	int count;
	Date date;
	@Override
	protected SoapObject createSoapRequest(Object[] obj){
		SoapObject request = super.createSoapRequest(obj);
		
		request.addProperty("sCombID", board.combID);
		SoapObject to = new SoapObject("", "oFrom");
			to.addAttribute("sName", board.fromName);
			to.addAttribute("iListID", 3);
			request.addSoapObject(to);
		// oTo is added only when the board has a to-stop.
		if (board.toName != null) {
			to = new SoapObject("", "oTo");
			to.addAttribute("sName", board.toName);
			to.addAttribute("iListID", 3);
			request.addSoapObject(to);
		}
		// With no date, dtDateTime is left out of the request entirely; unlike the connection
		// search, it does not default to now.
		if (date != null) {
			request.addProperty("dtDateTime", SoapUtils.DateToString(date));
		}
				
		request.addProperty("bIsDep", true);
		// isPrev is sent negated as bFuture.
		request.addProperty("bFuture", !isPrev);
		request.addProperty("iSearchMode",1);
		request.addProperty("iMaxObjectsCount",-1);
		request.addProperty("iMaxCount", count);
		request.addProperty("iMaxCountInPage",-1);		
		// lTTDetails is the OR of two bits, 0x00001020.
		request.addProperty("lTTDetails",(0x00000020 | 0x00001000));
		return request;
	}
	
	@Override protected void onPreExecute(){
		handler.onInit();
	}
	
	@Override
	protected void onPostExecute(SoapObject result) {
		
		// A null result and a parse failure produce the same error message.
		if (result == null || CreateDepartures(result) == false) {	
			handler.onError("Nepodařilo se načíst...");
			return;
		}
		handler.onFinish(deps);
	}
	
	@Override
	protected void onProgressUpdate(Integer... prog){
		super.onProgressUpdate(prog);
	}
	
	private boolean CreateDepartures(SoapObject result1){
		// A fresh list each call means repeated parsing never accumulates entries.
		deps = new ArrayList<IDeparture>();
		try {
		SoapObject result = (SoapObject) result1.getProperty("SearchArrDepInfoResult");
		for (int i =0 ; i < result.getPropertyCount();i++) {
			PropertyInfo pi = new PropertyInfo();
			result.getPropertyInfo(i,pi);
			// Only properties named aoTrains are departures; any other properties in the result
			// are skipped.
			if (pi.getName().equals("aoTrains")) {
				SoapObject dep = (SoapObject) result.getProperty(i);
				Departure d = new Departure();
				d.setDeparture(dep.getAttributeAsString("dtDateTime1"));
				if (dep.hasAttribute("dtDateTime2"))
					d.setArrival(dep.getAttributeAsString("dtDateTime2"));
				SoapObject oTrain = (SoapObject)dep.getProperty("oTrain");
				// Parsed as an int and then widened, so a value outside the int range throws and
				// fails the whole parse.
				long iFlags = Integer.parseInt(oTrain.getAttributeAsString("iFlags"));
				if ((iFlags & 0x00100000) != 0) {
					d.isLowDeck = true;
				}
				String lineName = ((SoapObject) dep.getProperty("oTrain")).getAttributeAsString("sNum1");
				String destination = ((SoapObject) dep.getProperty(
						"oStationTrainEnd")).getAttributeAsString("sName");
				int iDestID = Integer.valueOf(((SoapObject) dep.getProperty(
						"oStationTrainEnd")).getAttributeAsString("iStation"));
				// Without a to-stop, the end station's iStation id is stored in arrival.
				if (board.toName == null)
					d.arrival = iDestID;				
		
				d.setDestinationIndex(Common.indexToByte(board.getDestinationIndex(destination)));
				d.setLineNameIndex(Common.indexToByte(board.getLineIndex(lineName)));
				// skip duplicates of the previous departure
				if (deps.isEmpty() == false) {
					Departure prev = (Departure)deps.get(deps.size() - 1);
					if (prev.time == d.time && prev.getLineName(this.board).equals(d.getLineName(this.board))
							&&prev.getLineDestination(board).equals(d.getLineDestination(board)))
						continue;
				}
				deps.add(d);
			}
		}

		return true;
		} 
		catch (Exception x) {
			x.printStackTrace();
			return false;
		}
	}

}
