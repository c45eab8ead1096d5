package pelmelix.protocol;

public final class StringRequest extends BaseRecord
{
    public String value;

    public StringRequest()
    {
        this.value = "";
    }

    @Override
    public BaseRecord newInstance()
    {
        return new StringRequest();
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        this.value = reader.readString(0, true);
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        writer.writeString(this.value, 0);
    }
}
