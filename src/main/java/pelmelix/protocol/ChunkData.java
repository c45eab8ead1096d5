package pelmelix.protocol;

/**
 * Every field is required on read: type at tag 0, data at tag 1 and flags at tag 2.
 */
public final class ChunkData extends BaseRecord
        implements Cloneable
{
    // Template array that tells the reader which type to decode.
    static byte[] dataTemplate;
    public int type;
    public byte[] data;
    public int flags;

    public ChunkData()
    {
        this.type = 0;
        this.data = null;
        this.flags = 0;
        setType(this.type);
        setData(this.data);
        setFlags(this.flags);
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        setType(reader.readInt(this.type, 0, true));
        // The template is created on the first read and then shared by all instances through the
        // static field.
        if (dataTemplate == null)
        {
            dataTemplate = new byte[1];
            dataTemplate[0] = 0;
        }
        setData((byte[])reader.readBytes(dataTemplate, 1, true));
        setFlags(reader.readInt(this.flags, 2, true));
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        writer.write(this.type, 0);
        // All three are written unconditionally to match the required reads.
        writer.writeBytes(this.data, 1);
        writer.write(this.flags, 2);
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public void setType(int type)
    {
        this.type = type;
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

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        if (other instanceof ChunkData)
        {
            ChunkData that = (ChunkData)other;
            // data is compared through ProtoUtil.equals, the same as the int fields.
            if ((ProtoUtil.equals(this.type, that.type)) && (ProtoUtil.equals(this.data, that.data)) && (ProtoUtil.equals(this.flags, that.flags)))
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
}
