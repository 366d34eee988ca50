package unified.bootloader16bit.phy.can;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * JNI class to get access to Peak CAN ISO TP and CAN API DLLs.
 *
 */
class CanTpApi {

    static {
        String userDir = System.getProperty("user.dir");
        Path userDirPath = Paths.get(userDir);
        Path lib = userDirPath.resolve("lib");
        System.load(lib.resolve("PCAN-ISO-TP.dll").toString());
        System.load(lib.resolve("ubhapeakcanadapterdll.dll").toString());
    }

    public native void initialize(int id, int canBitrate);

    /**
     * @param id             int
     * @param initString ByteBuffer
     */
    public native void initializeFd(int id, ByteBuffer initString);

    /**
     * @param canMapping CanMapping
     */
    public native void setMapping(CanMapping canMapping);

    /**
     * Adds the mapping
     */
    public native void addMapping();

    /**
     * Uninitializes CAN.
     */
    public native void uninitialize();

    /**
     * @param transmitData ByteBuffer
     * @param receiveData  ByteBuffer
     * @param status       int
     */
    public native void transceive(ByteBuffer transmitData, ByteBuffer receiveData, int status);

    /**
     * @param id int
     * @return hardware availability status
     */
    public native int isHardwareAvailable(int id);

    /**
     *
     * @return Returns build date of DLLs
     */
    public native String getDllBuildDate();

    /**
     *
     * @return returns PEAK can adapter DLL version
     */
    public native String getPeakDllVersion();

    /**
     *
     * @return Returns the current log string
     */
    public native String getDllLogString();

    /**
     *
     * @return Returns log data size
     */
    public native int getDllLogSize();

}
