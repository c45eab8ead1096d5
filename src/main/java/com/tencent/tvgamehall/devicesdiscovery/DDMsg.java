package com.tencent.tvgamehall.devicesdiscovery;

/**
 * A discovery message on the multicast group, sent as text "DD:type:port:msg": type 0 is a probe,
 * 1 a reply; port is where the sender wants its answer; msg is the probe's text, which the reply
 * echoes.
 */
public class DDMsg {
    private static final String HEAD = "DD";

    private final int type;
    public final int port;
    public final String msg;

    private DDMsg(int type, int port, String msg) {
        this.type = type;
        this.port = port;
        this.msg = msg;
    }

    public int type() {
        return type;
    }

    public static String encodeMsg(int type, int port, String msg) {
        return HEAD + ":" + type + ":" + port + ":" + msg;
    }

    /** Null for text that is not a discovery message. */
    public static DDMsg decodeDDMsg(String text) {
        String[] parts = text == null ? null : text.split(":", 4);
        if (parts == null || parts.length != 4 || !HEAD.equals(parts[0])) {
            return null;
        }
        try {
            return new DDMsg(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), parts[3]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
