/* Stand-in for the QQ sign-in SDK's WUserSigInfo (see WtloginHelper): the scan and the tickets of one request. */
package oicq.wlogin_sdk.request;

import java.util.HashMap;
import java.util.Map;

public class WUserSigInfo {
    String[] mScanned;
    final Map<Integer, Ticket> mTickets = new HashMap<>();
}
