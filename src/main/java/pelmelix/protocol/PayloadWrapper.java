package pelmelix.protocol;

public final class PayloadWrapper extends BaseRecord
{
    // Template instance that tells the reader which struct type to decode.
    static DeviceInfo payloadTemplate = new DeviceInfo();
    public String uid;
    public DeviceInfo payload;

    public PayloadWrapper()
    {
        this.uid = "";
        this.payload = null;
    }

    @Override
    public BaseRecord newInstance()
    {
        return new PayloadWrapper();
    }

    @Override
    public void readFrom(ProtoReader reader)
    {
        this.payload = ((DeviceInfo)reader.readStruct(payloadTemplate, 0, true));
        this.uid = reader.readString(1, true);
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        writer.writeStruct(this.payload, 0);
        writer.writeString(this.uid, 1);
    }
}
