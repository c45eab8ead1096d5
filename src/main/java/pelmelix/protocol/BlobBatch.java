package pelmelix.protocol;

import java.util.ArrayList;

public final class BlobBatch extends TaggedStruct
{
  /**
   * Template passed to read for tag 1 and shared by all instances. Its single BlobContainer
   * matches the element type of list.
   */
  static ArrayList<BlobContainer> cache_list;
  public long alkey = 0L;
  public ArrayList<BlobContainer> list = null;
  
  static
  {
    cache_list = new ArrayList<BlobContainer>();
    BlobContainer element = new BlobContainer();
    cache_list.add(element);
  }

  @Override
  public TaggedStruct newInit()
  {
    return new BlobBatch();
  }

  @Override
  public void readFrom(TaggedInputStream input)
  {
    this.alkey = input.read(this.alkey, 0, true);
    this.list = (ArrayList)input.read(cache_list, 1, false);
  }

  @Override
  public void writeTo(TaggedOutputStream output)
  {
    // alkey is always written, even when zero. list is written only when non-null.
    long key = this.alkey;
    output.write(key, 0);
    if(this.list != null)
    {
      ArrayList<BlobContainer> items = this.list;
      output.write(items, 1);
    }
  }
}
