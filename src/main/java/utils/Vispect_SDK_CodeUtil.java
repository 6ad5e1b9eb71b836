package utils;

public class Vispect_SDK_CodeUtil {
	/** Lower-case hex text, two digits a byte. */
	public static String bytesToString(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b & 0xFF));
		}
		return text.toString();
	}

	/** Four bytes, big-endian. */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** The bytes of hex text, two digits a byte. */
	public static byte[] stringToBytes(String code) {
		byte[] bytes = new byte[code.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
