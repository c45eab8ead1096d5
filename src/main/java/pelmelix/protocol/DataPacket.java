package pelmelix.protocol;

/**
 * Packet with a required type at tag 0 and optional fields at tags 1 to 7.
 */
public final class DataPacket extends BaseRecord
{
    // Template instances that tell the reader which types to decode.
    static byte[] dataTemplate;
    static TimeRecord timeTemplate = new TimeRecord();
    public int type = 0;
    public int flag = 0;
    public int status = 0;
    public byte[] data = null;
    public long timestamp = 0L;
    public int priority = 0;
    public int channel = 0;
    public TimeRecord time = null;

    static
    {
        // One-byte array: only its type matters to readBytes, not its content.
        dataTemplate = new byte[1];
        dataTemplate[0] = 0;
    }

    @Override
    public BaseRecord newInstance()
    {
        return new DataPacket();
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        this.type = reader.readInt(this.type, 0, true);
        this.flag = reader.readInt(this.flag, 1, false);
        this.status = reader.readInt(this.status, 2, false);
        this.data = ((byte[])reader.readBytes(dataTemplate, 3, false));
        this.timestamp = reader.readLong(this.timestamp, 4, false);
        this.priority = reader.readInt(this.priority, 5, false);
        this.channel = reader.readInt(this.channel, 6, false);
        this.time = ((TimeRecord)reader.readStruct(timeTemplate, 7, false));
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        writer.write(this.type, 0);
        if (this.flag != 0)
            writer.write(this.flag, 1);
        if (this.status != 0)
            writer.write(this.status, 2);
        if (this.data != null)
            writer.writeBytes(this.data, 3);
        if (this.timestamp != 0L)
            writer.writeLong(this.timestamp, 4);
        if (this.priority != 0)
            writer.write(this.priority, 5);
        if (this.channel != 0)
            writer.write(this.channel, 6);
        if (this.time != null)
            writer.writeStruct(this.time, 7);
    }
}
