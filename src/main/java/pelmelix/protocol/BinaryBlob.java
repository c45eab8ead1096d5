package pelmelix.protocol;

public final class BinaryBlob
  extends TaggedStruct
{
  /**
   * Templates passed to read for tags 0 and 1, shared by all instances.
   */
  static byte[] cache_key;
  static byte[] cache_value;
  public byte[] key = null;
  /**
   * writeTo omits tag 2 when ratio is exactly -1.0F, so this initializer and that check must stay
   * equal.
   */
  public float ratio = -1.0F;
  public byte[] value = null;
  
  static
  {
    cache_key = new byte[1];
    cache_key[0] = 0;
    cache_value = new byte[1];
    cache_value[0] = 0;
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new BinaryBlob();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    key = ((byte[])input.read(cache_key, 0, false));
    value = ((byte[])input.read(cache_value, 1, false));
    ratio = input.read(ratio, 2, false);
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    if (key != null) {
      output.write(key, 0);
    }
    if (value != null) {
      output.write(value, 1);
    }
    if (ratio != -1.0F)
    {
      float f = ratio;
      output.write(f, 2);
    }
  }
}
