package pelmelix.protocol;

/**
 * Fields map to tags 0 to 7 in the same order in readFrom and writeTo, so both methods must change
 * together.
 */
public final class TypedValue extends TaggedStruct
{
  /**
   * Template passed to read for tag 5 and shared by all instances. readFrom casts the result to
   * byte[].
   */
  static byte[] cache_data;
  public byte[] data = null;
  public boolean flag = false;
  public long longValue = 0L;
  public int index = 0;
  public String text = "";
  public short shortValue = 0;
  public int subType = 0;
  public int valueType = 0;
  
  static
  {
    cache_data = new byte[1];
    cache_data[0] = 0;
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new TypedValue();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    valueType = input.read(valueType, 0, false);
    subType = input.read(subType, 1, false);
    index = input.read(index, 2, false);
    longValue = input.read(longValue, 3, false);
    text = input.readString(4, false);
    data = ((byte[])input.read(cache_data, 5, false));
    flag = input.read(flag, 6, false);
    shortValue = input.read(shortValue, 7, false);
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    // Zero numbers, false and null are not written. An empty text still is.
    int i;
    if (valueType != 0)
    {
      i = valueType;
      output.write(i, 0);
    }
    if (subType != 0)
    {
      i = subType;
      output.write(i, 1);
    }
    if (index != 0)
    {
      i = index;
      output.write(i, 2);
    }
    if (longValue != 0L) {
      output.write(longValue, 3);
    }
    if (text != null) {
      output.write(text, 4);
    }
    if (data != null) {
      output.write(data, 5);
    }
    if (flag != false) {
      output.write(flag, 6);
    }
    if (shortValue != 0)
    {
      short s = shortValue;
      output.write(s, 7);
    }
  }
}
