package pelmelix.protocol;

/**
 * Tags 0 to 2 are required on read and tag 3 is optional, yet writeTo sends all four
 * unconditionally.
 */
public final class ScoreEntry extends BaseRecord
        implements Cloneable
{
    public ScoreEntry()
    {
        this.entryId = 0L;
        this.weight = 0.0F;
        this.label = "";
        this.state = 0;
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        this.entryId = reader.readLong(this.entryId, 0, true);
        this.weight = reader.readFloat(this.weight, 1, true);
        this.label = reader.readString(2, true);
        this.state = reader.readInt(this.state, 3, false);
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        writer.writeLong(this.entryId, 0);
        writer.writeFloat(this.weight, 1);
        writer.writeString(this.label, 2);
        writer.write(this.state, 3);
    }

    @Override
    public Object clone()
    {
        Object copy = null;
        try
        {
            copy = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            assert false;
        }
        return copy;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        if (other instanceof ScoreEntry)
        {
            ScoreEntry that = (ScoreEntry)other;
            // entryId is compared through equalsLong, while the float weight goes through the
            // general equals.
            if ((ProtoUtil.equalsLong(this.entryId, that.entryId)) && (ProtoUtil.equals(this.weight, that.weight)) && (ProtoUtil.equals(this.label, that.label)) && (ProtoUtil.equals(this.state, that.state)))
                result = true;
        }
        return result;
    }

    // No key fields are defined, so hashing is reported as an error.
    @Override
    public int hashCode()
    {
        try
        {
            Exception error = new Exception("Need define key first!");
            throw error;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public long entryId = 0L;
    public float weight = 0.0F;
    public String label = "";
    public int state = 0;
}
