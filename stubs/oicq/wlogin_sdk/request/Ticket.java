/* Stand-in for the QQ sign-in SDK's Ticket (see WtloginHelper). */
package oicq.wlogin_sdk.request;

public class Ticket {
    public byte[] _sig;
    public byte[] _sig_key;
    public long _create_time;
    public long _expire_time;

    Ticket(byte[] sig, byte[] sigKey) {
        _sig = sig;
        _sig_key = sigKey;
        _create_time = System.currentTimeMillis() / 1000;
        _expire_time = _create_time + 30 * 24 * 3600;
    }
}
