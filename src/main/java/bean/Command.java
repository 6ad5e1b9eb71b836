package bean;

import utils.Vispect_SDK_CodeUtil;

/** A frame: command byte, sub-command byte, data. */
public class Command {
	public final byte[] bytes;

	public Command(byte[] bytes) {
		this.bytes = bytes;
	}

	public String toCode() {
		return Vispect_SDK_CodeUtil.bytesToString(bytes);
	}
}
