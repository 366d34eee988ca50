package unified.bootloader16bit.phy.can;

/**
 * Mapping of can related data for PCAN init.
 *
 */
class CanMapping {

    private int canId;
    private int canIdFlowCtrl;
    private int canMsgType;
    private int canTxDlc;
    private CanNetAddrInfo canNetAddrInfo;

    /**
     * CanMapping Constructor
     *
     * @param canId          CanId
     * @param canIdFlowCtrl  CanIdFlowCtrl
     * @param canMsgType     CanMsgType
     * @param canTxDlc       CanTxDlc
     * @param canNetAddrInfo CanNetAddrInfo
     */
    public CanMapping(int canId, int canIdFlowCtrl, int canMsgType, int canTxDlc, CanNetAddrInfo canNetAddrInfo) {
        this.canId = canId;
        this.canIdFlowCtrl = canIdFlowCtrl;
        this.canMsgType = canMsgType;
        this.canTxDlc = canTxDlc;
        this.canNetAddrInfo = canNetAddrInfo;
    }

    /**
     * Getter for CanId
     *
     * @return CanId
     */
    public int getCanId() {
        return canId;
    }

    /**
     * Getter for CanIdFlowCtrl
     *
     * @return CanIdFlowCtrl
     */
    public int getCanIdFlowCtrl() {
        return canIdFlowCtrl;
    }

    /**
     * Getter for CanNetAddrInfo
     *
     * @return CanNetAddrInfo
     */
    public CanNetAddrInfo getCanNetAddrInfo() {
        return canNetAddrInfo;
    }

    /**
     * Getter for CanMsgType
     *
     * @return CanMsgType
     */
    public int getCanMsgType() {
        return canMsgType;
    }

    /**
     * Getter for CanTxDlc
     *
     * @return CanTxDlc
     */
    public int getCanTxDlc() {
        return canTxDlc;
    }
}
