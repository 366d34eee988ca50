/*
 * Implements I2C writes and reads for an MCP2221 bridge by exchanging 64-byte reports over the
 * streams of the lower-level link, which must be set before any transfer. write and read both send
 * any pending bit rate first, then pass each report through transfer, which checks the bridge's
 * answer. The address set here goes into every request.
 */
package i2cReadWriteStopXferFunctions;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.IOException;
import java.io.OutputStream;

/**
 * I2C master transfers through an MCP2221 USB to I2C bridge, reached as a USB HID device.
 */
public class MCPUSBI2CBridgeAdapter implements I2CSoftwareLibraryCommunicationsInterface {

    private static final int REPORT_SIZE = 64;
    /**
     * Data bytes per write report: the 64-byte report less its 4 header bytes.
     */
    private static final int BLOCK_SIZE = 60;

    private byte address;
    private int pendingBitrate;
    private CommunicationsInterface lowerLevel;

    @Override
    public void setI2CAddress(byte address) {
        this.address = address;
    }

    @Override
    public void setBitrate(int bitrate) {
        pendingBitrate = bitrate;
    }

    @Override
    public void setLowerLevelCommunicationsInterface(CommunicationsInterface lowerLevel) {
        this.lowerLevel = lowerLevel;
    }

    @Override
    public void write(byte[] data) throws IOException {
        applyBitrate();
        // Each report repeats the full length, low byte first, and the address shifted left with
        // the read bit clear; 130 bytes go out as 60, 60 and 10.
        for (int off = 0; off < data.length; off += BLOCK_SIZE) {
            int count = Math.min(BLOCK_SIZE, data.length - off);
            byte[] request = new byte[4 + count];
            request[0] = (byte) 0x90;
            request[1] = (byte) data.length;
            request[2] = (byte) (data.length >> 8);
            request[3] = (byte) (address << 1);
            System.arraycopy(data, off, request, 4, count);
            transfer(request);
        }
    }

    @Override
    public byte[] read(int length) throws IOException {
        applyBitrate();
        // Starts the read with the read bit set, then polls with 0x40; byte 3 of each answer gives
        // how many data bytes follow from byte 4.
        transfer(new byte[] {(byte) 0x91, (byte) length, (byte) (length >> 8), (byte) (address << 1 | 1)});
        byte[] data = new byte[length];
        for (int got = 0; got < length; ) {
            byte[] answer = transfer(new byte[] {0x40});
            System.arraycopy(answer, 4, data, got, answer[3]);
            got += answer[3];
        }
        return data;
    }

    /** Sets the I2C speed once the bridge is in use. */
    private void applyBitrate() throws IOException {
        if (pendingBitrate != 0) {
            // The divisor is 12 MHz over the rate, minus 3, so 100000 gives 117; it is sent once
            // and then cleared.
            transfer(new byte[] {0x10, 0, 0, 0x20, (byte) (12000000 / pendingBitrate - 3)});
            pendingBitrate = 0;
        }
    }

    /** Sends one report and returns the bridge's answer report; a non-zero status fails. */
    private byte[] transfer(byte[] request) throws IOException {
        OutputStream out = lowerLevel.getOutputStream();
        out.write(request);
        out.flush();
        byte[] answer = lowerLevel.getInputStream().readNBytes(REPORT_SIZE);
        if (answer.length < REPORT_SIZE || answer[0] != request[0] || answer[1] != 0) {
            throw new IOException(String.format("MCP2221 command 0x%02X failed", request[0]));
        }
        return answer;
    }
}
