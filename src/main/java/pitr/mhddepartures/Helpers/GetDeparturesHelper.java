/*
 * Chooses which async loader to start for a board and hands it the FinishHandler that receives the
 * result. Departure boards use GetDeparturesAsync and connection boards use GetConnectionsAsync.
 * UpdateBoard asks for up to 10000 items offline, while offline connection requests are capped at
 * 200.
 */
package pitr.mhddepartures.Helpers;

import java.util.Date;

import pitr.mhddepartures.AsyncCommunication.FinishHandler;
import pitr.mhddepartures.AsyncCommunication.GetConnectionsAsync;
import pitr.mhddepartures.AsyncCommunication.GetDeparturesAsync;
import pitr.mhddepartures.Objects.Board;

public class GetDeparturesHelper
{
    private static final int CONNECTION_LIMIT = 200;

    public static void UpdateBoard(Board b, Date date, FinishHandler finish)
    {
        GetIDepartures(b, date, false, 10000, finish);
    }

    public static void GetIDepartures(Board b, Date date, boolean isOnline, int count, FinishHandler finish)
    {
        if (!b.isConnection)
        {
            new GetDeparturesAsync(b, date, isOnline, count, finish).execute();
        }
        else
        {
            // Example: UpdateBoard on a connection board passes isOnline false, so the requested
            // 10000 is replaced by 200.
            new GetConnectionsAsync(b, date, isOnline, isOnline ? count : CONNECTION_LIMIT, finish).execute();
        }
    }

    public static void GetIDeparturesPrev(Board b, Date date, int count, FinishHandler finish)
    {
        if (!b.isConnection)
        {
            // These requests always run online and use the constructor that takes an extra true
            // argument.
            new GetDeparturesAsync(b, date, true, count, finish, true).execute();
        }
        else
        {
            new GetConnectionsAsync(b, date, true, count, finish, true).execute();
        }
    }
}
