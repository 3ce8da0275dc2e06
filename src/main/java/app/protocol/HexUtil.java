/*
 * Converts between numbers, hex text, bit strings and byte arrays for the protocol code, with no
 * shared state. Parsing goes digit by digit, through either a fixed uppercase digit table or
 * character arithmetic. Bytes are rendered as lowercase two-digit hex, and binaryToBytes routes
 * hex through a '0'/'1' string. The byte-oriented parsers ignore a final unpaired digit.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import util.StringUtils;

public class HexUtil {

	public static String hexToText(String str) {
		if(StringUtils.isEmpty(str)) return "";
		String text = "";
		// Each pair of hex digits becomes one char through hexToInt, e.g. "4142" gives "AB".
		for(int i = 0; i < str.length()/2; i++) {
			String part = str.substring(0+i*2, 2+i*2);
			char c = (char)HexUtil.hexToInt(part);
			text = text + String.valueOf(c);
		}
		return text;
	}

	public static String textToHex(String text) {
		String hex = "";
		for(int i = 0; i < text.length(); i++) {
			int d = (int)text.charAt(i);
			// Codes are written without padding, so only chars from 0x10 upward give two digits; a
			// hex digit such as "6" gives "36".
			hex = hex + Integer.toHexString(d);
		}
		return hex;
	}


	 public static byte hexDigitValue(char c)
	 {
	   byte b;
	   // Lowercase and non-hex characters are not in the table and give -1.
	   b = (byte)"0123456789ABCDEF".indexOf(c);
	   return b;
	 }

	 public static String longToHexPadded(long d, int mini) {
			 // Example: 5 with mini 2 gives "05"; 0x123 gives "0123", which padLeft then cuts to
			 // "01".
			 String hex = Long.toHexString(d);
			 if(hex.length() % 2 == 1) hex = "0" + hex;
			 hex = hex.toUpperCase();
			 hex = padLeft(hex, mini);
			 return hex;
		}

		public static String intToHexByte(int d) {
		 String hex = Integer.toHexString(d);
		 if(hex.length() % 2 == 1) hex = "0" + hex;
		 return hex.toUpperCase();
	 }


	 public static String padLeft(String key, int minLen) {
     String prefix = "";
     for(int i = 0; i < minLen - key.length(); i++) {
       prefix = prefix + "0";
     }
     String complete = prefix + key;
     // Pads with zeros up to minLen, then keeps the first minLen characters, so a longer key loses
     // its right end.
     return complete.substring(0, minLen);
   }

	 // string of '0'/'1' characters to int
	 public static int binaryToInt(String binary) {
		 int total = 0;
		 int size = binary.length();
		 // The rightmost character has weight 1 and each step left doubles it: "101" gives 5.
		 for(int i = size; i > 0; i--) {
			 char c = binary.charAt(i-1);
			 int val = c - '0';
			 total = (int)(total + Math.pow(2, (size-i)) * val);
		 }
		 return total;
	 }

	 public static String bytesToHex(byte[] buffer) {
		if(buffer == null || buffer.length <= 0)
	        return null;
		StringBuilder hex = new StringBuilder("");
		for(int i = 0; i < buffer.length; i++)	{
			// The 0x00FF mask keeps negative bytes from widening into eight-digit hex, e.g. {0x0A,
			// (byte)0xF0} gives "0af0".
			String h = Integer.toHexString(buffer[i] & 0x00FF);
			if(h.length() < 2)
				hex.append(0);
			hex.append(h);
		}
		return hex.toString();
	 }

	 public static byte[] concatBytes(ArrayList<byte[]> tasks) throws IOException{
		 ByteArrayOutputStream output = new ByteArrayOutputStream();
		 for(int i = 0; i < tasks.size(); i++){
				 byte [] bytes = (byte[])tasks.get(i);
				 output.write(bytes);
		 }
		 byte [] big = output.toByteArray();
		 return big;
	 }

	 // assume input is a hex string
	 public static int hexToInt(String key){
		 key = key.toUpperCase();
		 int rslt = 0;
			 int len = key.length();
			 for(int i = len; i > 0; i--){
				 int codeTen = (int)key.charAt(i-1);
				 if(codeTen >= 48 && codeTen <= 57){
					 codeTen = codeTen - 48;
				 } else {
					 codeTen = codeTen - 65 + 10;
				 }

				 // The rightmost digit has weight 1 and each step left multiplies by 16: "1F"
				 // gives 15 + 1*16 = 31; empty input gives 0.
				 rslt += codeTen * Math.pow(16, len - i);
			 }
		return rslt;
	 }

	 public static String hexToBinary(String input) {
		 input = input.toUpperCase();
		 int len = input.length();
		 String rslt = "";
		 for(int i=0; i<len; i++) {
			 char c = input.charAt(i);
			 // Characters outside 0-9 and A-F match no case and add no bits.
			 switch(c) {
				 case '0': rslt += "0000"; break;
				 case '1': rslt += "0001"; break;
				 case '2': rslt += "0010"; break;
				 case '3': rslt += "0011"; break;
				 case '4': rslt += "0100"; break;
				 case '5': rslt += "0101"; break;
				 case '6': rslt += "0110"; break;
				 case '7': rslt += "0111"; break;
				 case '8': rslt += "1000"; break;
				 case '9': rslt += "1001"; break;
				 case 'A': rslt += "1010"; break;
				 case 'B': rslt += "1011"; break;
				 case 'C': rslt += "1100"; break;
				 case 'D': rslt += "1101"; break;
				 case 'E': rslt += "1110"; break;
				 case 'F': rslt += "1111"; break;
			 }
		 }
		 return rslt;
	 }

	 public static byte[] binaryToBytes(String input) {
		 // Input is hex text; size counts digit pairs before the text is expanded to bits.
		 int size = input.length() / 2;
		 byte[] rslt = new byte[size];
		 input = hexToBinary(input);
		 for(int i = 0; i < size; i++) {
			 if(((i+1) * 8 > input.length())) break;
			 String segment = input.substring(0 + i*8, (i+1) * 8);
			 // The low 7 bits come from binaryToInt and the top bit is ORed in after, e.g. "F0"
			 // becomes "11110000", then 112 | 0x80 = (byte)0xF0.
			 rslt[i] = (byte)binaryToInt(segment.substring(1));
			 if(input.charAt(i*8) == '1') rslt[i] = (byte)(rslt[i] | 0x80); // leading bit set: set the sign bit
		 }
		 return rslt;
	 }

	 public static byte[] hexToBytes(String str) {
		if(str == null || str.equals("")) return null;
	  str = str.toUpperCase();
	  int len = str.length() / 2;
	  char[] hexChars = str.toCharArray();
	  byte[] rslt = new byte[len];
	  for(int i = 0; i < len; i++){
				int pos = i * 2;
				// The high digit is shifted four bits left and ORed with the low digit: "A5" gives
				// 0xA5.
				rslt[i] = (byte)(hexDigitValue(hexChars[pos]) << 4 | hexDigitValue(hexChars[pos+1]));
			}
	  return rslt;
	 }


}
