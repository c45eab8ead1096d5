/*
 * Direction or peer of a message; ProtocolManager forwards only to_SVR_PROTOCOL.
 */
package com.tencent.tvgamehall.protocol.socketprotocol;

public enum ProtocolType {
    to_SVR_PROTOCOL,
    to_PHONE_PROTOCOL,
    to_SDK_PROTOCOL,
    from_SVR_PROTOCOL
}
