package pelmelix.protocol;

import java.util.ArrayList;

public final class BlobContainer
  extends TaggedStruct
{
  /**
   * Templates for tags 0 and 1, shared by all instances. The list's single BinaryBlob matches the
   * element type of list.
   */
  static ArrayList<BinaryBlob> cache_list;
  static BinaryBlob cache_pair;
  public ArrayList<BinaryBlob> list = null;
  public BinaryBlob pair = null;
  
  static
  {
    cache_pair = new BinaryBlob();
    cache_list = new ArrayList<BinaryBlob>();
    BinaryBlob element = new BinaryBlob();
    cache_list.add(element);
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new BlobContainer();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    pair = ((BinaryBlob)input.read(cache_pair, 0, true));
    list = ((ArrayList)input.read(cache_list, 1, false));
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    // pair is always written. list is written only when non-null.
    output.write(pair, 0);
    if (list != null) {
      output.write(list, 1);
    }
  }
}
