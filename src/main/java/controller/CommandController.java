package controller;

import bean.Command;

import utils.Vispect_SDK_CodeUtil;
import utils.Vispect_SDK_NotifyCenter;

/** Builds the frames sent to the device and dispatches the frames it answers with. */
public class CommandController {
	/** The notification names of the 0x64 replies, sub-commands 0x04 to 0x0C. */
	private static final String[] OBD_REPLIES = { "STARTGETALLCANDATA", "STARTTOFILTEROUTCHANGEDDATA",
			"STARTTOFILTEROUTFIXEDDATA", "STARTRESTARTTOCRACK", "STARTREVIEW", "STOPREVIEW", "GETBEFILTERLIST",
			"GETREVIEWSTATUS", "GETBEFILTERLISTSIZE" };
	private static onInitCompletedCallback initCompletedCallback;

	public interface onInitCompletedCallback {
		void onInitCompleteCallback();
	}

	public static void setOnInitCompletedCallback(onInitCompletedCallback callback) {
		initCompletedCallback = callback;
	}

	public static Command build(int[] first) {
		return build("", first);
	}

	public static Command build(boolean b, int[] first) {
		return build(first);
	}

	/** The command and sub-command of first, then data given as hex text. */
	public static Command build(String data, int[] first) {
		StringBuilder code = new StringBuilder();
		for (int value : first) {
			code.append(String.format("%02x", value & 0xFF));
		}
		return parse(code.append(data).toString());
	}

	/** Parses a frame given as hex text. */
	public static Command parse(String code) {
		return new Command(Vispect_SDK_CodeUtil.stringToBytes(code));
	}

	/** Posts a frame received from the device under the name its observers wait for. */
	public static void dispatch(Command command, boolean longPacket) {
		if (command.bytes.length < 2) {
			return;
		}
		String code = command.toCode();
		String data = code.substring(4);
		int sub = command.bytes[1];
		switch (command.bytes[0]) {
		case (byte) 0x95:
			if (initCompletedCallback != null) {
				initCompletedCallback.onInitCompleteCallback();
			}
			Vispect_SDK_NotifyCenter.postNotification("BLE_LOGIN_SUCCESS", data);
			break;
		case (byte) 0xBB:
		case (byte) 0xBE:
			Vispect_SDK_NotifyCenter.postNotification(String.valueOf(command.bytes[0]), code.substring(2));
			break;
		case 0x64:
			if (sub >= 0x04 && sub <= 0x0C) {
				Vispect_SDK_NotifyCenter.postNotification(OBD_REPLIES[sub - 0x04], data);
			}
			break;
		case 0x39:
			if (sub == 0x04 || sub == 0x05) {
				Vispect_SDK_NotifyCenter.postNotification(sub == 0x04 ? "GETLANGUAGE" : "SETLANGUAGE", data);
			}
			break;
		default:
			break;
		}
	}
}
