package pelmelix.protocol;

public final class BinaryData
  extends TaggedStruct
{
  /**
   * Template passed to read for tag 0 and shared by all instances. readFrom casts the result to
   * byte[].
   */
  static byte[] cache_content;
  public byte[] content = null;
  
  static
  {
    cache_content = new byte[1];
    cache_content[0] = 0;
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new BinaryData();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    content = ((byte[])input.read(cache_content, 0, false));
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    if (content != null) {
      output.write(content, 0);
    }
  }
}
