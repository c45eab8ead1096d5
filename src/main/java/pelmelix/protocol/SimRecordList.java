package pelmelix.protocol;

import java.util.ArrayList;

public final class SimRecordList
  extends TaggedStruct
{
  static ArrayList<PacketWrapper> cache_list;
  public int flags = 0;
  public ArrayList<PacketWrapper> list = null;
  public String imsi = "";
  
  static
  {
    cache_list = new ArrayList<PacketWrapper>();
    PacketWrapper element = new PacketWrapper();
    cache_list.add(element);
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new SimRecordList();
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
