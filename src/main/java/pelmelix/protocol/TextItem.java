package pelmelix.protocol;

public final class TextItem
  extends TaggedStruct
{
  public String text = "";
  
  @Override
  public TaggedStruct newInit()
  {
    return new TextItem();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    text = input.readString(0, false);
  }
  
  /**
   * A null text writes no tag 0. An empty string is still written.
   */
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    if (text != null) {
      output.write(text, 0);
    }
  }
}
