/*
 * Wraps a list of strings under tag 0. readFrom treats the list as required and uses a sample
 * element to fix the element type. writeTo emits items unconditionally.
 */
package pelmelix.protocol;

import java.util.ArrayList;

public final class StringList extends BaseRecord {
	static ArrayList<String> defaultItems = new ArrayList();
	public ArrayList<String> items = null;

	// Sample element that tells the reader which element type to decode
	static {
		defaultItems.add("");
	}

	@Override
	public BaseRecord newInstance() {
		return new StringList();
	}

	@Override
	public void readFrom(ProtoReader paramProtoReader) {
		// Reads tag 0 as a required list of strings.
		this.items = ((ArrayList) paramProtoReader.readList(defaultItems, 0, true));
	}

	@Override
	public void writeTo(ProtoWriter paramProtoWriter) {
		paramProtoWriter.writeList(this.items, 0);
	}
}
