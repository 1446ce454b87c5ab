// 代替云之讯(UCS) VoIP 云通讯 SDK 的通话接口：这里拿不到该 SDK，也没有设备和通话服务。
// 这是只让本项目代码跑起来的简单替身，不传送声音：connect 有账号即报告连接成功；
// dial 拨出后报告对方振铃，由测试或运行以对方身份调用 remoteAnswer() 接听、remoteHangUp() 挂断；
// incomingCall(号码) 模拟一通来电，本机用 answer/hangUp 接听或挂断；任一方挂断都报告 onHangUp。
package com.yzx.api;

import com.yzx.listener.CallStateListener;
import com.yzx.listener.ConnectionListener;
import com.yzx.tools.CustomLog;

public class UCSCall {

	/** 拨号失败码：未连接通话服务器 */
	public static final int REASON_NOT_CONNECTED = 300212;
	/** 拨号失败码：被叫号码为空 */
	public static final int REASON_NUMBER_ERROR = 300214;
	/** 连接失败码：账号或密码为空 */
	public static final int REASON_LOGIN_FAILED = 300301;

	private static final String TAG = "UCSCall";

	private static ConnectionListener connectionListener;
	private static CallStateListener callStateListener;
	private static boolean connected = false;

	private static String callId = null; // 当前通话，null 表示没有通话
	private static String remoteNumber = null;
	private static boolean incoming = false;
	private static boolean answered = false;
	private static int callCount = 0;

	private static boolean speakerOn = false;
	private static boolean micMute = false;

	public static void setConnectionListener(ConnectionListener listener) {
		connectionListener = listener;
	}

	public static void setCallStateListener(CallStateListener listener) {
		callStateListener = listener;
	}

	/**
	 * 登录通话服务器
	 */
	public static void connect(String sid, String sidPwd, String clientId, String clientPwd) {
		connected = clientId != null && clientId.length() > 0
				&& clientPwd != null && clientPwd.length() > 0;
		CustomLog.v(TAG, "connect " + clientId + " " + connected);
		if (connectionListener != null) {
			if (connected) {
				connectionListener.onConnectionSuccessful();
			} else {
				connectionListener.onConnectionFailed(REASON_LOGIN_FAILED);
			}
		}
	}

	/**
	 * 断开连接，结束当前通话，去掉监听
	 */
	public static void disconnect() {
		connected = false;
		callId = null;
		remoteNumber = null;
		answered = false;
		micMute = false;
		speakerOn = false;
		connectionListener = null;
		callStateListener = null;
	}

	public static boolean isConnected() {
		return connected;
	}

	/**
	 * 拨打电话：有uid打uid，否则打phone
	 */
	public static void dial(int type, String uid, String phone) {
		String callee = uid != null && uid.length() > 0 ? uid : phone;
		CustomLog.v(TAG, "dial type " + type + " " + callee);
		if (!connected) {
			if (callStateListener != null) {
				callStateListener.onDialFailed("", REASON_NOT_CONNECTED);
			}
			return;
		}
		if (callee == null || callee.length() == 0) {
			if (callStateListener != null) {
				callStateListener.onDialFailed("", REASON_NUMBER_ERROR);
			}
			return;
		}
		startCall(callee, false);
		if (callStateListener != null) {
			callStateListener.onAlerting(callId);
		}
	}

	/** 本机接听来电 */
	public static void answer(String id) {
		if (callId != null && incoming && !answered) {
			connectCall();
		}
	}

	/** 本机挂断当前通话 */
	public static void hangUp(String id) {
		endCall("local");
	}

	/** 对方(被叫)接听拨出的电话 */
	public static void remoteAnswer() {
		if (callId != null && !incoming && !answered) {
			connectCall();
		}
	}

	/** 对方挂断当前通话 */
	public static void remoteHangUp() {
		endCall("remote");
	}

	/** 号码为phoneNumber的用户打进来一通电话(已连接且没有通话时) */
	public static void incomingCall(String phoneNumber) {
		if (!connected || callId != null) {
			CustomLog.v(TAG, "incoming call from " + phoneNumber + " ignored");
			return;
		}
		startCall(phoneNumber, true);
		if (callStateListener != null) {
			callStateListener.onIncomingCall(callId, phoneNumber);
		}
	}

	/** 当前通话对方的号码，没有通话时为null */
	public static String getRemoteNumber() {
		return remoteNumber;
	}

	public static boolean isSpeakerphoneOn() {
		return speakerOn;
	}

	public static void setSpeakerphone(boolean on) {
		speakerOn = on;
	}

	public static boolean isMicMute() {
		return micMute;
	}

	public static void setMicMute(boolean mute) {
		micMute = mute;
	}

	/** 播放来电铃音(替身没有声音，只记日志) */
	public static void startRinging(boolean vibrate) {
		CustomLog.v(TAG, "start ringing, vibrate " + vibrate);
	}

	public static void stopRinging() {
		CustomLog.v(TAG, "stop ringing");
	}

	/** 播放拨号音(替身没有声音，只记日志) */
	public static void startCallRinging(String sound) {
		CustomLog.v(TAG, "start call ringing " + sound);
	}

	public static void stopCallRinging() {
		CustomLog.v(TAG, "stop call ringing");
	}

	private static void startCall(String number, boolean in) {
		callCount++;
		callId = "call" + callCount;
		remoteNumber = number;
		incoming = in;
		answered = false;
	}

	private static void connectCall() {
		answered = true;
		CustomLog.v(TAG, "answer " + callId);
		if (callStateListener != null) {
			callStateListener.onAnswer(callId);
		}
	}

	private static void endCall(String side) {
		if (callId == null) {
			return;
		}
		String id = callId;
		CustomLog.v(TAG, side + " hang up " + id);
		callId = null;
		remoteNumber = null;
		answered = false;
		micMute = false;
		if (callStateListener != null) {
			callStateListener.onHangUp(id);
		}
	}
}
