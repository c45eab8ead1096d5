package pelmelix.protocol;

public final class IntRange
  extends TaggedStruct
{
  public int begin = 0;
  public int end = 0;
  
  @Override
  public TaggedStruct newInit()
  {
    return new IntRange();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    begin = input.read(begin, 0, true);
    end = input.read(end, 1, true);
  }
  
  /**
   * begin and end are always written, even when zero, and are read back with true.
   */
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    int i = begin;
    output.write(i, 0);
    i = end;
    output.write(i, 1);
  }
}
