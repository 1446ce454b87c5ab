/*
 * Drives a password-reset flow in two steps: send a verification code to a phone number, then
 * check the code the user types before moving on to the reset screen. Tapping the right-hand
 * drawable of the phone field opens a confirm dialog. Confirming first asks the server whether the
 * number may proceed, then requests a code, and on success locks the field's drawable and marks
 * the singleton as "code sent". The next-step button refuses to call the server until that mark
 * exists. On a good check it forwards the number to ResettingPassActivity. The number it forwards
 * is the one stored in usernum when the user confirmed sending.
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
import com.renvovex.oliao.ui.views.ClickListenEditText;
import com.yzx.tools.PhoneNumberTools;

/**
 * Reached from LoginActivity's forget-password link; all views are looked up and wired in
 * showMyDialog, called once from onCreate.
 */
public class ForgetPassActivity extends BaseActivity {
	private Button nextstep;
	private AlertDialog mAlertDialog; // 对话框
	private TextView dialog_title;
	private Button dialog_leftbtn, dialog_rightbtn;
	private ClickListenEditText phoneEdit;
	private Dialog mDialog;
	private EditText edtVerify;
	private ImageButton left_btn;
	/**
	 * Set from the phone field when the send dialog is confirmed, so the check and the reset
	 * screen use the number the code was sent to, even if the field is edited afterwards.
	 */
	private String usernum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpass);
		showMyDialog();
	}

	/**
	 * Binds the next-step button; must run after nextstep is found in showMyDialog, which is why
	 * showMyDialog calls it right after the findViewById calls.
	 */
	private void vertifyCode() {
		nextstep.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String verCode = ApplicationContext.getInstance()
						.getVerNumber();
				// getVerNumber stays null until a code has been sent successfully in this flow
				// (see setVerNumber below), so a null here means no code was requested yet.
				if (verCode != null) {
					String verText = edtVerify.getText().toString();
					// 由服务器核对发到该号码的验证码
					ApiClent.checkVertify(usernum, verText, new ApiClent.ClientCallback() {

						@Override
						public void onSuccess(Object data) {
							// Only errorcode 1 counts as a match; every other code, including
							// unknown ones, is reported as a wrong code.
							if (((CallBackBean) data).getErrorcode() == 1) {
								Toast.makeText(ForgetPassActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(ForgetPassActivity.this,
										ResettingPassActivity.class);
								intent.putExtra("usernum", usernum);
								startActivity(intent);
							} else {
								Toast.makeText(ForgetPassActivity.this, "验证码输入错误",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(String message) {
							Toast.makeText(ForgetPassActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(Exception e) {
							// Exceptions are folded into the failure path, so both show the same
							// toast.
							onFailure(null);
						}
					});
				} else {
					Toast.makeText(ForgetPassActivity.this, "请获取手机验证码",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * Finds the views, binds next-step and back, then installs the phone field's right-drawable
	 * listener that starts the send-code dialog.
	 */
	private void showMyDialog() {
		nextstep = (Button) findViewById(R.id.btn_nextstep);
		phoneEdit = (ClickListenEditText) findViewById(R.id.user_phone_num);
		edtVerify = (EditText) findViewById(R.id.import_vertifycode);
		left_btn = (ImageButton) findViewById(R.id.imgbtn_to_back);
		vertifyCode();
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phoneEdit
				.setDrawableRightListener(new ClickListenEditText.DrawableRightListener() {

					@Override
					public void onDrawableRightClick(View view) {
						// An empty phone field only shows a prompt; no dialog is created.
						if (phoneEdit.getText().toString() == null
								|| phoneEdit.getText().toString().equals("")) {
							Toast.makeText(ForgetPassActivity.this, "请输入验证手机",
									Toast.LENGTH_SHORT).show();
						} else {
							mAlertDialog = new AlertDialog.Builder(
									ForgetPassActivity.this).create();
							mAlertDialog.show();
							mAlertDialog.getWindow().setContentView(
									R.layout.dialog_alertall);
							dialog_title = (TextView) mAlertDialog.getWindow()
									.findViewById(R.id.dialog_title);
							dialog_leftbtn = (Button) mAlertDialog.getWindow()
									.findViewById(R.id.dialog_left_btn);
							dialog_rightbtn = (Button) mAlertDialog.getWindow()
									.findViewById(R.id.dialog_right_btn);

							// The prefix "发送验证码到手机" is 8 characters and the suffix "吗？" is 2, so
							// the span from 8 to length-2 covers just the phone number; for an
							// 11-digit number the text is 21 long and the span is 8..19.
							Spannable WordtoSpan1 = new SpannableString(
									"发送验证码到手机"
											+ phoneEdit.getText().toString()
											+ "吗？");
							WordtoSpan1.setSpan(new TextAppearanceSpan(
									ForgetPassActivity.this, R.style.vertify_mobile_blue),
									8, WordtoSpan1.length() - 2,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							dialog_title.setText(WordtoSpan1,
									TextView.BufferType.SPANNABLE);

							dialog_leftbtn
									.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
											mAlertDialog.dismiss();
											mAlertDialog = null;
										}
									});
							dialog_rightbtn
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mAlertDialog.dismiss();
											mAlertDialog = null;
											// The loading dialog is created before validation, so
											// every branch below, including the invalid-number
											// toasts, ends with the dismiss after the if/else.
											mDialog = ApiClent.creatLoadingDialog(
													ForgetPassActivity.this, "发送验证码,请稍候...", -1);
											mDialog.show();
											final String phone = phoneEdit
													.getText().toString();
											// Stored before validation, so usernum holds whatever
											// was typed at the last confirm, even if that number
											// is then rejected.
											usernum = phone;
											if ((phone == null)
													|| (phone.length() <= 0)) {
												Toast.makeText(
														ForgetPassActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
											} else {
												// The server is contacted only when the local
												// mobile-number check passes; otherwise only a toast
												// is shown.
												boolean isMobilePhone = PhoneNumberTools
														.checkMobilePhoneNumber(phone);
												if (isMobilePhone) {
													// 只有验证手机号以后才发送验证码

													ApiClent.test(
															phone,
															new ApiClent.ClientCallback() {

																@Override
																public void onError(
																		Exception e) {
																	Toast.makeText(ForgetPassActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
																}

																@Override
																public void onFailure(
																		String message) {
																	Toast.makeText(ForgetPassActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
																}

																@Override
																public void onSuccess(
																		Object data) {
																	CallBackBean bean = (CallBackBean) data;
																	// Only errorcode -2 from this first call lets the
																	// flow continue to sending a code; any other code is
																	// shown as "number not registered".
																	switch (bean
																			.getErrorcode()) {
																	case -2:
																		// The mobile is saved in the singleton before the
																		// code is requested, so it is kept even if sending
																		// then fails.
																		ApplicationContext
																				.getInstance()
																				.setMobile(
																						phone);

																		ApiClent.sendVertify(
																				phone,
																				new ApiClent.ClientCallback() {

																					@Override
																					public void onError(
																							Exception e) {
																						Toast.makeText(ForgetPassActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
																					}

																					@Override
																					public void onFailure(
																							String message) {
																						Toast.makeText(ForgetPassActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
																					}

																					@Override
																					public void onSuccess(
																							Object data) {
																						CallBackBean bean = (CallBackBean) data;
																						switch (bean
																								.getErrorcode()) {
																						// On a successful send, the right drawable is
																						// swapped for the "obtaining" image and its listener
																						// removed, so the user cannot trigger another send
																						// from this screen.
																						case 1:
																							Drawable mDrawable = getResources()
																									.getDrawable(
																											R.drawable.obtaining);
																							mDrawable
																									.setBounds(
																											0,
																											0,
																											mDrawable
																													.getMinimumWidth(),
																											mDrawable
																													.getMinimumHeight());
																							Drawable lDrawable = getResources()
																									.getDrawable(
																											R.drawable.phone);
																							lDrawable
																									.setBounds(
																											0,
																											0,
																											lDrawable
																													.getMinimumWidth(),
																											lDrawable
																													.getMinimumHeight());
																							phoneEdit.setCompoundDrawables(
																									lDrawable,
																									null,
																									mDrawable,
																									null);
																							// Clearing the listener is what stops repeat sends;
																							// the drawable swap alone only changes the look.
																							phoneEdit
																									.setDrawableRightListener(null);
																							Toast.makeText(
																									ForgetPassActivity.this,
																									"成功发送验证码",
																									Toast.LENGTH_SHORT)
																									.show();
																							// 验证码只在服务器上，单例中只记下已发送
																							ApplicationContext
																									.getInstance()
																									.setVerNumber(
																											"");
																							// Setting any non-null value here is what lets the
																							// next-step null check pass; the code itself is
																							// compared on the server by checkVertify.
																							break;
																						default:
																							Toast.makeText(
																									ForgetPassActivity.this,
																									"发送验证码失败",
																									Toast.LENGTH_SHORT)
																									.show();
																							break;
																						}
																					}
																				});

																		break;
																	// Dismisses the loading dialog early for this path
																	// before showing its toast.
																	default:
																		mDialog.dismiss();
																		Toast.makeText(
																				ForgetPassActivity.this, "该号码尚未注册", Toast.LENGTH_SHORT).show();
																		break;
																	}

																}
															});

												} else {
													Toast.makeText(
															ForgetPassActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
												}
											}
											mDialog.dismiss();
										}

									});

						}

					}

					// Maps msg.what codes to toasts: 0 and 2 are send successes, 1 and 3 send
					// failures, 4 and 5 check results. Code 0 also performs the same drawable swap
					// and listener removal as a successful send. Every message first dismisses
					// mDialog, so mDialog must already exist when one arrives.
					private Handler mHandler = new Handler() {

						public void dispatchMessage(Message msg) {
							mDialog.dismiss();
							switch (msg.what) {
							case 1:
								Toast.makeText(ForgetPassActivity.this,
										"短信验证码发送失败",
										Toast.LENGTH_SHORT).show();
								break;
							case 3:
								Toast.makeText(ForgetPassActivity.this,
										"语音验证码发送失败",
										Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(ForgetPassActivity.this,
										"语音验证码发送成功",
										Toast.LENGTH_SHORT).show();
								break;
							case 0:
								Drawable mDrawable = getResources().getDrawable(
										R.drawable.obtaining);
								mDrawable.setBounds(0, 0,
										mDrawable.getMinimumWidth(),
										mDrawable.getMinimumHeight());
								Drawable lDrawable = getResources().getDrawable(
										R.drawable.phone);
								lDrawable.setBounds(0, 0,
										lDrawable.getMinimumWidth(),
										lDrawable.getMinimumHeight());
								phoneEdit.setCompoundDrawables(lDrawable, null,
										mDrawable, null);
								phoneEdit.setDrawableRightListener(null);
								Toast.makeText(ForgetPassActivity.this,
										"短信验证码发送成功",
										Toast.LENGTH_SHORT).show();
								break;
							case 4:
								Toast.makeText(ForgetPassActivity.this, "验证成功",
										Toast.LENGTH_SHORT).show();
								break;
							case 5:
								Toast.makeText(ForgetPassActivity.this, "验证失败",
										Toast.LENGTH_SHORT).show();
								break;

							}
						};
					};
				});
	}

}
