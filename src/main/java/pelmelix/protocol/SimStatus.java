package pelmelix.protocol;

public final class SimStatus
  extends TaggedStruct
{
  public int code = 0;
  public int flags = 0;
  public String imsi = "";
  
  @Override
  public TaggedStruct newInit()
  {
    return new SimStatus();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    code = input.read(code, 0, true);
    imsi = input.readString(1, false);
    flags = input.read(flags, 2, false);
  }
  
  /**
   * code (tag 0) is always written, even when zero. imsi and flags are omitted when null or zero.
   */
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    int i = code;
    output.write(i, 0);
    if (imsi != null) {
      output.write(imsi, 1);
    }
    if (flags != 0)
    {
      i = flags;
      output.write(i, 2);
    }
  }
}
