package pelmelix.protocol;

public final class UnitFormat
  extends TaggedStruct
{
  public String prefix = "";
  public String postfix = "";
  public int unit = 0;
  public int type = 0;
  
  @Override
  public TaggedStruct newInit()
  {
    return new UnitFormat();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    unit = input.read(unit, 0, true);
    type = input.read(type, 1, true);
    prefix = input.readString(2, true);
    postfix = input.readString(3, false);
  }
  
  /**
   * unit, type and prefix (tags 0 to 2) are always written and are read with true. postfix is
   * written only when non-null.
   */
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    int i = unit;
    output.write(i, 0);
    i = type;
    output.write(i, 1);
    output.write(prefix, 2);
    if (postfix != null) {
      output.write(postfix, 3);
    }
  }
}
