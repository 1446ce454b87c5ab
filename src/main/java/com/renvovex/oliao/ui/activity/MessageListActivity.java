/*
 * Shows the stored chat history with one contact, whose name, id and number arrive as intent
 * extras, reading it from MessageManager ten records per page. initUI loads page 1, and onScroll
 * loads the next page when the list's last row becomes visible, with lvDataState deciding whether
 * another load may start. Each page is reversed and then inserted before the records already
 * shown. The call button first asks ApiClent for the account status, then uses the response to
 * decide whether to open CallOutActivity with the contact and the account balance.
 */
package com.renvovex.oliao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.AccountEntity;
import com.renvovex.oliao.bean.SQLiteMsgBean;
import com.renvovex.oliao.db.manager.MessageManager;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.ui.adapter.MsgListCardAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListActivity extends BaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {
	private MsgListCardAdapter mAdapter;
	private List<SQLiteMsgBean> mlistDatas;
	private ListView mlistView;
	// 当前的ListView的显示状态
	private int lvDataState;
	// 显示标题状态栏
	private TextView title_txt;
	// 标题栏返回按钮
	private ImageButton left_btn;
	// 标题栏拨号按钮
	private ImageButton request_btn;
	//当前消息对象的聊天记录分页
	private int currentPage;
	// 消息对象的信息
	private int userid;

	/**
	 * The contact's number, passed to CallOutActivity as call_phone.
	 */
	private String usernum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist);
		initUI();
	}

	private void initUI() {
		mlistDatas = new ArrayList<SQLiteMsgBean>();
		// 初始化布局控件
		title_txt = (TextView) findViewById(R.id.id_title);
		left_btn = (ImageButton) findViewById(R.id.id_messagelist_left_btn);
		request_btn = (ImageButton) findViewById(R.id.request_call);
		mlistView = (ListView) findViewById(R.id.msglistview);
		mAdapter = new MsgListCardAdapter(MessageListActivity.this, mlistDatas);
		mlistView.setAdapter(mAdapter);
		// 界面点击事件
		left_btn.setOnClickListener(this);
		mlistView.setOnScrollListener(this);
		request_btn.setOnClickListener(this);
		currentPage = 1;
		// 加架本地数据
		getSQLiteMessages(currentPage, 2);
	}

	/**
	 * 获取聊天记录数据
	 * 
	 * @param currentPage
	 * @param action
	 */
	private void getSQLiteMessages(int currentPage, int action) {
		// The intent extras are read again on every page load. userid defaults to 0 when that
		// extra is missing.
		title_txt.setText(getIntent().getStringExtra("username"));
		userid = getIntent().getIntExtra("userid", 0);
		usernum = getIntent().getStringExtra("usernum");
		List<SQLiteMsgBean> msglist = MessageManager
				.getInstance(MessageListActivity.this).getAllMsgsByUserid(
						userid, currentPage, 10);
		// 逆序
		Collections.reverse(msglist);
		// Actions 1 and 2 replace the whole list. Action 3 inserts the reversed page at index 0,
		// so it lands before every record already shown.
		switch (action) {
		case 1:
		case 2:
			// 第一次加载 下拉刷新
			mlistDatas.clear();
			mlistDatas.addAll(msglist);
			break;
		case 3:
			// 滚动条，获取更多
			mlistDatas.addAll(0, msglist);
			break;

		}
		// A full page of 10 means more may exist, so state 1 allows another load. A shorter page
		// sets state 3 and stops paging, and an empty list ends with state 4. The read returns
		// directly, so the state 2 set in onScroll lasts only until this point.
		if (msglist.size() == 10) {
			lvDataState = 1;
			mAdapter.notifyDataSetChanged();
		} else {
			lvDataState = 3;
			mAdapter.notifyDataSetChanged();
		}
		// 判断是否有数据，是否有更多数据
		if (mlistDatas.isEmpty()) {
			lvDataState = 4;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A page is requested only when state is 1, the last row is visible and the list has rows.
		// Once a short or empty page sets state 3 or 4, scrolling never loads again.
		if (lvDataState == 1
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != 0) {
			// 设置状态
			lvDataState = 2;
			currentPage++;
			getSQLiteMessages(currentPage, 3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.request_call:
			//点击拨打电话，先验证信息口是否有效
			ApiClent.getUserAccountStatusById(ApplicationContext
					.getInstance().getClientId(), new ApiClent.ClientCallback() {
				@Override
				public void onSuccess(Object data) {
					AccountEntity bean = (AccountEntity) data;
					switch (bean.status) {
					case 0:
						Toast.makeText(MessageListActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(MessageListActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
					default:
						Intent intent = new Intent(MessageListActivity.this,
								CallOutActivity.class);
						intent.putExtra("call_type", 5);
						intent.putExtra("userid",
								userid);
						intent.putExtra("call_phone",
								usernum);
						intent.putExtra("useraccount", bean.topbean.useraccount);
						startActivity(intent);
						break;
					}
				}
				@Override
				public void onFailure(String message) {
					Toast.makeText(MessageListActivity.this, message, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onError(Exception e) {
					Toast.makeText(MessageListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			});
			
			break;
		case R.id.id_messagelist_left_btn:
			finish();
			break;
		}
	}

}
