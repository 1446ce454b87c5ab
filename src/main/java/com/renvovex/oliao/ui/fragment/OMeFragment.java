/*
 * Shows the signed-in user's own profile header and a paged list of their posts, and lets the user
 * delete posts, comment on them and delete comments. onCreateView binds the views;
 * onActivityCreated registers three local broadcast receivers, builds the list adapter and
 * requests the profile, and a successful profile reply triggers the first page of posts. Paging is
 * driven by lvDataState and currentPage, which onScroll and the fetch callbacks share. Post and
 * comment actions arrive through the adapter callbacks click and longclick, which share the dialog
 * fields and edit mlistDatas in place once the server answers with errorcode 1. Signature edits
 * are uploaded after a three-second pause in typing.
 */
package com.renvovex.oliao.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.bean.CommentBean;
import com.renvovex.oliao.bean.PartUserBean;
import com.renvovex.oliao.bean.ShuoShuoBean;
import com.renvovex.oliao.bean.ShuoShuoListEntity;
import com.renvovex.oliao.bean.UserEntity;
import com.renvovex.oliao.config.DefinedConstant;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.ui.activity.MyDetailsActivity;
import com.renvovex.oliao.ui.activity.PublishTextActivity;
import com.renvovex.oliao.ui.activity.SettingActivity;
import com.renvovex.oliao.ui.adapter.OMeCommentAdapter;
import com.renvovex.oliao.ui.adapter.OMeCommentReplyAdapter;
import com.renvovex.oliao.ui.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class OMeFragment extends Fragment implements AbsListView.OnScrollListener, OMeCommentAdapter.IClickCallback,
		View.OnClickListener, OMeCommentReplyAdapter.ILongClickCallback {
	
	/**
	 * Paging state as the code sets it: 1 means the last page was full and another may exist, 2
	 * means a page request is in flight, 3 means a short page ended the list, 4 means the list is
	 * empty. Only 1 lets onScroll request more; the initial 0 blocks paging until the first page
	 * arrives.
	 */
	private int lvDataState;
	/**
	 * Page numbers start at 1 (set in getTopData) and go up by one per scroll load.
	 */
	private int currentPage;
	private Button userdetail_btn;
	private TextView followeds_edit,follows_edit;
	private LinearLayout authen_layout;
	private TextView authen_txt;
	private RoundImageView userhead_view;
	private ImageButton publish_btn, setting_btn;
	private EditText signature;
	private OMeCommentAdapter mAdapter;
	private ListView mlistView;
	private List<ShuoShuoBean> mlistDatas;
	private LinearLayout ome_top_layout;
	/**
	 * mDialog is the loading spinner shown during a request; mAlertDialog is the confirm or input
	 * dialog, and each click or long click overwrites it with a new one.
	 */
	private Dialog mDialog,mAlertDialog;
	private TextView dialog_title;
	private Button dialog_leftbtn,dialog_rightbtn;
	private EditText dialog_content;
	private TextView dialog_txtnum;
	private String userId;
	/**
	 * Passed unchanged to the OMeCommentAdapter constructor.
	 */
	private int flag=1;
	/**广播接收器**/
	private ShuoShuoReceiver shuoReceiver;
	private SignatureReceiver sigReceiver;
	private FollowsReceiver flwReceiver;
	/**
	 * Set by every click on a post's delete or comment button, and shuo_item is also overwritten
	 * by ShuoShuoReceiver.
	 */
	private String shuoId;
	private ShuoShuoBean shuo_item;
	private int commentid=1;
	/**
	 * Captured when a comment is submitted, so the locally added comment carries the same time and
	 * text that were sent.
	 */
	private Long comment_time;
	private String content;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read once here for getTopData; the other requests read the client id again at call time.
		userId = ApplicationContext.getInstance().getClientId();
		View convertView = inflater.inflate(R.layout.ome_fragment, container, false);
		//初始化view控件
		publish_btn = (ImageButton) convertView.findViewById(R.id.id_title_left_btn);
		setting_btn = (ImageButton) convertView.findViewById(R.id.id_title_right_btn);
		followeds_edit = (TextView) convertView.findViewById(R.id.id_followeds);
		follows_edit = (TextView) convertView.findViewById(R.id.id_follows);
		userhead_view = (RoundImageView) convertView.findViewById(R.id.userimg);
		authen_txt = (TextView) convertView.findViewById(R.id.id_authen_tag);
		authen_layout = (LinearLayout) convertView.findViewById(R.id.layout_authen);
		userdetail_btn = (Button) convertView.findViewById(R.id.id_details);
		signature = (EditText) convertView.findViewById(R.id.id_signature_edit);
		mlistView = (ListView) convertView.findViewById(R.id.id_ome_shuoshuos);
		ome_top_layout = (LinearLayout) convertView.findViewById(R.id.top_linearlayout);
		
		// Only these three header buttons go to onClick; buttons inside list rows reach click and
		// longclick through the adapter.
		publish_btn.setOnClickListener(this);
		setting_btn.setOnClickListener(this);
		userdetail_btn.setOnClickListener(this);
		return convertView;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		//卸载广播接收器
		LocalBroadcastManager localbroadcast = LocalBroadcastManager.getInstance(getActivity());
		// Unregisters the three receivers that initShuoReceiver registered, so broadcasts no
		// longer reach this destroyed fragment.
		localbroadcast.unregisterReceiver(shuoReceiver);
		localbroadcast.unregisterReceiver(sigReceiver);
		localbroadcast.unregisterReceiver(flwReceiver);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initUI needs getView, so it runs after onCreateView, and it must create
		// mlistDatas and mAdapter before getTopData's callback fills them.
		initShuoReceiver();
		initUI();
		getTopData();
		signature.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 停止输入3秒后再提交个性签名
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 3000);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Created with the fragment, so the runnable runs on the main thread and can read the EditText
	 * directly.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Sends the text as it is when the timer fires; the success callback reads the field
			// again, so the stored property is whatever the field holds when the reply arrives.
			ApiClent.updateSignature(ApplicationContext.getInstance().getClientId(), signature.getText().toString(),
					new ApiClent.ClientCallback(){

						@Override
						public void onSuccess(Object object) {
							//保存修改个性签名
							ApplicationContext.getInstance().setProperties("signature",signature.getText().toString());
						}

						@Override
						public void onFailure(String msg) {
							Toast.makeText(getActivity(), "个性签名保存失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(Exception e) {
							onFailure(null);
						}
				
			});
		}
	};
	
	/**
	 * 注册说说、个性签名、关注广播接收器
	 */
	private void initShuoReceiver() {
		shuoReceiver = new ShuoShuoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.add_shuoshuo");
	    LocalBroadcastManager localbroadcast = LocalBroadcastManager.getInstance(getActivity());
	    // LocalBroadcastManager delivers only intents sent through the same manager inside this
	    // app process.
	    localbroadcast.registerReceiver(shuoReceiver, filter);
	    
	    sigReceiver = new SignatureReceiver();
		IntentFilter sigfilter = new IntentFilter();
		sigfilter.addAction("android.intent.action.change_signature");
		localbroadcast.registerReceiver(sigReceiver, sigfilter);
		
		flwReceiver = new FollowsReceiver();
		IntentFilter flwfilter = new IntentFilter();
		flwfilter.addAction("android.intent.action.follow");
		localbroadcast.registerReceiver(flwReceiver, flwfilter);

	}
	
	//重新获取顶部我的数据信息
	private void getTopData() {
		ApiClent.getUserByIdRest(userId,
				new ApiClent.ClientCallback() {

					@Override
					public void onSuccess(Object object) {
						UserEntity entity = (UserEntity) object;
						PartUserBean user = entity.userbean;
						// Missing counts become "0" so the labels always begin with an integer,
						// which FollowsReceiver later parses.
						if(user.getFolloweds()==null){
							user.setFolloweds("0");
						}
						if(user.getFollows()==null){
							user.setFollows("0");
						}
						followeds_edit.setText(user.getFolloweds()+"\n人气");
						follows_edit.setText(user.getFollows()+"\n关注");
						authen_txt.setText(user.getAuthen());
						signature.setText(user.getSignature());
						ImageLoader.getInstance().displayImage(DefinedConstant.BASE_URL+user.getUserhead(), 
								userhead_view, DefinedConstant.myimage_options);
						// Posts load only after the profile succeeds; on failure the list stays
						// empty and lvDataState stays 0, so scrolling never pages.
						currentPage = 1;
						getShuoShuoDatas(currentPage, 2);
					}

					@Override
					public void onFailure(String msg) {
						
					}

					@Override
					public void onError(Exception e) {
						
					}
					
				});
	}
	private void closemAlertDialog() {
		// Requires mAlertDialog to be non-null; clearing the field afterwards marks that no
		// confirm dialog is open.
		mAlertDialog.dismiss();
		mAlertDialog = null;
	}
	private void initUI() {
		String usertype = ApplicationContext.getInstance().getProperties("usertype");
		// A usertype of "0" hides the counts, the details button and the authentication row, and
		// shrinks the header to 170 dp.
		if("0".equals(usertype)){
			followeds_edit.setVisibility(View.GONE);
			follows_edit.setVisibility(View.GONE);
			userdetail_btn.setVisibility(View.GONE);
			authen_layout.setVisibility(View.GONE);
			float scale = getActivity().getResources().getDisplayMetrics().density;
			// Converts 170 dp to pixels, with the 0.5 rounding to nearest: density 2.0 gives 340.5
			// and then 340 px, density 1.5 gives 255.5 and then 255 px.
			int height = (int) (170 * scale + 0.5f);
			ViewGroup mGroup = (ViewGroup) getView().findViewById(R.id.top_linearlayout);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, height);
			// These are new RelativeLayout params, so any layout rules set in XML for the header
			// are not carried over.
			mGroup.setLayoutParams(params);
		}
		// The adapter keeps this same list object, so all later changes mutate mlistDatas and call
		// notifyDataSetChanged instead of replacing it.
		mlistDatas=new ArrayList<ShuoShuoBean>();
		mAdapter=new OMeCommentAdapter(mlistDatas, getActivity(),this,this,flag);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnScrollListener(this);
	}
	/**
	 * 获取说说列表
	 */
	private void getShuoShuoDatas(int page, final int action) {
		// Requests pages of 10 using the currentPage field; callers pass that same value as page.
		// The page size must match the check in handleShuoShuosData.
		ApiClent.getShuoShuoByUser(ApplicationContext.getInstance().getClientId(), ""+currentPage, "10", new ApiClent.ClientCallback() {
			
			@Override
			public void onSuccess(Object object) {
				ShuoShuoListEntity listEntity = (ShuoShuoListEntity) object;
				// Any status other than 1 goes through onFailure with the server's message, so a
				// failed scroll load is rolled back the same way as a network error.
				switch (listEntity.status) {
				case 1:
					handleShuoShuosData(listEntity,action);
					break;
				default:
					onFailure(listEntity.msg);
					break;
				}
			}
			
			@Override
			public void onFailure(String msg) {
				// 翻页失败：退回页码，滑到底部可再次翻页
				if(action==3){
					// Example: if loading page 3 fails, currentPage drops back to 2 and the state
					// returns to 1, so the next scroll to the bottom requests page 3 again.
					currentPage--;
					lvDataState = 1;
				}
				Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(Exception e) {
				onFailure("获取数据失败");
			}
		});
	}

	/**
	 * Actions 1 and 2 replace the list (first load or refresh); action 3 appends the next page.
	 */
	private void handleShuoShuosData(ShuoShuoListEntity enListEntity, int action) {
		switch (action) {
		case 1:
		case 2:
			mlistDatas.clear();
			mlistDatas.addAll(enListEntity.shuolist);
			break;
		case 3:
			mlistDatas.addAll(enListEntity.shuolist);
			break;
		}	
		// A full page of 10 means more may exist. Example with 23 posts: pages return 10, 10, 3,
		// giving states 1, 1, then 3. With exactly 20 posts the third request returns 0, so the
		// state becomes 3 and the list keeps 20.
		if(enListEntity.shuolist.size() == 10){
			lvDataState = 1;
			mAdapter.notifyDataSetChanged();
		}else{
			lvDataState = 3;
			mAdapter.notifyDataSetChanged();
		}
		if(mlistDatas.isEmpty()){
			// An empty list overrides the state to 4; neither 3 nor 4 lets onScroll load more.
			lvDataState = 4;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Triggers when the last row is visible, e.g. first 5 plus 5 visible reaches a total of
		// 10. Switching to state 2 before the request stops repeated onScroll calls from sending
		// duplicate requests, and the zero check stops firing on an empty list.
		if (lvDataState==1 && firstVisibleItem + visibleItemCount>= totalItemCount  
                && totalItemCount != 0){
			lvDataState = 2;
			currentPage = currentPage+1;
			getShuoShuoDatas(currentPage,3);
			}
	}
	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.delete_shuo:
			// The adapter stores the row's list position in the view tag as text.
			final int position = Integer.parseInt(v.getTag().toString());
			shuo_item = mlistDatas.get(position);
			shuoId = shuo_item.getId();
			mAlertDialog = new Dialog(getActivity());
			mAlertDialog.show();
			mAlertDialog.getWindow().setContentView(R.layout.dialog_alertall);
			mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog_title = (TextView) mAlertDialog.getWindow().findViewById(R.id.dialog_title);
			dialog_leftbtn = (Button) mAlertDialog.getWindow().findViewById(R.id.dialog_left_btn);
			dialog_rightbtn = (Button) mAlertDialog.getWindow().findViewById(R.id.dialog_right_btn);
			dialog_title.setText("确定删除此说说？");
			dialog_leftbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closemAlertDialog();
				}
			});
			dialog_rightbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog=ApiClent.creatLoadingDialog(getActivity(), "", -1);
					mDialog.show();
					ApiClent.deletePublishTxt(shuoId, new ApiClent.ClientCallback(){

						@Override
						public void onSuccess(Object object) {
							CallBackBean backbean = (CallBackBean) object;
							int status = backbean.getErrorcode();
							// Only errorcode 1 changes the list; any other code shows the server's
							// message. The dialogs close either way.
							switch (status) {
							case 1:
								mDialog.dismiss();
								closemAlertDialog();
								// Removes by the index captured when the dialog opened, only after
								// the server returns errorcode 1.
								mlistDatas.remove(position);
								mAdapter.notifyDataSetChanged();
								break;
							default:
								onFailure(backbean.getMessage());
								break;
							}
						}

						@Override
						public void onFailure(String msg) {
							mDialog.dismiss();
							closemAlertDialog();
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(Exception e) {
							onFailure("删除失败");
						}
						
					});
				}
			});
			break;
		case R.id.comment_shuo:
			// Captured as final so the comment callbacks can reach the same row after the request
			// returns.
			final int shuoPosition = Integer.parseInt(v.getTag().toString());
			shuo_item = mlistDatas.get(shuoPosition);
			shuoId = shuo_item.getId();
			mAlertDialog = new Dialog(getActivity());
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
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					int num = dialog_content.getText().toString().length();
					// Shows the current length against 100, e.g. 37 characters shows "37/100".
					dialog_txtnum.setText(num+"/100");
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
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
					// The spinner is created before the empty check but shown only when there is
					// text; text made only of spaces passes the check.
					mDialog=ApiClent.creatLoadingDialog(getActivity(), "", -1);
					comment_time = System.currentTimeMillis();
					content = dialog_content.getText().toString();
					if(!"".equals(content)){
					mDialog.show();
					ApiClent.addComment(ApplicationContext.getInstance().getClientId(),comment_time.toString(), 
							content, shuoId, new ApiClent.ClientCallback(){

						@Override
						public void onSuccess(Object object) {
							CallBackBean backbean = (CallBackBean) object;
							int status = backbean.getErrorcode();
							switch (status) {
							case 1:
								mDialog.dismiss();
								closemAlertDialog();
								// Builds the new comment locally from the values just sent plus
								// the stored username, instead of reloading the page.
								CommentBean cbean = new CommentBean(backbean.getMessage(), 
										ApplicationContext.getInstance().getClientId(),
										ApplicationContext.getInstance().getProperties("username"),
										content, comment_time.toString());
								// A post with no comment list gets an empty one first, so the add
								// cannot hit null.
								if(shuo_item.getTCommentses()!=null){
									mlistDatas.get(shuoPosition).getTCommentses().add(cbean);
								}else{
									List<CommentBean> listbeans = new ArrayList<CommentBean>();
									mlistDatas.get(shuoPosition).setTCommentses(listbeans);
									mlistDatas.get(shuoPosition).getTCommentses().add(cbean);
								}
								mAdapter.notifyDataSetChanged();
								break;
							default:
								onFailure(backbean.getMessage());
								break;
							}
						}

						@Override
						public void onFailure(String msg) {
							// 评论框保持打开，输入的内容不丢失
							mDialog.dismiss();
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(Exception e) {
							onFailure("评论失败");
						}
						
					});
					}else{
						Toast.makeText(getActivity(), "您还没有输入评论内容", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// Each header button opens its own activity; this fragment gets nothing back from them.
		switch (v.getId()) {
		case R.id.id_title_right_btn:
			Intent intent = new Intent(getActivity(),SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.id_title_left_btn:
			Intent intent1 = new Intent(getActivity(),PublishTextActivity.class);
			startActivity(intent1);
			break;
		case R.id.id_details:
			Intent intent2 = new Intent(getActivity(),MyDetailsActivity.class);
			startActivity(intent2);
			break;
		}
	}
	@Override
	public void longclick(View v) {
		// Both tags are set by the reply adapter under separate ids: the post's position and the
		// comment's position within that post.
		final int shuoPosition = Integer.parseInt(v.getTag(R.id.tag_shuo).toString());
		final int commentPosition = Integer.parseInt(v.getTag(R.id.tag_comment).toString());
		final String mShuoId = mlistDatas.get(shuoPosition).getId();
		// Ids are resolved when the dialog opens and captured as final, so the delete request uses
		// the comment pressed even if the dialog fields are overwritten later.
		final String mCommentId = mlistDatas.get(shuoPosition).getTCommentses().get(commentPosition).getId();
		mAlertDialog = new Dialog(getActivity());
		mAlertDialog.show();
		mAlertDialog.getWindow().setContentView(R.layout.dialog_alertall);
		mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog_title = (TextView) mAlertDialog.getWindow().findViewById(R.id.dialog_title);
		dialog_leftbtn = (Button) mAlertDialog.getWindow().findViewById(R.id.dialog_left_btn);
		dialog_rightbtn = (Button) mAlertDialog.getWindow().findViewById(R.id.dialog_right_btn);
		dialog_title.setText("确定删除此评论？");
		dialog_leftbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closemAlertDialog();
			}
		});
		dialog_rightbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog=ApiClent.creatLoadingDialog(getActivity(), "", -1);
				mDialog.show();
				ApiClent.deleteComment(mCommentId, mShuoId, new ApiClent.ClientCallback(){

					@Override
					public void onSuccess(Object object) {
						CallBackBean backbean = (CallBackBean) object;
						int status = backbean.getErrorcode();
						switch (status) {
						case 1:
							mDialog.dismiss();
							closemAlertDialog();
							// Removes by the comment index captured at long press, once the server
							// confirms.
							mlistDatas.get(shuoPosition).getTCommentses().remove(commentPosition);
							mAdapter.notifyDataSetChanged();
							break;
						default:
							onFailure(backbean.getMessage());
							break;
						}
					}

					@Override
					public void onFailure(String msg) {
						mDialog.dismiss();
						closemAlertDialog();
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(Exception e) {
						onFailure("删除失败");
					}
					
				});
			}
		});
	}
	/* 新发表说说 广播类 */
	private class ShuoShuoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ShuoShuoBean shuo = (ShuoShuoBean) intent.getSerializableExtra("shuoshuo");
			// Inserts at index 0 so the newly published post appears at the top without reloading.
			mlistDatas.add(0, shuo);
			shuo_item = shuo;
			mAdapter.notifyDataSetChanged();
		}
	}
	/* 修改个性签名 广播类 */
	private class SignatureReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String txt_signature = intent.getStringExtra("signature");
			// The new text goes through the signature TextWatcher, so it is uploaded again three
			// seconds later.
			signature.setText(txt_signature);
		}
	}
	private class FollowsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String flwstr = follows_edit.getText().toString();
			String[] flwArr = flwstr.split("\n");
			// Parses the number before the newline, e.g. "12\n关注" with follownum -1 becomes
			// "11\n关注". A missing extra defaults to 0 and leaves the count unchanged.
			int int_follows = Integer.parseInt(flwArr[0]);
			int num =intent.getIntExtra("follownum", 0);
			int_follows +=num;
			follows_edit.setText(int_follows+"\n关注");
		}
	}
}
