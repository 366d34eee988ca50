// Stands in for the MCP2221 USB-to-I2C bridge (HID reports 0x10, 0x90, 0x91, 0x40) with
// HidTargets.i2c on its I2C bus at HidTargets.i2cAddress.
package standin.device;

import java.io.ByteArrayOutputStream;

public class Mcp2221 extends HidFunction {
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private byte[] answer = new byte[0];
    private int answerPosition;
    private int toRead;

    @Override
    public void report(byte[] report) {
        int length = (report[1] & 0xFF) | (report[2] & 0xFF) << 8;
        boolean ack = (report[3] & 0xFF) >> 1 == HidTargets.i2cAddress;
        byte[] reply = new byte[64];
        reply[0] = report[0];
        switch (report[0] & 0xFF) {
            // This stub answers a 0x10 status/set-parameters report with only its echoed code and
            // zeros, and ignores any speed or cancel request in it. The real MCP2221 returns its
            // I2C state and the result of such requests.
            case 0x10:
                break;
            case 0x90:
                if (!ack) {
                    reply[1] = 0x01;
                    frame.reset();
                    break;
                }
                frame.write(report, 4, Math.min(60, length - frame.size()));
                if (frame.size() >= length) {
                    byte[] a = HidTargets.i2c.answer(frame.toByteArray());
                    answer = a == null ? new byte[0] : a;
                    answerPosition = 0;
                    frame.reset();
                }
                break;
            case 0x91:
                if (!ack) {
                    reply[1] = 0x01;
                    break;
                }
                toRead = length;
                break;
            case 0x40:
                if (toRead == 0) {
                    reply[1] = 0x41;
                    break;
                }
                int count = Math.min(60, toRead);
                reply[3] = (byte) count;
                for (int i = 0; i < count; i++) {
                    reply[4 + i] = answerPosition < answer.length ? answer[answerPosition++] : (byte) 0xFF; //idle bus reads 0xFF
                }
                toRead -= count;
                break;
            default:
                reply[1] = 0x01;
        }
        toHost.add(reply);
    }
}
