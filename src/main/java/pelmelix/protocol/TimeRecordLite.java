package pelmelix.protocol;

/**
 * Same layout as TimeRecord: one optional long at tag 0, left off the wire when zero.
 */
public final class TimeRecordLite extends BaseRecord
{
    public long recordTime;

    public TimeRecordLite()
    {
        this.recordTime = 0L;
    }

    @Override
    public BaseRecord newInstance()
    {
        return new TimeRecordLite();
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        this.recordTime = reader.readLong(this.recordTime, 0, false);
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        if (this.recordTime != 0L)
            writer.writeLong(this.recordTime, 0);
    }
}
