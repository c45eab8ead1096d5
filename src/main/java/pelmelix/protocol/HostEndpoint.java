package pelmelix.protocol;

public final class HostEndpoint
  extends TaggedStruct
{
  public String name = "";
  public String port = "";
  public int status = 0;
  
  @Override
  public TaggedStruct newInit()
  {
    return new HostEndpoint();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    name = input.readString(0, true);
    port = input.readString(1, true);
    status = input.read(status, 2, false);
  }
  
  /**
   * name and port are always written and are read with true. status is written only when non-zero.
   */
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    output.write(name, 0);
    output.write(port, 1);
    int i = status;
    if (i != 0)
    {
      i = status;
      output.write(i, 2);
    }
  }
}
