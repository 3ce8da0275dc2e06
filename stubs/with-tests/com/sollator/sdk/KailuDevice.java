package com.sollator.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Stand-in for a Kailu water device's serial Bluetooth module (a device, not rebuilt): it answers the 0x60 frames
 * the app sends ('#' + the frame in ASCII hex + '\n') with replies in the same framing, as app.protocol.BleDataHelper
 * reads them, on each link the app opens to it. It keeps its state across links: idle or running, the account that
 * started it, and the record of the last use, kept until the app clears it with the code the server hands out. A use
 * until stopped costs the minutes it ran (begun minutes, on the device's clock) times the rate the app sent it, at
 * most the amount prepaid; a use with a set time (a mode) costs the mode's price.
 */
public class KailuDevice {
    public final int projectId;
    public final byte[] random = {0x12, 0x34, 0x56, 0x78};
    public int status;
    public int userId;
    public int amount;
    public byte[] record;
    /** When a use started and, with a set time, ends on the device's clock (the system uptime; 0 = until stopped). */
    private long startedAt;
    private long endsAt;
    private int price;
    private int ratePerMinute;
    private volatile boolean running = true;

    public KailuDevice(int projectId) {
        this.projectId = projectId;
    }

    /** Answers the app on one link (what the app writes, what the app reads) on a thread of its own. */
    public void link(InputStream fromApp, OutputStream toApp) {
        Thread thread = new Thread(() -> serve(fromApp, toApp), "kailu-device");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    private void serve(InputStream fromApp, OutputStream toApp) {
        StringBuilder line = new StringBuilder();
        try {
            while (running) {
                int c = fromApp.read();
                if (c < 0) {
                    return;
                }
                if (c == '\n') {
                    if (line.length() > 1 && line.charAt(0) == '#') {
                        answer(hex(line.substring(1)), toApp);
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    private synchronized void answer(byte[] f, OutputStream toApp) throws IOException {
        int cmd = f[4] & 0xff;
        byte[] payload = Arrays.copyOfRange(f, 6, f.length - 2);
        long now = android.os.SystemClock.uptimeMillis();
        switch (cmd) {
            case 0x23: // configuration; a use with a set time that has run out is recorded
                if (status == 1 && endsAt != 0 && now >= endsAt) {
                    record(price);
                }
                int remaining = status == 1 && endsAt != 0 ? (int) Math.max(0, (endsAt - now) / 1000) : 0;
                reply(toApp, cmd, concat(new byte[]{0, (byte) status, 0}, int4(projectId), int4(userId), random,
                        new byte[]{0x01, 0x02}, new byte[]{0x00, (byte) 0xc8}, new byte[]{(byte) (remaining >> 8), (byte) remaining},
                        new byte[]{0x10}));
                break;
            case 0x21: // the server's use data: account id, price (prepaid), seconds (0 = until stopped), rate per minute
            case 0x31: // the same, sent to a washer
                java.nio.ByteBuffer data = java.nio.ByteBuffer.wrap(payload);
                userId = data.getInt();
                price = data.getInt();
                int seconds = data.remaining() >= 4 ? data.getInt() : 0;
                ratePerMinute = data.remaining() >= 4 ? data.getInt() : 0;
                endsAt = seconds != 0 ? now + seconds * 1000L : 0;
                startedAt = now;
                status = 1;
                reply(toApp, cmd, new byte[]{0});
                break;
            case 0x22: // stop: the use is recorded
                if (status == 1) {
                    long minutes = Math.max(1, (now - startedAt + 59999) / 60000);
                    record(endsAt != 0 ? price : (int) Math.min(price, minutes * ratePerMinute));
                }
                reply(toApp, cmd, new byte[]{0});
                break;
            case 0x85: // read the record
                reply(toApp, cmd, record == null ? new byte[]{1} : concat(new byte[]{0}, record));
                break;
            case 0x86: // clear the record with the server's code: the record's time
                boolean ok = record != null && Arrays.equals(payload, Arrays.copyOf(record, 6));
                if (ok) {
                    record = null;
                    status = 0;
                    userId = 0;
                }
                reply(toApp, cmd, new byte[]{(byte) (ok ? 0 : 1)});
                break;
            default:
                reply(toApp, cmd, new byte[]{1});
        }
    }

    private void record(int cost) {
        status = 3;
        amount = cost;
        byte[] time = hex(new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
        record = concat(time, int4(projectId), int4(amount), int4(userId), new byte[]{2}, int4(amount), new byte[]{1});
    }

    private static void reply(OutputStream toApp, int cmd, byte[] payload) throws IOException {
        byte[] frame = new byte[8 + payload.length];
        frame[0] = 0x60;
        frame[2] = (byte) (payload.length + 3);
        frame[3] = (byte) 0x80;
        frame[4] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        int sum = 0;
        for (int i = 3; i < 6 + payload.length; i++) {
            sum += frame[i] & 0xff;
        }
        frame[6 + payload.length] = (byte) sum;
        frame[7 + payload.length] = 0x16;
        StringBuilder sb = new StringBuilder("#");
        for (byte b : frame) {
            sb.append(String.format("%02x", b & 0xff));
        }
        toApp.write((sb + "\n").getBytes());
        toApp.flush();
    }

    static byte[] int4(int v) {
        return java.nio.ByteBuffer.allocate(4).putInt(v).array();
    }

    static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
