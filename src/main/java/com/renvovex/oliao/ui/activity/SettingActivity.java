/*
 * Shows the logged-in user's profile settings in a ListView and lets the user edit them. The rows
 * come from the login info, with an avatar header and an exit footer around them. Tapping a row
 * opens an edit dialog or another screen, chosen by list position and usertype. Saving calls the
 * matching ApiClent update method, and on errorcode 1 it rewrites that row, refreshes the adapter
 * and stores the value with ApplicationContext.setProperties. Views routed to headOrfooterClick
 * either log out or start a gallery or camera pick, which onActivityResult shrinks into the image
 * cache and uploadPhotoService sends. All edit dialogs share mAlertDialog and the child-view
 * fields, so only the dialog opened last can be reached through them.
 */
package com.renvovex.oliao.ui.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.application.SysApplication;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.bean.PartUserBean;
import com.renvovex.oliao.config.DefinedConstant;
import com.renvovex.oliao.db.manager.FriendManager;
import com.renvovex.oliao.db.model.SettingKeyValue;
import com.renvovex.oliao.service.ConnectionService;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.tools.ApiClent.ClientCallback;
import com.renvovex.oliao.tools.DataTools;
import com.renvovex.oliao.tools.ImageUtils;
import com.renvovex.oliao.tools.StringUtils;
import com.renvovex.oliao.ui.adapter.SettingFieldAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingActivity extends BaseActivity {
	private ImageButton left_btn;
	/**
	 * These point at the buttons and text box of whichever edit dialog was opened last. Each save
	 * handler reads dialog_content at the moment its button is pressed.
	 */
	private Button dialog_leftbtn, dialog_rightbtn;
	private EditText dialog_content;
	private ListView mlistView;
	/**
	 * Holds the row values in display order. List position p maps to index p - 1 because the
	 * header view takes position 0. For usertype "0" the indices run 昵称, 更改签名, 我的明细, 支付宝账号, 手机号,
	 * ID, 修改密码. For "1" they run 昵称, 更改签名, 手机号, 支付宝账号, ID, 修改密码, 在线时间.
	 */
	private List<SettingKeyValue> mlistDatas;
	private Dialog mAlertDialog;
	private SettingFieldAdapter mAdapter;
	private View convertview;
	private ImageView userHeadView;
	/**
	 * Loading dialog shown during an avatar upload. Each upload replaces it, and the upload
	 * callbacks dismiss whatever it holds when they run.
	 */
	private Dialog dialog;
	/**
	 * Absolute path the camera was asked to write to. It is set before the capture starts and read
	 * back in onActivityResult for request code 1.
	 */
	private String theLarge;
	private int currentPage, lvDataState;
	/**
	 * User type taken from the login info, "0" or "1". It selects both the row layout in
	 * initUserInfo and what each position does on click.
	 */
	private String usertype;
	private TimePicker timepicker1, timepicker2;
	/**
	 * Weekday text and time range from the online-time dialog. Both are rebuilt on each save click
	 * and read again by the reply handler, so a reply writes whatever the latest save left here.
	 */
	private String onlinedate = "每周", onlinetime = "";
	/**
	 * checkBox1 to checkBox7 stand for 一 to 日 in order, both when filling the dialog and when
	 * saving it.
	 */
	private CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5,
			checkBox6, checkBox7;
	private ImageButton close_btn;

	/**
	 * Each row click assigns a new Dialog to mAlertDialog, and the button and network callbacks
	 * all close whatever mAlertDialog holds when they run. A reply that arrives after the dialog
	 * was already closed (cancel, or a second save) finds it null and closes nothing.
	 */
	private void closemAlertDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		mAlertDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// initUI must run first: it assigns mlistView and fills mlistDatas, which the listener
		// below depends on.
		initUI();
		// Case n works on mlistDatas index n - 1. Cases tied to a usertype do nothing for the
		// other type. For example, position 3 is 我的明细 for type "0" but 手机号 for type "1", which
		// opens nothing. Position 5, the header at 0 and the footer all fall to default.
		mlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 1:// 更改呢称
					// Each row dialog is built the same way: show a bare Dialog, swap in
					// dialog_edit_userinfo with a transparent background, then look up its views
					// into the shared fields. The box is prefilled with the row's value and the
					// cursor is placed at its end.
					mAlertDialog = new Dialog(SettingActivity.this);
					mAlertDialog.show();
					mAlertDialog.getWindow().setContentView(
							R.layout.dialog_edit_userinfo);
					mAlertDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog_content = (EditText) mAlertDialog.getWindow()
							.findViewById(R.id.dialog_content);
					dialog_leftbtn = (Button) mAlertDialog.getWindow()
							.findViewById(R.id.dialog_left_btn);
					dialog_rightbtn = (Button) mAlertDialog.getWindow()
							.findViewById(R.id.dialog_right_btn);
					dialog_rightbtn.setText("修改");
					dialog_content.setText(mlistDatas.get(position - 1).value);
					dialog_content.setSelection(mlistDatas.get(position - 1).value
							.length());
					dialog_leftbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							closemAlertDialog();

						}
					});
					dialog_rightbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the box as it stands at the click. An empty string is sent as
							// is, because nothing here checks its length.
							final String content = dialog_content.getText().toString();
							ApiClent.updateUsername(ApplicationContext
									.getInstance().getClientId(),
									content,
									new ClientCallback() {

										@Override
										public void onSuccess(Object data) {
											// Only errorcode 1 updates anything. Any other code,
											// or a failure or error callback, leaves the dialog
											// open and the row unchanged; a failure or error also shows 修改失败.
											CallBackBean resultBean = (CallBackBean) data;
											switch (resultBean.getErrorcode()) {
											case 1:// 成功
												closemAlertDialog();
												// Index 0 is the 昵称 row in both layouts. The saved
												// text is the one sent when the button was pressed;
												// dialog_content may by now be another row's dialog.
												mlistDatas.set(
														0,
														new SettingKeyValue(
																"昵称",
																content));
												mAdapter.notifyDataSetChanged();
												ApplicationContext
														.getInstance()
														.setProperties(
																"username",
																content);
												Toast.makeText(
														SettingActivity.this,
														"成功修改昵称",
														Toast.LENGTH_SHORT)
														.show();
												break;

											default:
												break;
											}
										}

										@Override
										public void onFailure(String message) {
											Toast.makeText(SettingActivity.this, "修改失败",
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onError(Exception e) {
											// An exception is reported the same way as a failure.
											// onFailure ignores its message argument, so passing
											// null is harmless.
											onFailure(null);
										}
									});

						}
					});
					break;
				case 2:// 修改签名
					// Signature dialog: the same build and errorcode handling as the nickname row,
					// but writing index 1.
					mAlertDialog = new Dialog(SettingActivity.this);
					mAlertDialog.show();
					mAlertDialog.getWindow().setContentView(
							R.layout.dialog_edit_userinfo);
					mAlertDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog_content = (EditText) mAlertDialog.getWindow()
							.findViewById(R.id.dialog_content);
					dialog_leftbtn = (Button) mAlertDialog.getWindow()
							.findViewById(R.id.dialog_left_btn);
					dialog_rightbtn = (Button) mAlertDialog.getWindow()
							.findViewById(R.id.dialog_right_btn);
					dialog_rightbtn.setText("修改");
					dialog_content.setText(mlistDatas.get(position - 1).value);
					dialog_content.setSelection(mlistDatas.get(position - 1).value
							.length());
					dialog_leftbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							closemAlertDialog();

						}
					});

					dialog_rightbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final String content = dialog_content.getText().toString();
							ApiClent.updateSignature(ApplicationContext
									.getInstance().getClientId(),
									content,
									new ClientCallback() {

										@Override
										public void onSuccess(Object data) {
											CallBackBean resultBean = (CallBackBean) data;
											switch (resultBean.getErrorcode()) {
											case 1:// 成功
												closemAlertDialog();
												// Index 1 is the signature row in both layouts. Its
												// key text becomes 个性签名 here, where initUserInfo set
												// 更改签名.
												mlistDatas.set(
														1,
														new SettingKeyValue(
																"个性签名",
																content));
												mAdapter.notifyDataSetChanged();
												// The broadcast goes through LocalBroadcastManager,
												// so it reaches only receivers in this app's process
												// registered for this action. They read the new text
												// from the "signature" extra.
												Intent mIntent = new Intent(
														"android.intent.action.change_signature");
												mIntent.putExtra(
														"signature",
														content);
												LocalBroadcastManager manager = LocalBroadcastManager
														.getInstance(SettingActivity.this);
												manager.sendBroadcast(mIntent);
												ApplicationContext
														.getInstance()
														.setProperties(
																"signature",
																content);
												Toast.makeText(
														SettingActivity.this,
														"成功修改个性签名",
														Toast.LENGTH_SHORT)
														.show();
												break;

											default:
												break;
											}
										}

										@Override
										public void onFailure(String message) {
											Toast.makeText(SettingActivity.this, "修改失败",
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onError(Exception e) {
											onFailure(null);
										}
									});

						}
					});

					break;
				case 3:// 我的明细

					// Only type "0" has 我的明细 at this position.
					if (usertype.equals("0")) {
						Intent intent = new Intent(SettingActivity.this,
								MyDetailsActivity.class);
						startActivity(intent);
					}
					break;
				case 4:// 绑定支付宝
					// Index 3 is 支付宝账号 in both layouts, so this row needs no usertype check. The
					// value goes to updateUseremail and is stored under the "useremail" property.
					mAlertDialog = new Dialog(SettingActivity.this);
					mAlertDialog.show();
					mAlertDialog.getWindow().setContentView(
							R.layout.dialog_edit_userinfo);
					mAlertDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog_content = (EditText) mAlertDialog.getWindow()
							.findViewById(R.id.dialog_content);
					dialog_leftbtn = (Button) mAlertDialog.getWindow()
							.findViewById(R.id.dialog_left_btn);
					dialog_rightbtn = (Button) mAlertDialog.getWindow()
							.findViewById(R.id.dialog_right_btn);
					dialog_rightbtn.setText("修改");
					dialog_content.setText(mlistDatas.get(position - 1).value);
					dialog_content.setSelection(mlistDatas.get(position - 1).value
							.length());
					dialog_leftbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							closemAlertDialog();
						}
					});
					dialog_rightbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final String content = dialog_content.getText().toString();
							ApiClent.updateUseremail(ApplicationContext
									.getInstance().getClientId(),
									content,
									new ClientCallback() {

										@Override
										public void onSuccess(Object data) {
											CallBackBean resultBean = (CallBackBean) data;
											switch (resultBean.getErrorcode()) {
											case 1:// 成功
												closemAlertDialog();
												mlistDatas.set(
														3,
														new SettingKeyValue(
																"支付宝账号",
																content));
												mAdapter.notifyDataSetChanged();
												ApplicationContext
														.getInstance()
														.setProperties(
																"useremail",
																content);
												Toast.makeText(
														SettingActivity.this,
														"成功修改支付宝账号",
														Toast.LENGTH_SHORT)
														.show();
												break;

											default:
												break;
											}
										}

										@Override
										public void onFailure(String message) {
											Toast.makeText(SettingActivity.this, "修改失败",
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onError(Exception e) {
											onFailure(null);
										}
									});

						}
					});
					break;
				case 6:// 修改密码
					// For type "1", index 5 is 修改密码. For type "0" it is ID, and the tap does
					// nothing.
					if (usertype.equals("1")) {
						Intent intent = new Intent(SettingActivity.this,
								ResettingPassActivity.class);
						startActivity(intent);
					}
					break;
				case 7:// 修改密码 / 在线时间
					// Index 6 is 修改密码 for type "0" and 在线时间 for type "1".
					if (usertype.equals("0")) {
						Intent intent = new Intent(SettingActivity.this,
								ResettingPassActivity.class);
						startActivity(intent);
					} else if (usertype.equals("1")) {
						// The online-time dialog is new on each tap. It has two 24-hour
						// TimePickers, for start and end, plus seven weekday boxes, and it is
						// filled from the row's stored value.
						mAlertDialog = new Dialog(SettingActivity.this);

						mAlertDialog.show();
						mAlertDialog.getWindow().setContentView(
								R.layout.timepicker);
						mAlertDialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						timepicker1 = (TimePicker) mAlertDialog.getWindow()
								.findViewById(R.id.timePicker1);
						timepicker2 = (TimePicker) mAlertDialog.getWindow()
								.findViewById(R.id.timePicker2);
						checkBox1 = (CheckBox) mAlertDialog.getWindow()
								.findViewById(R.id.checkBox1);
						checkBox2 = (CheckBox) mAlertDialog.getWindow()
								.findViewById(R.id.checkBox2);
						checkBox3 = (CheckBox) mAlertDialog.getWindow()
								.findViewById(R.id.checkBox3);
						checkBox4 = (CheckBox) mAlertDialog.getWindow()
								.findViewById(R.id.checkBox4);
						checkBox5 = (CheckBox) mAlertDialog.getWindow()
								.findViewById(R.id.checkBox5);
						checkBox6 = (CheckBox) mAlertDialog.getWindow()
								.findViewById(R.id.checkBox6);
						checkBox7 = (CheckBox) mAlertDialog.getWindow()
								.findViewById(R.id.checkBox7);
						dialog_leftbtn = (Button) mAlertDialog.getWindow()
								.findViewById(R.id.dialog_left_btn);
						dialog_rightbtn = (Button) mAlertDialog.getWindow()
								.findViewById(R.id.dialog_right_btn);
						close_btn = (ImageButton) mAlertDialog.getWindow()
								.findViewById(R.id.dialog_close);
						timepicker1.setIs24HourView(true);
						timepicker2.setIs24HourView(true);

						// The stored value is onlinedate + "#" + onlinetime, as built in
						// initUserInfo and on save. For example, "每周一、三、日#08:00~22:30" gives the
						// days "每周一、三、日" and the range "08:00~22:30". When either part is not set
						// yet the dialog opens unfilled.
						String[] dateAndTime = mlistDatas.get(position - 1).value
								.split("#", -1);

						// The dialog is filled only when both halves are non-empty. Because split
						// with -1 keeps an empty half, a bare "#" gives two empty parts and skips
						// this block.
						if (dateAndTime[0] != null && !dateAndTime[0].equals("") && !dateAndTime[1].equals("")) {
							// Each half of "08:00~22:30" is split at ":" into hour and minute,
							// giving 8, 0, 22 and 30.
							String[] h_time = dateAndTime[1].split("~");
							int h1 = Integer.parseInt(h_time[0].split(":")[0]);
							int m1 = Integer.parseInt(h_time[0].split(":")[1]);
							int h2 = Integer.parseInt(h_time[1].split(":")[0]);
							int m2 = Integer.parseInt(h_time[1].split(":")[1]);
							// Takes the text after "周" and splits it on "、". For example, "一、三、日"
							// gives {"一","三","日"}. A trailing "、" left when 日 is unchecked yields
							// no extra element, because split drops trailing empty strings. Days saved
							// with none checked read "每周", whose empty part after "周" checks no box.
							String[] week = dateAndTime[0].split("周", -1)[1].split("、");

							// Each piece checks its matching box. A piece that matches no day
							// changes nothing.
							for (String string : week) {
								if (string.equals("一")) {
									checkBox1.setChecked(true);
								}
								if (string.equals("二")) {
									checkBox2.setChecked(true);
								}
								if (string.equals("三")) {
									checkBox3.setChecked(true);
								}
								if (string.equals("四")) {
									checkBox4.setChecked(true);
								}
								if (string.equals("五")) {
									checkBox5.setChecked(true);
								}
								if (string.equals("六")) {
									checkBox6.setChecked(true);
								}
								if (string.equals("日")) {
									checkBox7.setChecked(true);
								}
							}

							timepicker1.setCurrentHour(h1);
							timepicker1.setCurrentMinute(m1);
							timepicker2.setCurrentHour(h2);
							timepicker2.setCurrentMinute(m2);

						}

						// Both the left button and the close icon only close the dialog,
						// discarding any box or picker changes.
						dialog_leftbtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								closemAlertDialog();
							}
						});

						close_btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								closemAlertDialog();
							}
						});

						dialog_rightbtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 每次保存都从头拼接星期
								onlinedate = "每周";
								if (checkBox1.isChecked()) {
									onlinedate = onlinedate + "一、";
								}
								if (checkBox2.isChecked()) {
									onlinedate = onlinedate + "二、";
								}
								if (checkBox3.isChecked()) {
									onlinedate = onlinedate + "三、";
								}
								if (checkBox4.isChecked()) {
									onlinedate = onlinedate + "四、";
								}
								if (checkBox5.isChecked()) {
									onlinedate = onlinedate + "五、";
								}
								if (checkBox6.isChecked()) {
									onlinedate = onlinedate + "六、";
								}
								if (checkBox7.isChecked()) {
									// 日 adds no trailing 、 because it is always last. Any other
									// last day leaves one: 一 and 三 give "每周一、三、".
									onlinedate = onlinedate + "日";
								}
								int h1 = timepicker1.getCurrentHour();
								int m1 = timepicker1.getCurrentMinute();
								int h2 = timepicker2.getCurrentHour();
								int m2 = timepicker2.getCurrentMinute();
								// Built as start~end, with each hour and minute passed through
								// DataTools.addZeroInt. This is the same shape the fill step above
								// splits on "~" and ":".
								onlinetime = DataTools.addZeroInt(h1) + ":"
										+ DataTools.addZeroInt(m1) + "~"
										+ DataTools.addZeroInt(h2) + ":"
										+ DataTools.addZeroInt(m2);
								ApiClent.updateOnlineTime(ApplicationContext
										.getInstance().getClientId(), onlinedate,
										onlinetime, new ClientCallback() {

											@Override
											public void onSuccess(Object data) {
												CallBackBean resultBean = (CallBackBean) data;
												switch (resultBean
														.getErrorcode()) {
												case 1:// 成功
													closemAlertDialog();
													// Index 6 is 在线时间 for type "1", the only type that
													// reaches this dialog. The row value rejoins the two
													// halves with "#", so reopening can parse it.
													mlistDatas
															.set(
																	6,
																	new SettingKeyValue(
																			"在线时间",
																			onlinedate
																					+ "#"
																					+ onlinetime));
													mAdapter.notifyDataSetChanged();
													// Date and time are stored as two separate
													// properties, not as the "#"-joined row value.
													ApplicationContext
															.getInstance()
															.setProperties(
																	"onlinedate",
																	onlinedate);
													ApplicationContext
															.getInstance()
															.setProperties(
																	"onlinetime",
																	onlinetime);
													Toast.makeText(
															SettingActivity.this,
															"成功修改在线时间",
															Toast.LENGTH_SHORT)
															.show();
													break;

												default:
													break;
												}
											}

											@Override
											public void onFailure(
													String message) {
												Toast.makeText(SettingActivity.this, "修改失败",
														Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onError(Exception e) {
												onFailure(null);
											}
										});
							}
						});

					}
					break;
				default:
					break;
				}

			}
		});
	}

	private void initUI() {
		// Builds the list: the avatar header, the footer and an adapter over mlistDatas, then
		// calls initUserInfo to add the rows. The header and footer are added before setAdapter,
		// which older Android releases require for ListView.
		LayoutInflater inflater = LayoutInflater.from(this);
		mlistView = (ListView) findViewById(R.id.setlistview);
		mlistDatas = new ArrayList<SettingKeyValue>();
		mAdapter = new SettingFieldAdapter(mlistDatas, this);

		left_btn = (ImageButton) findViewById(R.id.id_setting_left_btn);
		left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();

			}
		});

		View list_header = inflater.inflate(R.layout.setting_head, null);
		userHeadView = (ImageView) list_header.findViewById(R.id.id_value);
		// The avatar URL is BASE_URL plus the relative path kept under the "userhead" property,
		// which uploadPhotoService updates after a successful upload.
		ImageLoader.getInstance().displayImage(
				DefinedConstant.BASE_URL
						+ ApplicationContext.getInstance().getProperties(
								"userhead"), userHeadView,
				DefinedConstant.myimage_options);
		mlistView.addHeaderView(list_header);

		View list_footer = inflater.inflate(R.layout.setting_footer, null);
		mlistView.addFooterView(list_footer);

		// This adapter, over the same mlistDatas list, is the one attached to the ListView, so
		// rows appear once initUserInfo fills the list and notifies it.
		mAdapter = new SettingFieldAdapter(mlistDatas, this);
		mlistView.setAdapter(mAdapter);

		initUserInfo();
	}

	/**
	 * Fills mlistDatas from the login bean in the order the click switch expects. 我的明细 and 修改密码
	 * carry empty values because they only open other screens. The ID row shows getClientid() +
	 * 100000 converted to text. A usertype other than "0" or "1" adds no rows.
	 */
	private void initUserInfo() {
		PartUserBean user = ApplicationContext.getInstance().getLoginInfo();
		usertype = user.getUsertype();
		if (usertype.equals("0")) {
			mlistDatas.add(new SettingKeyValue("昵称", user.getUsername()));
			mlistDatas.add(new SettingKeyValue("更改签名", user.getSignature()));
			mlistDatas.add(new SettingKeyValue("我的明细", ""));
			mlistDatas.add(new SettingKeyValue("支付宝账号", user.getUseremail()));
			mlistDatas.add(new SettingKeyValue("手机号", user.getUsernum()));
			mlistDatas.add(new SettingKeyValue("ID", ""
					+ (user.getClientid() + 100000)));
			mlistDatas.add(new SettingKeyValue("修改密码", ""));
		} else if (usertype.equals("1")) {
			mlistDatas.add(new SettingKeyValue("昵称", user.getUsername()));
			mlistDatas.add(new SettingKeyValue("更改签名", user.getSignature()));
			mlistDatas.add(new SettingKeyValue("手机号", user.getUsernum()));
			mlistDatas.add(new SettingKeyValue("支付宝账号", user.getUseremail()));
			mlistDatas.add(new SettingKeyValue("ID", ""
					+ (user.getClientid() + 100000)));
			mlistDatas.add(new SettingKeyValue("修改密码", ""));
			// Online time joins onlinedate and onlinetime with "#", the layout the time dialog
			// splits apart.
			mlistDatas.add(new SettingKeyValue("在线时间", user.getOnlinedate()
					+ "#" + user.getOnlinetime()));
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Dispatches clicks by view id: btn_exitaccount logs out, and every other id opens the avatar
	 * photo chooser. It is public and takes a single View, the signature an android:onClick layout
	 * attribute needs.
	 */
	public void headOrfooterClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exitaccount:
			// Logout order: stop the connection service, tear down FriendManager, set isFirstIn
			// back to true, open the login screen, then finish and call SysApplication.exit.
			// commit writes the flag synchronously, so it is saved before the exit call.
			stopYZXService();
			FriendManager.destroy();
			SharedPreferences sharedPreferences = getSharedPreferences(
					"first_pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isFirstIn", true);
			editor.commit();
			Intent login_intent = new Intent(SettingActivity.this,
					LoginActivity.class);
			startActivity(login_intent);
			finish();
			SysApplication.getInstance().exit();
			break;
		default:
			photoChooseAndUp();
			break;

		}
	}

	/**
	 * 終止YZX服務
	 */
	private void stopYZXService() {
		// An explicit intent for ConnectionService. If that service is not running, stopService
		// simply returns false.
		Intent intent = new Intent(this, ConnectionService.class);
		stopService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the gallery pick and 1 is the camera capture, both from
		// photoChooseAndUp. Any result other than RESULT_OK, such as a cancelled pick, does
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 相册
				if (data != null) {
					Uri thisUri = data.getData();

					// Tries the non-standard-Uri resolver first and falls back to the standard one
					// only when the first yields an empty path.
					String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(
							SettingActivity.this, thisUri);

					/** 如果是标准Uri */
					if (StringUtils.empty(thePath)) {
						thePath = ImageUtils.getAbsoluteImagePath(
								SettingActivity.this, thisUri);
					}
					// 查不到路径的图片无法压缩上传
					if (StringUtils.empty(thePath)) {
						Toast.makeText(SettingActivity.this, "上传头像失败",
								Toast.LENGTH_SHORT).show();
						break;
					}

					// The compressed copy keeps the source file name inside CACHE_IMAGE_FILE_PATH,
					// so picking the same file again overwrites the earlier copy.
					File file = new File(thePath);
					File baseFile = new File(ImageUtils.CACHE_IMAGE_FILE_PATH);
					if (!baseFile.exists())
						baseFile.mkdirs();
					String imagePathAfterCompass = ImageUtils.CACHE_IMAGE_FILE_PATH
							+ file.getName();

					// Any IOException while reading EXIF or writing the copy skips the upload
					// and says so.
					try {
						// The orientation tag is read from the source before compressing and
						// written onto the copy, so the smaller file keeps the source's rotation.
						String rotate = (new ExifInterface(thePath))
								.getAttribute(ExifInterface.TAG_ORIENTATION);

						ImageUtils.saveImageToSD(imagePathAfterCompass,
								ImageUtils.getSmallBitmap(thePath, 200), 80);

						final ExifInterface exifInterface = new ExifInterface(
								imagePathAfterCompass);

						exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
								rotate);
						exifInterface.saveAttributes();

						// thePath now names the cached copy, and that copy is what gets uploaded.
						thePath = imagePathAfterCompass;
						uploadPhotoService(thePath);

					} catch (IOException e) {
						Toast.makeText(SettingActivity.this, "上传头像失败",
								Toast.LENGTH_SHORT).show();
					}

				}
				break;
			case 1:// 拍照
				// theLarge is the path handed to the camera. It is set only in photoChooseAndUp,
				// so when it is empty nothing happens.
				if (StringUtils.notEmpty(theLarge)) {
					File file = new File(theLarge);
					File baseFile = new File(ImageUtils.CACHE_IMAGE_FILE_PATH);
					if (!baseFile.exists())
						baseFile.mkdirs();
					String imagePathAfterCompass = ImageUtils.CACHE_IMAGE_FILE_PATH
							+ file.getName();

					// Runs the same compress-and-copy steps as the gallery branch, with the same
					// orientation carry-over and failure toast.
					try {
						String rotate = (new ExifInterface(theLarge))
								.getAttribute(ExifInterface.TAG_ORIENTATION);

						ImageUtils.saveImageToSD(imagePathAfterCompass,
								ImageUtils.getSmallBitmap(theLarge, 200), 80);

						final ExifInterface exifInterface = new ExifInterface(
								imagePathAfterCompass);

						exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
								rotate);
						exifInterface.saveAttributes();

						uploadPhotoService(imagePathAfterCompass);

					} catch (IOException e) {
						Toast.makeText(SettingActivity.this, "上传头像失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			}
		}

	}

	private void uploadPhotoService(String filePath) {
		dialog = ApiClent.creatLoadingDialog(this, "正在努力上传头像...",
				Color.GREEN);
		dialog.show();
		ImageLoader.getInstance().displayImage("file://" + filePath,
				userHeadView, DefinedConstant.myimage_options);
		final String clientid = ApplicationContext.getInstance().getProperties(
				"clientid");
		final String uptype = "0";

		ApiClent.upLoadFile(clientid, uptype, filePath, new ClientCallback() {

			@Override
			public void onSuccess(Object data) {
				dialog.dismiss();
				// The success payload is taken as the new relative head path, the form initUI
				// prefixes with BASE_URL.
				String userhead = (String) data;
				ApplicationContext.getInstance().setProperties("userhead",
						userhead);
			}

			// A failed upload closes the loading dialog, puts the stored head back and says so.
			@Override
			public void onFailure(String message) {
				dialog.dismiss();
				ImageLoader.getInstance().displayImage(
						DefinedConstant.BASE_URL
								+ ApplicationContext.getInstance().getProperties(
										"userhead"), userHeadView,
						DefinedConstant.myimage_options);
				Toast.makeText(SettingActivity.this, "上传头像失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(Exception e) {
				onFailure(null);
			}
		});
	}

	/**
	 * 
	 * <p>
	 * description: 附件选择
	 */
	private void photoChooseAndUp() {
		// Hides the keyboard, then offers 相册 as item 0 and 拍照 as item 1. Each starts an activity
		// for result with the request code onActivityResult switches on.
		closeInput();
		final CharSequence[] items = { "相册", "拍照" };
		AlertDialog imageDialog = new Builder(SettingActivity.this)
				.setTitle(null)
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {// 相册
							// Gallery: an ACTION_PICK on external image media, wrapped in a
							// chooser titled 选择图片.
							Intent pickIntent = new Intent(Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(Intent.createChooser(pickIntent,
									"选择图片"), 0);
						} else if (item == 1) {// 拍照

							// savePath stays empty unless external storage is mounted, and the
							// empty check below depends on that.
							String savePath = "";
							// 判断是否挂载了SD卡
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								savePath = Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/DCIM/Camera/";
								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
							}
							// 没有挂载SD卡，无法保存文件
							if (StringUtils.empty(savePath)) {
								Toast.makeText(SettingActivity.this,
										"无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
								return;
							}

							// The name is c_ plus a timestamp to the second plus .jpg, so two
							// captures in the same second share a name.
							String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
									.format(new Date());
							String fileName = "c_" + timeStamp + ".jpg";// 照片命名

							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);

							// The path is kept before launching because the camera writes to the
							// EXTRA_OUTPUT Uri. The request-1 result is then found through this
							// path, not through the returned Intent.
							theLarge = savePath + fileName;// 该照片的绝对路径

							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

							startActivityForResult(intent, 1);

						}
					}
				}).create();
		imageDialog.show();
	}

	// 关闭输入法
	public void closeInput() {
		// The keyboard is hidden only when some view has focus, because its window token is
		// needed. HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
