/*
 * Callbacks a task calls: onInit before its request, then onFinish with the results or onError
 * with a message.
 */
package pitr.mhddepartures.AsyncCommunication;

import java.util.ArrayList;

import pitr.mhddepartures.Objects.IDeparture;

public interface FinishHandler {
	public void onInit();
	public void onFinish(ArrayList<IDeparture> adeps);
	public void onError(String s);
}
