/*
 * Collects a nickname and password and registers the account with the server. The mobile number
 * and verification marker come from the ApplicationContext singleton, where ForgetPassActivity or
 * a similar screen stored them earlier. Input is checked locally first: the password needs at
 * least 6 characters and the nickname must be non-empty. Only then is a loading dialog shown and
 * ApiClent.register called. A successful registration returns the user to LoginActivity.
 */
package com.renvovex.oliao.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.ui.views.ClickListenEditText;

public class InputInfoActivity extends BaseActivity {
	private EditText edit_nickname;
	private ClickListenEditText edit_pass;
	private ImageButton btn_back;
	private Button btn_finish;
	private String userpass,mobile;
	/**
	 * True while the password is masked; each tap on the field's right drawable flips it and the
	 * transformation method together.
	 */
	private boolean isChecked = true;
	private Dialog mdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputinfo);
		InputInfo();
	}

	/**
	 * 绑定事件
	 */
	private void InputInfo() {
		btn_back = (ImageButton) findViewById(R.id.imgbtn_to_back);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		edit_pass = (ClickListenEditText) findViewById(R.id.edit_pass);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		edit_pass
				.setDrawableRightListener(new ClickListenEditText.DrawableRightListener() {

					@Override
					public void onDrawableRightClick(View view) {
						if (isChecked) {
							edit_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
							isChecked = false;
						} else {
							edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
							isChecked = true;
						}
					}
				});
		btn_finish.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String username = edit_nickname.getText().toString();
				userpass = edit_pass.getText().toString();
				// The length check comes before the nickname check, so a short password is
				// reported even when the nickname is also empty.
				if (userpass.length() < 6) {
					Toast.makeText(InputInfoActivity.this, "抱歉，密码至少输入6位",
							Toast.LENGTH_SHORT).show();
				} else if (username.equals("")) {
					Toast.makeText(InputInfoActivity.this, "抱歉，请输入用户昵称",
							Toast.LENGTH_SHORT).show();
				} else {
					mdDialog = ApiClent.creatLoadingDialog(
							InputInfoActivity.this, "正在注册，请稍候...", -1);
					mdDialog.show();
					// A null mobile in the singleton means no number was recorded earlier; the
					// request is skipped and the input-empty toast is shown.
					mobile = ApplicationContext.getInstance().getMobile();
					if ((username != null) && (userpass != null) && (mobile != null) && (!userpass.equals(""))) {
						// The verification value is read from the singleton rather than from a
						// field on this screen.
						ApiClent.register(mobile, userpass, username, ApplicationContext.getInstance().getVerNumber(), new ApiClent.ClientCallback() {

							@Override
							public void onError(Exception e) {
								onFailure(null);
							}

							@Override
							public void onFailure(String message) {
								mdDialog.dismiss();
								Toast.makeText(InputInfoActivity.this, "注册失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(Object data) {
								CallBackBean bean = (CallBackBean) data;
								switch (bean.getErrorcode()) {
								// Errorcode -1 means the number is already registered and 1 means
								// success; any other code falls to the generic failure toast.
								case -1:
									mdDialog.dismiss();
									Toast.makeText(InputInfoActivity.this,
											"该号码已注册", Toast.LENGTH_SHORT).show();
									break;
								case 1:
									mdDialog.dismiss();
									Toast.makeText(InputInfoActivity.this,
											"注册成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(InputInfoActivity.this,
											LoginActivity.class);
									// CLEAR_TOP removes the activities above an existing
									// LoginActivity in the task, so back does not return into the
									// registration screens.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									break;
								default:
									mdDialog.dismiss();
									Toast.makeText(InputInfoActivity.this, "注册失败",
											Toast.LENGTH_SHORT).show();
									break;
								}
							}
						});
					} else {
						mdDialog.dismiss();
						Toast.makeText(InputInfoActivity.this, "输入信息不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

}
