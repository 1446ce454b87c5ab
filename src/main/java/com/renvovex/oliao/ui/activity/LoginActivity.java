/*
 * Signs the user in and starts the main screen. On a status-1 login it also rebuilds the local
 * follow list from the server. That refresh clears the friend table and saves each followed user.
 * It stores their client ids as a JSON array under the "myfollows" property, broadcasts
 * android.intent.action.add_follow so listeners reload, and reports the follow count back to the
 * server. The screen pre-fills the account with any mobile held by ApplicationContext and links to
 * the registration and password-reset screens.
 */
package com.renvovex.oliao.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.OtuiUserBean;
import com.renvovex.oliao.bean.UserEntity;
import com.renvovex.oliao.bean.UsersListEntity;
import com.renvovex.oliao.db.manager.FriendManager;
import com.renvovex.oliao.tools.ApiClent;
import com.yzx.tools.CustomLog;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
	private Button login_btn;
	private TextView regis_btn, forget_btn;
	private EditText edi_name, edi_pass;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		login_btn = (Button) findViewById(R.id.loginButton);
		regis_btn = (TextView) findViewById(R.id.registerButton);
		forget_btn = (TextView) findViewById(R.id.forgetpass);
		edi_name = (EditText) findViewById(R.id.editTextAccount);
		edi_pass = (EditText) findViewById(R.id.editTextPassword);

		// 已保存手机号时自动填入账号
		String mobile = ApplicationContext.getInstance().getMobile();
		if (mobile != null) {
			edi_name.setText(mobile);
		}
		login_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String txt_name = edi_name.getText().toString();
				String txt_pass = edi_pass.getText().toString();
				// Both account and password must be non-empty before any request or dialog is
				// created.
				if (!(txt_name.equals("") || txt_pass.equals(""))) {
					mDialog = ApiClent.creatLoadingDialog(LoginActivity.this,
							"正在登陆中...", -1);
					mDialog.show();

					ApiClent.login(txt_name, txt_pass, new ApiClent.ClientCallback() {
						@Override
						public void onFailure(String message) {
							mDialog.dismiss();
							Toast.makeText(LoginActivity.this, "登陆失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(Exception e) {
							onFailure(null);
						}

						@Override
						public void onSuccess(Object data) {
							UserEntity uEntity = (UserEntity) data;
							switch (uEntity.status) {
							// Status 1 is success; it starts the follow refresh, opens
							// MainFragActivity and finishes this screen, then stores the login in
							// the singleton and in config via saveLoginConfig.
							case 1:
								mDialog.dismiss();
								// initFollows runs asynchronously and uses the activity as context
								// for FriendManager and the broadcast even after finish() below.
								initFollows(uEntity.userbean.getClientid());
								Toast.makeText(LoginActivity.this, "登陆成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(LoginActivity.this,
										MainFragActivity.class);
								LoginActivity.this.startActivity(intent);
								LoginActivity.this.finish();
								// 单例模式保存信息
								ApplicationContext.getInstance().saveLoginInfo(
										uEntity);
								// 配置文件存储
								saveLoginConfig(uEntity);
								break;
							// Status 2 is a wrong account or password; other statuses only close
							// the dialog without a message.
							case 2:
								mDialog.dismiss();
								Toast.makeText(LoginActivity.this, "账号或密码错误",
										Toast.LENGTH_SHORT).show();
							default:
								mDialog.dismiss();
								break;
							}
						}

						// Requests the user's follows, passing "1" and "30" as given, and replaces
						// the local copy only when the reply's status is 1; errors and failures
						// are just logged.
						private void initFollows(final int clientid) {
							ApiClent.getFollowsUser(String.valueOf(clientid)
									, "1", "30", new ApiClent.ClientCallback() {

										@Override
										public void onError(Exception e) {
											CustomLog.v("OLIAO", "发生错误");
										}

										@Override
										public void onFailure(String message) {
											CustomLog.v("OLIAO", "发生失败");
										}

										@Override
										public void onSuccess(Object data) {
											UsersListEntity listEntity = (UsersListEntity) data;
											switch (listEntity.status) {
											case 1:
												// Collects followed client ids in server order for
												// the JSON stored below.
												List<String> mFollows = new ArrayList<String>();
												// 首先删除数据库中所有关注
												FriendManager.getInstance(
														LoginActivity.this)
														.deleteAll();
												// An empty or null list still clears the database
												// and stores "[]", so stale follows never survive a
												// login.
												if (listEntity.userslist == null
														|| listEntity.userslist
																.size() == 0) {
													ApplicationContext
															.getInstance()
															.setProperties(
																	"myfollows",
																	"[]");
												} else {
													for (OtuiUserBean otuiUserBean : listEntity.userslist) {
														mFollows.add(otuiUserBean.getClientid());
														FriendManager.getInstance(LoginActivity.this).saveOrUpdateFriend(otuiUserBean);
													}
													
													// 读取关注累过后 更新关注列表本地
													// 将关注列表封装成一个集合
													Gson gson = new Gson();
													// For three followed users with ids a, b and c this
													// stores ["a","b","c"].
													String fData = gson
															.toJson(mFollows);
													ApplicationContext
															.getInstance()
															.setProperties(
																	"myfollows",
																	fData);
												}
												// 发送关注更新广播
												Intent intent = new Intent(
														"android.intent.action.add_follow");
												LocalBroadcastManager
														.getInstance(
																LoginActivity.this)
														.sendBroadcast(intent);
												
												// 刷新至服务器
												int followCount = listEntity.userslist == null ? 0 : listEntity.userslist.size();
												// The result of this update is ignored in every
												// callback.
												ApiClent.updateFollows(String.valueOf(clientid), String.valueOf(followCount), new ApiClent.ClientCallback() {
													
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

												break;
											default:

												break;
											}

										}

									});
						}
					});
				} else {
					Toast.makeText(LoginActivity.this, "您好，请输入登录账号与密码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		regis_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		forget_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPassActivity.class);
				startActivity(intent);

			}
		});
	}

}
