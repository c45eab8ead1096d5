package pelmelix.protocol;

import java.util.ArrayList;

public final class NetTask
  extends TaggedStruct
{
  /**
   * Templates passed to read for tags 2, 4 and 6, shared by all instances.
   */
  static UnitFormatList cache_config;
  static HostEndpoint cache_endpoint;
  static ArrayList<IntRange> cache_list;
  public UnitFormatList config = null;
  public HostEndpoint endpoint = null;
  public int flags = 0;
  public String label = "";
  public ArrayList<IntRange> list = null;
  /**
   * writeTo omits tag 5 when retries equals 3, so this initializer and that check must change
   * together.
   */
  public int retries = 3;
  public String imsi = "";
  public int time = 0;
  public int type = 0;
  /**
   * Likewise, tag 7 is omitted when venue is 1. Keep this initializer and that check in step.
   */
  public int venue = 1;
  
  static
  {
    cache_endpoint = new HostEndpoint();
    cache_list = new ArrayList<IntRange>();
    IntRange element = new IntRange();
    cache_list.add(element);
    cache_config = new UnitFormatList();
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new NetTask();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    label = input.readString(0, true);
    time = input.read(time, 1, true);
    endpoint = ((HostEndpoint)input.read(cache_endpoint, 2, true));
    type = input.read(type, 3, true);
    list = ((ArrayList)input.read(cache_list, 4, false));
    retries = input.read(retries, 5, false);
    config = ((UnitFormatList)input.read(cache_config, 6, false));
    venue = input.read(venue, 7, false);
    imsi = input.readString(8, false);
    flags = input.read(flags, 9, false);
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    // Tags 0 to 3 are always written and are read with true. The later tags may be skipped.
    output.write(label, 0);
    int j = time;
    output.write(j, 1);
    output.write(endpoint, 2);
    j = type;
    output.write(j, 3);
    if (list != null) {
      output.write(list, 4);
    }
    int k = retries;
    int i = 3;
    if (i != k)
    {
      k = retries;
      output.write(k, 5);
    }
    if (config != null) {
      output.write(config, 6);
    }
    k = venue;
    if (1 != k)
    {
      k = venue;
      output.write(k, 7);
    }
    if (imsi != null) {
      output.write(imsi, 8);
    }
    k = flags;
    if (k != 0)
    {
      i = flags;
      output.write(i, 9);
    }
  }
}
