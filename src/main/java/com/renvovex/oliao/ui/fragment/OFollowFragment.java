/*
 * Shows the current user's followed people from the local friend database in a pull-to-refresh
 * list, ten per page, with a swipe action to unfollow. Setup in onActivityCreated loads page 1 and
 * wires up the swipe menu and the click listeners. Pull-to-refresh runs through onRefresh,
 * refreshDatas, getRefreshData and handleUsersData, while load-more waits two seconds and then
 * runs onLoad for the next page. These paths share localPage and lvDataState to track the last
 * page read and whether another may follow, and unfollowing updates the stored follow list, the
 * server, the local database and the shown list.
 */
package com.renvovex.oliao.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.CallBackBean;
import com.renvovex.oliao.bean.OtuiUserBean;
import com.renvovex.oliao.db.manager.FriendManager;
import com.renvovex.oliao.pulltofreshandswipe.PullToRefreshSwipeMenuListView;
import com.renvovex.oliao.pulltofreshandswipe.RefreshTime;
import com.renvovex.oliao.pulltofreshandswipe.SwipeMenu;
import com.renvovex.oliao.pulltofreshandswipe.SwipeMenuCreator;
import com.renvovex.oliao.pulltofreshandswipe.SwipeMenuItem;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.ui.activity.UserDetailDisplayActivity;
import com.renvovex.oliao.ui.adapter.FriendCardAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OFollowFragment extends Fragment implements PullToRefreshSwipeMenuListView.IXListViewListener {

	private String userId;

	private PullToRefreshSwipeMenuListView mListView;
	private FriendCardAdapter mAdapter;
	private Handler mHandler;
	private List<OtuiUserBean> mListDatas;

	private Dialog mAlertDialog;
	private Button dialog_leftbtn, dialog_rightbtn;
	private TextView dialog_title;

	private int lvDataState; // 0:初始状态，1：还可以翻页，2：正在读取，3：读取完成（不可再翻页），4：无数据
	private int localPage; // 当前第几页

	// 分页
	private int currentPage;

	// Loading
	private Dialog mDialog;

	/**
	 * One loading dialog is reused while it is shown, and closeDialog nulls it so the next open
	 * builds a new one; closeDialog must come after openDialog, since it dismisses mDialog without
	 * a null check.
	 */
	private void openDialog() {
		if (mDialog == null) {
			mDialog = ApiClent.creatLoadingDialog(getActivity(), "", -1);
		}
		mDialog.show();
	}

	private void closeDialog() {
		mDialog.dismiss();
		mDialog = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.ofollow_fragment,
				container, false);

		mListView = (PullToRefreshSwipeMenuListView) convertView
				.findViewById(R.id.ofollow_listview);

		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		userId = ApplicationContext.getInstance().getClientId();
		mListDatas = new ArrayList<OtuiUserBean>();
		mAdapter = new FriendCardAdapter(getActivity(), mListDatas);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mHandler = new Handler();
		mListView.setXListViewListener(this);

		// 初始化数据载入
		localPage = 1;
		// Reads page 1 with ten rows per page, the same page size that onLoad and getRefreshData
		// use.
		mListDatas.addAll(FriendManager.getInstance(getActivity()).getFriend(
				userId, localPage, 10));

		// A short first page means there is nothing more to load: 7 rows turn load-more off, while
		// exactly 10 leave it on.
		if (mListDatas.size() < 10) {
			mListView.setPullLoadEnable(false);
		}
		mAdapter.notifyDataSetChanged();

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The menu has a single item, the unfollow action, so it arrives as index 0 in
				// onMenuItemClick.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("取消关注");
				deleteItem.setTitleSize(15);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						final OtuiUserBean item = mListDatas.get(position);
						switch (index) {
						case 0:
							mAlertDialog = new Dialog(getActivity());
							mAlertDialog.show();
							mAlertDialog
									.getWindow()
									.setContentView(
											R.layout.dialog_alertall);
							mAlertDialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));

							dialog_title = (TextView) mAlertDialog.getWindow()
									.findViewById(R.id.dialog_title);
							dialog_leftbtn = (Button) mAlertDialog.getWindow()
									.findViewById(R.id.dialog_left_btn);
							dialog_rightbtn = (Button) mAlertDialog.getWindow()
									.findViewById(R.id.dialog_right_btn);

							dialog_title.setText("确定取消关注？");
							// Cancel only dismisses the confirm dialog and changes nothing.
							dialog_leftbtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									closemAlertDialog();
								}
							});
							dialog_rightbtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									openDialog();
									String objectId = item.getClientid();
									List<String> mFollows;
									Gson gson = new Gson();
									// The stored follow list is edited first, so follow buttons
									// built from "myfollows" show this user as not followed; if
									// nothing is stored, this step is skipped.
									String fData = ApplicationContext
											.getInstance().getProperties(
													"myfollows");
									mFollows = gson.fromJson(fData,
											new TypeToken<List<String>>() {
											}.getType());

									if (mFollows != null) {
										mFollows.remove(objectId);
										fData = gson.toJson(mFollows);
										ApplicationContext.getInstance()
												.setProperties("myfollows", fData);
									}

									// The server answers through the callback, and only errorcode
									// 1 counts as success; every other code goes to onFailure with
									// the server's message.
									ApiClent.deleteFollowUser(
											ApplicationContext.getInstance()
													.getClientId(), objectId,
											new ApiClent.ClientCallback() {
												@Override
												public void onSuccess(
														Object data) {
													CallBackBean callback = (CallBackBean) data;
													int status = callback
															.getErrorcode();
													switch (status) {
													case 1:
														closeDialog();
														closemAlertDialog();
														// Receivers registered with LocalBroadcastManager
														// for this action get follownum -1 for the single
														// removed follow.
														Intent intent = new Intent(
																"android.intent.action.follow");
														intent.putExtra(
																"follownum",
																-1);
														LocalBroadcastManager
																.getInstance(
																		getActivity())
																.sendBroadcast(
																		intent);
														Toast.makeText(
																getActivity(),
																"取消关注成功", Toast.LENGTH_SHORT)
																.show();
														break;

													default:
														onFailure(callback.getMessage());
														break;
													}
												}

												@Override
												public void onFailure(
														String message) {
													closeDialog();
													closemAlertDialog();
													Toast.makeText(getActivity(),
															message, Toast.LENGTH_SHORT).show();
												}

												@Override
												public void onError(
														Exception e) {
													// An exception reuses onFailure, so both dialogs
													// close and a fixed message is shown.
													onFailure("取消关注失败");
												}
											});

									// 从本地数据库删除
									FriendManager.getInstance(getActivity())
											.deleteFriendByClientid(item);
									// The database delete and this removal do not depend on the
									// server's answer, so the row disappears at once. If position
									// no longer indexes the list, the exception is swallowed and
									// the list stays as it is.
									try {
										mListDatas.remove(position);
									} catch (Exception e) {
									}
									mAdapter.notifyDataSetChanged();
								}
							});
							break;
						default:
							break;
						}
					}
				});
		// set SwipeListener
		mListView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position runs one ahead of mListDatas, so position 1 opens the detail
				// screen of the first friend.
				OtuiUserBean bean = mListDatas.get(position - 1);
				Intent intent = new Intent(getActivity(),
						UserDetailDisplayActivity.class);
				intent.putExtra("userId", bean.getClientid());
				startActivity(intent);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});

	}

	/**
	 * The null check lets both the cancel button and the server callbacks call this, and clearing
	 * the field makes a later swipe build a fresh dialog.
	 */
	private void closemAlertDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	// 加载数据
	private void onLoad() {
		// Runs only in state 1, and onLoadMore sets that state just before calling, so a load
		// started there always proceeds; state 2 marks the read as in progress.
		if (lvDataState == 1) {
			lvDataState = 2;
			localPage++;
			List<OtuiUserBean> friendList = FriendManager.getInstance(getActivity())
					.getFriend(userId, localPage, 10);
			mListDatas.addAll(friendList);
			mAdapter.notifyDataSetChanged();
			// 不足一页：已是最后一页，关闭加载更多
			if (friendList.size() < 10) {
				lvDataState = 3;
				mListView.setPullLoadEnable(false);
			}

			mListView.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	/**
	 * localPage goes back to 1, so a later onLoad continues from page 2. When page 1 comes back
	 * empty, mListDatas keeps its old rows and only the indicators stop.
	 */
	private void getRefreshData(int page, final int action) {
		localPage = 1;

		List<OtuiUserBean> friendList = FriendManager.getInstance(getActivity())
				.getFriend(userId, localPage, 10);
		if (friendList.size() > 0) {
			// Ten rows (more than 9) mean another page may exist, so load-more is switched back on
			// in case onLoad turned it off earlier.
			if (friendList.size() > 9) { // 分页
				mListView.setPullLoadEnable(true);
			}
			handleUsersData(friendList, action);
		} else {
			mListView.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}

	}

	/**
	 * 处理从本地数据库取出的好友数据
	 * 
	 * @param userslist
	 */
	private void handleUsersData(List<OtuiUserBean> userslist, int action) {

		// Actions 1 and 2 replace the shown rows, 3 appends, and any other value leaves mListDatas
		// unchanged; refreshDatas always passes 2.
		switch (action) {
		// 初始化载入/刷新
		case 1:
		case 2:
			mListDatas.clear();
			mListDatas.addAll(userslist);
			break;
		case 3:
			mListDatas.addAll(userslist);
			break;
		default:
			break;
		}

		// Exactly 10 rows set state 1 (more may follow), and any other count sets 3. A last page
		// of exactly 10 therefore needs one more, empty load through onLoad before the state
		// reaches 3.
		if (userslist.size() == 10) { // 应该等于每一页的数量
			lvDataState = 1;
			mAdapter.notifyDataSetChanged();
		} else {
			lvDataState = 3;
			mAdapter.notifyDataSetChanged();
		}

		// An empty list overrides the state with 4, meaning no data.
		if (mListDatas.isEmpty()) {
			lvDataState = 4;
		}

		mListView.setRefreshTime(RefreshTime.getRefreshTime(getActivity()));
		mListView.stopRefresh();
		mListView.stopLoadMore();

	}

	private void refreshDatas() {
		currentPage = 1;
		getRefreshData(currentPage, 2);
	}

	@Override
	public void onRefresh() {
		// The time is stored before the reload, so the setRefreshTime calls that follow the query
		// show this refresh.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		RefreshTime.setRefreshTime(getActivity(), df.format(new Date()));
		refreshDatas();
	}

	@Override
	public void onLoadMore() {
		// After a two-second delay, forces state 1 and reads the next page through onLoad.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lvDataState = 1;
				onLoad();
			}
		}, 2000);
	}

	/**
	 * applyDimension multiplies by the screen density and the cast drops the fraction, so 90 dp at
	 * density 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
