/*
 * Builds checksummed binary command frames and sends them over a BluetoothClient as ASCII hex
 * text. Each public method turns its arguments into a payload byte array and wraps it with
 * buildFrame. bytesToHex then renders the frame as lowercase hex, and textToHex replaces each hex
 * character with its ASCII code. "23" ('#') goes in front and "0a" (newline) behind, and
 * binaryToBytes turns the packet into bytes. Sending needs a non-null client and, except in
 * sendKeyed, getState() equal to 2. Methods with a wait flag return the frame hex, not the wrapped
 * packet, when wait is true; all other returns are null.
 */
package app.protocol;

import static app.protocol.HexUtil.*;

import bluetooth.BluetoothClient;
import java.io.IOException;
import java.util.ArrayList;

public class CommandSender {

   public CommandSender() {}

   public static String queryState(BluetoothClient client, boolean wait) {
      // longToHexPadded(0, 2) is "00", so each query carries a one-byte payload of 0x00.
      String str = longToHexPadded(0, 2);
      byte[] msg = buildFrame(CommandCodes.CMD_QUERY_STATE, hexToBytes(str));
      String hex = bytesToHex(msg);
      // For this method the frame is 60 00 03 80 85 00 00 05 16, hex is "600003808500000516", and
      // textToHex turns "6" into "36" and "0" into "30", doubling the length.
      String packet = textToHex(hex);
      packet = "23" + packet + "0a";
      if(client != null) {
          // In any other state nothing is sent and no error is raised, yet the hex is still
          // returned when wait is true.
          if(client.getState() == 2) {
              client.sendData(binaryToBytes(packet));
          }
      }
      return wait ? hex : null;
    }
  /**
   * Lays out 0x60 0x00 length 0x80 command 0x00 payload checksum 0x16, payload.length + 8 bytes in
   * all; payload must be non-null, and the length byte keeps only the low 8 bits of payload.length
   * + 3.
   */
  public static byte[] buildFrame(int command, byte[] payload) {
       int payloadLength = payload.length;
       byte[] frame = new byte[6 + payloadLength + 2];

       // header prefix: 0x60 0x00 len+3 0x80
       frame[0] = 0x60;
       frame[1] = 0x00;
       frame[2] = (byte)(payloadLength + 2 + 1); // length = payload + command + sub_command + checksum
       frame[3] = (byte)0x80;

       // byte 4: command code (e.g. CMD_QUERY_STATE=0x85)
       frame[4] = (byte)command;
       // byte 5: sub-command / fixed field = 0x00
       frame[5] = 0x00;

       // payload
       int checksumData = 0;
       for (int i = 0; i < payload.length; i++) {
           frame[6 + i] = payload[i];
           // Masking with 0xFF adds each byte as 0 to 255 rather than as a signed value.
           checksumData += (int)payload[i] & 0xFF;
       }

       // checksum = sum of payload + header bytes[3..5]
       int checksum = checksumData + frame[3] + frame[4] + frame[5];
       frame[6 + payloadLength] = (byte)(checksum & 0xFF);
       frame[6 + payloadLength + 1] = 0x16;

       return frame;
   }

    public static String queryConfig(BluetoothClient client, boolean wait) {
        String str = longToHexPadded(0, 2);
        byte[] msg = buildFrame(CommandCodes.CMD_QUERY_CONFIG, hexToBytes(str));
        String hex = bytesToHex(msg);
      	String packet = textToHex(hex);
      	packet = "23" + packet + "0a";
        if(client != null) {
            if(client.getState() == 2) {
                client.sendData(binaryToBytes(packet));
            }
        }
        return wait ? hex : null;
    }

    /**
     * text is the payload as hex digit pairs; null or empty text yields a null payload and
     * buildFrame throws NullPointerException.
     */
    public static String sendText(BluetoothClient client, String text) {
        byte[] msg = buildFrame(CommandCodes.CMD_SEND_TEXT, hexToBytes(text));
        String hex = bytesToHex(msg);
        hex = "23" + textToHex(hex) + "0a";
        if(client != null) {
            if(client.getState() == 2) {
                client.sendData(binaryToBytes(hex));
            }
        }
        return null;
    }
    public static String sendPair(BluetoothClient client, String key, String data) {
        // data alone forms the payload, under the same hex-pair rule as sendText.
        byte[] msg = buildFrame(CommandCodes.CMD_SEND_PAIR, hexToBytes(data));
        String hex = bytesToHex(msg);
      	hex = textToHex(hex);
      	hex = "23" + hex + "0a";
        if(client != null) {
            if(client.getState() == 2) {
                client.sendData(binaryToBytes(hex));
            }
        }
        return null;
    }
    public static String sendKeyed(BluetoothClient client, String mode, String data) {
      	if(data == null || data.equals("")) return null;
        byte[] payload = hexToBytes(data);
        mode.equals("20"); // result is not used
        int opcode = CommandCodes.CMD_SEND_KEYED;
        byte[] msg = buildFrame(opcode, payload);
        String hex = bytesToHex(msg);
      	hex = textToHex(hex);
      	hex = "23" + hex + "0a";
        // Only a null client stops this send; getState() is not checked here.
        if(client != null) {
            client.sendData(binaryToBytes(hex));
        }
        return null;
    }
    public static String queryVersion(BluetoothClient client, boolean wait) {
        String str = longToHexPadded(0, 2);
        byte[] msg = buildFrame(CommandCodes.CMD_QUERY_VERSION, hexToBytes(str));
        String hex = bytesToHex(msg);
      	String packet = textToHex(hex);
      	packet = "23" + packet + "0a";
        if(client != null) {
            if(client.getState() == 2) {
                client.sendData(binaryToBytes(packet));
            }
        }
        return wait ? hex : null;
    }
    public static String queryStatus(BluetoothClient client, boolean wait) {
        String str = longToHexPadded(0, 2);
        byte[] msg = buildFrame(CommandCodes.CMD_QUERY_STATUS, hexToBytes(str));
        String hex = bytesToHex(msg);
      	String packet = textToHex(hex);
      	packet = "23" + packet + "0a";
        if(client != null) {
            if(client.getState() == 2) {
                client.sendData(binaryToBytes(packet));
            }
        }
        return wait ? hex : null;
    }
    public static String sendTriple(BluetoothClient client, int cmd, int param1, int param2, boolean wait) throws IOException {
        // Each argument becomes exactly one byte because longToHexPadded keeps only the leftmost
        // two hex digits: 0x123 gives "01" and -1 gives "FF". The frame is 11 bytes with length
        // byte 0x06.
        byte[] bytesA = hexToBytes(longToHexPadded(cmd, 2)); // 1 byte
        byte[] bytesB = hexToBytes(longToHexPadded((long)param1, 2)); // 1 byte
        byte[] bytesC = hexToBytes(longToHexPadded((long)param2, 2)); // 1 byte
        ArrayList items = new ArrayList();
        items.add(bytesA);
        items.add(bytesB);
        items.add(bytesC);
        byte[] big = concatBytes(items);
        byte[] msg = buildFrame(CommandCodes.CMD_SEND_TRIPLE_A, big);
        String hex = bytesToHex(msg);
      	String packet = textToHex(hex);
      	packet = "23" + packet + "0a";
        if(client != null) {
            if(client.getState() == 2) {
                client.sendData(binaryToBytes(packet));
            }
        }
        return wait ? hex : null;
    }

    public static String sendIdentified(BluetoothClient client, int cmd, String data) throws IOException {
        // binaryToBytes parses its argument as hex text, so "1A" becomes the single byte 0x1A,
        // just as hexToBytes would.
        byte[] bytesA = binaryToBytes(longToHexPadded(cmd, 2)); // 1 byte
        // Null or empty data yields a null list element, which concatBytes cannot write.
        byte[] bytesB = hexToBytes(data);
        ArrayList items = new ArrayList();
        items.add(bytesA);
        items.add(bytesB);
        byte[] big = concatBytes(items);
        byte[] msg = buildFrame(CommandCodes.CMD_SEND_IDENTIFIED, big);
        String hex = bytesToHex(msg);
      	hex = textToHex(hex);
      	hex = "23" + hex + "0a";
        if(client != null) {
            if(client.getState() == 2) {
                client.sendData(binaryToBytes(hex));
            }
        }
        return null;
    }

    public static String sendPairQuery(BluetoothClient client, int cmd, int param1, boolean wait) throws IOException {
        // Eight hex digits give four big-endian bytes, e.g. 0x1A becomes 00 00 00 1A; a negative
        // int keeps the first eight digits of its sign-extended long, so -1 gives FF FF FF FF.
        byte[] bytesA = hexToBytes(longToHexPadded(cmd, 8)); // 4 bytes
        byte[] bytesB = hexToBytes(longToHexPadded(param1, 8)); // 4 bytes
        ArrayList items = new ArrayList();
        items.add(bytesA);
        items.add(bytesB);
        byte[] big = concatBytes(items);
        byte[] msg = buildFrame(CommandCodes.CMD_SEND_TRIPLE_B, big);
        String hex = bytesToHex(msg);
      	String packet = textToHex(hex);
      	packet = "23" + packet + "0a";
        if(client != null) {
            if(client.getState() == 2) {
                client.sendData(binaryToBytes(packet));
            }
        }
        return wait ? hex : null;
    }

  }
