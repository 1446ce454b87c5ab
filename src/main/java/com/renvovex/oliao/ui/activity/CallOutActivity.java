/*
 * Runs the voice call screen for both outgoing and incoming calls through the UCSCall SDK.
 * onCreate reads the call parameters from the launching intent and looks up the other party's
 * profile through ApiClent. It registers receiver br, then either rings for an incoming call or
 * broadcasts a dial request. From then on br drives the screen from call broadcasts: it shows dial
 * status and the elapsed time, hangs up when the balance is used up, saves a call record on hangup
 * and closes the screen after a delay. The proximity sensor holds or drops a screen-off wake lock,
 * and onDestroy undoes the receiver, lock and sensor registration.
 */
package com.renvovex.oliao.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.PartUserBean;
import com.renvovex.oliao.bean.SQLiteMsgBean;
import com.renvovex.oliao.bean.UserEntity;
import com.renvovex.oliao.config.DefinedConstant;
import com.renvovex.oliao.config.UIDfineAction;
import com.renvovex.oliao.db.manager.MessageManager;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.tools.DataTools;
import com.renvovex.oliao.ui.views.RoundImageView;
import com.renvovex.oliao.ui.views.WaterWaveView;
import com.yzx.api.UCSCall;
import com.yzx.tools.CustomLog;

/*
 * 通话界面
 * */
public class CallOutActivity extends BaseActivity implements SensorEventListener{

	public static final String TAG = "SensorTest";

	private RoundImageView userhead_img;
	private TextView username_txt;
	private TextView authen_txt;
	private TextView converse_information;
	private TextView callstate_txt;
	private TextView timer_txt;
    private WaterWaveView waterview;
	private ImageButton mianti_btn;
	private ImageButton jingyin_btn;
	private ImageButton close_call;
	private ImageButton open_call;

	private String timer;
	/**
	 * Picks the extras that dial() sends and the status text shown; dial() handles 0, 1, 2, 3 and
	 * 5, and any other value sends no dial broadcast.
	 */
	private int calltype = 5;// 默认使用智能网络通话
	/**
	 * Becomes true only when the answer broadcast arrives, so headset plug events before the call
	 * connects leave the speaker alone.
	 */
	private boolean open_headset=false;
	/**
	 * Speaker state saved when a headset is plugged in, so it can be restored when the headset is
	 * pulled out.
	 */
	private boolean speakerPhoneState=false;
	private AudioManager mAudioManager;
	private SensorManager mManager;
	private int max=0;
	private int current=0;

	public String calledUid;
	public String calledPhone;
	/**
	 * True for an incoming call; it chooses ringing versus dialing in onCreate and which kind of
	 * record is saved on hangup.
	 */
	public boolean inCall = false;
	/**
	 * Stays -1 when the intent has no "useraccount" extra, and -1 turns off the balance-based
	 * automatic hangup in the call_time handler.
	 */
	private double useraccount=0;//余额
	private String userid;
	/**
	 * Filled in only by a successful lookup callback and null until then; on hangup no record is
	 * saved while it is null.
	 */
	public PartUserBean userbean;

	private PowerManager mPowerManager=null;  
	/**
	 * Created with PROXIMITY_SCREEN_OFF_WAKE_LOCK, so holding it blanks the screen while something
	 * is near the sensor.
	 */
	private PowerManager.WakeLock mWakeLock=null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callout);

		// Views are bound first because the callbacks and status text below write to them; the
		// sensor objects must exist before onResume registers the listener.
		initUIData();
		initSensor();
		
		useraccount=getIntent().getDoubleExtra("useraccount", -1);
		// A missing "userid" extra becomes the string "0".
		userid=String.valueOf(getIntent().getIntExtra("userid", 0));
		
		mAudioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	max=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    	current=mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

		// These actions are the only ones br handles; each is matched by name in br.onReceive.
		IntentFilter ift = new IntentFilter();
		ift.addAction("com.yzx.dial.state");
		ift.addAction("com.yzx.callback");
		ift.addAction("com.yzx.answer");
		ift.addAction("com.yzx.call_time");
		ift.addAction("com.yzx.dial.hangup");
		ift.addAction(Intent.ACTION_HEADSET_PLUG);
		if (getIntent().hasExtra("call_type")) {
			calltype = getIntent().getIntExtra("call_type", 2);
		}
		if (getIntent().hasExtra("inCall")) {
			inCall = getIntent().getBooleanExtra("inCall", false);// 是否为来电
		}
		if (getIntent().hasExtra("call_client")) {
			calledUid = getIntent().getStringExtra("call_client");// 直拨 客户名
		}
		if (getIntent().hasExtra("call_phone")) {
			calledPhone = getIntent().getStringExtra("call_phone");// 直拨 拨打号码
		}
		//通过id获取用户信息
		if (getIntent().hasExtra("userid")) {
			// The lookup result arrives later, after dial() has already run with the calledPhone
			// value taken from the intent.
			ApiClent.getUserByIdRest(userid, new ApiClent.ClientCallback() {
				
				@Override
				public void onSuccess(Object data) {
					UserEntity entity=(UserEntity)data;
					userbean=entity.userbean;
					ImageLoader.getInstance().displayImage(DefinedConstant.BASE_URL+userbean.getUserhead(), userhead_img, DefinedConstant.myimage_options);
					username_txt.setText(userbean.getUsername());
					if (userbean.getAuthen()==null || userbean.getAuthen().equals("")) {//判断有没有签名
						authen_txt.setVisibility(View.INVISIBLE);
					}
					authen_txt.setText(userbean.getAuthen());
					calledPhone=userbean.getUsernum();
				}
				
				@Override
				public void onFailure(String message) {
					
				}
				
				@Override
				public void onError(Exception e) {
					Toast.makeText(CallOutActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();		
				}
			});
		}

		// Registered before dial() sends its request, so the state broadcasts that follow it have
		// a receiver.
		registerReceiver(br, ift);
		if (inCall) {// 来电加电话状态
			// Audio focus taken here is given back in the hangup handler when inCall is true.
			ApiClent.muteAudioFocus(this,true);// 申请焦点
			ApiClent.wakeUpAndUnlock(this);//屏幕解锁
			String phonenum=getIntent().getStringExtra("phoneNumber");
			ApiClent.getUserByPhoneNumRest(phonenum, new ApiClent.ClientCallback() {
				
				@Override
				public void onSuccess(Object data) {
					UserEntity entity=(UserEntity)data;
					userbean=entity.userbean;
					ImageLoader.getInstance().displayImage(DefinedConstant.BASE_URL+userbean.getUserhead(), userhead_img, DefinedConstant.myimage_options);
					username_txt.setText(userbean.getUsername());
					try{
						if (userbean.getAuthen()==null || userbean.getAuthen().equals("")) {//判断有没有签名
							authen_txt.setVisibility(View.INVISIBLE);
						}
					}catch(Exception e){}
					authen_txt.setText(userbean.getAuthen());
				}
				
				@Override
				public void onFailure(String message) {
				}
				
				@Override
				public void onError(Exception e) {
					Toast.makeText(CallOutActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();		
				}
			});
			// Both buttons are shown for an incoming call; the outgoing branch hides the answer
			// button.
			open_call.setVisibility(View.VISIBLE);
			close_call.setVisibility(View.VISIBLE);
			// The speaker is turned on so the ringtone can be heard; answering turns it off again.
			UCSCall.setSpeakerphone(true);
			UCSCall.startRinging(true);// 播放来电铃音
		} else {// 非来电加拨号状态
			UCSCall.startCallRinging("oliao_outcall_sound");
			open_call.setVisibility(View.GONE);
			close_call.setVisibility(View.VISIBLE);
			dial();
			// The status label follows calltype, for example calltype 3 falls through to the last
			// branch and shows the callback text.
			if (calltype == 1) {
				converse_information.setText("免费电话呼叫中");
			} else if (calltype == 0) {
				converse_information.setText("直拨电话呼叫中");
			} else if(calltype == 5){
	        	converse_information.setText("智能电话呼叫中");
	        }else {
				converse_information.setText("回拨呼叫中");
			}


		}


	}

	//传感器初始化
	private void initSensor(){
	    mManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    mPowerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
	    // Created here but acquired only from onSensorChanged.
	    mWakeLock=mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
	}

	private void initUIData() {

		callstate_txt = (TextView) findViewById(R.id.converse_client);
		timer_txt = (TextView) findViewById(R.id.converse_timmer);
		userhead_img = (RoundImageView) findViewById(R.id.user_img);
		username_txt = (TextView) findViewById(R.id.user_name);
		authen_txt = (TextView) findViewById(R.id.user_tag);
		mianti_btn = (ImageButton) findViewById(R.id.converse_call_mute);
		jingyin_btn = (ImageButton) findViewById(R.id.converse_call_dial);
		close_call = (ImageButton) findViewById(R.id.id_call_closed);
		open_call = (ImageButton) findViewById(R.id.id_call_open);
		waterview = (WaterWaveView) findViewById(R.id.wave_view);
		converse_information = (TextView) findViewById(R.id.converse_information);

		// The icon is chosen from the state before toggling: if the mic was muted it turns white
		// as it unmutes, otherwise blue as it mutes.
		jingyin_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UCSCall.isMicMute()) {
					jingyin_btn.setBackgroundResource(R.drawable.jingyin_white);
				} else {
					jingyin_btn.setBackgroundResource(R.drawable.jingyin_blu);
				}
				UCSCall.setMicMute(!UCSCall.isMicMute());				
			}
		});
		
		// Same pattern as the mute button: the icon reflects the speaker state after the toggle
		// that follows.
		mianti_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UCSCall.isSpeakerphoneOn()) {
					mianti_btn.setBackgroundResource(R.drawable.mianti_white);
				} else {
					mianti_btn.setBackgroundResource(R.drawable.mianti_blue);
				}
				UCSCall.setSpeakerphone(!UCSCall.isSpeakerphoneOn());	
			}
		});
		
		
		open_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomLog.v("OLIAO", "接通电话");
				UCSCall.stopRinging();//停止播放来电铃音
				// Answering does not change the buttons; that happens when the answer broadcast
				// reaches br.
				UCSCall.answer("");//接通电话
				UCSCall.setSpeakerphone(false);// 关闭扬声器
				
			}
		});
		
		close_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomLog.v("OLIAO", "结束电话");
				UCSCall.stopRinging();//停止播放来电铃音
				UCSCall.setSpeakerphone(false);// 关闭扬声器
				UCSCall.hangUp("");
				// Closing waits 1500 ms after hangUp, giving hangup broadcasts time to arrive
				// while the receiver is still registered.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						CallOutActivity.this.finish();
					}
				}, 1500);
			}
		});

	}
	
	

	/**
	 * Builds one "com.yzx.dial" broadcast, copies fromsernum and tosernum from the launching
	 * intent when present, then adds the target by type, for example type 3 puts calledPhone under
	 * the "call_uid" key and type 5 sends both uid and phone.
	 */
	public void dial() {
		UCSCall.setSpeakerphone(false);
		UCSCall.startCallRinging("dialling_tone.pcm");
		Intent intent = new Intent("com.yzx.dial");
		if (getIntent().hasExtra("fromsernum")) {
			intent.putExtra("fromsernum",
					getIntent().getStringExtra("fromsernum"));
		}
		if (getIntent().hasExtra("tosernum")) {
			intent.putExtra("tosernum", getIntent().getStringExtra("tosernum"));
		}
		switch (calltype) {
		case 0:// 直拨
			sendBroadcast(intent.putExtra("call_phone", calledPhone).putExtra(
					"type", calltype));
			break;
		case 1:// 免费电话
			sendBroadcast(intent.putExtra("call_uid", calledUid).putExtra(
					"type", calltype));
			break;
		case 2:// 回拨
			sendBroadcast(intent.putExtra("call_phone", calledPhone).putExtra(
					"type", calltype));
			break;
		case 3:// 网络回拨
			sendBroadcast(intent.putExtra("call_uid", calledPhone).putExtra(
					"type", calltype));
			break;
		case 5:// 智能网络通话
			sendBroadcast(intent.putExtra("call_uid", calledUid)
					.putExtra("call_phone", calledPhone)
					.putExtra("type", calltype));
			break;
		}

	}
	//停止拨号铃音
	public void stopRing180() {
		// Stops the outgoing tone started by startCallRinging in onCreate and dial().
		UCSCall.stopCallRinging();
	}

	/**
	 * Handles every action added in onCreate; all UI changes for call progress and every automatic
	 * close happen here.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.yzx.dial.state")) {// 拨号状态
				int state = intent.getIntExtra("state", 0);
				// A state known to UIDfineAction.dialState shows its stored text, except
				// DIAL_ALERTING, which leaves the current label in place.
				if (UIDfineAction.dialState.keySet().contains(state)) {
					if (state != UIDfineAction.DIAL_ALERTING) {
						converse_information.setText(UIDfineAction.dialState
								.get(state));
					}
				} else if (state >= 300233 && state <= 300243) {
					// Only states from 300233 to 300243 reach this switch, and each shows its own
					// message.
					switch (state) {
					case 300211:
						converse_information.setText("余额不足");
						break;
					case 300219:
						converse_information.setText("不能拨打自己绑定号码");
						break;
					case 300233:
						converse_information.setText("回拨主叫没有绑定手机号码");
						break;
					case 300234:
						converse_information.setText("回拨绑定手机号码异常");
						break;
					case 300235:
						converse_information.setText("回拨鉴权错误");
						break;
					case 300236:
						converse_information.setText("回拨IO错误");
						break;
					case 300237:
						converse_information.setText("回拨请求成功但反回JSON错误");
						break;
					case 300238:
						converse_information.setText("回拨请求超时");
						break;
					case 300239:
						converse_information.setText("回拨服务器繁忙");
						break;
					case 300240:
						converse_information.setText("回拨服务器内部错误");
						break;
					case 300241:
						converse_information.setText("回拨被叫号码错误");
						break;
					case 300242:
						converse_information.setText("充值后才可以拨打国际电话");
						break;
					case 300243:
						converse_information.setText("回拨未知错误");
						break;
					default:
						converse_information.setText("回拨未知错误");
						break;
					}
				}
				// The tones stop once the call is reported ringing on the far side: state 300247
				// for calltype 0, DIAL_ALERTING for calltype 5.
				if ((calltype == 0 && state == 300247)
						|| (calltype == 5 && state == UIDfineAction.DIAL_ALERTING)) {
					stopRing180();
					UCSCall.stopRinging();
				}
				// These states close the screen after 1500 ms; other states from 300210 to 300249,
				// except 300221, DIAL_ALERTING and 300247, close after 3000 ms, so for example
				// 300240 shows its text for 3 seconds before the screen closes.
				if (state == 300213 || state == 300225 || state == 300226
						|| state == 300248) {// 已经挂断电话
					UCSCall.stopRinging();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 1500);
				} else if (state >= 300210 && state <= 300249
						&& state != 300221 && state != UIDfineAction.DIAL_ALERTING && state != 300247) {// 拨号出错
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 3000);
				}
			} else if (intent.getAction().equals("com.yzx.callback")) {
				// 网络回拨状态
				converse_information.setText("回拨成功");
				// A successful callback request ends this screen: both tones stop and it closes
				// after 1500 ms.
				stopRing180();
				UCSCall.stopRinging();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1500);
			} else if (intent.getAction().equals("com.yzx.answer")) {// 接通状态
				// 发关广播开始计时
				sendBroadcast(new Intent("com.yzx.start_time"));
				// Once connected, only the hang-up button is shown, the tone stops, the speaker is
				// turned off and open_headset is set so headset events take effect.
				open_call.setVisibility(View.GONE);
				close_call.setVisibility(View.VISIBLE);
				stopRing180();
				UCSCall.setSpeakerphone(false);
				mianti_btn.setBackgroundResource(R.drawable.mianti_white);
				open_headset=true;

			} else if (intent.getAction().equals("com.yzx.dial.hangup")) {// 挂断状态
				// timer holds the last text from call_time; "00:00" is used when the call never
				// reached the timing stage.
				if (timer==null) {
					timer="00:00";
				}
				if (inCall) {// 如果是来电，即不是客户拨打电话，而是其它用户拨打到客户的号码上，同时传到聊天界面上
					// Gives back the audio focus requested in onCreate for incoming calls.
					ApiClent.muteAudioFocus(CallOutActivity.this,false);
					if (userbean != null) {// 没有取到来电用户信息时不记录
						// The record time is the current epoch milliseconds as a string.
						String ptime = String.valueOf(System.currentTimeMillis());
						String content = "接听用户" + userbean.getUsername() + "通话时长"
								+ timer;
						// Incoming records use the caller's own head image and TYPE_IN.
						SQLiteMsgBean msgbean = new SQLiteMsgBean(userbean.getClientid(), userbean.getUsername(),
								userbean.getUsernum(), ptime, content,
								userbean.getUserhead(), SQLiteMsgBean.UNREAD, 0,
								SQLiteMsgBean.TYPE_IN);
						MessageManager.getInstance(CallOutActivity.this).saveOrUpdateMsg(
								msgbean);
						Intent b_intent = new Intent(
								"android.intent.action.add_message");
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
								.getInstance(CallOutActivity.this);
						localBroadcastManager.sendBroadcast(b_intent);// 通知消息列表刷新
					}
				}// 除了我自己，向任意客户端播出电话，同时传到聊天界面上，会计费
				else if (userbean != null && userbean.getClientid() != 15 && !ApplicationContext.getInstance().getClientId().equals("15")){
					String ptime = String.valueOf(System.currentTimeMillis());//时间
					// Outgoing records use the local user's head image, unlike incoming ones.
					String userhead=ApplicationContext.getInstance().getProperties("userhead");
					String content = "向主播" + userbean.getUsername() + "播出电话，通话时长"
							+ timer;
					SQLiteMsgBean msgbean = new SQLiteMsgBean(userbean.getClientid(), userbean.getUsername(),
							userbean.getUsernum(), ptime, content,
							userhead, SQLiteMsgBean.UNREAD, 0,
							SQLiteMsgBean.TYPE_OUT);
					MessageManager.getInstance(CallOutActivity.this).saveOrUpdateMsg(msgbean);
					
					// The local broadcast asks the message list to reload after the record is
					// saved.
					Intent b_intent = new Intent("android.intent.action.add_message");
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
							.getInstance(CallOutActivity.this);
					localBroadcastManager.sendBroadcast(b_intent);// 通知消息列表刷新

					// 上传通话记录
					ApiClent.addMyDetails(ApplicationContext.getInstance().getClientId(),
							String.valueOf(msgbean.userid), msgbean.username,
							msgbean.ptime, timer,
							String.valueOf(msgbean.type), "", 0.0,
							new ApiClent.ClientCallback() {

						@Override
						public void onSuccess(Object data) {
						}

						@Override
						public void onFailure(String message) {
						}

						@Override
						public void onError(Exception e) {
						}
					});
				}
		        // The screen always closes 1500 ms after a hangup, whether or not a record was
		        // saved.
		        new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1500);
			} else if (intent.getAction().equals("com.yzx.call_time")) {
				// 计时更新
				timer = intent.getStringExtra("timer");
				// Only outgoing calls are checked: timeToHangUp turns the timer text into an
				// amount, and once that amount reaches the balance the call is hung up, for
				// example a balance of 3.0 and an outcome of 3.0 triggers it, while a balance of
				// -1 never does.
				if (!inCall) {
					double outcome=DataTools.timeToHangUp(timer, 1.0);
					if (outcome>= useraccount && useraccount!=-1) {//这里应该确保useraccount有时的(当我handler方法还没执行的时候捕捉到消息......余额为-1)
						CustomLog.v("OLIAO", "结束电话");
						UCSCall.stopRinging();//停止播放来电音
						UCSCall.setSpeakerphone(false);// 关闭扬声器
						UCSCall.hangUp("");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								CallOutActivity.this.finish();
							}
						}, 1500);
					}
				}
				if (timer_txt != null) {
					timer_txt.setText(timer);
				}
				// Each timer tick sets the in-call label and hides the wave animation.
				callstate_txt.setText("正在通话中");
				waterview.setVisibility(View.INVISIBLE);
			} else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {//耳机状态
				// On plug-in, the current speaker state is saved and the speaker is turned off; on
				// unplug, the speaker comes back only if it was on before.
				if (intent.getIntExtra("state", 0) == 1 && open_headset) {//插入耳机
					mianti_btn.setBackgroundResource(R.drawable.mianti_white);
					speakerPhoneState=UCSCall.isSpeakerphoneOn();
					UCSCall.setSpeakerphone(false);
				}else if (intent.getIntExtra("state", 0) == 0 && open_headset) {//耳机拔出
					if (speakerPhoneState) {
						mianti_btn.setBackgroundResource(R.drawable.mianti_blue);
						UCSCall.setSpeakerphone(true);
					}
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not finish the call screen; it sends the user to the home screen and posts a
		// notification that brings the call back. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mHomeIntent);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// 实例化通知
		int icon = R.drawable.oliao_small; // 应用程序图标的资源id
		CharSequence tickerText = "偶聊"; // 在状态栏中滚动的文字
		long when = System.currentTimeMillis(); // 通知的时间
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// With the ongoing flag the user cannot clear the notification while the call is running.
		notification.flags |= Notification.FLAG_ONGOING_EVENT; // 不清除通知，无法清除
		notification.flags |= Notification.FLAG_INSISTENT;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间，毫秒
		// 设置通知的事件消息
		Context context = CallOutActivity.this; // 上下文
		CharSequence contentTitle = "偶聊"; // 通知栏标题
		CharSequence contentText = "正在运行中"; // 通知栏内容
		Intent notificationIntent = new Intent(
				"renvovex.oliao.action.BringToFront"); // 点击该通知后发送的广播
		// Tapping the notification sends a broadcast rather than opening an activity;
		// FLAG_UPDATE_CURRENT reuses the same PendingIntent on each back press.
		PendingIntent contentItent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
		notification.contentIntent = contentItent;
		// Id 0 means each back press replaces the earlier notification instead of adding another.
		notificationManager.notify(0, notification);
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		// br was registered in onCreate, so it is removed here on every exit path.
		unregisterReceiver(br);
        if(mManager!=null) {
            // The wake lock is released only if held; it is not reference counted once
            // onSensorChanged has released it, so a single release frees it.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mManager.unregisterListener(this);
        }
	};

    @Override
	protected void onResume() {
		super.onResume();
        //注册距离传感器
		mManager.registerListener(this, mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

	//处理距离
	@Override
	public void onSensorChanged(SensorEvent event) {
        float[] its=event.values;  
        if(its!=null && event.sensor.getType()==Sensor.TYPE_PROXIMITY){  
            // A reading of exactly 0.0 counts as near: the lock is acquired once and the screen
            // goes dark, and repeated near readings return early instead of acquiring again.
            if(its[0]==0.0){//贴近手机  
                if(mWakeLock.isHeld())return;
                else mWakeLock.acquire();//申请设备电源锁  
            }else{//远离手机  
                if(!mWakeLock.isHeld())return;
                else{   
                    // Reference counting is turned off first so that one release frees the lock
                    // however many times it was acquired.
                    mWakeLock.setReferenceCounted(false);  
                    mWakeLock.release();//释放设备电源锁  
                }   
            }
        }
    }
}
