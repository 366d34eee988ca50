package unified.bootloader16bit.phy.can;

/**
 * CAN settings edited by the CAN settings dialog: the PCAN channel (a name of CanPeakIdentifier),
 * the nominal bit rate and the CAN FD data bit rate (rates of CanPeakFDInitString's tables).
 *
 */
class Model {

    private String channel = "PCAN_USBBUS1";
    private int nominalBitrate = 500000;
    private int dataBitrate = 2000000;

    String getChannel() {
        return channel;
    }

    void setChannel(String channel) {
        this.channel = channel;
    }

    int getNominalBitrate() {
        return nominalBitrate;
    }

    void setNominalBitrate(int nominalBitrate) {
        this.nominalBitrate = nominalBitrate;
    }

    int getDataBitrate() {
        return dataBitrate;
    }

    void setDataBitrate(int dataBitrate) {
        this.dataBitrate = dataBitrate;
    }
}
