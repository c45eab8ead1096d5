package pelmelix.protocol;

/**
 * Flat device and app record using tags 0 to 55, one per field in declaration order. The tag, not
 * the field name, identifies a value on the wire. readFrom and writeTo must keep each field on the
 * same tag, and a tag must not be given to a second field.
 */
public final class DeviceInfo extends BaseRecord
{
    @Override
    public BaseRecord newInstance()
    {
        // Returns a fresh instance with every field at its initializer value.
        return new DeviceInfo();
    }

    public String baseKey = "";
    public String imsi = "";
    public String model = "";
    public String osVersion = "";
    public String manufacturer = "";
    /**
     * Defaults to 1 rather than 0. writeTo skips it only when it is 1, so this initializer and
     * that test must change together.
     */
    public int sdkType = 1;
    public String channel = "";
    public int status = 0;
    public String region = "";
    public int networkType = 0;
    public int screenWidth = 0;
    public boolean rooted = false;
    public String language = "";
    public String timezone = "";
    public int batteryLevel = 0;
    public String carrier = "";
    /**
     * Carried as a short on the wire: read with readShort and written with writeShort, not the int
     * calls.
     */
    public short cpuCount = 0;
    public int ramSize = 0;
    public String wifiMac = "";
    public String bluetoothMac = "";
    public int apiLevel = 0;
    public String kernelVersion = "";
    public long firstInstallTime = 0L;
    public long lastUpdateTime = 0L;
    public long bootTime = 0L;
    public String packageName = "";
    public String appName = "";
    public String appVersionName = "";
    public String appVersionCode = "";
    public String signature = "";
    public String channelId = "";
    public String buildId = "";
    public String deviceToken = "";
    public int dataFlags = 0;
    public int retryCount = 0;
    public boolean debugMode = false;
    public String locale = "";
    public String fingerprint = "";
    public String hardwareId = "";
    public boolean isFirstRun = false;
    public boolean isUpgrade = false;
    public String version = "";
    /**
     * Like sdkType, this defaults to 1 and is left off the wire only when it is 1.
     */
    public int protocolVersion = 1;
    public String sessionId = "";
    public String nonce = "";
    public String clientIp = "";
    public String serverIp = "";
    public String proxyHost = "";
    public String proxyPort = "";
    public String userAgent = "";
    public String referer = "";
    public String cookie = "";
    public long sessionStart = 0L;
    public String extraInfo = "";
    public String extraData = "";
    public int errorCode = 0;

    @Override
    public void readFrom(ProtoReader reader)
    {
        this.baseKey = reader.readString(0, true);
        this.imsi = reader.readString(1, false);
        this.model = reader.readString(2, false);
        this.osVersion = reader.readString(3, false);
        this.manufacturer = reader.readString(4, false);
        this.sdkType = reader.readInt(this.sdkType, 5, false);
        this.channel = reader.readString(6, false);
        this.status = reader.readInt(this.status, 7, false);
        this.region = reader.readString(8, false);
        this.networkType = reader.readInt(this.networkType, 9, false);
        this.screenWidth = reader.readInt(this.screenWidth, 10, false);
        this.rooted = reader.readBoolean(this.rooted, 11, false);
        this.language = reader.readString(12, false);
        this.timezone = reader.readString(13, false);
        this.batteryLevel = reader.readInt(this.batteryLevel, 14, false);
        this.carrier = reader.readString(15, false);
        this.cpuCount = reader.readShort(this.cpuCount, 16, false);
        this.ramSize = reader.readInt(this.ramSize, 17, false);
        this.wifiMac = reader.readString(18, false);
        this.bluetoothMac = reader.readString(19, false);
        this.apiLevel = reader.readInt(this.apiLevel, 20, false);
        this.kernelVersion = reader.readString(21, false);
        this.firstInstallTime = reader.readLong(this.firstInstallTime, 22, false);
        this.lastUpdateTime = reader.readLong(this.lastUpdateTime, 23, false);
        this.bootTime = reader.readLong(this.bootTime, 24, false);
        this.packageName = reader.readString(25, false);
        this.appName = reader.readString(26, false);
        this.appVersionName = reader.readString(27, false);
        this.appVersionCode = reader.readString(28, false);
        this.signature = reader.readString(29, false);
        this.channelId = reader.readString(30, false);
        this.buildId = reader.readString(31, false);
        this.deviceToken = reader.readString(32, false);
        this.dataFlags = reader.readInt(this.dataFlags, 33, false);
        this.retryCount = reader.readInt(this.retryCount, 34, false);
        this.debugMode = reader.readBoolean(this.debugMode, 35, false);
        this.locale = reader.readString(36, false);
        this.fingerprint = reader.readString(37, false);
        this.hardwareId = reader.readString(38, false);
        this.isFirstRun = reader.readBoolean(this.isFirstRun, 39, false);
        this.isUpgrade = reader.readBoolean(this.isUpgrade, 40, false);
        this.version = reader.readString(41, false);
        this.protocolVersion = reader.readInt(this.protocolVersion, 42, false);
        this.sessionId = reader.readString(43, false);
        this.nonce = reader.readString(44, false);
        this.clientIp = reader.readString(45, false);
        this.serverIp = reader.readString(46, false);
        this.proxyHost = reader.readString(47, false);
        this.proxyPort = reader.readString(48, false);
        this.userAgent = reader.readString(49, false);
        this.referer = reader.readString(50, false);
        this.cookie = reader.readString(51, false);
        this.sessionStart = reader.readLong(this.sessionStart, 52, false);
        this.extraInfo = reader.readString(53, false);
        this.extraData = reader.readString(54, false);
        this.errorCode = reader.readInt(this.errorCode, 55, false);
    }

    @Override
    public void writeTo(ProtoWriter writer)
    {
        writer.writeString(this.baseKey, 0);
        if (this.imsi != null)
            writer.writeString(this.imsi, 1);
        if (this.model != null)
            writer.writeString(this.model, 2);
        if (this.osVersion != null)
            writer.writeString(this.osVersion, 3);
        if (this.manufacturer != null)
            writer.writeString(this.manufacturer, 4);
        // Compared with 1, the initializer, not 0, so an sdkType of 0 is written.
        if (1 != this.sdkType)
            writer.write(this.sdkType, 5);
        if (this.channel != null)
            writer.writeString(this.channel, 6);
        if (this.status != 0)
            writer.write(this.status, 7);
        if (this.region != null)
            writer.writeString(this.region, 8);
        if (this.networkType != 0)
            writer.write(this.networkType, 9);
        if (this.screenWidth != 0)
            writer.write(this.screenWidth, 10);
        // false is never sent, matching the initializer; the same applies to tags 35, 39 and 40.
        if (this.rooted)
            writer.writeBoolean(this.rooted, 11);
        if (this.language != null)
            writer.writeString(this.language, 12);
        if (this.timezone != null)
            writer.writeString(this.timezone, 13);
        if (this.batteryLevel != 0)
            writer.write(this.batteryLevel, 14);
        if (this.carrier != null)
            writer.writeString(this.carrier, 15);
        // Short value; 0 is omitted just like the int fields.
        if (this.cpuCount != 0)
            writer.writeShort(this.cpuCount, 16);
        if (this.ramSize != 0)
            writer.write(this.ramSize, 17);
        if (this.wifiMac != null)
            writer.writeString(this.wifiMac, 18);
        if (this.bluetoothMac != null)
            writer.writeString(this.bluetoothMac, 19);
        if (this.apiLevel != 0)
            writer.write(this.apiLevel, 20);
        if (this.kernelVersion != null)
            writer.writeString(this.kernelVersion, 21);
        if (this.firstInstallTime != 0L)
            writer.writeLong(this.firstInstallTime, 22);
        if (this.lastUpdateTime != 0L)
            writer.writeLong(this.lastUpdateTime, 23);
        if (this.bootTime != 0L)
            writer.writeLong(this.bootTime, 24);
        if (this.packageName != null)
            writer.writeString(this.packageName, 25);
        if (this.appName != null)
            writer.writeString(this.appName, 26);
        if (this.appVersionName != null)
            writer.writeString(this.appVersionName, 27);
        if (this.appVersionCode != null)
            writer.writeString(this.appVersionCode, 28);
        if (this.signature != null)
            writer.writeString(this.signature, 29);
        if (this.channelId != null)
            writer.writeString(this.channelId, 30);
        if (this.buildId != null)
            writer.writeString(this.buildId, 31);
        if (this.deviceToken != null)
            writer.writeString(this.deviceToken, 32);
        if (this.dataFlags != 0)
            writer.write(this.dataFlags, 33);
        if (this.retryCount != 0)
            writer.write(this.retryCount, 34);
        if (this.debugMode)
            writer.writeBoolean(this.debugMode, 35);
        if (this.locale != null)
            writer.writeString(this.locale, 36);
        if (this.fingerprint != null)
            writer.writeString(this.fingerprint, 37);
        if (this.hardwareId != null)
            writer.writeString(this.hardwareId, 38);
        if (this.isFirstRun)
            writer.writeBoolean(this.isFirstRun, 39);
        if (this.isUpgrade)
            writer.writeBoolean(this.isUpgrade, 40);
        if (this.version != null)
            writer.writeString(this.version, 41);
        // As with sdkType, this is omitted only at 1, so 0 goes on the wire.
        if (this.protocolVersion != 1)
            writer.write(this.protocolVersion, 42);
        if (this.sessionId != null)
            writer.writeString(this.sessionId, 43);
        if (this.nonce != null)
            writer.writeString(this.nonce, 44);
        if (this.clientIp != null)
            writer.writeString(this.clientIp, 45);
        if (this.serverIp != null)
            writer.writeString(this.serverIp, 46);
        if (this.proxyHost != null)
            writer.writeString(this.proxyHost, 47);
        if (this.proxyPort != null)
            writer.writeString(this.proxyPort, 48);
        if (this.userAgent != null)
            writer.writeString(this.userAgent, 49);
        if (this.referer != null)
            writer.writeString(this.referer, 50);
        if (this.cookie != null)
            writer.writeString(this.cookie, 51);
        if (this.sessionStart != 0L)
            writer.writeLong(this.sessionStart, 52);
        if (this.extraInfo != null)
            writer.writeString(this.extraInfo, 53);
        if (this.extraData != null)
            writer.writeString(this.extraData, 54);
        if (this.errorCode != 0)
            writer.write(this.errorCode, 55);
    }
}
