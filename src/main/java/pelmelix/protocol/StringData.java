package pelmelix.protocol;

public final class StringData
  extends TaggedStruct
{
  public String data = "";
  
  @Override
  public TaggedStruct newInit()
  {
    return new StringData();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    data = input.readString(0, false);
  }
  
  /**
   * A null data writes no tag 0. An empty string is still written.
   */
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    if (data != null) {
      output.write(data, 0);
    }
  }
}
