package pelmelix.protocol;

import java.util.ArrayList;

/**
 * Tags 0 to 4 match NetTask, but imsi and flags sit at tags 5 and 6 here, not 8 and 9. There are
 * no retries, config or venue fields.
 */
public final class ScheduledTask
  extends TaggedStruct
{
  static HostEndpoint cache_endpoint;
  static ArrayList<IntRange> cache_list;
  public int flags = 0;
  public String label = "";
  public ArrayList<IntRange> list = null;
  public String imsi = "";
  public HostEndpoint target = null;
  public int time = 0;
  public int type = 0;
  
  static
  {
    cache_endpoint = new HostEndpoint();
    cache_list = new ArrayList<IntRange>();
    IntRange element = new IntRange();
    cache_list.add(element);
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new ScheduledTask();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    label = input.readString(0, true);
    time = input.read(time, 1, true);
    target = ((HostEndpoint)input.read(cache_endpoint, 2, true));
    type = input.read(type, 3, true);
    list = ((ArrayList)input.read(cache_list, 4, false));
    imsi = input.readString(5, false);
    flags = input.read(flags, 6, false);
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    output.write(label, 0);
    int i = time;
    output.write(i, 1);
    // label, time, target and type are always written. list, imsi and flags are written only when
    // non-null or non-zero.
    output.write(target, 2);
    i = type;
    output.write(i, 3);
    if (list != null) {
      output.write(list, 4);
    }
    if (imsi != null) {
      output.write(imsi, 5);
    }
    if (flags != 0)
    {
      i = flags;
      output.write(i, 6);
    }
  }
}
