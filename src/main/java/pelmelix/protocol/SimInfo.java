package pelmelix.protocol;

public final class SimInfo
  extends TaggedStruct
{
  public int flags = 0;
  public String imsi = "";
  public int simState = 0;
  public String simid = "";
  
  @Override
  public TaggedStruct newInit()
  {
    return new SimInfo();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    simid = input.readString(0, true);
    simState = input.read(simState, 1, true);
    imsi = input.readString(2, false);
    flags = input.read(flags, 3, false);
  }
  
  /**
   * simid and simState (tags 0 and 1) are always written and are read with true. imsi and flags
   * are dropped when null or zero.
   */
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    output.write(simid, 0);
    int i = simState;
    output.write(i, 1);
    if (imsi != null) {
      output.write(imsi, 2);
    }
    if (flags != 0)
    {
      i = flags;
      output.write(i, 3);
    }
  }
}
