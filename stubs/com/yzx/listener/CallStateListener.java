// 代替云之讯(UCS) VoIP 云通讯 SDK 的通话状态监听接口：这里拿不到该 SDK，见 com.yzx.api.UCSCall。
package com.yzx.listener;

public interface CallStateListener {

	/** 拨号失败，reason 为失败码(见 UCSCall.REASON_*) */
	void onDialFailed(String callId, int reason);

	/** 对方振铃 */
	void onAlerting(String callId);

	/** 通话接通 */
	void onAnswer(String callId);

	/** 通话结束(任一方挂断) */
	void onHangUp(String callId);

	/** 来电，callerNumber 为来电号码 */
	void onIncomingCall(String callId, String callerNumber);
}
