package com.renvovex.oliao.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.renvovex.oliao.config.UIDfineAction;
import com.renvovex.oliao.ui.activity.CallOutActivity;
import com.yzx.api.UCSCall;
import com.yzx.listener.CallStateListener;
import com.yzx.listener.ConnectionListener;
import com.yzx.tools.CustomLog;

/**
 * 云之讯通话服务：接收应用的登录、拨号、计时广播并调用SDK，再把SDK的事件转成通话界面收听的广播
 */
public class ConnectionService extends Service {

	private Handler handler = new Handler();
	private int seconds = 0; // 通话秒数

	@Override
	public void onCreate() {
		super.onCreate();
		CustomLog.v("OLIAO", "创建ConnectionService");
		UCSCall.setConnectionListener(connectionListener);
		UCSCall.setCallStateListener(callStateListener);
		IntentFilter ift = new IntentFilter();
		ift.addAction("com.yzx.login");
		ift.addAction("com.yzx.dial");
		ift.addAction("com.yzx.start_time");
		ift.addAction("renvovex.oliao.action.BringToFront");
		registerReceiver(br, ift);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(br);
		stopTimer();
		UCSCall.disconnect();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.yzx.login")) {// 登录
				UCSCall.connect(intent.getStringExtra("sid"), intent.getStringExtra("sid_pwd"),
						intent.getStringExtra("cliend_id"), intent.getStringExtra("cliend_pwd"));
			} else if (intent.getAction().equals("com.yzx.dial")) {// 拨号
				UCSCall.dial(intent.getIntExtra("type", 5), intent.getStringExtra("call_uid"),
						intent.getStringExtra("call_phone"));
			} else if (intent.getAction().equals("com.yzx.start_time")) {// 开始计时
				startTimer();
			} else if (intent.getAction().equals("renvovex.oliao.action.BringToFront")) {// 点击通知，把应用带回前台
				startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName())
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	};

	private ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void onConnectionSuccessful() {
			CustomLog.v("OLIAO", "连接通话服务器成功");
		}

		@Override
		public void onConnectionFailed(int reason) {
			CustomLog.v("OLIAO", "连接通话服务器失败:" + reason);
		}
	};

	private CallStateListener callStateListener = new CallStateListener() {
		@Override
		public void onDialFailed(String callId, int reason) {
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state", reason));
		}

		@Override
		public void onAlerting(String callId) {
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state", UIDfineAction.DIAL_ALERTING));
		}

		@Override
		public void onAnswer(String callId) {
			sendBroadcast(new Intent("com.yzx.answer"));
		}

		@Override
		public void onHangUp(String callId) {
			stopTimer();
			sendBroadcast(new Intent("com.yzx.dial.hangup"));
		}

		@Override
		public void onIncomingCall(String callId, String callerNumber) {
			Intent intent = new Intent(ConnectionService.this, CallOutActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("inCall", true);
			intent.putExtra("phoneNumber", callerNumber);
			startActivity(intent);
		}
	};

	// 每秒发送一次通话时长 mm:ss
	private Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			seconds++;
			sendBroadcast(new Intent("com.yzx.call_time").putExtra("timer",
					String.format("%02d:%02d", seconds / 60, seconds % 60)));
			handler.postDelayed(this, 1000);
		}
	};

	private void startTimer() {
		stopTimer();
		seconds = 0;
		handler.postDelayed(timerTask, 1000);
	}

	private void stopTimer() {
		handler.removeCallbacks(timerTask);
	}
}
