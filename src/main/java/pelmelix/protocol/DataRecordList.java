package pelmelix.protocol;

import java.util.ArrayList;

/**
 * Page of DataRecord entries: page number, page size and the record list, all optional.
 */
public final class DataRecordList extends BaseRecord
{
    @Override
    public BaseRecord newInstance()
    {
        return new DataRecordList();
    }

    public int pageNo = 0;
    public int pageSize = 0;
    public ArrayList<DataRecord> records = null;
    // Template list that tells the reader which element type to decode.
    static ArrayList<DataRecord> recordsTemplate = new ArrayList();

    public DataRecordList()
    {
        this.pageNo = 0;
        this.pageSize = 0;
        this.records = null;
    }

    static
    {
        // The one DataRecord here only sets the element type for readList.
        recordsTemplate.add(new DataRecord());
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        this.pageNo = reader.readInt(this.pageNo, 0, false);
        this.pageSize = reader.readInt(this.pageSize, 1, false);
        this.records = ((ArrayList)reader.readList(recordsTemplate, 2, false));
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        if (this.pageNo != 0)
            writer.write(this.pageNo, 0);
        if (this.pageSize != 0)
            writer.write(this.pageSize, 1);
        // A null list is left off the wire, but an empty list is still written.
        if (this.records != null)
            writer.writeList(this.records, 2);
    }
}
