package pelmelix.protocol;

import java.util.ArrayList;

public final class UnitFormatList
  extends TaggedStruct
{
  /**
   * Template passed to read for tag 0 and shared by all instances. Its single UnitFormat matches
   * the element type of fmtArray.
   */
  static ArrayList<UnitFormat> cache_fmtArray;
  public ArrayList<UnitFormat> fmtArray = null;
  
  static
  {
    cache_fmtArray = new ArrayList<UnitFormat>();
    UnitFormat element = new UnitFormat();
    cache_fmtArray.add(element);
  }
  
  @Override
  public TaggedStruct newInit()
  {
    return new UnitFormatList();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    fmtArray = ((ArrayList)input.read(cache_fmtArray, 0, false));
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    if (fmtArray != null) {
      output.write(fmtArray, 0);
    }
  }
}
