package pitr.mhddepartures.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.c.i;
import org.ksoap2.c.k;
import org.xmlpull.v1.XmlPullParserException;

import pitr.mhddepartures.Helpers.AppPreferences;
import pitr.mhddepartures.Helpers.AppUtils;

/**
 * Base for SOAP calls. Subclasses extend buildRequest. The task yields null on transport errors,
 * faults or unexpected replies, and callers treat null as failure.
 */
public abstract class SoapTask extends AsyncTask<String, Integer, i> {

    protected String methodName = "";

    private Context context;


    public SoapTask(final Context context, final String method) {
        this.context = context;
        methodName = method;
    }

    protected i buildRequest(final Object[] args) {
        i rq = new i("http://tempuri.org/", methodName);

        rq.n("sUserID", "YOUR_SERVICE_USER_ID");
        rq.n("sUserDesc", AppUtils.getAndroidId());


        return rq;
    }

    @Override
    protected i doInBackground(final String... params) {
        i rq = buildRequest(params);

        k envelope = new k(110);
        envelope.p = true;
        envelope.t(false);
        envelope.r = true;
        envelope.d(rq);

        Log.d("lalala", AppPreferences.getServerUrl(context));

        org.ksoap2.transport.a_2 androidHttpTransport = new org.ksoap2.transport.a_2(AppPreferences.getServerUrl(context));
        androidHttpTransport.d = true;
        try {
            // The SOAP action is the namespace plus "CR/" plus the method name. I/O and XML errors
            // are only logged, and the envelope is still read below.
            androidHttpTransport.e("http://tempuri.org/CR/" + methodName, envelope);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        Object response = envelope.a;

        // Only a structured reply is returned. A fault is logged and ends as null.
        if (response instanceof i) {

            return (i) response;
        } else if (response instanceof SoapFault) {
            SoapFault e = ((SoapFault) response);

            try {
                // Throwing and catching at once only logs a stack trace carrying the fault
                // message.
                throw new Exception(e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        return null;
    }


}
