package pelmelix.protocol;

public final class HashRequest
  extends TaggedStruct
{
  public int hash = 0;
  
  @Override
  public TaggedStruct newInit()
  {
    return new HashRequest();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    hash = input.read(hash, 0, true);
  }
  
  /**
   * hash is written even when zero, matching its read with true.
   */
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    int i = hash;
    output.write(i, 0);
  }
}
