/*
 * Looks up the stations of one combination, optionally filtered by a mask, and shows them in the
 * ListView's StationListAdapter. The caller passes the combination ID and, as an optional second
 * parameter, the mask, and buildRequest sends them. onPostExecute fills the adapter from the reply
 * and closes the progress dialog.
 */
package pitr.mhddepartures.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ListView;

import pitr.mhddepartures.Helpers.CrwsEnums;
import pitr.mhddepartures.Helpers.DisplayHelper;
import pitr.mhddepartures.ui.StationListAdapter;

public class TimetableInfoTask extends SoapTask {

    private Context context;
    private ListView listView;
    private ProgressDialog progressDialog;
    private boolean showAll = false;
    /**
     * Set in buildRequest when a mask is passed, and it then suppresses the ALL entry.
     */
    private boolean hasMask = false;




    public TimetableInfoTask(Context context, ListView listView, ProgressDialog progressDialog){
        super(context,"SearchTimetableObjectInfo");
        this.context = context;
        this.listView = listView;
        this.progressDialog = progressDialog;
    }

    public TimetableInfoTask(Context context, ListView listView, ProgressDialog progressDialog, boolean showAll){
        super(context, "SearchTimetableObjectInfo");
        this.context = context;
        this.listView = listView;
        this.progressDialog = progressDialog;
        this.showAll = showAll;
    }

    /**
     * A null reply shows an alert and leaves the list untouched. Otherwise the adapter is emptied
     * first, so a reply without SearchTimetableObjectInfoResult leaves an empty list. Each station
     * becomes one item keyed by its iItem, labelled "name#listID" and typed by aiTrTypeID, with
     * "302" when that attribute is missing. A parse error adds an item with key "E" that carries
     * the exception message.
     */
    private void populateList(org.ksoap2.serialization.SoapObject result, StationListAdapter adapter) {
        if (result == null) {
            DisplayHelper.showAlert((Activity)listView.getContext(),"CHYBA", "Nepodařilo se načíst zastávky");
            return;
        }
        adapter.allItems.clear();  adapter.visibleItems.clear();
        adapter.notifyDataSetChanged();
        try {
           if (!result.hasProperty("SearchTimetableObjectInfoResult")) return;
           org.ksoap2.serialization.SoapObject stations = (org.ksoap2.serialization.SoapObject) result.getProperty("SearchTimetableObjectInfoResult");
            // The all-directions entry goes first, and only for showAll without a mask.
            if (!hasMask && showAll) adapter.addItem("ALL", "Všechny směry", null);
            for (int i = 0; i < stations.getPropertyCount(); i++) {
                org.ksoap2.serialization.SoapObject stationInfo = (org.ksoap2.serialization.SoapObject) stations.getProperty(i);
                String typ = "302";
                if (stationInfo.hasAttribute("aiTrTypeID")) typ = stationInfo.getAttributeAsString("aiTrTypeID");
                org.ksoap2.serialization.SoapObject st = (org.ksoap2.serialization.SoapObject) stationInfo.getProperty("oItem");
                String stName = st.getAttributeAsString("sName");
                adapter.addItem(st.getAttributeAsString("iItem"), stName + "#" + st.getAttributeAsString("iListID"), typ);
            }
        } catch (Exception ex) {
           adapter.addItem("E", "CHYBA", ex.getLocalizedMessage());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected org.ksoap2.serialization.SoapObject buildRequest(Object[] params) {
        org.ksoap2.serialization.SoapObject request = super.buildRequest(params);
        request.addProperty("iMaxCount", 20);
        request.addProperty("sCombID",params[0]);
        request.addProperty("iListID", CrwsEnums.CrwsListId.STATIONSEXT);
        request.addProperty("iSearchMode", 276);
        request.addProperty("iTTInfoDetails", CrwsEnums.CrwsTtInfoDetails.I2_WITHOUT_REGION_DELETE);
        // Exactly two parameters mean the second one is the mask; params[0] is always taken as the
        // combination ID.
        if (params.length == 2) { hasMask = true; request.addProperty("sMask", params[1]); }
        return request;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(org.ksoap2.serialization.SoapObject result) {
        populateList(result, (StationListAdapter)listView.getAdapter());
        // The dialog is dismissed only while the context is an Activity that is not finishing.
        if (context != null && context instanceof Activity && !((Activity)context).isFinishing()){
            progressDialog.dismiss();
        }
    }



}
