/*
 * Sets a new password for a phone number and then returns to login. The number comes from the
 * "usernum" intent extra, or from the stored "usernum" property when the extra is missing or
 * empty. Tapping the password field's right icon switches between plain and masked text.
 * Submitting calls ApiClent.updateUserPassByNum behind a loading dialog. On error code 1 it opens
 * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP; otherwise it shows the server's message or a fixed
 * failure toast.
 */
package com.renvovex.oliao.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.tools.ApiClent.ClientCallback;
import com.renvovex.oliao.ui.views.ClickListenEditText;
import com.renvovex.oliao.ui.views.ClickListenEditText.DrawableRightListener;

public class ResettingPassActivity extends BaseActivity implements
		OnClickListener {
	private ImageButton left_btn;
	private Button btn_commit;
	private Dialog mDialog;
	private String usernum;
	private ClickListenEditText edit_pass;
	/**
	 * True while the password is masked; the first icon tap shows plain text and sets it to false.
	 */
	private boolean isChecked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resettingpass);

		usernum = getIntent().getStringExtra("usernum");
		// Both null and "" fall back to the stored property, so an empty extra cannot override a
		// saved number.
		if (usernum == null || usernum.length() == 0) {
			usernum = ApplicationContext.getInstance()
					.getProperties("usernum");
		}

		edit_pass = (ClickListenEditText) findViewById(R.id.edit_pass);
		left_btn = (ImageButton) findViewById(R.id.imgbtn_to_back);
		btn_commit = (Button) findViewById(R.id.btn_finish);

		btn_commit.setOnClickListener(this);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 点击右侧图标切换密码明文/密文显示
		edit_pass.setDrawableRightListener(new DrawableRightListener() {

			@Override
			public void onDrawableRightClick(View view) {
				if (isChecked) {
					edit_pass
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					isChecked = false;
				} else {
					edit_pass
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					isChecked = true;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			mDialog = ApiClent.creatLoadingDialog(this, "重置密码...", -1);
			mDialog.show();

			String newPass = edit_pass.getText().toString();
			// The password is sent exactly as typed; this screen applies no length or format check
			// before the call.
			ApiClent.updateUserPassByNum(usernum, newPass,
					new ClientCallback() {

						@Override
						public void onSuccess(Object data) {
							CallBackBean bean = (CallBackBean) data;
							switch (bean.getErrorcode()) {
							case 1:
								mDialog.dismiss();
								Toast.makeText(ResettingPassActivity.this,
										"成功重置密码", Toast.LENGTH_SHORT).show();

								Intent intent = new Intent(
										ResettingPassActivity.this,
										LoginActivity.class);
								// CLEAR_TOP finishes every activity above an existing
								// LoginActivity in the task, so Back from login does not return to
								// this reset flow.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);

								break;

							default:
								mDialog.dismiss();
								// Non-1 codes show the server's own message instead of a fixed
								// text, so the user sees why the reset was refused.
								Toast.makeText(ResettingPassActivity.this,
										bean.getMessage(), Toast.LENGTH_SHORT)
										.show();

								break;
							}

						}

						@Override
						public void onFailure(String message) {
							mDialog.dismiss();
							Toast.makeText(ResettingPassActivity.this,
									"重置密码失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(Exception e) {
							// Errors reuse the failure path: the dialog is dismissed, the fixed
							// toast is shown and the screen stays open.
							onFailure(null);
						}
					});

			break;

		default:
			break;
		}

	}
}
