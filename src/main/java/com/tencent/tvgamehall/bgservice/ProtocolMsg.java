/*
 * Holds one protocol message: its type, encoding byte, payload, sequence id and receive time.
 */
package com.tencent.tvgamehall.bgservice;

public class ProtocolMsg {

	public short msgType;
	public byte encodeType;
	public byte[] data;

	public long sequenceId;
	public long recvTime;

	public ProtocolMsg(short t, byte et, byte[] d, long sqId, long rt) {
		this.msgType = t;
		this.encodeType = et;
		this.data = d;
		this.sequenceId = sqId;
		this.recvTime = rt;
	}
	
	@Override
	public String toString() {
		StringBuffer bff = new StringBuffer();
		bff.append("msg ype:").append(msgType);
		// Decodes the payload with the platform default charset.
		bff.append(" data:").append(new String(data));
		return bff.toString();
	}
}
