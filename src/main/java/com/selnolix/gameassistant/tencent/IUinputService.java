/*
 * Package-private contract, implemented by OperateTencent, for forwarding a message with a reply
 * client.
 */
package com.selnolix.gameassistant.tencent;

import com.selnolix.gameassistant.aidl.GameInterface;

interface IUinputService {
    void handleMsg(GameInterface mGameInterface, int v, String c, IUinputClient h);
}
