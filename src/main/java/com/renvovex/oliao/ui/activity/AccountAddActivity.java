package com.renvovex.oliao.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.tools.ApiClent.ClientCallback;

import billing.BillingStandIn;

/**
 * 充值界面：输入金额，用支付宝支付，支付成功后把充值记录(type "2")交给服务器
 */
public class AccountAddActivity extends BaseActivity implements OnClickListener {

	private ImageButton btn_left;
	private EditText edit_price;
	private Button btn_commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountadd);
		btn_left = (ImageButton) findViewById(R.id.id_add_left_btn);
		edit_price = (EditText) findViewById(R.id.id_edit_money);
		btn_commit = (Button) findViewById(R.id.btn_ok_accountadd);
		btn_left.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_add_left_btn:
			finish();
			break;
		case R.id.btn_ok_accountadd:
			String price = edit_price.getText().toString();
			if (price.equals("")) {
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				break;
			}
			double money = Double.parseDouble(price);
			ApplicationContext app = ApplicationContext.getInstance();
			String account = app.getProperties("useremail");// 支付宝账号
			if (!BillingStandIn.pay(account, money)) {
				Toast.makeText(this, "支付未完成，充值没有成功", Toast.LENGTH_SHORT).show();
				break;
			}
			ApiClent.addMyDetails(app.getClientId(), app.getClientId(),
					app.getProperties("username"), String.valueOf(System.currentTimeMillis()),
					"", "2", account, money, new ClientCallback() {

				@Override
				public void onSuccess(Object data) {
					CallBackBean cb = (CallBackBean) data;
					if (cb.getErrorcode() != 1) {
						Toast.makeText(AccountAddActivity.this, cb.getMessage(), Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(AccountAddActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onFailure(String message) {
					Toast.makeText(AccountAddActivity.this, message, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(Exception e) {
					Toast.makeText(AccountAddActivity.this, "充值记录提交失败", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}
}
