package pelmelix.protocol;

public final class IntPair extends TaggedStruct
{
  public int first = 0;
  public int second = 0;
  
  @Override
  public TaggedStruct newInit()
  {
    return new IntPair();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    first = input.read(first, 0, false);
    second = input.read(second, 1, false);
  }
  
  /**
   * Both tags are always written, even when zero, unlike most structs here.
   */
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    int i = first;
    output.write(i, 0);
    i = second;
    output.write(i, 1);
  }
}
