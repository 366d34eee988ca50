/*
 * Abstract base for commands on an IDeviceModel: holds the target device, retry and timeout
 * defaults of 5 and 100, a line-parsing state that cleanup returns to DATA, and a console
 * timestamp helper.
 */
package commands;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unified.bootloader.model.IDeviceModel;

public abstract class ACommand<T extends IDeviceModel> implements ICommand<T> {

    protected T device = null;
    protected int retryCount = 5;
    protected int timeout = 100;
    protected enum dataState {DATA, CR, LF, INVALID};
    protected dataState STATE = dataState.DATA;
    protected ACommand() {
    }

    protected void cleanup() {
        this.STATE = dataState.DATA;
    }
    
    protected String timeStamp(String command)
    {
        String pattern = "HH:mm:ss.SSS";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        
        // Gives a console line such as "09:15:02.347 > Erase\r\n", using the current local time.
        return sdf.format(Calendar.getInstance().getTime()) + " > " + command + "\r\n";
    }

}
