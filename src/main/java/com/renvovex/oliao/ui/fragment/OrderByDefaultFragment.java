/*
 * Shows a two-column, pull-to-refresh grid of users that the server returns ordered by
 * defaultlevel, ten per page. doPullRefreshing in initUI triggers onPullDownToRefresh, which
 * requests page 1 to replace the list; scrolling to the end while lvDataState is 1 requests
 * mcurrentPage to append. handleUsersData and the failure callback set lvDataState, and the scroll
 * listeners read it to decide whether another page may load. The adapter calls click to open a
 * user's details or to follow a user; following applies local changes first and takes them back on
 * a failed reply. An add_follow local broadcast marks the matching users as followed.
 */
package com.renvovex.oliao.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.bean.OtuiUserBean;
import com.renvovex.oliao.bean.UsersListEntity;
import com.renvovex.oliao.db.manager.FriendManager;
import com.renvovex.oliao.pullrefresh.ui.PullToRefreshBase;
import com.renvovex.oliao.pullrefresh.ui.PullToRefreshGridView;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.ui.activity.UserDetailDisplayActivity;
import com.renvovex.oliao.ui.adapter.OtuiCardAdapter;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderByDefaultFragment extends Fragment implements
		OtuiCardAdapter.IClickCallback, AbsListView.OnScrollListener {
	private static final int mLoadDataCount = 30;
	private PullToRefreshGridView mPullToRefreshGridView;
	
	private GridView mgridView;
	private OtuiCardAdapter mAdapter;
	/**
	 * Created on demand by openDialog and set back to null by closeDialog.
	 */
	private Dialog mDialog;// 进度框
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm"); //时间格式
	private List<OtuiUserBean> mlistDatas;

	private int currentPage;
	private int mcurrentPage;
	/**
	 * 0 before any load, 1 when more pages may follow, 2 while a load-more request is running, 3
	 * after a short page, 4 when the list is empty.
	 */
	private int lvDataState;
	private boolean mIsStart = true; // 设置刷新的开始和结束
	private AddFollowReceiver receiver;
	private int mCurIndex = 0;

	/**
	 * 开启dialog
	 */
	private void openDialog() {
		if (mDialog == null) {
			mDialog = ApiClent.creatLoadingDialog(getActivity(), "", -1);
		}
		mDialog.show();
	}

	/**
	 * 关闭dialog
	 */
	private void closeDialog() {
		// Must follow openDialog: otherwise mDialog is null and this call throws
		// NullPointerException.
		mDialog.dismiss();
		mDialog = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The grid view is built in code, so no layout file backs this fragment.
		mPullToRefreshGridView = new PullToRefreshGridView(getActivity());
		return mPullToRefreshGridView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initReceiver();
		initUI();
	}
	
	
	
	/**
	 * 接收添加关注的广播
	 */
	private void initReceiver() {
		receiver = new AddFollowReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.add_follow");
		LocalBroadcastManager manager = LocalBroadcastManager
				.getInstance(getActivity());
		manager.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager manager = LocalBroadcastManager
				.getInstance(getActivity());
		manager.unregisterReceiver(receiver);
	}


	private void initUI() {
		mPullToRefreshGridView.setPullLoadEnabled(false); // 关闭上拉加载
		mPullToRefreshGridView.setScrollLoadEnabled(true); // 滚动到底部加载更多
		mCurIndex = 30;
		// Page 1 comes from the initial refresh, so the first load-more asks for page 2.
		mcurrentPage = 2;
		mlistDatas = new ArrayList<OtuiUserBean>();
		mgridView = mPullToRefreshGridView.getRefreshableView();
		mgridView.setNumColumns(2);
		mAdapter = new OtuiCardAdapter(getActivity(), mlistDatas,this);	
		mgridView.setAdapter(mAdapter);
		mgridView.setOnScrollListener(this);
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// While a load-more is running (state 2), a pull only ends the animation
						// instead of starting a second request.
						if (lvDataState != 2) { // when has not load, refresh
												// data
							currentPage = 1;
							// Action 2 clears the list when the reply arrives, so a refresh
							// replaces everything shown.
							getByDefaultOrder(currentPage, 2);
						} else
							mPullToRefreshGridView.onPullDownRefreshComplete();
						mIsStart = true;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mIsStart = false;
					}
				});
		setLastUpdateTime();
		mPullToRefreshGridView.doPullRefreshing(true, 700);

	}

	/**
	 * 按默认排序请求用户列表，由服务器端排序。action=1 加载首页，action=2 下拉刷新，
	 * action=3 加载更多。
	 */
	private void getByDefaultOrder(int page, final int action) {
		String orderBy="defaultlevel";
		// Pages are requested ten at a time, and handleUsersData compares the returned size with
		// 10 to decide whether more may follow.
		ApiClent.findUsersOrderBy(orderBy, page + "", "10",
				new ApiClent.ClientCallback() {

					@Override
					public void onSuccess(Object data) {
						UsersListEntity listEntity = (UsersListEntity) data;
						// Status 1 means the request succeeded; any other status is handled as a
						// failure with the server's msg.
						switch (listEntity.status) {
						case 1:
							handleUsersData(listEntity, action);
							break;
						default:
							onFailure(listEntity.msg);
							break;
						}
					}

					@Override
					public void onFailure(String message) {
						if (getActivity() != null && message != null) {
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
						// A failed load-more re-arms loading; the refresh animation ends either way.
						if (action == 3) {
							lvDataState = 1;
						}
						mPullToRefreshGridView.onPullDownRefreshComplete();
					}

					@Override
					public void onError(Exception e) {
						// Errors reuse the failure path with a null message, so no toast appears,
						// but the state reset and the end of the animation still happen.
						onFailure(null);
					}
				});
	}

	/**
	 * 处理数据
	 * 
	 * @param enListEntity
	 * @param action
	 */
	private void handleUsersData(UsersListEntity enListEntity, int action) {
		// Actions 1 and 2 replace the list and reset the next page to 2; action 3 appends and
		// advances it, so after a refresh a successful load-more of page 2 moves mcurrentPage to
		// 3.
		switch (action) {
		case 1:
		case 2:
			mlistDatas.clear();
			mlistDatas.addAll(enListEntity.userslist);
			mcurrentPage = 2;
			break;
		case 3:
			mlistDatas.addAll(enListEntity.userslist);
			mcurrentPage++;
			break;
		}
		// Example: 10 users keeps loading possible (1) and 7 users marks the end (3); the empty
		// check below then overrides either with 4.
		if (enListEntity.userslist.size() == 10) { // a full page means more data
													// may follow
			lvDataState = 1;
			mAdapter.notifyDataSetChanged();
		} else {
			lvDataState = 3;
			mAdapter.notifyDataSetChanged();
		}
		if (mlistDatas.isEmpty()) {
			lvDataState = 4;
		}
		mPullToRefreshGridView.onPullDownRefreshComplete();
	}

	/**
	 * 设置刷新时记录刷新的时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshGridView.setLastUpdatedLabel(text);
	}

	/**
	 * 格式化时间
	 * 
	 * @param time
	 * @return
	 */
	private String formatDateTime(long time) {
		// A time of 0 gives an empty label.
		if (0 == time)
			return "";
		return mDateFormat.format(new Date(time));
	}

	/**
	 * 自定义回调方法
	 */
	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.userimg:
			// The row index is read from the view's tag_position tag and parsed back into an int.
			int position = Integer.parseInt(v.getTag(R.id.tag_position)
					.toString());
			OtuiUserBean otuiUserBean=mlistDatas.get(position);
			Intent intent = new Intent(getActivity(),
					UserDetailDisplayActivity.class);
			intent.putExtra("userId", otuiUserBean.getClientid());
			Bundle bundle = new Bundle();
			// The whole bean goes along as a Serializable extra, besides its client id.
			bundle.putSerializable("otuiUserBean", otuiUserBean);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btn_follow:
			try {
				if (v.getTag(R.id.tag_follow) != null
						&& v.getTag(R.id.tag_follow).toString()
								.equals("have_followed")) {
					break; // 若已经添加关注，则不能点击
				} else {
					// Local state changes before the server replies: the button, the follow-count
					// broadcast, the friend table and the myfollows list. A successful reply only
					// closes the dialog and redraws; a failed one also takes the changes back.
					openDialog();
					// An exception here or later in this branch is caught below and ignored.
					int itemPosition = Integer.parseInt(v.getTag(R.id.tag_position)
							.toString());
					OtuiUserBean followBean = mlistDatas.get(itemPosition);
					v.setBackgroundResource(R.drawable.white_have_followed);
					v.setTag(R.id.tag_follow, "have_followed");
					// 将我的关注信息发给服务器
					String myId = ApplicationContext.getInstance()
							.getProperties("clientid");
					String objectId = followBean.getClientid();
					/**
					 * 发送关注更新的消息
					 */
					Intent refreshIntent = new Intent("android.intent.action.follow");
					// Broadcasts +1 on android.intent.action.follow so listeners can raise the
					// follow count at once.
					refreshIntent.putExtra("follownum", 1);
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshIntent);
					FriendManager.getInstance(getActivity()).saveOrUpdateFriend(followBean);
					// 修改property 保存关注数据为json
					saveIdInProperties(objectId);
					ApiClent.addFollowUser(myId, objectId,
							new ApiClent.ClientCallback() {
								@Override
								public void onSuccess(Object data) {
									// errorcode 1 关注成功，2 服务器上已关注：两者都保留关注
									if (((CallBackBean) data).getErrorcode() < 1) {
										onFailure(null);
										return;
									}
									closeDialog();
									mAdapter.notifyDataSetChanged();
								}

								@Override
								public void onFailure(String message) {
									// 关注失败：撤销关注数、好友表和保存的关注，刷新后按钮恢复未关注
									closeDialog();
									Intent undoIntent = new Intent("android.intent.action.follow");
									// Sends -1 to cancel the +1 broadcast sent before the request.
									undoIntent.putExtra("follownum", -1);
									LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(undoIntent);
									FriendManager.getInstance(v.getContext()).deleteFriendByClientid(followBean);
									// Reads back the list that saveIdInProperties wrote, which
									// contains objectId; List.remove(Object) drops its first
									// occurrence.
									List<String> mFollows = new Gson().fromJson(ApplicationContext.getInstance()
											.getProperties("myfollows"), new TypeToken<List<String>>() {
									}.getType());
									mFollows.remove(objectId);
									ApplicationContext.getInstance().setProperties("myfollows", new Gson().toJson(mFollows));
									mAdapter.notifyDataSetChanged();
								}

								@Override
								public void onError(Exception e) {
									onFailure(null);
								}
							});
				}
			} catch (Exception e1) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改property 保存关注数据为json
	 * 
	 * @param objectId
	 *            被关注者的Id
	 */
	private void saveIdInProperties(String objectId) {
		List<String> mFollows = new ArrayList<String>();
		String fData = ApplicationContext.getInstance().getProperties(
				"myfollows");
		// A null or empty stored value starts a fresh list instead of being parsed.
		if (null != fData && !fData.equals("")) {
			Type listType = new TypeToken<List<String>>() {
			}.getType();
			mFollows = new Gson().fromJson(fData, listType);
		}
		// The id is appended without a duplicate check; for example, a stored ["a"] plus b is
		// saved as ["a","b"].
		mFollows.add(objectId);
		String fResult = new Gson().toJson(mFollows);
		ApplicationContext.getInstance().setProperties("myfollows", fResult);
	}

	/**
	 * 监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling re-arms loading unless a page is loading or the last page has been reached.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (lvDataState != 2 && lvDataState != 3) {
				lvDataState = 1;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (lvDataState == 1) {
			// Fires once the last item is visible: 20 as the first visible item plus 10 visible,
			// against 30 in total, loads; an empty grid (total 0) never triggers.
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount
					&& totalItemCount != 0) {
				// Set before the request so later scroll callbacks do not start duplicate loads
				// until a reply resets the state.
				lvDataState = 2; // 正在加载数据
				getByDefaultOrder(mcurrentPage, 3);
			}
		}

	}

	/*
	 * Receives add_follow broadcasts and marks the followed user
	 */
	public class AddFollowReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only users whose client id equals the extra are changed, and their userinfo becomes
			// the text has followed.
			if (intent.hasExtra("userId")) {
				String userid = intent.getStringExtra("userId");
				for (OtuiUserBean otuiUserBean : mlistDatas) {
					if (otuiUserBean.getClientid().equals(userid)) {
						otuiUserBean.setUserinfo("has followed");
					}
				}
			}
			// The grid is redrawn even when the broadcast carries no userId.
			mAdapter.notifyDataSetChanged();
		}
	}

}
