package pelmelix.protocol;

public final class Packet
  extends TaggedStruct
{
  /**
   * Template passed to read for tag 3 and shared by all instances. readFrom casts the result to
   * byte[].
   */
  static byte[] cache_body;
  public byte[] body = null;
  public int cmd = 0;
  public String extra = "";
  public int rst = 0;
  
  static
  {
    cache_body = new byte[1];
    cache_body[0] = 0;
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new Packet();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    cmd = input.read(cmd, 0, true);
    rst = input.read(rst, 1, false);
    extra = input.readString(2, false);
    body = ((byte[])input.read(cache_body, 3, false));
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    // cmd is always written, even when zero. A zero rst emits no tag 1.
    int i = cmd;
    output.write(i, 0);
    if (rst != 0)
    {
      i = rst;
      output.write(i, 1);
    }
    if (extra != null) {
      output.write(extra, 2);
    }
    if (body != null) {
      output.write(body, 3);
    }
  }
}
