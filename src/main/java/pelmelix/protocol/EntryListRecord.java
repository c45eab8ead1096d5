/*
 * Record that holds a list of EntryRecord values and reads and writes it as field 0 through
 * ProtoReader and ProtoWriter.
 */
package pelmelix.protocol;

import java.util.ArrayList;

public final class EntryListRecord extends BaseRecord {
	static ArrayList<EntryRecord> DEFAULT_ENTRIES = new ArrayList<EntryRecord>();
	public ArrayList<EntryRecord> entries = null;

	@Override
	public BaseRecord newInstance() {
		return new EntryListRecord();
	}

	@Override
	public void readFrom(ProtoReader reader) {
		// The result is an unchecked cast of what the reader returns for field 0.
		this.entries = (ArrayList<EntryRecord>) reader.read(DEFAULT_ENTRIES, 0, false);
	}

	@Override
	public void writeTo(ProtoWriter writer) {
		// A null list is skipped, so nothing at all is written for field 0.
		if (this.entries != null)
			writer.write(this.entries, 0);
	}

	// template element telling the reader which element type the list holds
	static {
		EntryRecord tmpEntry = new EntryRecord();
		DEFAULT_ENTRIES.add(tmpEntry);
	}
}
