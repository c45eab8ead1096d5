package pelmelix.protocol;

public final class PacketWrapper
  extends TaggedStruct
{
  static Packet cache_packet;
  public Packet packet = null;
  public boolean valid = true;
  
  static
  {
    cache_packet = new Packet();
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new PacketWrapper();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    packet = ((Packet)input.read(cache_packet, 0, true));
    valid = input.read(valid, 1, true);
  }
  
  /**
   * Both tags are always written. valid is sent even when it equals its initial true.
   */
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    output.write(packet, 0);
    output.write(valid, 1);
  }
}
