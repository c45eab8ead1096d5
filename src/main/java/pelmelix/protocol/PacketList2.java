/*
 * Wraps a list of Packet2 values stored under tag 0. readFrom decodes it as a required field,
 * using the one-element sample list to pick the element type. writeTo always emits items.
 */
package pelmelix.protocol;

import java.util.ArrayList;

public final class PacketList2 extends BaseRecord {
	static ArrayList<Packet2> defaultList = new ArrayList();
	public ArrayList<Packet2> items = null;

	// Sample element that tells the reader which element type to decode
	static {
		Packet2 localPacket2 = new Packet2();
		defaultList.add(localPacket2);
	}

	@Override
	public BaseRecord newInstance() {
		return new PacketList2();
	}

	@Override
	public void readFrom(ProtoReader paramProtoReader) {
		// The true flag marks the list at tag 0 as required.
		this.items = ((ArrayList) paramProtoReader.readList(defaultList, 0, true));
	}

	@Override
	public void writeTo(ProtoWriter paramProtoWriter) {
		paramProtoWriter.writeList(this.items, 0);
	}
}
