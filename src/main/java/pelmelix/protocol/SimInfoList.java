package pelmelix.protocol;

import java.util.ArrayList;

public final class SimInfoList
  extends TaggedStruct
{
  /**
   * Template passed to read for tag 0 and shared by all instances. Its single IntRange matches the
   * element type of list.
   */
  static ArrayList<IntRange> cache_list;
  public int flags = 0;
  public ArrayList<IntRange> list = null;
  public String imsi = "";
  
  static
  {
    cache_list = new ArrayList<IntRange>();
    IntRange element = new IntRange();
    cache_list.add(element);
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new SimInfoList();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    list = ((ArrayList)input.read(cache_list, 0, true));
    imsi = input.readString(1, false);
    flags = input.read(flags, 2, false);
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    // list is written without a null check, unlike imsi and flags.
    output.write(list, 0);
    if (imsi != null) {
      output.write(imsi, 1);
    }
    if (flags != 0)
    {
      int i = flags;
      output.write(i, 2);
    }
  }
}
