/*
 * Runs the withdrawal screen: it loads the user's balance from the server, shows it, and locks the
 * submit button when a withdrawal is already pending. Tapping submit checks the typed amount
 * against the balance and the multiple-of-ten rule. It then either opens two chained dialogs for
 * binding a payout account, or opens a confirmation dialog whose confirm button sends the
 * withdrawal request. mAlertDialog holds whichever dialog is open, and every close handler
 * dismisses it and sets it to null. That is why the server callbacks test it for null before
 * dismissing.
 */
package com.renvovex.oliao.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.AccountEntity;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.bean.DetailsTopBean;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.tools.ApiClent.ClientCallback;

public class AccountReduceActivity extends BaseActivity implements OnClickListener{

	private ImageButton btn_left;
	private TextView txt_useraccount;
	private EditText edit_price, dialog_content;
	private Button btn_commit, dialog_leftbtn, dialog_rightbtn;
	private TextView dialog_title;
	private DetailsTopBean userbean;
	/**
	 * Balance from the last successful load. It stays 0.0 until the server replies with status 1,
	 * so before then any positive amount, such as 10, fails the factPrice > useraccount check and
	 * is rejected as exceeding the balance.
	 */
	private double useraccount;
	/**
	 * The one dialog currently shown. Each dialog step reassigns it, together with the dialog_*
	 * view fields, to the new dialog's window.
	 */
	private Dialog mAlertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountreduce);
		initUI();
		initData();
	}

	/**
	 * Only status 1 updates the label and the balance. Any other status, and the empty
	 * onFailure/onError, leave the screen showing its layout defaults with a balance of 0.0.
	 */
	private void initData(){
		ApiClent.getUserAccountById(ApplicationContext.getInstance().getClientId(),
				new ClientCallback() {
			@Override
			public void onSuccess(Object obj) {
				AccountEntity ae=(AccountEntity) obj;
				switch (ae.status) {
				case 1:
					txt_useraccount.setText(String.valueOf(ae.topbean.useraccount));
					useraccount=ae.topbean.useraccount;
					// A pickstatus of 1 marks a withdrawal in progress. The button is locked with
					// the "processing" label, and nothing in this screen unlocks it on that path.
					if(ae.topbean.pickstatus==1){
						btn_commit.setClickable(false);
						btn_commit.setBackgroundResource(R.drawable.juxing1);
						btn_commit.setText("正在处理中...");
					}
					break;

				default:
					break;
				}
			}
			@Override
			public void onFailure(String message) {
				
			}

			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	private void initUI() {
		btn_left = (ImageButton) findViewById(R.id.id_reduce_left_btn);
		txt_useraccount=(TextView) findViewById(R.id.txt_useraccount);
		edit_price = (EditText) findViewById(R.id.id_edit_money);
		btn_commit = (Button) findViewById(R.id.btn_ok_accountreduce);
		btn_left.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		
		// beforeTextChanged runs before every edit and switches the field to large centred text.
		// onTextChanged then switches back to small left-aligned text only when the field has just
		// become empty. For example, deleting the last digit goes 40f centred, then 22f left.
		edit_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if(edit_price.getText().toString().equals("")){
                	
        			edit_price.setTextSize(22f);
        			edit_price.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        		}
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            	edit_price.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                edit_price.setTextSize(40f);
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_reduce_left_btn:
			finish();
			break;
		case R.id.btn_ok_accountreduce:
			
			// The raw string is kept final because the confirm handler sends this exact text, not
			// the parsed Double.
			final String price = edit_price.getText().toString();
			if(price==null || price.equals("")){
				Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
			}else{
				Double factPrice=Double.parseDouble(price);
				// With a balance of 50.0, entering 60 stops here; entering 50 goes on to the
				// multiple-of-ten check.
				if(factPrice>useraccount){
					Toast.makeText(this, "提现金额超出用户余额", Toast.LENGTH_SHORT).show();
				}else{
					// Double remainder check: 25.0 % 10 = 5 is rejected, 30.0 passes; 0 and
					// negative amounts are rejected too.
					if(factPrice<=0 || factPrice%10!=0){
						Toast.makeText(this, "提现金额请输入10、20、30...", Toast.LENGTH_SHORT).show();
					}else{
						// An empty stored address sends the user through account binding first.
						// Any other value goes straight to the withdrawal confirmation.
						final String useremail=ApplicationContext.getInstance().getProperties("useremail");
						if(useremail.equals("")){
							mAlertDialog = new Dialog(this);
							mAlertDialog.show();
							mAlertDialog.getWindow().setContentView(R.layout.dialog_alertall);
							mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							
							dialog_title=(TextView) mAlertDialog.getWindow().findViewById(R.id.dialog_title);
							dialog_leftbtn=(Button) mAlertDialog.getWindow().findViewById(R.id.dialog_left_btn);
							dialog_rightbtn=(Button) mAlertDialog.getWindow().findViewById(R.id.dialog_right_btn);
							dialog_title.setText("您好，提现需要绑定支付宝账号");
							dialog_rightbtn.setText("绑定");
							dialog_leftbtn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									mAlertDialog.dismiss();
									mAlertDialog = null;
								}
							});
							// The bind button closes the prompt and opens an input dialog in the
							// same field. dialog_leftbtn and dialog_rightbtn are rebound to the
							// new dialog's buttons, so the handlers below belong to the input
							// dialog.
							dialog_rightbtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mAlertDialog.dismiss();
									mAlertDialog = null;
									mAlertDialog = new Dialog(AccountReduceActivity.this);
									mAlertDialog.show();
									mAlertDialog.getWindow().setContentView(R.layout.dialog_input_alert);
									mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									dialog_content=(EditText) mAlertDialog.getWindow().findViewById(R.id.dialog_content);
									dialog_leftbtn=(Button) mAlertDialog.getWindow().findViewById(R.id.dialog_left_btn);
									dialog_rightbtn=(Button) mAlertDialog.getWindow().findViewById(R.id.dialog_right_btn);
									dialog_leftbtn.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											mAlertDialog.dismiss();
											mAlertDialog = null;
										}
									});
									dialog_rightbtn.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The typed text is sent unchanged. The local address
											// is updated only when the reply's errorcode is 1;
											// other codes and failures leave the input dialog
											// open.
											ApiClent.updateUseremail(ApplicationContext.getInstance().getClientId(),dialog_content.getText().toString(), new ClientCallback() {
												@Override
												public void onSuccess(Object obj) {
													CallBackBean cbb=(CallBackBean) obj;
													switch (cbb.getErrorcode()) {
													case 1:
														// 回复前已取消时对话框已关闭
														if (mAlertDialog != null) {
															mAlertDialog.dismiss();
															mAlertDialog = null;
														}
														// Once the address is stored, the next submit tap
														// skips binding and opens the confirmation dialog
														// instead.
														ApplicationContext.getInstance().setProperties("useremail", dialog_content.getText().toString());
														Toast.makeText(AccountReduceActivity.this, "成功绑定支付宝账号", Toast.LENGTH_SHORT).show();
														break;
													default:
														break;
													}
												}
												@Override
												public void onFailure(String message) {
													
												}
												@Override
												public void onError(Exception e) {
													
												}
											});
										}
									});
								}
							});
							
						}else{
							mAlertDialog = new Dialog(this);
							mAlertDialog.show();
							mAlertDialog.getWindow().setContentView(R.layout.dialog_big_alert);
							mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							
							dialog_title=(TextView) mAlertDialog.getWindow().findViewById(R.id.dialog_title);
							dialog_leftbtn=(Button) mAlertDialog.getWindow().findViewById(R.id.dialog_left_btn);
							dialog_rightbtn=(Button) mAlertDialog.getWindow().findViewById(R.id.dialog_right_btn);
							// A usertype of "0" picks the ordinary-user wording, and any other
							// value the signed-user wording. The amount is shown through Double
							// concatenation, so an input of 30 reads "30.0".
							if(ApplicationContext.getInstance().getProperties("usertype").equals("0")){
								dialog_title.setText("尊敬的偶聊用户您好，您提现金额为"+factPrice+"元，将在三个工作日内转入账号"+useremail+"，是否提现？");
							}else{
								dialog_title.setText("尊敬的偶聊签约用户您好，您提现金额为"+factPrice+"元，将在三个工作日内转入账号"+useremail+"，是否提现？");
							}
							
							dialog_leftbtn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									mAlertDialog.dismiss();
									mAlertDialog = null;
								}
							});
							dialog_rightbtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The button is locked before the request goes out, so
									// repeated taps cannot start another one; a failed request
									// unlocks it again.
									final Drawable commitBackground = btn_commit.getBackground();
									btn_commit.setClickable(false);
									btn_commit.setBackgroundResource(R.drawable.juxing1);
									btn_commit.setText("正在处理中...");
									// The request carries the client id, the stored username and
									// the original price string.
									ApiClent.pickMoneyVerify(ApplicationContext.getInstance().getClientId(),ApplicationContext.getInstance().getProperties("username"),price, new ClientCallback() {
										@Override
										public void onSuccess(Object obj) {
											CallBackBean cb = (CallBackBean) obj;
											switch (cb.getErrorcode()) {
											case 1:
												// The dialog is closed only on errorcode 1 (unless
												// the user cancelled it first); any other code leaves
												// it open.
												if (mAlertDialog != null) {
													mAlertDialog.dismiss();
													mAlertDialog = null;
												}
												Toast.makeText(AccountReduceActivity.this, "提现申请已经提交，处理中...", Toast.LENGTH_SHORT).show();
												break;

											default:
												// Non-success codes reuse onFailure with the
												// server's message, which unlocks the button and
												// shows that text.
												onFailure(cb.getMessage());
												break;
											}
										}
										@Override
										public void onFailure(String message) {
											// 提交失败，恢复按钮以便重新提交
											btn_commit.setClickable(true);
											// Puts back the background captured before locking,
											// and resets the label from the string resource.
											btn_commit.setBackgroundDrawable(commitBackground);
											btn_commit.setText(R.string.accountreduce);
											Toast.makeText(AccountReduceActivity.this, message, Toast.LENGTH_SHORT).show();
										}
										@Override
										public void onError(Exception e) {
											// Network or parsing errors take the same unlock path,
											// with a fixed message.
											onFailure("提现申请提交失败");
										}
									});
								}
							});
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
