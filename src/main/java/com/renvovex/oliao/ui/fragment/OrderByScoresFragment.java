/*
 * Shows users ranked by the server's "scores" property in a two-column pull-to-refresh grid, ten
 * per page, and lets the user open a profile or follow someone from a card. A pull down, or the
 * refresh started at setup, reloads page 1 and replaces the list. Scrolling to the bottom asks for
 * the next page and appends it. Both go through getByDefaultOrder, whose callback hands results to
 * handleUsersData, and that method sets lvDataState to decide whether further scrolling may load.
 * Following changes the button, a local broadcast, the friend store and the saved ID list at once,
 * then reverts them if the server call fails.
 */
package com.renvovex.oliao.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderByScoresFragment extends Fragment implements OtuiCardAdapter.IClickCallback,AbsListView.OnScrollListener{

	private final static int mLoadDataCount = 30;
	private GridView mgridView;
	
	private List<OtuiUserBean> mlistDatas;
	private PullToRefreshGridView mPullToRefreshGridView;
	
	private OtuiCardAdapter mAdapter;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean mIsStart = true;	
	private int mCurIndex = 0;
	/**
	 * Server page number; it is reset to 1 on refresh and incremented before each append request.
	 */
	private int currentPage;
	/**
	 * Paging state: 1 means another page may exist and scrolling can load it, 2 means a page
	 * request is running, 3 means the last page was short so no more are fetched, and 4 means the
	 * list is empty. It starts at 0, where scroll loading stays off but refresh still works.
	 */
	private int lvDataState;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mPullToRefreshGridView = new PullToRefreshGridView(getActivity());
		return mPullToRefreshGridView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}
	private void initUI(){
		mPullToRefreshGridView.setPullLoadEnabled(false);

		mPullToRefreshGridView.setScrollLoadEnabled(true);
		mCurIndex = mLoadDataCount;
		mlistDatas = new ArrayList<OtuiUserBean>();
		mgridView = mPullToRefreshGridView.getRefreshableView();
		mgridView.setNumColumns(2);

		mAdapter = new OtuiCardAdapter(getActivity(), mlistDatas,this);
		mgridView.setAdapter(mAdapter);
		mgridView.setOnScrollListener(this);
		
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				
				// A refresh while a page request is running only closes the refresh indicator, so
				// an append and a replace never run at once.
				if (lvDataState != 2) {
					currentPage = 1;
					// Action 2 clears the list and refills it with page 1.
					getByDefaultOrder(currentPage, 2);
				} else {
					mPullToRefreshGridView.onPullDownRefreshComplete();
				}
				mIsStart = true;
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				mIsStart = false;
			}
		});
		setLastUpdateTime();
		// The first load is triggered here through the refresh listener set above rather than by a
		// direct request.
		mPullToRefreshGridView.doPullRefreshing(true, 700);
		
	}

	/**
	 * Requests one page of users ordered by "scores" with a page size of 10. The action value
	 * selects what happens on success (1 or 2 replace the list, 3 appends) and on failure.
	 */
	private void getByDefaultOrder(final int page, final int action) {
		final String property ="scores";
		ApiClent.findUsersOrderBy(property, page + "", "" + 10,
				new ApiClent.ClientCallback() {
					@Override
					public void onSuccess(Object data) {
						final UsersListEntity listEntity = (UsersListEntity) data;
						// Status 1 is success; any other status is treated as a failure carrying
						// the server's message, which is then toasted.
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
						// No toast is shown once the fragment has no activity, or for a null
						// message such as the one onError passes.
						if (getActivity() != null) {
							if (message != null)
								Toast.makeText(getActivity(), message,Toast.LENGTH_SHORT).show();
						}
						// A failed append gives its page back, so the next scroll asks for it again.
						if (action == 3) {
							lvDataState = 1;
							currentPage--;
						}
						// This runs for refreshes and appends alike; for action 1 or 2 the list
						// and lvDataState stay as they were.
						mPullToRefreshGridView.onPullDownRefreshComplete();
					}
					@Override
					public void onError(Exception e) {
						onFailure(null);
					}
				});
	}

	/**
	 * The list is the same one the adapter was built on, so it is changed in place and
	 * notifyDataSetChanged redraws the grid.
	 */
	private void handleUsersData(UsersListEntity enListEntity, int action) {
		switch (action) {
		case 1:
		case 2:
			mlistDatas.clear();
			mlistDatas.addAll(enListEntity.userslist);
			break;
		case 3:
			mlistDatas.addAll(enListEntity.userslist);
			break;
		}
		// A page of exactly 10 rows may be followed by more, so state 1 reopens scroll loading; a
		// page of, for example, 7 rows marks the end with state 3.
		if (enListEntity.userslist.size() == 10) {
			lvDataState = 1;
			mAdapter.notifyDataSetChanged();
		} else {
			lvDataState = 3;
			mAdapter.notifyDataSetChanged();
		}
		// This is checked last so that an empty result overrides state 3 with 4.
		if (mlistDatas.isEmpty()) {
			lvDataState = 4;
		}
		mPullToRefreshGridView.onPullDownRefreshComplete();
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of formatting the epoch.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	//CardAdapter 的点击回调
	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.userimg: //用户头像 查看用户详情资料
			
			// This depends on the adapter having stored the card's row index under tag_position;
			// the index is parsed from the tag's string form.
			int position = Integer.parseInt(v.getTag(R.id.tag_position).toString());
			OtuiUserBean otuiUserBean = mlistDatas.get(position);
			Intent intent = new Intent(getActivity(),UserDetailDisplayActivity.class);
			intent.putExtra("userId",otuiUserBean.getClientid());
			Bundle bundle = new Bundle();
			bundle.putSerializable("otuiUserBean", otuiUserBean);
			intent.putExtras(bundle); //传递对象
			startActivity(intent);
			break;
			
		case R.id.btn_follow:  //关注
			// Cards already tagged as followed do nothing, which also stops a second tap from
			// sending a duplicate follow.
			if (!v.getTag(R.id.tag_follow).toString().equals("have_followed")) {
				int itemPosition = Integer.parseInt(v.getTag(R.id.tag_position).toString());
				OtuiUserBean followBean = mlistDatas.get(itemPosition);
				// The button, local friend list and saved IDs change before the server call, and
				// a call that fails takes them back.
				v.setBackgroundResource(R.drawable.white_have_followed);
				v.setTag(R.id.tag_follow, "have_followed");
				// 发送关注广播
				String myId = ApplicationContext.getInstance().getProperties("clientid");
				String objectId = followBean.getClientid();
				Intent refreshIntent = new Intent("android.intent.action.follow");
				refreshIntent.putExtra("follownum", 1);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshIntent);
				FriendManager.getInstance(getActivity()).saveOrUpdateFriend(followBean); // 保存关注对象
				saveIdInProperties(objectId);
				// 关注 用户,云端数据变更
				ApiClent.addFollowUser(myId, objectId, new ApiClent.ClientCallback() {
					@Override
					public void onSuccess(Object data) {
						// errorcode 1 关注成功，2 服务器上已关注：两者都保留关注
						if (((CallBackBean) data).getErrorcode() < 1) {
							onFailure(null);
						}
					}
					@Override
					public void onFailure(String message) {
						// 关注失败：撤销关注数、关注对象和保存的ID，刷新后按钮恢复未关注
						Intent undoIntent = new Intent("android.intent.action.follow");
						undoIntent.putExtra("follownum", -1);
						// The view's context is used here because getActivity returns null if the
						// fragment is detached before the callback runs.
						LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(undoIntent);
						FriendManager.getInstance(v.getContext()).deleteFriendByClientid(followBean);
						// The list is read back from properties, which saveIdInProperties filled
						// before the request; remove drops only the first match of the ID.
						List<String> mFollows = new Gson().fromJson(ApplicationContext.getInstance().getProperties("myfollows"),
								new TypeToken<List<String>>() {}.getType());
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
			break;
		}

	}
	/*
	 * 关注时 手动 保存关注列表ID
	 */
	private void saveIdInProperties(String objectId) {
		// An absent or empty property starts a new list. The ID is appended without a duplicate
		// check, so repeated follows store it more than once.
		List<String> mFollows =new ArrayList<String>();
		String fData = ApplicationContext.getInstance().getProperties("myfollows");
		if (null != fData && !fData.equals("")) {
			mFollows = new Gson().fromJson(fData,new TypeToken<List<String>>() {}.getType());
		}
		//添加一条
		mFollows.add(objectId);
		String fResult = new Gson().toJson(mFollows);
		ApplicationContext.getInstance().setProperties("myfollows", fResult);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// State 1 is required, and it is switched to 2 before the request so the many scroll
		// callbacks fired while the last row stays visible send only one request. For example,
		// with 10 items, first visible 4 and 6 visible, 4 + 6 >= 10 loads page 2. A totalItemCount
		// of 0 is excluded so an empty grid never loads.
		if (lvDataState == 1) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount
					&& totalItemCount != 0) {
				lvDataState = 2;
				currentPage++;
				getByDefaultOrder(currentPage, 3);
			}
		}
	}

}
