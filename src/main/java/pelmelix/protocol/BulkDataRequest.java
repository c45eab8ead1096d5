package pelmelix.protocol;

import java.util.ArrayList;

public final class BulkDataRequest extends BaseRecord
{
    @Override
    public BaseRecord newInstance()
    {
        return new BulkDataRequest();
    }

    public int pageNo = 0;
    public int pageSize = 0;
    /**
     * Defaults to 1, and writeTo omits it only at 1, so keep the two in step.
     */
    public int windowIndex = 1;
    public ConfigInfo config = null;
    public ArrayList<DataPacket> entries = null;
    // Template instances that tell the reader which types to decode.
    static ConfigInfo configTemplate = new ConfigInfo();
    /**
     * Filled by the static block at the bottom of the class. That block runs at class load, before
     * any readFrom call, and its single DataPacket gives the list element type.
     */
    static ArrayList<DataPacket> entriesTemplate;

    @Override
    public void readFrom(ProtoReader reader)
    {
        this.pageNo = reader.readInt(this.pageNo, 0, false);
        this.pageSize = reader.readInt(this.pageSize, 1, false);
        this.windowIndex = reader.readInt(this.windowIndex, 2, false);
        this.config = ((ConfigInfo)reader.readStruct(configTemplate, 3, false));
        this.entries = ((ArrayList)reader.readList(entriesTemplate, 4, false));
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        if (this.pageNo != 0)
            writer.write(this.pageNo, 0);
        if (this.pageSize != 0)
            writer.write(this.pageSize, 1);
        if (this.windowIndex != 1)
            writer.write(this.windowIndex, 2);
        if (this.config != null)
            writer.writeStruct(this.config, 3);
        if (this.entries != null)
            writer.writeList(this.entries, 4);
    }

    static
    {
        entriesTemplate = new ArrayList();
        entriesTemplate.add(new DataPacket());
    }
}
