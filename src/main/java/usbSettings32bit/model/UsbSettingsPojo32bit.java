/*
 * Holds the USB settings state: the selected device name, a list of device names and a configured
 * flag. Each accessor locks on the instance. The getters return the live list and property,
 * though, so changes made through them happen outside that lock. The device starts as "None" and
 * the flag starts as false.
 */
package usbSettings32bit.model;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import unified.bootloader.model32bit.UBootModel32bit;

public  class UsbSettingsPojo32bit 
{
		UBootModel32bit model;

		public UsbSettingsPojo32bit(UBootModel32bit model)
		{
			this.model=model;
		}
		private String usbDevice = "None";
		private  ObservableList<String> usbList = FXCollections.observableArrayList();
		/**
		 * Kept as a property so callers can bind to it or listen for changes through
		 * getConfigured.
		 */
		private SimpleBooleanProperty Configured = new SimpleBooleanProperty(false);
		
		public synchronized void setUsbDevice(String device)
		{
			this.usbDevice = device;
		}
		public synchronized String getUsbDevice()
		{
			return this.usbDevice;
		}
		public synchronized void setConfigured(boolean state)
		{
			this.Configured.setValue(state);
		}
		public synchronized SimpleBooleanProperty getConfigured()
		{
			return this.Configured;
		}
		
		public synchronized UBootModel32bit getModel() 
		{
			return this.model;
		}
		public synchronized void setDeviceList(ObservableList<String> passedList)
		{
			// Only the reference is replaced. Anything still holding the old list, such as a combo
			// box, keeps showing the old one.
			usbList = passedList;
		}

		public synchronized ObservableList<String> getDeviceList()
		{
			return this.usbList;
		}
	
}
