package com.tencent.common.protocol;

/**
 * 所有请求消息的基类，编解码沿用 DefaultMsgProtocol。
 */
public abstract class DefaultRequestMsgProtocol extends DefaultMsgProtocol {
}
