package pelmelix.protocol;

/**
 * writeTo omits these values: backoffFactor 0, timeout -1, timeoutBase -1, noRequestGzip true and
 * originSize 255. Changing an initializer means changing its check as well.
 */
public final class ConnectionConfig
  extends TaggedStruct
{
  public int backoffFactor = 0;
  public int maxInterval = 0;
  public boolean noRequestGzip = true;
  public int originSize = 255;
  public int retries = 0;
  public long timeout = -1L;
  public int timeoutBase = -1;
  public int timeoutMin = 0;
  
  @Override
  public TaggedStruct newInit()
  {
    return new ConnectionConfig();
  }
  
  @Override
  public void readFrom(TaggedInputStream input)
  {
    timeoutMin = input.read(timeoutMin, 0, true);
    retries = input.read(retries, 1, true);
    maxInterval = input.read(maxInterval, 2, true);
    backoffFactor = input.read(backoffFactor, 3, false);
    timeout = input.read(timeout, 4, false);
    timeoutBase = input.read(timeoutBase, 5, false);
    noRequestGzip = input.read(noRequestGzip, 6, false);
    originSize = input.read(originSize, 7, false);
  }
  
  @Override
  public void writeTo(TaggedOutputStream output)
  {
    // Tags 0 to 2 are always written, even when zero.
    int i = timeoutMin;
    output.write(i, 0);
    i = retries;
    output.write(i, 1);
    i = maxInterval;
    output.write(i, 2);
    i = backoffFactor;
    if (i != 0)
    {
      i = backoffFactor;
      output.write(i, 3);
    }
    long l = timeout;
    long l2 = -1L;
    boolean bool;
    if (l2 != l) {
      output.write(l, 4);
    }
    i = timeoutBase;
    if (-1 != i)
    {
      i = timeoutBase;
      output.write(i, 5);
    }
    // Only false is written, because true is the initial value.
    bool = noRequestGzip;
    if (!bool) {
      output.write(bool, 6);
    }
    i = originSize;
    if (255 != i)
    {
      i = originSize;
      output.write(i, 7);
    }
  }
}
