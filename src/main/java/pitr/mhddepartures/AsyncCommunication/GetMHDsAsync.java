/*
 * Downloads the list of transit systems through GetCombinationInfo and turns each entry into an
 * MHDItem with id, name and description. The list is sorted with main systems first, then IDS
 * systems, then the rest by name, and passed to onFinish. onInit runs before the call. A null
 * result or a parse failure goes to onError instead, and onFinish is not called.
 */
package pitr.mhddepartures.AsyncCommunication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.ksoap2.serialization.SoapObject;

import pitr.mhddepartures.Helpers.Common;
import pitr.mhddepartures.Objects.MHDItem;

public class GetMHDsAsync  extends BaseAsyncTask {
	ArrayList<MHDItem> mhds = new ArrayList<MHDItem>();
	public static interface FinishHandler {
		public void onInit();
		public void onFinish(ArrayList<MHDItem> mhds);
		public void onError(String error);
	}
	private FinishHandler handler;
	public GetMHDsAsync(FinishHandler handler){
		super("GetCombinationInfo");
		this.handler = handler;
	}

	@Override
	protected SoapObject createSoapRequest(Object[] obj){
		SoapObject request = super.createSoapRequest(obj);
		return request;
	}
	
	@Override protected void onPreExecute() {
		handler.onInit();
	}
	
	@Override
	protected void onPostExecute(SoapObject result) {
		// FillAdapter does nothing for null, so a null result leads only to onError.
		FillAdapter(result);
		if (result == null)
			handler.onError("Zkontrolujte připojení k internetu");
	}

	private void FillAdapter(SoapObject result) {
		if (result != null) {
			try {
				SoapObject mhd_list = (SoapObject) result.getProperty("GetCombinationInfoResult");
				for (int i=0; i < mhd_list.getPropertyCount();i++) {
					SoapObject mhd = (SoapObject) mhd_list.getProperty(i); //CGlobalCombinationInfo
									
					String name = mhd.getPropertyAsString("asName");
					String desc = mhd.getPropertyAsString("asNameExt");
					String id = mhd.getAttributeAsString("sID");
					
					MHDItem it = new MHDItem();
					it.id = id;
					it.desc = desc;
					it.name = name;
					mhds.add(it);
					}
				} catch (Exception e) {
					// Items parsed before the failure stay in mhds but are neither sorted nor
					// delivered.
					handler.onError("Chyba načítání MHD");
					return;
				}
			
			// main MHDs first, then IDS ones, then the rest by name
			Comparator<MHDItem> comp = new Comparator<MHDItem>(){
				// Two main names or two IDS names compare as 0. Collections.sort is stable, so
				// such ties keep the server's order; for example, two main systems stay in the
				// order they arrived.
				public int compare(MHDItem lhs, MHDItem rhs) {
					if (lhs.name.equals(rhs.name))
						return 0;				
					else if (isIn(lhs.name) && isIDS(rhs.name))
						return -1;
					else if (isIDS(lhs.name) && isIn(rhs.name))
						return 1;
					else if ((isIn(lhs.name) && isIn(rhs.name)) || (isIDS(lhs.name) && isIDS(rhs.name)))						
						return 0;
					else if (isIn(lhs.name))
						return -1;
					else if (isIDS(lhs.name))
						return -1;						
					else if (isIn(rhs.name))
						return 1;
					else if (isIDS(rhs.name))
						return 1;
					// Reached only when neither name is main or IDS.
					return lhs.name.compareTo(rhs.name);
				}
			};
			Collections.sort(mhds, comp);
			handler.onFinish(mhds);
		}
	}
	
	boolean isIn(String mhd) {
		return Common.MAIN_MHDS.contains(mhd);
	}
	boolean isIDS(String mhd) {
		// A system counts as IDS when its name starts with "IDS" or equals this exact name.
		return mhd.startsWith("IDS") || mhd.equals("Pražská integrovaná doprava");
	}
}
