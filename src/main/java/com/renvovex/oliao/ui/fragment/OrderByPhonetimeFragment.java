/*
 * Shows users ordered by "sumtime" as two-column cards fetched ten at a time. A pull-down requests
 * page 1 and replaces the list, and reaching the end of the grid requests the next page and
 * appends it. Each reply passes through getByDefaultOrder's callback into handleUsersData, which
 * sets lvDataState; onScroll and the refresh listener both read that state, so it keeps their
 * requests apart. The follow button records the follow locally first, then sends it to the server,
 * and reverts the local record if the call fails.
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

public class OrderByPhonetimeFragment extends Fragment 
implements OtuiCardAdapter.IClickCallback, AbsListView.OnScrollListener {
	


	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mgridView;
	private List<OtuiUserBean> mlistDatas;
	private OtuiCardAdapter mAdapter;

	/**
	 * Page of the newest request; a refresh resets it to 1, and a failed append steps it back.
	 */
	private int currentPage;
	/** 1: more pages available, 2: loading, 3: last page reached, 4: empty */
	private int lvDataState;
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean mIsStart = true;
	private int mCurIndex = 0;
	private static final int mLoadDataCount = 30;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPullToRefreshGridView =new PullToRefreshGridView(getActivity());
		return mPullToRefreshGridView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}
	
	
	private void initUI() {
		mPullToRefreshGridView.setPullLoadEnabled(false);
		// onPullUpToRefresh only clears mIsStart, so onScroll is the one place that fetches later
		// pages.
		mPullToRefreshGridView.setScrollLoadEnabled(true);
		
		mCurIndex = mLoadDataCount;
		mlistDatas = new ArrayList<OtuiUserBean>();
		mgridView =  mPullToRefreshGridView.getRefreshableView();
		mgridView.setNumColumns(2);
		// The adapter is given mlistDatas, and handleUsersData changes that list in place before
		// each notifyDataSetChanged.
		mAdapter = new OtuiCardAdapter(getActivity(), mlistDatas, this);
		mgridView.setAdapter(mAdapter);
		mgridView.setOnScrollListener(this);
		
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					// State 2 means an append is running; a refresh is then skipped and the header
					// simply closes.
					if (lvDataState != 2) {
						currentPage = 1;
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
			// 下拉刷新
			setLastUpdateTime();
			// No request is made before this refresh reaches onPullDownToRefresh, because onScroll
			// ignores the starting state of 0.
			mPullToRefreshGridView.doPullRefreshing(true, 700);
	}
	
	private void getByDefaultOrder(int page,final int action) {
		String orderBy = "sumtime";
		// "10" is the page size asked of the server and also the count handleUsersData compares
		// against.
		ApiClent.findUsersOrderBy(orderBy, page+"", "10", new ApiClent.ClientCallback() {
			
			@Override
			public void onSuccess(Object object) {
				UsersListEntity result =((UsersListEntity) object);
				// Only status 1 touches the data; anything else is handled as a failure.
				switch (result.status) {
				case 1:
					handleUsersData(result,action);
					break;
				default:
					onFailure(result.msg);
					break;
				}
				
			}
			@Override
			public void onFailure(String msg) {
				// Only a server message is shown, and only while the fragment is attached; onError
				// passes null.
				if(getActivity() != null && null != msg) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();		
				}
				// A failed append gives its page back, so the next scroll asks for it again.
				if (action == 3) {
					lvDataState = 1;
					currentPage--;
				}
				mPullToRefreshGridView.onPullDownRefreshComplete();
			}
			@Override
			public void onError(Exception e) {
				onFailure(null);
			}
		});
		
	}

	private void handleUsersData(UsersListEntity enListEntity, final int action) {
		switch (action) {
		case 1:
		case 2:
			// Clearing for actions 1 and 2 keeps a refresh from leaving earlier users below the
			// new ones.
			mlistDatas.clear();
			mlistDatas.addAll(enListEntity.userslist);
			break;
		case 3:
			mlistDatas.addAll(enListEntity.userslist);
			break;

		}
		// With 10 users, state becomes 1 and paging continues; with 3 users it becomes 3; an empty
		// refresh goes on to state 4 below.
		if (enListEntity.userslist.size() == 10) {
			lvDataState = 1;
			mAdapter.notifyDataSetChanged();
		}else{
			lvDataState = 3;
			mAdapter.notifyDataSetChanged();
		}
		if (mlistDatas.isEmpty()) {
			lvDataState = 4;
		} 
	
		// Closes the header after both refreshes and appends.
		mPullToRefreshGridView.onPullDownRefreshComplete();
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	
	@Override
	public void click(View view) {
		switch(view.getId()){
		case R.id.userimg:
			// The tag text is parsed back to an int that indexes mlistDatas.
			int position = Integer.parseInt(view.getTag(R.id.tag_position).toString());
			OtuiUserBean otuiUserBean = mlistDatas.get(position);
			Intent intent = new Intent(getActivity(), UserDetailDisplayActivity.class);
			intent.putExtra("userId", otuiUserBean.getClientid());
			Bundle mExtras = new Bundle();
			mExtras.putSerializable("otuiUserBean", otuiUserBean);
			intent.putExtras(mExtras);
			startActivity(intent);
			
			break;
		case R.id.btn_follow:
			// Only a button not yet tagged "have_followed" acts, so a repeated tap sends nothing.
			if(!view.getTag(R.id.tag_follow).toString().equals("have_followed")){
				int itemPosition = Integer.parseInt(view.getTag(R.id.tag_position).toString());
				OtuiUserBean followBean = mlistDatas.get(itemPosition);
				// Local state is marked as followed before addFollowUser runs, and a call that
				// fails takes it back.
				view.setBackgroundResource(R.drawable.white_have_followed);
				view.setTag(R.id.tag_follow, "have_followed");
				String clientid = ApplicationContext.getInstance().getProperties("clientid");
				final String objectId = followBean.getClientid();
				// Receivers of this action are told to add one; the rollback sends -1.
				Intent refreshIntent = new Intent("android.intent.action.follow");
				refreshIntent.putExtra("follownum", 1);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						refreshIntent);			
				FriendManager.getInstance(getActivity())
							 .saveOrUpdateFriend(followBean);
				saveIdInProperties(objectId);
				ApiClent.addFollowUser(clientid, objectId, 
						new ApiClent.ClientCallback() {
							
							@Override
							public void onSuccess(Object object) {
								// errorcode 1 关注成功，2 服务器上已关注：两者都保留关注
								if (((CallBackBean) object).getErrorcode() < 1) {
									onFailure(null);
								}
							}
							
							@Override
							public void onFailure(String msg) {
								// Takes back the count, the friend row and the stored id; the
								// redraw shows the button unfollowed again.
								Intent undoIntent = new Intent("android.intent.action.follow");
								undoIntent.putExtra("follownum", -1);
								LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(undoIntent);
								FriendManager.getInstance(view.getContext()).deleteFriendByClientid(followBean);
								List<String> mFollows = new Gson().fromJson(ApplicationContext.getInstance()
										.getProperties("myfollows"), new TypeToken<List<String>>(){}.getType());
								// remove drops the first entry equal to objectId from the stored
								// list.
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
	/**
	 * Appends objectId to the JSON list under "myfollows", starting a new list when the stored
	 * text is null or empty.
	 */
	private void saveIdInProperties(String objectId) {
		List<String> mFollows = new ArrayList<String>();
		String fData = ApplicationContext.getInstance().getProperties("myfollows");
		if (null != fData && !fData.equals("")) {
			mFollows = new Gson().fromJson(fData, 
					new TypeToken<List<String>>(){}.getType());
		}
		mFollows.add(objectId);
		fData = new Gson().toJson(mFollows);
		ApplicationContext.getInstance().setProperties("myfollows", fData);
		}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(android.widget.AbsListView view,
			int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// For example, with 10 cards, first visible 6 and 4 visible, 6 + 4 >= 10 triggers a load.
		// State 2 is set before currentPage++, so later scroll callbacks do nothing until the
		// reply sets state 1 or 3.
		if(lvDataState==1 && firstVisibleItem+visibleItemCount >= totalItemCount
				&& totalItemCount !=0) {
			lvDataState = 2;
			currentPage++;
			getByDefaultOrder(currentPage,3);
		}
	}
}
