/*
 * Holds I2C settings for an AVR bootloader model given at construction: the selected device,
 * address and bit rate as strings, a device list, and a JavaFX configured flag. Every accessor is
 * synchronized on this instance, so different threads can read and write the settings. The
 * configured property is handed out itself, so listeners bound to it see each setConfigured
 * change.
 */
package I2CSettings.model;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import unified.bootloader.modelMccAVR.UBootAVRMCU8Model;

public class I2CSettingsPojoAVRMCU8 {

    UBootAVRMCU8Model model;

    public I2CSettingsPojoAVRMCU8(UBootAVRMCU8Model model) {
        this.model = model;
    }
    private String deviceSelected = "None";
    private String deviceAddress = "0x12";
    private String deviceBitRate = "100000";
    private ObservableList<String> deviceList = FXCollections.observableArrayList();
    private final SimpleBooleanProperty Configured = new SimpleBooleanProperty(false);

public synchronized void setDeviceSelected(String device) {
        deviceSelected = device;
    }
    public synchronized String getDeviceSelected() {
        return deviceSelected;
    }
    
    public synchronized void setDeviceAddress(String address) {
        deviceAddress = address;
    }
    public synchronized String getDeviceAddress() {
        return deviceAddress;
    }
    
    public synchronized void setDeviceBitRate(String bitRate) {
        deviceBitRate = bitRate;
    }
    public synchronized String getDeviceBitRate() {
        return deviceBitRate;
    }
    public synchronized UBootAVRMCU8Model getModel() {
        return model;
    }
    public synchronized void setConfigured(boolean state) {
        Configured.setValue(state);
    }
    /**
     * Returns the live property rather than its current value, so callers can attach listeners.
     */
    public synchronized SimpleBooleanProperty getConfigured() {
        return Configured;
    }
    
    /**
     * Swaps the list reference, so listeners attached to the old list see none of the new list's
     * changes.
     */
    public synchronized void setDeviceList(ObservableList<String> passedList) {
        deviceList = passedList;
    }
    public synchronized ObservableList<String> getDeviceList() {
        return deviceList;
    }
}
