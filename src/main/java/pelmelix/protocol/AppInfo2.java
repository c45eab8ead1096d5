package pelmelix.protocol;

/**
 * Tags 0 to 9 run packageName, label, md5, size, isSystem, path, sign, installTime, version,
 * updateTime. readFrom and writeTo must keep this numbering.
 */
public final class AppInfo2
  extends TaggedStruct
{
  public long installTime = 0L;
  public long size = 0L;
  public boolean isSystem = true;
  public String label = "";
  public String md5 = "";
  public String packageName = "";
  public String path = "";
  public String sign = "";
  public String version = "";
  public long updateTime = 0L;
  
  @Override
  public TaggedStruct newInit()
  {
    return new AppInfo2();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    packageName = input.readString(0, false);
    label = input.readString(1, false);
    md5 = input.readString(2, false);
    size = input.read(size, 3, false);
    isSystem = input.read(isSystem, 4, false);
    path = input.readString(5, false);
    sign = input.readString(6, false);
    installTime = input.read(installTime, 7, false);
    version = input.readString(8, false);
    updateTime = input.read(updateTime, 9, false);
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    if (packageName != null) {
      output.write(packageName, 0);
    }
    if (label != null) {
      output.write(label, 1);
    }
    if (md5 != null) {
      output.write(md5, 2);
    }
    if (size != 0L) {
      output.write(size, 3);
    }
    // isSystem is written on every call, so tag 4 is always present. Zero sizes and times are
    // dropped instead.
    output.write(isSystem, 4);
    if (path != null) {
      output.write(path, 5);
    }
    if (sign != null) {
      output.write(sign, 6);
    }
    if (installTime != 0L) {
      output.write(installTime, 7);
    }
    if (version != null) {
      output.write(version, 8);
    }
    if (updateTime != 0L) {
      output.write(updateTime, 9);
    }
  }
}
