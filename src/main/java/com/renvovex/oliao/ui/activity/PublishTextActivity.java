/*
 * Lets the user write a text post and publish it. Opening the screen schedules the soft keyboard
 * to appear about a second later. Pressing publish takes the current user id, a millisecond
 * timestamp and the typed text, and sends them to ApiClent.addPublishTxt behind a loading dialog.
 * On a status of 1, a ShuoShuoBean built from the server's new id plus those same local values is
 * sent as a local broadcast, and the screen closes; any other result leaves the user on the page
 * with a failure toast.
 */
package com.renvovex.oliao.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.ShuoEntity;
import com.renvovex.oliao.bean.ShuoShuoBean;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.tools.ApiClent.ClientCallback;

import java.util.Timer;
import java.util.TimerTask;

public class PublishTextActivity extends BaseActivity implements OnClickListener {
	private ImageButton imgLeftBtn;
	private EditText  editText;
	private Button btnPublish;
	private Dialog mDialog;
	/**
	 * Captured when publish is pressed and reused unchanged in the success callback, so the
	 * broadcast bean carries exactly the values that were sent.
	 */
	private String pubContent,pubTime,myId;
	/**
	 * Sent with every new post and copied into the broadcast bean; nothing in this class reassigns
	 * it, so it is always "0" here.
	 */
	private String zan="0";
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.publish_txt);
			
			initUI();
		}
		private void initUI() {
			//标题栏返回
			imgLeftBtn=(ImageButton) findViewById(R.id.id_publish_left_btn);
			//文本编辑
			editText=(EditText) findViewById(R.id.id_publish_text);
			//发布按钮
			btnPublish=(Button) findViewById(R.id.btn_publish);
			//点击事件监听
			imgLeftBtn.setOnClickListener(this);
			btnPublish.setOnClickListener(this);
			
			// Called only after editText is bound, because the delayed task reads editText when it
			// fires.
			autoKeyboard();
		}
		//自动弹出输入键盘
		private void autoKeyboard() {
			//延时弹出软键盘
			  final Timer timer = new Timer();  
			  // The Timer runs this task once on its own background thread after 998 ms;
			  // cancelling it inside run() ends that thread instead of leaving it idle.
			  timer.schedule(new TimerTask() {  
			   @Override  
			   public void run() { 
			    InputMethodManager inManager =(InputMethodManager)editText.getContext()
			      .getSystemService(Context.INPUT_METHOD_SERVICE);  
			   inManager.showSoftInput(editText,0);  
			   timer.cancel();//只弹出一次，结束计时线程
			   }  
			  }, 998);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_publish_left_btn:
				finish();
				break;
			case R.id.btn_publish:
				mDialog=ApiClent.creatLoadingDialog(this,"发布说说...",Color.BLUE);
				mDialog.show();
				myId=ApplicationContext.getInstance().getClientId();
				// Milliseconds since the epoch as a decimal string, e.g. "1700000000000"; the same
				// string goes to the server and into the broadcast bean.
				pubTime=Long.toString(System.currentTimeMillis());
				pubContent=editText.getText().toString();
				//发布文本说说
				ApiClent.addPublishTxt(myId,pubTime,pubContent,zan,new ClientCallback() {
					
					@Override
					public void onSuccess(Object data) {
						ShuoEntity entity = (ShuoEntity) data;
						
						// Only status 1 counts as success; any other status goes to onFailure with
						// entity.msg, but onFailure ignores the message and shows its fixed text.
						switch (entity.status) {
						case 1:
							mDialog.dismiss();
							Toast.makeText(PublishTextActivity.this, "成功发布说说", Toast.LENGTH_SHORT).show();
							
							//通过LocalBroadcast发送广播，将说说更新UI
							Intent intent = new Intent("android.intent.action.add_shuoshuo");
							//发送说说实体类
							ShuoShuoBean shuobean=new ShuoShuoBean(entity.shuobean.getId(),myId,pubTime,pubContent,zan);
							intent.putExtra("shuoshuo",shuobean);
							// The local broadcast stays inside this app process, so receivers must
							// register for this action and read the "shuoshuo" extra.
							LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(PublishTextActivity.this);  
							localBroadcastManager.sendBroadcast(intent);
							finish();
							break;

						default:
							onFailure(entity.msg);
							break;
						}
					}
					
					//发布失败：关闭加载框并提示，停留在本页
					@Override
					public void onFailure(String message) {
						mDialog.dismiss();
						Toast.makeText(PublishTextActivity.this, "发布说说失败", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onError(Exception e) {
						// Errors are handled exactly like failures: the dialog is dismissed, the
						// fixed toast is shown and the activity stays open for another try.
						onFailure(null);
					}
				});
				
				break;

			default:
				break;
			}
		}
}
