/*
 * Shows the recent conversations stored in the local message database in a swipeable list and
 * keeps that list current. onCreateView finds the list view, and onActivityCreated registers a
 * local receiver, binds the adapter to mListDatas and fills it through initListDatas. The receiver
 * calls initListDatas again on every add_message broadcast. A swipe offers one delete item that
 * erases all stored messages for that row's user, and a tap marks them read, reloads, and opens
 * MessageListActivity for that user.
 */
package com.renvovex.oliao.ui.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renvovex.oliao.R;
import com.renvovex.oliao.bean.SQLiteMsgBean;
import com.renvovex.oliao.db.manager.MessageManager;
import com.renvovex.oliao.pulltofreshandswipe.PullToRefreshSwipeMenuListView;
import com.renvovex.oliao.pulltofreshandswipe.SwipeMenu;
import com.renvovex.oliao.pulltofreshandswipe.SwipeMenuCreator;
import com.renvovex.oliao.pulltofreshandswipe.SwipeMenuItem;
import com.renvovex.oliao.ui.activity.MessageListActivity;
import com.renvovex.oliao.ui.adapter.MsgCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class OMsgFragment extends Fragment {
	private MsgCardAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so it is only cleared and refilled in place and
	 * never reassigned after onActivityCreated.
	 */
	private List<SQLiteMsgBean> mListDatas;
	private PullToRefreshSwipeMenuListView mListview;
	private int currentPage;
	private int lvDataState;
	private MsgReceiver msgReceiver;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView=inflater.inflate(R.layout.omessage_fragment, container,false);
		mListview=(PullToRefreshSwipeMenuListView) convertView.findViewById(R.id.msglistview);
		return convertView;
	}
	


	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager manager=LocalBroadcastManager.getInstance(getActivity());
		// Pairs with the registration in initMsgReceiver, so the receiver stops refreshing the
		// list once the fragment is destroyed.
		manager.unregisterReceiver(msgReceiver);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initMsgReceiver();
		mListDatas = new ArrayList<SQLiteMsgBean>();
		mAdapter = new MsgCardAdapter(getActivity(), mListDatas);
		mListview.setAdapter(mAdapter);
		mListview.setPullRefreshEnable(false); // 下拉刷新
		mListview.setPullLoadEnable(false); // 上拉加载/
		initListDatas();
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// Converts 90 dp to pixels for the current screen; at a density of 2.0 the delete
				// button is 180 px wide.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}

			private int dp2px(int dp) {
				return (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
								.getDisplayMetrics());
			}

		};
		// set creator
		mListview.setMenuCreator(creator);
		// listener item click event
		mListview
				.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(final int position, SwipeMenu menu,
							int index) {
						// Index 0 is the delete item, the only item create adds.
						switch (index) {
						case 0:
							//删除本地数据
							SQLiteMsgBean mbean=mListDatas.get(position);
							String user_id=mbean.userid+"";
							// Removes every stored message for that user id, then drops the row
							// from memory without reloading from the database.
							MessageManager.getInstance(getActivity()).deleteAllByUserid(user_id);
							mListDatas.remove(position);
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped position is shifted down by one before indexing, so a tap reported at
				// position 1 reads element 0.
				SQLiteMsgBean mbean=mListDatas.get(position-1);
				//将消息已读
				MessageManager.getInstance(getActivity()).updateHaveRead(mbean.userid);
				// Reloading after marking read lets the list show the conversation as read before
				// the next screen opens.
				initListDatas();
				Intent intent=new Intent(getActivity(),MessageListActivity.class);
				intent.putExtra("userid", mbean.userid);
				intent.putExtra("username", mbean.username);
				intent.putExtra("usernum", mbean.usernum);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 加载listView 数据源
	 */
	private void initListDatas(){
		mListDatas.clear();
		// The list becomes whatever getRecentMsgList returns, in that order; nothing from the
		// previous contents is kept.
		mListDatas.addAll(MessageManager.getInstance(getActivity()).getRecentMsgList());
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 注册接收数据广播
	 */
	private void initMsgReceiver() {
		msgReceiver=new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Only this action is matched, and each such local broadcast reloads the whole list from
		// the database.
		intentFilter.addAction("android.intent.action.add_message");
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		localBroadcastManager.registerReceiver(msgReceiver, intentFilter);
	}
	
	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initListDatas();
		}
	}
	
	
	
}
