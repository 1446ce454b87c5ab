package com.renvovex.oliao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;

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
				if (verCode != null) {
					String verText = edtVerify.getText().toString();
					if (verCode.equals(verText)) {
						Toast.makeText(VerifyCodeActivity.this, "验证成功",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(VerifyCodeActivity.this,
								InputInfoActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(VerifyCodeActivity.this, "验证码输入错误",
								Toast.LENGTH_SHORT).show();
					}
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
