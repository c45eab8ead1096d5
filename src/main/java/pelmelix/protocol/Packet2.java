/*
 * Carries a packet with six int or byte fields, serialized under tags 0 through 5. Tags 0 to 2
 * (code, data, timestamp) are read as required and always written. Tags 3 to 5 are read as
 * optional, and writeTo includes each only when its value is nonzero.
 */
package pelmelix.protocol;

public final class Packet2 extends BaseRecord {
	/**
	 * One-byte sample array passed to readBytes for tag 1.
	 */
	static byte[] defaultBytes = new byte[1];
	public int code = 0;
	public byte[] data = null;
	public int extraCount = 0;
	public int extraFlags = 0;
	public int timestamp = 0;
	public int version = 0;

	static {
		((byte[]) (byte[]) defaultBytes)[0] = 0;
	}

	@Override
	public BaseRecord newInstance() {
		return new Packet2();
	}

	@Override
	public void readFrom(ProtoReader paramProtoReader) {
		this.code = paramProtoReader.readInt(this.code, 0, true);
		this.data = ((byte[]) (byte[]) paramProtoReader.readBytes(defaultBytes, 1, true));
		this.timestamp = paramProtoReader.readInt(this.timestamp, 2, true);
		// Tags 3 to 5 are read with the required flag false, pairing with writeTo's zero checks.
		this.extraFlags = paramProtoReader.readInt(this.extraFlags, 3, false);
		this.extraCount = paramProtoReader.readInt(this.extraCount, 4, false);
		this.version = paramProtoReader.readInt(this.version, 5, false);
	}

	@Override
	public void writeTo(ProtoWriter paramProtoWriter) {
		paramProtoWriter.write(this.code, 0);
		paramProtoWriter.writeBytes(this.data, 1);
		paramProtoWriter.write(this.timestamp, 2);
		// Optional fields are only written when set
		if (this.extraFlags != 0)
			paramProtoWriter.write(this.extraFlags, 3);
		// A zero in any of these three fields is never written, so a reader cannot tell it apart
		// from an absent tag.
		if (this.extraCount != 0)
			paramProtoWriter.write(this.extraCount, 4);
		if (this.version != 0)
			paramProtoWriter.write(this.version, 5);
	}
}
