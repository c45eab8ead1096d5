package pelmelix.protocol;

/**
 * Holds one required string at tag 0, set through setName both on construction and on read.
 */
public final class NameHolder extends BaseRecord
        implements Cloneable
{
    public String name;

    public NameHolder()
    {
        this.name = "";
        setName(this.name);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        setName(reader.readString(0, true));
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        writer.writeString(this.name, 0);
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
        boolean result;
        if (!(other instanceof NameHolder))
            result = false;
        else
            result = ProtoUtil.equals(this.name, ((NameHolder)other).name);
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
