/*
 * Holds an optional list of Record elements for the protocol stream. The list sits under tag 0.
 * readFrom decodes it as not required, and writeTo leaves it out entirely while items is null.
 */
package pelmelix.protocol;

import java.util.ArrayList;

public final class OptionalRecordList extends BaseRecord {
	static ArrayList<Record> defaultItems = new ArrayList();
	public ArrayList<Record> items = null;

	// Sample element that tells the reader which element type to decode
	static {
		Record localRecord = new Record();
		defaultItems.add(localRecord);
	}

	@Override
	public BaseRecord newInstance() {
		return new OptionalRecordList();
	}

	@Override
	public void readFrom(ProtoReader paramProtoReader) {
		// The false flag marks tag 0 as optional, which matches writeTo skipping the field.
		this.items = ((ArrayList) paramProtoReader.readList(defaultItems, 0, false));
	}

	@Override
	public void writeTo(ProtoWriter paramProtoWriter) {
		if (this.items != null)
			paramProtoWriter.writeList(this.items, 0);
	}
}
