package unified.bootloader16bit.phy.can;

/**
 * Class for CanNetAddrInfo
 *
 */
class CanNetAddrInfo {
    private int extensionAddr;
    private int format;
    private int msgtype;
    private int sourceAddr;
    private int targetAddr;
    private int targetType;

    /**
     * Constructor for CanNetAddrInfo
     *
     * @param extensionAddr extensionAddr
     * @param format        format
     * @param msgtype       msgtype
     * @param sourceAddr    sourceAddr
     * @param targetAddr    targetAddr
     * @param targetType    targetType
     */
    public CanNetAddrInfo(int extensionAddr, int format, int msgtype, int sourceAddr, int targetAddr, int targetType) {
        this.extensionAddr = extensionAddr;
        this.format = format;
        this.msgtype = msgtype;
        this.sourceAddr = sourceAddr;
        this.targetAddr = targetAddr;
        this.targetType = targetType;
    }

    public int getExtensionAddr() {
        return extensionAddr;
    }

    public int getFormat() {
        return format;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public int getSourceAddr() {
        return sourceAddr;
    }

    public int getTargetAddr() {
        return targetAddr;
    }

    public int getTargetType() {
        return targetType;
    }
}
