/*
 * Runs the first step of sign-up, split between requesting a code and checking it. Tapping the
 * phone field's right icon opens a confirm dialog. Confirming validates the number's format, asks
 * the server whether the number is free, stores it in ApplicationContext and requests a code. If
 * the send succeeds, the icon is swapped and its listener removed, and a non-null verNumber marks
 * the code as sent. The next-step button sends the typed code together with the stored mobile for
 * the server to check. On a match it opens InputInfoActivity with the number. ApplicationContext's
 * mobile and verNumber are the state both halves share.
 */
package com.renvovex.oliao.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.tools.ApiClent.ClientCallback;
import com.renvovex.oliao.ui.views.ClickListenEditText;
import com.renvovex.oliao.ui.views.ClickListenEditText.DrawableRightListener;
import com.yzx.tools.PhoneNumberTools;

/**
 * 新用户注册流程
 * 
 */
public class RegisterActivity extends BaseActivity {
	private ImageButton left_btn;
	private Button nextstep;
	private ClickListenEditText phoneEdit;

	private EditText edtVerify;
	/**
	 * Set as soon as the send is confirmed, before format or registration checks, and later
	 * forwarded to InputInfoActivity as the "usernum" extra.
	 */
	private String usernum;
	private Dialog mDialog;

	/**
	 * Nulled after dismissal by both dialog buttons, so each tap on the icon builds a fresh
	 * dialog.
	 */
	private AlertDialog mAlertDialog;
	private TextView dialog_title;
	private Button dialog_leftbtn, dialog_rightbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);

		showMyDialog();
	}

	/**
	 * Installs the next-step listener only, so it must run after nextstep and edtVerify are bound;
	 * showMyDialog calls it right after its findViewById calls.
	 */
	private void vertifyCode() {
		nextstep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String verCode = ApplicationContext.getInstance().getVerNumber();
				// Within this class verNumber becomes non-null only once a send request succeeds,
				// so pressing next before that shows a prompt instead of calling the server.
				if (verCode != null) {
					final String verText = edtVerify.getText().toString();
					// 验证码由服务器核对，通过后存下，注册时一并带上
					ApiClent.checkVertify(ApplicationContext.getInstance().getMobile(), verText, new ClientCallback() {

						@Override
						public void onSuccess(Object data) {
							// Error code 1 means the server accepted the code; the typed code then
							// replaces the sent marker so later sign-up steps can include it.
							if (((CallBackBean) data).getErrorcode() == 1) {
								ApplicationContext.getInstance().setVerNumber(verText);
								Toast.makeText(RegisterActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(RegisterActivity.this, InputInfoActivity.class);
								intent.putExtra("usernum",usernum);
								startActivity(intent);
							} else {
								Toast.makeText(RegisterActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(String message) {
							Toast.makeText(RegisterActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(Exception e) {
							onFailure(null);
						}
					});
				} else {
					Toast.makeText(RegisterActivity.this, "请获取手机验证码", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private void showMyDialog() {
		nextstep = (Button) findViewById(R.id.btn_nextstep);
		left_btn = (ImageButton) findViewById(R.id.imgbtn_to_back);
		phoneEdit = (ClickListenEditText) findViewById(R.id.user_phone_num);
		edtVerify = (EditText) findViewById(R.id.import_vertifycode);

		vertifyCode();

		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phoneEdit.setDrawableRightListener(new DrawableRightListener() {

			@Override
			public void onDrawableRightClick(View view) {
				// toString never returns null, so the length test is the real check; an empty
				// field only shows the prompt below.
				if (phoneEdit.getText().toString() != null && phoneEdit.getText().toString().length() > 0) {

					mAlertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
					mAlertDialog.show();
					mAlertDialog.getWindow().setContentView(R.layout.dialog_alertall);

					dialog_title = (TextView) mAlertDialog.getWindow().findViewById(R.id.dialog_title);
					dialog_leftbtn = (Button) mAlertDialog.getWindow().findViewById(R.id.dialog_left_btn);
					dialog_rightbtn = (Button) mAlertDialog.getWindow().findViewById(R.id.dialog_right_btn);

					Spannable WordtoSpan1 = new SpannableString("发送验证码到手机" + phoneEdit.getText().toString() + "吗？");
					// The prefix is 8 characters and the suffix 2, so the blue style covers
					// exactly the number: an 11-digit number gives a length of 21 and a span from
					// 8 to 19.
					WordtoSpan1.setSpan(new TextAppearanceSpan(RegisterActivity.this,R.style.vertify_mobile_blue), 8, WordtoSpan1.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					dialog_title.setText(WordtoSpan1, TextView.BufferType.SPANNABLE);

					dialog_leftbtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mAlertDialog.dismiss();
							mAlertDialog = null;
						}
					});

					dialog_rightbtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mAlertDialog.dismiss();
							mAlertDialog = null;

							// Passing -1 as the colour argument here, while PublishTextActivity
							// passes Color.BLUE, is the only difference between the two loading
							// dialogs.
							mDialog = ApiClent.creatLoadingDialog(RegisterActivity.this,"发送验证码,请稍候...",-1);
							mDialog.show();

							final String phone = phoneEdit.getText().toString();
							usernum=phone;
							if (phone != null && phone.length() > 0) {
								// The format is checked locally before any network call, so
								// invalid numbers never reach the server.
								boolean isMobile = PhoneNumberTools.checkMobilePhoneNumber(phone);
								if (isMobile) {

									ApiClent.test(phone, new ClientCallback() {

										@Override
										public void onSuccess(Object data) {
											CallBackBean bean = (CallBackBean) data;
											switch (bean.getErrorcode()) {
											// Code 1 from this check means the number is not
											// registered yet; any other code is treated as already
											// registered.
											case 1:// 该用户未存在
												// Stored before the code is requested because
												// vertifyCode later reads the mobile from here.
												ApplicationContext.getInstance().setMobile(phone);
												// 发送验证码
												ApiClent.sendVertify(phone, new ClientCallback() {

													@Override
													public void onFailure(String message) {
														Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
													}

													@Override
													public void onError(Exception e) {
														Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
													}

													@Override
													public void onSuccess(Object data) {
														CallBackBean bean = (CallBackBean) data;
														switch (bean.getErrorcode()) {
														case 1:

															Drawable mDrawable=getResources().getDrawable(R.drawable.obtaining);
															// setCompoundDrawables does not size drawables
															// itself, so bounds are set from each drawable's
															// minimum size; without this the icons would not
															// show.
															mDrawable.setBounds(0,0,mDrawable.getMinimumWidth(),mDrawable.getMinimumHeight());
															Drawable lDrawable=getResources().getDrawable(R.drawable.phone);
															lDrawable.setBounds(0,0,lDrawable.getMinimumWidth(),lDrawable.getMinimumHeight());
															phoneEdit.setCompoundDrawables(lDrawable,null,mDrawable,null);
															// Removing the listener after a successful send
															// stops further taps on the icon from opening the
															// dialog or sending again.
															phoneEdit.setDrawableRightListener(null);
															
															Toast.makeText(RegisterActivity.this, "成功发送验证码", Toast.LENGTH_SHORT).show();
															
															// 验证码只在服务器上，此处只记下已发送
															ApplicationContext.getInstance().setVerNumber("");
															break;

														default:
															Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
															break;
														}
													}
												});

												break;

											// Any non-1 code stops the flow with a "log in
											// instead" message and sends no code.
											default:
												mDialog.dismiss();
												Toast.makeText(RegisterActivity.this, "该号码已经注册，可直接登陆", Toast.LENGTH_SHORT).show();

												break;
											}
										}

										@Override
										public void onFailure(String message) {
											Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onError(Exception e) {
											Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
										}
									});

								} else {
									Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
							}
							mDialog.dismiss();
						}
					});

				} else {
					Toast.makeText(RegisterActivity.this, "请输入验证手机", Toast.LENGTH_SHORT).show();
				}
			}

			private Handler mHandler = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					mDialog.dismiss();
					switch (msg.what) {
					case 0:
						// 发送验证码
						Drawable mDrawable=getResources().getDrawable(R.drawable.obtaining);
						mDrawable.setBounds(0,0,mDrawable.getMinimumWidth(),mDrawable.getMinimumHeight());
						Drawable lDrawable=getResources().getDrawable(R.drawable.phone);
						lDrawable.setBounds(0,0,lDrawable.getMinimumWidth(),lDrawable.getMinimumHeight());
						phoneEdit.setCompoundDrawables(lDrawable,null,mDrawable,null);
						phoneEdit.setDrawableRightListener(null);
						
						Toast.makeText(RegisterActivity.this, "短信验证码发送成功", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(RegisterActivity.this, "短信验证码发送失败", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(RegisterActivity.this, "语音验证码发送成功", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(RegisterActivity.this, "语音验证码发送失败", Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(RegisterActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
						break;
					case 5:
						Toast.makeText(RegisterActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			};
		});
	}

}
