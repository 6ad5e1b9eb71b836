package com.example.vispect_blesdk;

import android.os.Handler;

import app.Vispect_SDK_AppContext;

import bean.Command;
import bean.OBDAutoCrackElement;

import controller.CommandController;

import interf.OBDAutoCrackCallback;

import java.util.Observable;
import java.util.Observer;

import utils.Vispect_SDK_CodeUtil;
import utils.Vispect_SDK_NotifyCenter;
import utils.Vispect_SDK_NotifyCenter.NotificationData;

/**
 * OBD 自动盲破
 */
public class OBDAutoCrackHelper implements Observer {
	/**
	 * Only startGetAllCANDataList sets this; later steps report through the last callback given
	 * there, and nothing is reported while it is null.
	 */
	private OBDAutoCrackCallback obdAutoCrackCallback;
	private static final String TAG = "OBDAutoCrackHelper";

	/**
	 * Bound to the constructing thread's looper, so construct this on a thread that has one.
	 */
	private Handler mHandler = null;
	/**
	 * Each start method overwrites its duration, so the size query is posted that long after the
	 * "0000" acknowledgement, not after the send. A blindTime of 15000 gives a 15000 ms delay.
	 */
	private long time_GetAllCANDataList = 10000; // 获取当前全部类型的CAN数据报文，然后过滤出可以盲破信号线的数据集 (从指令下发的时刻开始，持续查询的时间, 单位ms。)
	private long time_ToFilterOutChangedData = 10000; // 过滤掉变化的数据，从所有的数据中过滤出数值不变的数据
															// (从指令下发的时刻开始，持续查询的时间, 单位ms)
	private long time_ToFilterOutFixedData = 10000; // 过滤掉不变的数据，从所有的数据中过滤出数值一直在变化的数据
														// (从指令下发的时刻开始，持续查询的时间, 单位ms)

	public OBDAutoCrackHelper() {
		// Registered in the constructor, so every instance stays an observer until release().
		Vispect_SDK_NotifyCenter.addObserver("STARTGETALLCANDATA", this); // 获取当前全部类型的CAN数据报文，然后过滤出可以盲破信号线的数据集
		Vispect_SDK_NotifyCenter.addObserver("STARTTOFILTEROUTCHANGEDDATA", this); // 过滤掉变化的数据，从所有的数据中过滤出数值不变的数据
		Vispect_SDK_NotifyCenter.addObserver("STARTTOFILTEROUTFIXEDDATA", this); // 过滤掉不变的数据，从所有的数据中过滤出数值一直在变化的数据
		Vispect_SDK_NotifyCenter.addObserver("STARTRESTARTTOCRACK", this); // 重新开始盲破
		Vispect_SDK_NotifyCenter.addObserver("STARTREVIEW", this); // 开始回放指令
		Vispect_SDK_NotifyCenter.addObserver("STARTREVIEW", this); // 会放指令

		Vispect_SDK_NotifyCenter.addObserver("GETBEFILTERLIST", this); // 获取当前CAN中信号线与ECU记协议交叉的报文 。
		Vispect_SDK_NotifyCenter.addObserver("GETREVIEWSTATUS", this); // 查询当前回放现象的通讯状态
		// GETBEFILTERLIST, GETREVIEWSTATUS and GETBEFILTERLISTSIZE are subscribed, but update()
		// has no branch for them.
		Vispect_SDK_NotifyCenter.addObserver("GETBEFILTERLISTSIZE", this);
		mHandler = new Handler();
	}

	/**
	 * 获取当前全部类型的CAN数据报文，过滤出来可以盲破can信号线的数据集
	 */
	public void startGetAllCANDataList(int blindTime, OBDAutoCrackCallback obdAutoCrackCallback) {
		this.obdAutoCrackCallback = obdAutoCrackCallback;
		time_GetAllCANDataList = blindTime;

		// The duration in ms goes out as the hex text of intToByteArray's bytes.
		byte[] timeB = Vispect_SDK_CodeUtil.intToByteArray(blindTime); // 传入时间，ms
		String str = Vispect_SDK_CodeUtil.bytesToString(timeB);

		int[] data = {0x64, 0x04};
		Command command = CommandController.build(str, data);
		Vispect_SDK_AppContext.c().write(command.toCode());
	}

	/**
	 * 过滤掉变化的数据
	 */
	public void startToFilterOutChangedData(int blindTime) {
		time_ToFilterOutChangedData = blindTime;
		byte[] timeB = Vispect_SDK_CodeUtil.intToByteArray(blindTime); // 传入时间，ms
		String str = Vispect_SDK_CodeUtil.bytesToString(timeB);

		int[] data = {0x64, 0x05};
		Command command = CommandController.build(str, data);
		Vispect_SDK_AppContext.c().write(command.toCode());
	}

	/**
	 * 过滤掉不变的数据，从所有的数据中过滤出数值一直在变化的数据
	 */
	public void startToFilterOutFixedData(int blindTime) {
		time_ToFilterOutFixedData = blindTime;
		byte[] timeB = Vispect_SDK_CodeUtil.intToByteArray(blindTime); // 传入时间，ms
		String str = Vispect_SDK_CodeUtil.bytesToString(timeB);

		int[] data = {0x64, 0x06};
		Command command = CommandController.build(str, data);
		Vispect_SDK_AppContext.c().write(command.toCode());
	}

	/**
	 * 重新盲破
	 */
	public void restartToCrack() {
		int[] data = {0x64, 0x07};
		Command command = CommandController.build(data);
		Vispect_SDK_AppContext.c().write(command.toCode());
	}



	/**
	 * 开始回放
	 */
	public void startReview(OBDAutoCrackElement element1, OBDAutoCrackElement element2) {
		// Payload per element is the id text plus the index as at least two hex digits. For
		// example, id "0102" with index 10 gives "01020a".
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(element1.getId());
		stringBuffer.append(String.format("%02x", element1.getIndex()));
		stringBuffer.append(element2.getId());
		stringBuffer.append(String.format("%02x", element2.getIndex()));

		int[] data = {0x64, 0x08};
		Command command = CommandController.build(stringBuffer.toString(), data);
		Vispect_SDK_AppContext.c().write(command.toCode());

		// 数据方式：功能表ID + 索引位 + 功能表ID + 索引位。
	}

	/**
	 * 停止回放
	 */
	public void stopReview() {
		int[] data = {0x64, 0x09};
		Command command = CommandController.build(data);
		Vispect_SDK_AppContext.c().write(command.toCode());
	}

	/**
	 * 获取当前can盲破过滤出来的数据集
	 */
	public void getCurBeFilterList() {
		int[] data = {0x64, 0x0A};
		Command command = CommandController.build(data);
		Vispect_SDK_AppContext.c().write(command.toCode());
	}

	/**
	 * 查询当前回放现象的状态
	 */
	public void getCurReviewStatus() {
		int[] data = {0x64, 0x0B};
		Command command = CommandController.build(data);
		Vispect_SDK_AppContext.c().write(command.toCode());
	}

	/**
	 * 获取当前过滤后的数据集合数量
	 */
	public void getCurBeFilterListSize() {
		int[] data = {0x64, 0x0C};
		Command command = CommandController.build(data);
		Vispect_SDK_AppContext.c().write(command.toCode());
	}

	@Override
	public void update(Observable observable, Object data) {
		// Names are compared case-insensitively. Only "0000" counts as success, and a null object
		// throws.
		NotificationData notificationData = (NotificationData) data;

		if ("STARTGETALLCANDATA"
				.equalsIgnoreCase(notificationData.getName())) {
			String dataType = (String) notificationData.getObject();
			if (dataType.equals("0000")) {
				if(obdAutoCrackCallback != null) {
					obdAutoCrackCallback.onStartGetAllCANDataListSuccess();

					mHandler.postDelayed(getCurBeFilterListSize_GetAllCANDataList, time_GetAllCANDataList);
				}
			} else {
				if(obdAutoCrackCallback != null) {
					obdAutoCrackCallback.onStartGetAllCANDataListFailed();
				}
			}
		} else if ("STARTTOFILTEROUTCHANGEDDATA"
				.equalsIgnoreCase(notificationData.getName())) {
			String dataType = (String) notificationData.getObject();
			if (dataType.equals("0000")) {
				if(obdAutoCrackCallback != null) {
					obdAutoCrackCallback.onStartFilterOutChangedDataSuccess();

					mHandler.postDelayed(getCurBeFilterListSize_ToFilterOutChangedData, time_ToFilterOutChangedData);
				}
			} else {
				if(obdAutoCrackCallback != null) {
					obdAutoCrackCallback.onStartFilterOutChangedDataFailed();
				}
			}
		} else if ("STARTTOFILTEROUTFIXEDDATA"
				.equalsIgnoreCase(notificationData.getName())) {
			String dataType = (String) notificationData.getObject();
			if (dataType.equals("0000")) {
				if(obdAutoCrackCallback != null) {
					obdAutoCrackCallback.onStartToFilterOutFixedDataSuccess();

					mHandler.postDelayed(getCurBeFilterListSize_ToFilterOutFixedData, time_ToFilterOutFixedData);
				}
			} else {
				if(obdAutoCrackCallback != null) {
					obdAutoCrackCallback.onStartToFilterOutFixedDataFailed();
				}
			}
		} else if ("STARTRESTARTTOCRACK"
				.equalsIgnoreCase(notificationData.getName())) {
			String dataType = (String) notificationData.getObject();
			if (dataType.equals("0000")) {
				if(obdAutoCrackCallback != null) {
					obdAutoCrackCallback.onRestartToCrackSuccess();
				}
			} else {
				if(obdAutoCrackCallback != null) {
					obdAutoCrackCallback.onRestartToCrackFailed();
				}
			}
		} else if ("STARTREVIEW"
				.equalsIgnoreCase(notificationData.getName())) {
			String dataType = (String) notificationData.getObject();
			if (dataType.equals("0000")) {
				if(obdAutoCrackCallback != null) {
					obdAutoCrackCallback.onStartReviewSuccess();
				}
			} else {
				if(obdAutoCrackCallback != null) {
					obdAutoCrackCallback.onStartReviewFailed();
				}
			}
		}
	}

	boolean isGetAllCANDataList = false;
	/**
	 * Each flag is set true by its delayed runnable just before that runnable sends the size
	 * query.
	 */
	Runnable getCurBeFilterListSize_GetAllCANDataList = new Runnable() { // 延时查询过滤后的数据个数
		@Override
		public void run() {
			// Marks the whole-CAN-data step as the trigger before querying.
			isGetAllCANDataList = true;
			getCurBeFilterListSize();
		}
	};

	boolean isToFilterOutChangedData = false;
	Runnable getCurBeFilterListSize_ToFilterOutChangedData = new Runnable() { // 延时查询过滤后的数据个数
		@Override
		public void run() {
			// Marks the filter-out-changed step as the trigger before querying.
			isToFilterOutChangedData = true;
			getCurBeFilterListSize();
		}
	};

	boolean isToFilterOutFixedData = false;
	Runnable getCurBeFilterListSize_ToFilterOutFixedData = new Runnable() { // 延时查询过滤后的数据个数
		@Override
		public void run() {
			// Marks the filter-out-fixed step as the trigger before querying.
			isToFilterOutFixedData = true;
			getCurBeFilterListSize();
		}
	};

	/**
	 * Removes the observers and the delayed size queries still pending on mHandler.
	 */
	public void release() {
		mHandler.removeCallbacks(getCurBeFilterListSize_GetAllCANDataList);
		mHandler.removeCallbacks(getCurBeFilterListSize_ToFilterOutChangedData);
		mHandler.removeCallbacks(getCurBeFilterListSize_ToFilterOutFixedData);

		Vispect_SDK_NotifyCenter.removeObserver("STARTGETALLCANDATA", this);
		Vispect_SDK_NotifyCenter.removeObserver("STARTTOFILTEROUTCHANGEDDATA", this);
		Vispect_SDK_NotifyCenter.removeObserver("STARTTOFILTEROUTFIXEDDATA", this);
		Vispect_SDK_NotifyCenter.removeObserver("STARTRESTARTTOCRACK", this);
		Vispect_SDK_NotifyCenter.removeObserver("STARTREVIEW", this);
		Vispect_SDK_NotifyCenter.removeObserver("STARTREVIEW", this);
		Vispect_SDK_NotifyCenter.removeObserver("GETBEFILTERLIST", this);
		Vispect_SDK_NotifyCenter.removeObserver("GETREVIEWSTATUS", this);
		Vispect_SDK_NotifyCenter.removeObserver("GETBEFILTERLISTSIZE", this);
	}
}
