/*
 * Base AsyncTask for SOAP calls. buildRequest creates the method element with caller
 * identification, and subclasses override it to add their parameters. doInBackground wraps the
 * request in a SOAP 1.1 envelope set up for a .NET service and posts it to the server URL from
 * AppPreferences. The reply body comes back as a SoapObject, or as null when the call fails or the
 * server returns a fault, so callers treat null as an error.
 */
package pitr.mhddepartures.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import pitr.mhddepartures.Helpers.AppPreferences;
import pitr.mhddepartures.Helpers.AppUtils;

public abstract class SoapTask extends AsyncTask<String, Integer, SoapObject> {

    /**
     * Used both as the request element name and as the suffix of the SOAP action.
     */
    protected String methodName = "";

    private Context context;


    public SoapTask(final Context context, final String method) {
        this.context = context;
        methodName = method;
    }

    /**
     * Subclasses call this first and then append their own properties, so the identification
     * properties always lead the request.
     */
    protected SoapObject buildRequest(final Object[] args) {
        SoapObject rq = new SoapObject("http://tempuri.org/", methodName);

        rq.addProperty("sUserID", "YOUR_SERVICE_USER_ID");
        rq.addProperty("sUserDesc", AppUtils.getAndroidId());


        return rq;
    }

    @Override
    protected SoapObject doInBackground(final String... params) {
        SoapObject rq = buildRequest(params);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The dotNet flag changes how ksoap2 writes element namespaces, and implicitTypes leaves
        // out xsi:type attributes on the values.
        envelope.dotNet = true;
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(rq);

        Log.d("lalala", AppPreferences.getServerUrl(context));

        org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(AppPreferences.getServerUrl(context));
        androidHttpTransport.debug = true;
        try {
            // Transport and parse errors are only logged; the method then returns whatever bodyIn
            // holds, which is null unless a body was parsed.
            androidHttpTransport.call("http://tempuri.org/CR/" + methodName, envelope);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        Object response = envelope.bodyIn;

        if (response instanceof SoapObject) {

            return (SoapObject) response;
        } else if (response instanceof SoapFault) {
            // A fault is logged through an exception that is thrown and caught at once, and the
            // method ends with null.
            SoapFault e = ((SoapFault) response);

            try {
                throw new Exception(e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        return null;
    }


}
