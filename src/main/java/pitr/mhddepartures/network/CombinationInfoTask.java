/*
 * Downloads the combination list through GetCombinationInfo, turns each entry into an MHDItem,
 * sorts the items and reports them through CombinationCallback. onPreExecute calls onStart.
 * onPostExecute hands the reply to parseItems, which calls onDone or onError itself, and then
 * reports a connection error when the reply is null.
 */
package pitr.mhddepartures.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pitr.mhddepartures.Helpers.AppUtils;
import pitr.mhddepartures.Objects.MHDItem;

public class CombinationInfoTask  extends SoapTask {

    private CombinationCallback callback;

    public interface CombinationCallback {
            void onDone(ArrayList<MHDItem> items);
            void onError(String msg);
            void onStart();
    }

    /**
     * parseItems appends to this list and never clears it, then passes the whole list to onDone.
     */
    ArrayList<MHDItem> items = new ArrayList<>();

    public CombinationInfoTask(Context context, CombinationCallback callback) {
        super(context, "GetCombinationInfo");
        this.callback = callback;
    }

    /**
     * Each child of GetCombinationInfoResult supplies the asName and asNameExt texts and the sID
     * attribute. A missing or malformed field aborts with onError, and onDone is then skipped. A
     * null reply returns at once so that onPostExecute can report it.
     */
    private void parseItems(org.ksoap2.serialization.SoapObject result) {
        if (result == null) {
            return;
        }
        try {
            org.ksoap2.serialization.SoapObject combinations = (org.ksoap2.serialization.SoapObject) result.getProperty("GetCombinationInfoResult");
            for (int i = 0; i < combinations.getPropertyCount(); i++) {
                org.ksoap2.serialization.SoapObject seznamMHD = (org.ksoap2.serialization.SoapObject) combinations.getProperty(i);
                String seznam = seznamMHD.getPropertyAsString("asName");
                String desc = seznamMHD.getPropertyAsString("asNameExt");
                String id = seznamMHD.getAttributeAsString("sID");
                MHDItem item = new MHDItem();
                item.id = id;  item.desc = desc; item.name=seznam;
                items.add(item);
            }
        } catch (Exception ex) {
            callback.onError("Chyba načítání MHD");
            return;
        }


        // Orders names listed in AppUtils.regionNames first, then integrated systems, then
        // everything else alphabetically. Two names of the same group compare equal, and
        // Collections.sort is stable, so they keep their reply order. Example: "IDS JMK" against a
        // name in neither group returns -1 at the integrated check, so the IDS entry comes first.
        Comparator mhdComparator = new Comparator<MHDItem>() {
            @Override
            public int compare(MHDItem one, MHDItem other) {
                if (one.name.equals(other.name)) return 0;
                if (isPriorityLine(one.name) && isIntegratedTransport(other.name)) return -1;
                if (isIntegratedTransport(one.name) && isPriorityLine(other.name)) return 1;

                if (isPriorityLine(one.name) && isPriorityLine(other.name)) return 0;
                if (isIntegratedTransport(one.name) && isIntegratedTransport(other.name)) return 0;
                if (isPriorityLine(one.name)) return -1;
                if (isIntegratedTransport(one.name)) return -1;
                if (isPriorityLine(other.name)) return 1;
                if (isIntegratedTransport(other.name)) return 1;


                return one.name.compareTo(other.name);
            }
        };

        Collections.sort(items,mhdComparator);
        callback.onDone(items);

    }

    @Override
    protected org.ksoap2.serialization.SoapObject buildRequest(Object[] params) {
        // Adds no properties of its own; the request is the one the base class builds.
        org.ksoap2.serialization.SoapObject request = super.buildRequest(params);

        return request;
    }

    boolean isIntegratedTransport(String name) {
        return (name.startsWith("IDS") || name.equals("Pražská integrovaná doprava"));
    }
    boolean isPriorityLine(String name) {
        if (AppUtils.regionNames.contains(name)) return true;
        return false;
    }

    @Override
    protected void onPostExecute(org.ksoap2.serialization.SoapObject result) {

        parseItems(result);
       if (result == null) callback.onError("Zkontrolujte připojení k internetu");
    }


    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

}
