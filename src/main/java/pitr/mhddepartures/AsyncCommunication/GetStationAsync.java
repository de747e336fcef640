/*
 * Searches stations within a combination, passed as the first execute parameter, through the
 * SearchTimetableObjectInfo call, optionally narrowed by a mask given as the second parameter.
 * createSoapRequest records whether a mask was sent. onPostExecute replaces the contents of the
 * ListView's MHDAdapter with the results, or shows an error dialog for a null result, and then
 * dismisses the progress dialog.
 */
package pitr.mhddepartures.AsyncCommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ListView;

import org.ksoap2.serialization.SoapObject;

import pitr.mhddepartures.Adapters.MHDAdapter;
import pitr.mhddepartures.Helpers.StationType;
import pitr.mhddepartures.Helpers.UIHelper;

/** Async Task to access the WebService which gets all stations which contain given token */
public class GetStationAsync extends BaseAsyncTask {
	public GetStationAsync(ListView list,ProgressDialog dialog){
		super("SearchTimetableObjectInfo");
		this.list = list;
		this.dialog = dialog;
	}
	public GetStationAsync(ListView list,ProgressDialog dialog, boolean addAll){
		super("SearchTimetableObjectInfo");
		this.list = list;
		this.dialog = dialog;
		this.addAll = addAll;
	}
	private boolean addAll = false;
	private boolean maskApplied = false;
	private ListView list;
	private ProgressDialog dialog;
	
	@Override
	protected SoapObject createSoapRequest(Object[] obj){
		SoapObject request = super.createSoapRequest(obj);
		// At most 20 stations are requested.
		request.addProperty("iMaxCount", 20);
		request.addProperty("sCombID", obj[0]);
		request.addProperty("iListID", 3);
		request.addProperty("iSearchMode", 276);
		request.addProperty("iTTInfoDetails", 5);
		// A mask is sent only when exactly two parameters are passed, and maskApplied later
		// suppresses the "ALL" row.
		if (obj.length == 2){
			maskApplied = true;			
			request.addProperty("sMask", obj[1]);
		}
		return request;
	}
	@Override protected void onPreExecute() {}
	
	@Override
	protected void onPostExecute(SoapObject result) { 
		// The list's adapter must be an MHDAdapter, or this cast throws.
		FillAdapter(result, (MHDAdapter) list.getAdapter());
		// Dismissed after every outcome, including errors.
		dialog.dismiss();
	}

	private void FillAdapter(SoapObject result, MHDAdapter adapter) {
		if (result == null) {
            // The list's context must be an Activity for this cast.
            UIHelper.showError((Activity) list.getContext(), "CHYBA", "Nepodařilo se načíst zastávky");
		} else {
            // Both lists are cleared and the view is refreshed before the reply is checked, so a
            // reply without the result property leaves the list empty.
            adapter.mhdsAll.clear();
            adapter.mhds.clear();
            adapter.notifyDataSetChanged();
            try {
            	if (!result.hasProperty("SearchTimetableObjectInfoResult"))
            		return;
				SoapObject mhd_list = (SoapObject) result.getProperty("SearchTimetableObjectInfoResult");
				// The "ALL" row is added only when addAll is set and no mask was sent.
				if (maskApplied == false && addAll)
					adapter.addItem("ALL", "Všechny směry", null);
				for (int i=0; i < mhd_list.getPropertyCount();i++){
					SoapObject station = (SoapObject) mhd_list.getProperty(i);
					// "XXX" is passed to StationType.getType when a station has no sLines
					// attribute.
					String type = "XXX";
					if (station.hasAttribute("sLines"))
						type = station.getAttributeAsString("sLines");
					SoapObject station1 = (SoapObject) station.getProperty("oItem");
					String name = station1.getAttributeAsString("sName");
					String id = station1.getAttributeAsString("iItem");
					
					adapter.addItem(id, name, StationType.getType(type));
				}
            } catch (Exception e){
            	// On failure, an error row with id "E" is appended after any stations already
            	// added.
            	adapter.addItem("E", "CHYBA", e.getLocalizedMessage());
            }
    		adapter.notifyDataSetChanged();    
		}
	}
}
