package pelmelix.protocol;

/**
 * Holds a single optional long at tag 0. A zero time is never written, so it reads back as absent.
 */
public final class TimeRecord extends BaseRecord
{
    public long recordTime;

    public TimeRecord()
    {
        this.recordTime = 0L;
    }

    @Override
    public BaseRecord newInstance()
    {
        return new TimeRecord();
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
