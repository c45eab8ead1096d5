/*
 * A record of two strings and two ints that reads and writes itself through ProtoReader and
 * ProtoWriter, using tags 0 to 3 in field order.
 */
package pelmelix.protocol;

public final class TitledRecord extends BaseRecord {

	public String title;

	public String description;
	// 类型
	public int type;

	public int sortOrder;

	/**
	 * Fields start as empty strings and zeros rather than null.
	 */
	public TitledRecord() {
		title = "";
		description = "";
		type = 0;
		sortOrder = 0;
	}

	@Override
	public BaseRecord newInstance() {
		// Returns a fresh blank record of this type, not a copy of this one.
		return new TitledRecord();
	}

	@Override
	public void readFrom(ProtoReader protoReader) {
		// Each read uses the same tag as the matching write in writeTo, so changing one tag
		// without the other breaks the round trip.
		title = protoReader.readString(0, true);
		description = protoReader.readString(1, true);
		type = protoReader.readInt(type, 2, true);
		sortOrder = protoReader.readInt(sortOrder, 3, true);
	}

	@Override
	public void writeTo(ProtoWriter protoWriter) {
		protoWriter.write(title, 0);
		protoWriter.write(description, 1);
		protoWriter.write(type, 2);
		protoWriter.write(sortOrder, 3);
	}
}
