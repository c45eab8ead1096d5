package pelmelix.protocol;

public final class DataRecord extends BaseRecord
{
    // Template instances that tell the reader which types to decode.
    static byte[] dataTemplate = new byte[1];
    static TimeRecordLite timeTemplate;

    /**
     * dataTemplate[0] is already 0 from array creation; the block's real work is creating
     * timeTemplate.
     */
    static
    {
        dataTemplate[0] = 0;
        timeTemplate = new TimeRecordLite();
    }

    public DataRecord()
    {
        this.type = 0;
        this.flags = 0;
        this.score = 0;
        this.code = 0;
        this.errorCode = 0;
        this.data = null;
        this.timeRecord = null;
    }

    @Override
    public BaseRecord newInstance()
    {
        return new DataRecord();
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        this.type = reader.readInt(this.type, 0, true);
        this.flags = reader.readInt(this.flags, 1, false);
        this.score = reader.readInt(this.score, 2, false);
        this.code = reader.readInt(this.code, 3, false);
        this.errorCode = reader.readInt(this.errorCode, 4, false);
        this.data = ((byte[])reader.readBytes(dataTemplate, 5, false));
        this.timeRecord = ((TimeRecordLite)reader.readStruct(timeTemplate, 6, false));
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        writer.write(this.type, 0);
        if (this.flags != 0)
            writer.write(this.flags, 1);
        if (this.score != 0)
            writer.write(this.score, 2);
        // code is written even when 0, unlike the other optional ints, although tag 3 is still
        // optional on read.
        writer.write(this.code, 3);
        if (this.errorCode != 0)
            writer.write(this.errorCode, 4);
        if (this.data != null)
            writer.writeBytes(this.data, 5);
        if (this.timeRecord != null)
            writer.writeStruct(this.timeRecord, 6);
    }

    public int type = 0;
    public int flags = 0;
    public int score = 0;
    public int code = 0;
    public int errorCode = 0;
    public byte[] data = null;
    public TimeRecordLite timeRecord = null;
}
