/*
 * Shows another user's profile. onCreate reads a user id and a serialized friend bean from the
 * intent, binds the views, then fetches the profile; only after that succeeds does it load the
 * first page of that user's posts, and the list then loads more pages as it is scrolled. The
 * follow button calls the server and then updates a JSON id list in application properties, the
 * local friend store and a local broadcast. A post's comment control opens an edit dialog whose
 * text is sent to the server and, on success, appended to that post in memory. The call button
 * shows either an offline dialog suggesting a random friend or a call dialog that checks the
 * account before starting CallOutActivity.
 */
package com.renvovex.oliao.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.AccountEntity;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.bean.CommentBean;
import com.renvovex.oliao.bean.OtuiUserBean;
import com.renvovex.oliao.bean.PartUserBean;
import com.renvovex.oliao.bean.ShuoShuoBean;
import com.renvovex.oliao.bean.ShuoShuoListEntity;
import com.renvovex.oliao.bean.UserEntity;
import com.renvovex.oliao.config.DefinedConstant;
import com.renvovex.oliao.db.manager.FriendManager;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.tools.DataTools;
import com.renvovex.oliao.ui.adapter.UserDetailCommentAdapter;
import com.renvovex.oliao.ui.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click listener for the back button, call button and mask layout, as the adapter's
 * callback for per-row controls, and as the list's scroll listener that drives paging.
 */
public class UserDetailDisplayActivity extends BaseActivity implements
		View.OnClickListener, UserDetailCommentAdapter.IClickCallback,AbsListView.OnScrollListener {

	private TextView title_txt, follows_txt, followeds_txt, authen_txt,txt_onlinetime;
	private ImageButton left_btn,right_btn,request_btn;
	private RoundImageView rimgview_img;
	private Button addfollow_btn;
	/**
	 * The dialog_* and other_* views are looked up again each time a dialog is built, so they
	 * always refer to the views of the most recently built dialog.
	 */
	private EditText signature_edit,dialog_content;
	private TextView userauthen,username,dialog_title,dialog_txtnum,other_signature,other_username;
	private RoundImageView dialog_img;
	private Button dialog_rightbtn,dialog_leftbtn;
	private List<ShuoShuoBean> mlistDatas;
	/**
	 * Passed unchanged to the adapter; nothing in this class assigns it again.
	 */
	private int flag = 0;
	/**
	 * Parsed from the JSON string stored under "myfollows". When nothing parses it stays null, and
	 * then the follow button keeps its layout background and gets no click handler.
	 */
	private List<String> mFollows;//我的关注
	private UserDetailCommentAdapter mAdapter;
	private RelativeLayout all_layout;//遮罩布局
	private ListView mlistView;
	/**
	 * lvDataState is 1 when another page may be requested, 2 while a request runs, 3 after a short
	 * page and 4 when the list is empty; currentPage is 1-based and is the page number sent to the
	 * server.
	 */
	private int lvDataState,currentPage;
	/**
	 * mDialog is the loading dialog shared by the profile fetch, paging, follow and comment flows;
	 * mAlertDialog is the comment editor and is null once closed.
	 */
	private Dialog mDialog,mAlertDialog;//加载loding框
	/**
	 * userId is the profile owner's id taken from the intent and is reused by every server call
	 * here.
	 */
	private String shuoId,userId;//被评论说说的ID
	/**
	 * Set back to null whenever the dialog is closed, so later server callbacks check for null to
	 * see whether the user already dismissed it.
	 */
	private AlertDialog mPhoneAlertDialog;
	/**
	 * Stays null until the profile request succeeds; the call button does nothing until then.
	 */
	private PartUserBean userobj;
	/**
	 * The friend picked at random for the offline dialog, read again when its image is tapped.
	 */
	private OtuiUserBean otherBean;
	private ShuoShuoBean shuo_item;
	/**
	 * Id given to comments that are appended locally after a successful post.
	 */
	private int commentid=1;
	/**
	 * comment_time and content are captured when the comment is submitted and reused in the
	 * callback, so the local comment carries the same time and text that were sent.
	 */
	private Long comment_time;
	private String content;
	/**
	 * Friend bean from the intent; it is saved into FriendManager once a follow succeeds.
	 */
	private OtuiUserBean otuiuserbean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// userId must be read before initUI, because initUI checks the stored follow list against
		// it, and initUI must run before getUserData, because its callbacks write into the bound
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdetaildisplay);
		Intent mIntent = getIntent();
		userId = mIntent.getStringExtra("userId");
		otuiuserbean = (OtuiUserBean) mIntent.getSerializableExtra("otuiUserBean");
		initUI();
		getUserData(userId);
	}
	
	/**
	 * Replaces mDialog with a new loading dialog and requests the profile. On success it stores
	 * userobj, fills the header, resets paging to page 1 and requests that page with action 2,
	 * whose handler dismisses the dialog. Failures and errors only show a toast.
	 */
	private void getUserData(String userId){
		mDialog = ApiClent.creatLoadingDialog(UserDetailDisplayActivity.this, "",Color.BLUE);
		ApiClent.getUserByIdRest(userId, new ApiClent.ClientCallback() {
			@Override
			public void onSuccess(Object data) {
				UserEntity entity = (UserEntity) data;
				userobj = entity.userbean;
				initUI_Datas(userobj);
				currentPage = 1;
				getShuoShuoDatas(currentPage, 2);
			}
			@Override
			public void onFailure(String message) {
				Toast.makeText(UserDetailDisplayActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(Exception e) {
				Toast.makeText(UserDetailDisplayActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Each count is shown above a label on a second line, e.g. 12 follows becomes "12\n关注". An
	 * empty signature leaves the layout's own text in the edit box. The avatar URL is BASE_URL
	 * followed by the user's relative head path.
	 */
	private void initUI_Datas(PartUserBean user) {
		title_txt.setText(user.getUsername());
		follows_txt.setText(user.getFollows() + "\n关注");
		followeds_txt.setText(user.getFolloweds() + "\n人气");
		if(!user.getSignature().equals("")){
			signature_edit.setText(user.getSignature());
		}
		authen_txt.setText(user.getAuthen());
		ImageLoader.getInstance().displayImage(DefinedConstant.BASE_URL + user.getUserhead(), rimgview_img, DefinedConstant.myimage_options);
	}
	
	private void initUI() {
		all_layout = (RelativeLayout) findViewById(R.id.ome_layout_all);
		left_btn = (ImageButton) findViewById(R.id.id_title_left_btn);
		right_btn = (ImageButton) findViewById(R.id.id_title_right_btn);
		title_txt = (TextView) findViewById(R.id.id_title);
		follows_txt = (TextView) findViewById(R.id.id_follows);
		followeds_txt = (TextView) findViewById(R.id.id_followeds);
		rimgview_img = (RoundImageView) findViewById(R.id.userimg);
		authen_txt = (TextView) findViewById(R.id.id_authen_tag);
		addfollow_btn = (Button) findViewById(R.id.id_addfollow);
		signature_edit = (EditText) findViewById(R.id.id_signature_edit);
		mlistView = (ListView) findViewById(R.id.id_detail_shuoshuos);
		request_btn = (ImageButton)findViewById(R.id.request_call);
		
		// The list is created empty and bound to the adapter before any data arrives. Paging later
		// clears or appends into this same instance and then calls notifyDataSetChanged.
		mlistDatas = new ArrayList<ShuoShuoBean>();
		mAdapter = new UserDetailCommentAdapter(mlistDatas, UserDetailDisplayActivity.this,this,flag);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnScrollListener(this);
		request_btn.setOnClickListener(this);
		left_btn.setOnClickListener(this);
		all_layout.setOnClickListener(this);
		
		String fData = ApplicationContext.getInstance().getProperties("myfollows");
		mFollows = new Gson().fromJson(fData,
				new TypeToken<List<String>>() {}.getType());
		
		// An id already in the stored list gets the followed background and no handler; any other
		// id gets the follow handler below.
		if(mFollows !=null){
			if(mFollows.contains(userId)){
				addfollow_btn.setBackgroundResource(R.drawable.userdetail_havefollowed);
			}else{
				// The server is asked first. Only when it accepts the follow (errorcode 1, or 2 when it
				// already holds it) do the background, the broadcast, the friend record and the stored
				// id list change, and the listener is removed. The loading dialog is dismissed either way.
				addfollow_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openDialog();
						// The current user's id is read from properties at click time, not when
						// the handler is attached.
						final String myId = ApplicationContext.getInstance().getProperties("clientid");
						
						//服务器关注
						ApiClent.addFollowUser(myId, userId,new ApiClent.ClientCallback() {
							
							@Override
							public void onSuccess(Object data) {
								// errorcode 1 关注成功，2 服务器上已关注：两者都保留关注；其余为拒绝
								if (((CallBackBean) data).getErrorcode() < 1) {
									onFailure(null);
									return;
								}
								mDialog.dismiss();
								addfollow_btn.setBackgroundResource(R.drawable.userdetail_havefollowed);
								addfollow_btn.setOnClickListener(null);
								//广播
								Intent intent=new Intent("android.intent.action.add_follow");
								intent.putExtra("userId",userId);
								LocalBroadcastManager.getInstance(UserDetailDisplayActivity.this).sendBroadcast(intent);
								//本地存放
								FriendManager.getInstance(UserDetailDisplayActivity.this).saveOrUpdateFriend(otuiuserbean);
								saveIdInProperties(userId);
							}
							
							@Override
							public void onFailure(String message) {
								mDialog.dismiss();
							}
							
							@Override
							public void onError(Exception e) {
								mDialog.dismiss();
							}
						});
					}
				});
			}
		}
	
	}

	/**
	 * Reads the stored JSON list again instead of using the mFollows field, so the field does not
	 * change. It appends the id and writes the list back as JSON, e.g. ["3"] plus "8" is stored as
	 * ["3","8"].
	 */
	private void saveIdInProperties(String objectId) {
		String fData = ApplicationContext.getInstance().getProperties("myfollows");
		List<String> mFollows = new Gson().fromJson(fData,new TypeToken<List<String>>() {}.getType());
		mFollows.add(objectId);
		String fResult = new Gson().toJson(mFollows);
		ApplicationContext.getInstance().setProperties("myfollows",fResult);
	}

	/**
	 * Reuses an existing mDialog. The white color applies only when the dialog is created here,
	 * which happens only if no loading dialog has been made yet.
	 */
	private void openDialog() {
		if (mDialog == null) {
			mDialog = ApiClent.creatLoadingDialog(UserDetailDisplayActivity.this, "",Color.WHITE);
		}
		mDialog.show();
	}
	
	/**
	 * Action 1 is a refresh, 2 the first load and 3 the next page. The request sends the
	 * currentPage field as the page number and 10 as the page size. Only status 1 changes the
	 * list; any other status shows the server's message.
	 */
	private void getShuoShuoDatas(int page,final int action) {
		ApiClent.getShuoShuoByUser(userId, currentPage + "", 10 + "", new ApiClent.ClientCallback() {
			
			@Override
			public void onSuccess(Object data) {
				ShuoShuoListEntity listEntity = (ShuoShuoListEntity) data;
				switch (listEntity.status) {
				case 1:
					handleShuoShuosData(listEntity,action);
					break;
				default:
					Toast.makeText(UserDetailDisplayActivity.this, listEntity.msg, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
			@Override
			public void onFailure(String message) {
				// 加载下一页失败时回到可加载状态
				if(action == 3){
					// Undoes the increment made in onScroll so the same page is requested on the
					// next scroll, e.g. a failed page 3 sets currentPage back to 2 and the state
					// back to 1.
					currentPage--;
					lvDataState = 1;
				}
				mDialog.dismiss();
			}
			
			@Override
			public void onError(Exception e) {
				// Errors take the same path as failures, including the paging rollback.
				onFailure(null);
			}
		});
	}
	
	/**
	 * Actions 1 and 2 replace the list contents and action 3 appends to them; the adapter is
	 * notified in both cases before the state is finalised.
	 */
	private void handleShuoShuosData(ShuoShuoListEntity enListEntity,int action) {
		switch (action) {
		case 1://刷新
		case 2://初次加载
			mlistDatas.clear();mlistDatas.addAll(enListEntity.shuolist);
			break;
		case 3://加载下一页
			mlistDatas.addAll(enListEntity.shuolist);
			break;
		}
		
		// A full page of 10 means more may follow. For example, 10 posts set the state to 1 so
		// scrolling can load the next page, while 7 posts set it to 3 and further scrolling loads
		// nothing.
		if(enListEntity.shuolist.size() == 10){
			lvDataState = 1;
			mAdapter.notifyDataSetChanged();
		}else{
			lvDataState = 3;
			mAdapter.notifyDataSetChanged();
		}
		
		// An empty list overrides the state with 4, so onScroll never starts a load for it.
		if(mlistDatas.isEmpty()){
			lvDataState = 4;
		}
		mDialog.dismiss();
	}
	
	/**
	 * Clearing the field lets the next comment click build a fresh dialog.
	 */
	private void closemAlertDialog(){
		mAlertDialog.dismiss();
		mAlertDialog = null;
	}

	@Override
	public void click(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.comment_shuo:
			// The control's tag holds the row position as a string; it selects both the post to
			// comment on and the item later updated in memory.
			int position = Integer.parseInt(v.getTag().toString());
			shuo_item = mlistDatas.get(position);//评论的说说
			shuoId =shuo_item.getId();
			// A new dialog is built on every click; the dialog_* fields are rebound to its views.
			mAlertDialog = new Dialog(UserDetailDisplayActivity.this);
			mAlertDialog.show();
			mAlertDialog.getWindow().setContentView(R.layout.dialog_edit_userinfo);
			mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog_content = (EditText) mAlertDialog.getWindow().findViewById(R.id.dialog_content);
			dialog_leftbtn = (Button) mAlertDialog.getWindow().findViewById(R.id.dialog_left_btn);
			dialog_rightbtn = (Button) mAlertDialog.getWindow().findViewById(R.id.dialog_right_btn);
			dialog_txtnum = (TextView) mAlertDialog.getWindow().findViewById(R.id.text_number);
			dialog_rightbtn.setText("评论");
			dialog_content.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Shows the current length against a limit of 100, e.g. 23 characters shows
					// "23/100".
					int num = dialog_content.getText().toString().length();
					dialog_txtnum.setText(num + "/" + 100);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			dialog_leftbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closemAlertDialog();
				}
			});
			dialog_rightbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new loading dialog is created on each submit and replaces mDialog.
					mDialog = ApiClent.creatLoadingDialog(UserDetailDisplayActivity.this, "",Color.WHITE);
					comment_time = System.currentTimeMillis();
					content = dialog_content.getText().toString();
					// Only an exactly empty string is rejected with a toast; text made of spaces
					// is sent.
					if(!"".equals(content)){
						mDialog.show();
						ApiClent.addComment(ApplicationContext.getInstance().getClientId(),comment_time.toString(),content,shuoId, new ApiClent.ClientCallback() {
							
							@Override
							public void onSuccess(Object data) {
								CallBackBean backbean = (CallBackBean) data;
								int status =backbean.getErrorcode();
								// Only errorcode 1 closes both dialogs and appends the comment
								// locally; other codes change nothing here.
								switch (status) {
								case 1:
									mDialog.dismiss();
									closemAlertDialog();
									CommentBean cbean = new CommentBean(commentid + "", ApplicationContext.getInstance().getClientId(),ApplicationContext.getInstance().getProperties("username"), content, comment_time.toString());
									// A post with no comment list gets a new one first, so the
									// appended comment shows without reloading the page.
									if(shuo_item.getTCommentses() != null){
										shuo_item.getTCommentses().add(cbean);
									}else{
										List<CommentBean> listbeans = new ArrayList<CommentBean>();
										shuo_item.setTCommentses(listbeans);
										shuo_item.getTCommentses().add(cbean);//本地添加说说数据
									}
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
							
							@Override
							public void onFailure(String message) {
								mDialog.dismiss();
								Toast.makeText(UserDetailDisplayActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void onError(Exception e) {
								onFailure(null);
							}
						});
					}else{
						Toast.makeText(UserDetailDisplayActivity.this, "您还没有输入评论内容", Toast.LENGTH_SHORT).show();
					}	
				}
			});
			break;
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.id_title_left_btn:
			this.finish();
			break;
		case R.id.request_call:
			// The call button does nothing until the profile has loaded.
			if(userobj == null){
				break;
			}
			try {
				// Compares the stored client id with the shown user's numeric id as a string. Any
				// exception here is ignored and the flow continues to the dialogs.
				if(ApplicationContext.getInstance().getClientId().equals(userobj.getClientid()+"")){
					Toast.makeText(this, "抱歉，不能给自己拨号", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e1) {
			}
			// With an online date present, the online check picks between the offline dialog and
			// the call dialog; without one, control skips to the generic call dialog at the end of
			// the case.
			if(userobj.getOnlinedate() != null){
				boolean isOnline = DataTools.checkTimeInOnline(userobj.getOnlinedate(),userobj.getOnlinetime());
				if(!isOnline){
					//不在线对话框
					try {
						// Loads the current client's friends from the local FriendManager store.
						List<OtuiUserBean> listFriends = FriendManager.getInstance(UserDetailDisplayActivity.this).getFriend(ApplicationContext.getInstance().getClientId(),1,20);
						Random ran = new Random(System.currentTimeMillis());
						// pick a random friend other than the user shown here
						List<OtuiUserBean> others = new ArrayList<OtuiUserBean>();
						for (OtuiUserBean friend : listFriends) {
							if (!friend.getClientid().equals(userId)) {
								others.add(friend);
							}
						}
						// Any exception in this block, such as nextInt(0) when no other friend
						// exists, lands in the catch, so the click ends without a dialog.
						otherBean = others.get(ran.nextInt(others.size()));
						
						mPhoneAlertDialog = new AlertDialog.Builder(UserDetailDisplayActivity.this).create();
						mPhoneAlertDialog.show();
						mPhoneAlertDialog.getWindow().setContentView(R.layout.dialog_offline);
						dialog_img = (RoundImageView) mPhoneAlertDialog.getWindow().findViewById(R.id.userimg);
						txt_onlinetime = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.phone_info);//在线时间
						other_username = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.txt_username);
						other_signature = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.txt_usertag);
						
						ImageLoader.getInstance().displayImage(DefinedConstant.BASE_URL + otherBean.getUserhead(), dialog_img, DefinedConstant.myimage_options);
						other_username.setText(otherBean.getUsername());
						other_signature.setText(otherBean.getAuthen());
						// Only the id "15" gets the free rate text; every other id gets the
						// per-minute rate text.
						if(userId.equals("15")){
							txt_onlinetime.setText("资费标准：免费" + "\n\n在线时间：" + userobj.getOnlinedate() + "\n每天：" + userobj.getOnlinetime());
						}else{
							txt_onlinetime.setText("资费标准：1元/分钟" + "\n\n在线时间：" + userobj.getOnlinedate() + "\n每天：" + userobj.getOnlinetime());
						}
						mPhoneAlertDialog.getWindow().findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
							//关闭dialog
							@Override
							public void onClick(View v) {
								mPhoneAlertDialog.dismiss();
								mPhoneAlertDialog = null;
							}
						});
						// Tapping the suggested friend's image closes the dialog and opens a new
						// instance of this activity for that friend, passing the id and bean the
						// same way onCreate expects.
						dialog_img.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mPhoneAlertDialog.dismiss();
								mPhoneAlertDialog = null;
								Intent intent = new Intent(UserDetailDisplayActivity.this, UserDetailDisplayActivity.class);
								intent.putExtra("userId", otherBean.getClientid());
								Bundle bundle = new Bundle();
								bundle.putSerializable("otuiUserBean", otherBean);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
						// Leaving the case here keeps the call dialog below from also being shown.
						break;
					} catch (Exception e) {
						break;
					}
				}
				
				// Reached when the user is online: shows the shown user's avatar, name, tag and
				// rate text.
				mPhoneAlertDialog = new AlertDialog.Builder(this).create();
				mPhoneAlertDialog.show();
				mPhoneAlertDialog.getWindow().setContentView(R.layout.dialog_phone);
				dialog_img = (RoundImageView) mPhoneAlertDialog.getWindow().findViewById(R.id.userimg);
				username = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.username);
				txt_onlinetime = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.phone_info);//在线时间
				userauthen = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.authen_tag);
				ImageLoader.getInstance().displayImage(DefinedConstant.BASE_URL + userobj.getUserhead(), dialog_img, DefinedConstant.myimage_options);
				username.setText(userobj.getUsername());
				userauthen.setText(userobj.getAuthen());
				if(userobj.getOnlinedate() != null){
					if(userId.equals("15")){
						txt_onlinetime.setText("资费标准：免费" + "\n\n在线时间：" + userobj.getOnlinedate() + "\n每天：" + userobj.getOnlinetime());
					}else{
						txt_onlinetime.setText("资费标准：1元/分钟" + "\n\n在线时间：" + userobj.getOnlinedate() + "\n每天：" + userobj.getOnlinetime());
					}
				}
				
				mPhoneAlertDialog.getWindow().findViewById(R.id.request_call).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When neither the current client id nor the shown user's id is 15, the
						// account is checked first; otherwise the call starts directly and carries
						// no "useraccount" extra.
						if (!"15".equals(ApplicationContext.getInstance().getClientId()) && userobj.getClientid().intValue() != 15) {
							ApiClent.getUserAccountStatusById(ApplicationContext.getInstance().getClientId(), new ApiClent.ClientCallback() {
											@Override
											public void onSuccess(Object data) {
												AccountEntity entity = (AccountEntity) data;
												switch (entity.status) {
												case 0:// 金额不足
													// A null field means the call dialog was closed
													// before the response arrived, so no recharge dialog
													// appears.
													if(mPhoneAlertDialog == null){
														break;
													}
													mPhoneAlertDialog.dismiss();
													mPhoneAlertDialog = null;
													// The call dialog is replaced by a recharge prompt
													// held in the same field, so its close button clears
													// that field.
													mPhoneAlertDialog = new AlertDialog.Builder(UserDetailDisplayActivity.this).create();
													mPhoneAlertDialog.show();
													mPhoneAlertDialog.getWindow().setContentView(R.layout.dialog_alertall);
													dialog_title = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.dialog_title);
													dialog_leftbtn = (Button) mPhoneAlertDialog.getWindow().findViewById(R.id.dialog_left_btn);
													dialog_rightbtn = (Button) mPhoneAlertDialog.getWindow().findViewById(R.id.dialog_right_btn);
													dialog_title.setText("很抱歉，余额不足。");
													dialog_rightbtn.setText("前往充值");
													dialog_leftbtn.setOnClickListener(new View.OnClickListener() {
														
														@Override
														public void onClick(View v) {
															mPhoneAlertDialog.dismiss();
															mPhoneAlertDialog = null;
														}
													});
													dialog_rightbtn.setOnClickListener(new View.OnClickListener() {
														
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(UserDetailDisplayActivity.this, AccountAddActivity.class);
															startActivity(intent);
														}
													});
													break;
												// Status 1 falls through on purpose: it shows the
												// server message and then starts the call like any
												// other non-zero status. Only status 0 shows the
												// recharge dialog. Neither happens once the call
												// dialog has been closed.
												case 1:
													Toast.makeText(UserDetailDisplayActivity.this, entity.msg, Toast.LENGTH_SHORT).show();
												default:
													if(mPhoneAlertDialog == null){
														break;
													}
													mPhoneAlertDialog.dismiss();
													mPhoneAlertDialog = null;
													// Audio focus is muted before CallOutActivity
													// starts.
													ApiClent.muteAudioFocus(UserDetailDisplayActivity.this, true);
													Intent intent = new Intent(UserDetailDisplayActivity.this, CallOutActivity.class);
													intent.putExtra("call_phone", userobj.getUsernum());
													intent.putExtra("call_type", 5);
													intent.putExtra("userid", userobj.getClientid());
													// The account value comes from the server response
													// and is only sent on this path.
													intent.putExtra("useraccount", entity.topbean.useraccount);
													startActivity(intent);
													break;
												}
											}

											// A failed account check shows nothing and leaves the
											// call dialog open.
											@Override
											public void onFailure(String message) {
											}

											@Override
											public void onError(Exception e) {
											}
										});
						} else {
							// Direct call path: closes the dialog and starts CallOutActivity
							// without an account check.
							mPhoneAlertDialog.dismiss();
							mPhoneAlertDialog = null;
							ApiClent.muteAudioFocus(UserDetailDisplayActivity.this, true);
							Intent intent = new Intent(UserDetailDisplayActivity.this, CallOutActivity.class);
							intent.putExtra("call_phone", userobj.getUsernum());
							intent.putExtra("call_type", 5);
							intent.putExtra("userid", userobj.getClientid());
							startActivity(intent);
						}
					}
				});
				mPhoneAlertDialog.getWindow().findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
					//关闭dialog
					@Override
					public void onClick(View v) {
						mPhoneAlertDialog.dismiss();
						mPhoneAlertDialog = null;
					}
				});
				break;
			}
			
			// Reached only when the profile has no online date. It builds the same call dialog as
			// the online path without any online check.
			mPhoneAlertDialog = new AlertDialog.Builder(this).create();
			mPhoneAlertDialog.show();
			mPhoneAlertDialog.getWindow().setContentView(R.layout.dialog_phone);
			dialog_img = (RoundImageView) mPhoneAlertDialog.getWindow().findViewById(R.id.userimg);
			username = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.username);
			txt_onlinetime = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.phone_info);//在线时间
			userauthen = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.authen_tag);
			ImageLoader.getInstance().displayImage(DefinedConstant.BASE_URL + userobj.getUserhead(), dialog_img, DefinedConstant.myimage_options);
			username.setText(userobj.getUsername());
			userauthen.setText(userobj.getAuthen());
			if(userobj.getOnlinedate() != null){
				if(userId.equals("15")){
					txt_onlinetime.setText("资费标准：免费" + "\n\n在线时间：" + userobj.getOnlinedate() + "\n每天：" + userobj.getOnlinetime());
				}else{
					txt_onlinetime.setText("资费标准：1元/分钟" + "\n\n在线时间：" + userobj.getOnlinedate() + "\n每天：" + userobj.getOnlinetime());
				}
			}
			
			mPhoneAlertDialog.getWindow().findViewById(R.id.request_call).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!"15".equals(ApplicationContext.getInstance().getClientId()) && userobj.getClientid().intValue() != 15) {
						ApiClent.getUserAccountStatusById(ApplicationContext.getInstance().getClientId(), new ApiClent.ClientCallback() {
										@Override
										public void onSuccess(Object data) {
											AccountEntity entity = (AccountEntity) data;
											switch (entity.status) {
											case 0:// 金额不足
												if(mPhoneAlertDialog == null){
													break;
												}
												mPhoneAlertDialog.dismiss();
												mPhoneAlertDialog = null;
												mPhoneAlertDialog = new AlertDialog.Builder(UserDetailDisplayActivity.this).create();
												mPhoneAlertDialog.show();
												mPhoneAlertDialog.getWindow().setContentView(R.layout.dialog_alertall);
												dialog_title = (TextView) mPhoneAlertDialog.getWindow().findViewById(R.id.dialog_title);
												dialog_leftbtn = (Button) mPhoneAlertDialog.getWindow().findViewById(R.id.dialog_left_btn);
												dialog_rightbtn = (Button) mPhoneAlertDialog.getWindow().findViewById(R.id.dialog_right_btn);
												dialog_title.setText("很抱歉，余额不足。");
												dialog_rightbtn.setText("前往充值");
												dialog_leftbtn.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														mPhoneAlertDialog.dismiss();
														mPhoneAlertDialog = null;
													}
												});
												dialog_rightbtn.setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(UserDetailDisplayActivity.this, AccountAddActivity.class);
														startActivity(intent);
														// Unlike the online variant, the recharge button
														// here also closes the prompt after opening
														// AccountAddActivity.
														mPhoneAlertDialog.dismiss();
														mPhoneAlertDialog = null;
													}
												});
												break;
											case 1:
												Toast.makeText(UserDetailDisplayActivity.this, entity.msg, Toast.LENGTH_SHORT).show();
											default:
												if(mPhoneAlertDialog == null){
													break;
												}
												mPhoneAlertDialog.dismiss();
												mPhoneAlertDialog = null;
												ApiClent.muteAudioFocus(UserDetailDisplayActivity.this, true);
												Intent intent = new Intent(UserDetailDisplayActivity.this, CallOutActivity.class);
												intent.putExtra("call_phone", userobj.getUsernum());
												intent.putExtra("call_type", 5);
												intent.putExtra("userid", userobj.getClientid());
												intent.putExtra("useraccount", entity.topbean.useraccount);
												startActivity(intent);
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
					} else {
						mPhoneAlertDialog.dismiss();
						mPhoneAlertDialog = null;
						ApiClent.muteAudioFocus(UserDetailDisplayActivity.this, true);
						Intent intent = new Intent(UserDetailDisplayActivity.this, CallOutActivity.class);
						intent.putExtra("call_phone", userobj.getUsernum());
						intent.putExtra("call_type", 5);
						intent.putExtra("userid", userobj.getClientid());
						startActivity(intent);
					}
				}
			});
			mPhoneAlertDialog.getWindow().findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
				//关闭dialog
				@Override
				public void onClick(View v) {
					mPhoneAlertDialog.dismiss();
					mPhoneAlertDialog = null;
				}
			});
			break;
		}
	}

	/**
	 * Scroll state changes are not used; paging is decided in onScroll alone.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Paging guard. The state is set to 2 before the request so repeated scroll callbacks
		// cannot ask for the same page twice; handleShuoShuosData moves it back to 1 or on to 3,
		// and a failed request moves it back to 1.
		// Requiring totalItemCount != 0 keeps an empty list from triggering a load.
		if (lvDataState == 1 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0) {
			lvDataState = 2;
			currentPage++;
			getShuoShuoDatas(currentPage,3);
		}
	}
}
