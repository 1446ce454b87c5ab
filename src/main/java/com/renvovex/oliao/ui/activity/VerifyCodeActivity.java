/*
 * Lets the user type a received code and sends it, with the mobile stored in ApplicationContext,
 * for the server to check. A non-null verNumber is required before anything is sent. On error code
 * 1 the typed code is stored and InputInfoActivity opens; the other button simply closes the
 * screen.
 */
package com.renvovex.oliao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.tools.ApiClent;

/**
 * 验证码
 * 
 */
public class VerifyCodeActivity extends BaseActivity {
	private Button btnNext;
	private Button btnBefore;
	private EditText edtVerify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verifycode);

		VerifyCode();
	}

	private void VerifyCode() {
		btnNext = (Button) findViewById(R.id.button1);
		btnBefore = (Button) findViewById(R.id.button2);
		edtVerify = (EditText) findViewById(R.id.editText1);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String verCode = ApplicationContext.getInstance()
						.getVerNumber();
				// Without a non-null verNumber no code has been requested, so the user is prompted
				// instead of the server being called.
				if (verCode != null) {
					final String verText = edtVerify.getText().toString();
					// 验证码由服务器核对，通过后存下，注册时一并带上
					ApiClent.checkVertify(ApplicationContext.getInstance().getMobile(), verText, new ApiClent.ClientCallback() {

						@Override
						public void onSuccess(Object data) {
							if (((CallBackBean) data).getErrorcode() == 1) {
								// Replaces the sent marker with the confirmed code so later
								// sign-up steps can read it.
								ApplicationContext.getInstance().setVerNumber(verText);
								Toast.makeText(VerifyCodeActivity.this, "验证成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(VerifyCodeActivity.this,
										InputInfoActivity.class);
								// Unlike RegisterActivity, no "usernum" extra is attached here.
								startActivity(intent);
							} else {
								Toast.makeText(VerifyCodeActivity.this, "验证码输入错误",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(String message) {
							Toast.makeText(VerifyCodeActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(Exception e) {
							onFailure(null);
						}
					});
				} else {
					Toast.makeText(VerifyCodeActivity.this, "请您先获取手机验证码",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		btnBefore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
