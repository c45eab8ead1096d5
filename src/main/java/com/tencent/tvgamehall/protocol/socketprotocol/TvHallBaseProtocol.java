/*
 * Common base for the socket protocol messages. It holds the protocol id, the direction and a
 * lazily created sequence id, and declares the encode and decode hooks that ProtocolManager and
 * callers use.
 */
package com.tencent.tvgamehall.protocol.socketprotocol;

import java.util.Random;

public abstract class TvHallBaseProtocol {

    protected short mProtocolId;
    protected ProtocolType mProtocolType;
    protected int mSequenceID = 0;

	public short getProtocolId() {
		return mProtocolId;
	}
	
	public ProtocolType getProtocolType() {
    	return mProtocolType;
    }

    public int getSequenceID(){
        // The id is created on the first call and then reused, so later calls on the same object
        // return the same id. The cast keeps only the low 32 bits of the clock, and the sum may
        // wrap to a negative value.
        if(mSequenceID == 0) {
            long time = System.currentTimeMillis();
            Random r = new Random();
            int randint = r.nextInt(Integer.MAX_VALUE);
            mSequenceID = (int) time  + randint;
            return mSequenceID;
        }else{
            return mSequenceID;
        }
    }

    public abstract byte[] getByteBuffer();
	public abstract boolean decode(byte[] byteBuffer);
	public abstract byte[] encode();
	public abstract boolean response(byte[] byteBuffer);
	public abstract void print();
}
