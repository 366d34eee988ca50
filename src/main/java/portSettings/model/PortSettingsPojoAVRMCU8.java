/*
 * Holds serial port settings as text together with the model they belong to, plus a list of port
 * names and an observable configured flag. Every accessor is synchronized on the instance. The
 * list and the property are handed out as the same objects, so callers change and observe them
 * directly.
 */
package portSettings.model;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import unified.bootloader.modelMccAVR.UBootAVRMCU8Model;

public class PortSettingsPojoAVRMCU8 {

    /**
     * Package-private; set by the constructor and returned by getModel.
     */
    UBootAVRMCU8Model model;

    public PortSettingsPojoAVRMCU8(UBootAVRMCU8Model model) {
        this.model = model;
    }
    /**
     * Defaults are no port chosen, 115200 baud, 8 data bits, 1 stop bit and parity disabled;
     * values are kept as the text given, without checks.
     */
    private String comPort = "None";
    private String baudRate = "115200";
    private String dataBits = "8";
    private String stopBits = "1";
    private String parity = "Disabled";
    /**
     * Starts empty, and there is no setter, so callers fill the returned list itself.
     */
    private ObservableList<String> comList = FXCollections.observableArrayList();
    /**
     * JavaFX property so listeners can react when the port is marked configured; its change
     * listeners fire only when the value actually changes.
     */
    private final SimpleBooleanProperty Configured = new SimpleBooleanProperty(false);

    public synchronized void setComPort(String port) {
        comPort = port;
    }
    public synchronized String getComPort() {
        return comPort;
    }

    public synchronized void setBaudRate(String rate) {
        baudRate = rate;
    }
    public synchronized String getBaudRate() {
        return baudRate;
    }

    public synchronized void setDataBits(String bits) {
        dataBits = bits;
    }
    public synchronized String getDataBits() {
        return dataBits;
    }

    public synchronized void setStopBits(String bits) {
        stopBits = bits;
    }
    public synchronized String getStopBits() {
        return stopBits;
    }

    public synchronized void setParity(String state) {
        parity = state;
    }
    public synchronized String getParity() {
        return parity;
    }
    public synchronized UBootAVRMCU8Model getModel() {
        return model;
    }
    public synchronized void setConfigured(boolean state) {
        Configured.setValue(state);
    }
    public synchronized SimpleBooleanProperty getConfigured() {
        return Configured;
    }

    public synchronized ObservableList<String> getComList() {
        return comList;
    }
}
