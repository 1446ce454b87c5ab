/*
 * Shows the user's call-detail records, fetched through ApiClent ten per page, under a header that
 * cycles through total call minutes, total income and account balance. onCreate builds the list,
 * starts the first fetch, then sets up a three-page ViewPager of empty image views and a row of
 * three indicator dots. Swiping a page or tapping a dot rebuilds the header from topbean and moves
 * the highlighted dot. Scrolling to the list's end fetches the next page; if that fetch fails,
 * lvDataState and currentPage are rolled back so the same page is asked for again.
 */
package com.renvovex.oliao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.DetailsBean;
import com.renvovex.oliao.bean.DetailsListEntity;
import com.renvovex.oliao.bean.DetailsTopBean;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.ui.adapter.MyDetailsCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyDetailsActivity extends BaseActivity implements
		AbsListView.OnScrollListener, ViewPager.OnPageChangeListener, View.OnClickListener {
	private MyDetailsCardAdapter mAdapter;
	private List<DetailsBean> mlistDatas;
	private ListView mlistView;
	private ImageButton left_btn, add_account, reduce_account;
	private TextView mtextView;
	// 当前的ListView的显示状态
	private int lvDataState;
	// 当前分页
	private int currentPage;
	// 客户的id
	private int clientid;

	private ViewPager viewPager;
	private ArrayList<View> views;
	/**
	 * Indicator dots taken from the ll layout; a disabled dot marks the selected page and enabled
	 * dots mark the others.
	 */
	private ImageView[] points;
	/**
	 * Index of the selected dot, kept in step with the ViewPager by setCurDot.
	 */
	private int currentIndex;
	
	/**
	 * Header totals from the latest successful fetch. onCreate sets an empty instance so
	 * onPageSelected has an object to read before any response arrives.
	 */
	private DetailsTopBean topbean;

	// 定义适配器
	private DetailsViewPagerAdapter mPageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydetails);
		initUI();
		// clientid must be parsed before the first fetch, which reads it. parseInt throws
		// NumberFormatException if the stored client id is not a plain integer.
		clientid = Integer.parseInt(ApplicationContext.getInstance()
				.getClientId());
		currentPage = 1;
		topbean = new DetailsTopBean();
		getDetailsData(currentPage, 2);
		// 初始化viewpager
		initView();
		// 初始化点位
		initPoint();
	}

	// 初始化当前viewpager界面
	private void initView() {
		views = new ArrayList<View>();
		// The pages are empty placeholders, since the ViewPager drives only the header text and
		// the dots. getCount follows this list's size of 3.
		for (int i = 0; i < 3; ++i) {
			ImageView iv = new ImageView(this);
			views.add(iv);
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// 定义适配器
		mPageAdapter = new DetailsViewPagerAdapter();
		viewPager.setAdapter(mPageAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	// 初始化点位信息
	private void initPoint() {
		// The ll layout must hold at least three ImageView children, because each of the first
		// three is cast and used.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		points = new ImageView[3];
		// 循环取得小点图片
		for (int i = 0; i < 3; i++) {
			// 得到一个LinearLayout下面的每一个子元素
			points[i] = (ImageView) linearLayout.getChildAt(i);
			// 默认都设为灰色
			points[i].setEnabled(true);
			// 给每个小点设置监听
			points[i].setOnClickListener(this);
			// 设置位置tag，方便取出与当前位置对应
			points[i].setTag(i);
		}
		// 设置当面默认的位置
		currentIndex = 0;
		// 设置为白色，即选中状态
		points[currentIndex].setEnabled(false);
	}

	/**
	 * 获取明细数据
	 * 
	 * @param currentPage
	 * @param action
	 */
	private void getDetailsData(int currentPage, int action) {
		// The callback reads action from this call, so each response knows whether it answers a
		// first load or a load-more.
		ApiClent.getDetailsById(clientid, currentPage, 10,
				new ApiClent.ClientCallback() {

					@Override
					public void onSuccess(Object data) {
						DetailsListEntity entity = (DetailsListEntity) data;
						// Only status 1 updates the list and header. Any other status leaves the
						// screen unchanged and is handled as a failure.
						switch (entity.status) {
						case 1:
							topbean = entity.topbean;
							handleDetailsData(entity, action);
							Spannable WordtoSpan = new SpannableString("共计通话\n"
									+ topbean.sumtime + "\n分钟");
							// Offset 5 skips "共计通话\n", and length - 2 stops before "分钟". For
							// example, sumtime 12 gives length 10 and a span of 5 to 8, which
							// covers "12\n".
							WordtoSpan.setSpan(new TextAppearanceSpan(
									MyDetailsActivity.this,
									R.style.detail_top_blue), 5,
									WordtoSpan.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mtextView.setText(WordtoSpan,
									TextView.BufferType.SPANNABLE);
							break;
						default:
							onFailure(entity.msg);
							break;
						}
					}

					@Override
					public void onFailure(String message) {
						// 加载更多失败：恢复状态和页码，再滚动到底部时重新获取这一页
						if (action == 3) {
							lvDataState = 1;
							MyDetailsActivity.this.currentPage--;
							Toast.makeText(MyDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(Exception e) {
						// Network and parse errors take the same path as failures, so a failed
						// load-more is rolled back and retried the same way.
						onFailure("获取数据失败");
					}
				});
	}

	/**
	 * Actions 1 and 2 replace the list, and action 3 appends the new page at the end. A page of
	 * exactly 10 leaves state 1 so scrolling can ask for more. Fewer rows set state 3, and an
	 * empty list overrides it with state 4.
	 */
	private void handleDetailsData(DetailsListEntity enListEntity, int action) {
		switch (action) {
		case 1:
		case 2:
			// 第一次加载 下拉刷新
			mlistDatas.clear();
			mlistDatas.addAll(enListEntity.detailsList);
			break;
		case 3:
			// 滚动条，获取更多
			mlistDatas.addAll(enListEntity.detailsList);
			break;

		}
		if (enListEntity.detailsList.size() == 10) {
			this.lvDataState = 1;
			this.mAdapter.notifyDataSetChanged();
		} else {
			this.lvDataState = 3;
			this.mAdapter.notifyDataSetChanged();
		}
		// 判断是否有数据，是否有更多数据
		if (mlistDatas.isEmpty()) {
			this.lvDataState = 4;
		}
	}

	private void initUI() {
		// 布局控件初始化
		left_btn = (ImageButton) findViewById(R.id.id_mydetails_left_btn);
		add_account = (ImageButton) findViewById(R.id.add_account_btn);
		reduce_account = (ImageButton) findViewById(R.id.reduce_account_btn);

		mtextView = (TextView) findViewById(R.id.id_txt_details);
		mlistDatas = new ArrayList<DetailsBean>();
		mAdapter = new MyDetailsCardAdapter(MyDetailsActivity.this, mlistDatas);
		mlistView = (ListView) findViewById(R.id.id_list_details);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnScrollListener(this);

		left_btn.setOnClickListener(this);
		add_account.setOnClickListener(this);
		reduce_account.setOnClickListener(this);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Asks for the next page when state is 1, the last row is visible and the list has rows.
		// State 2 blocks further requests until the response sets a new state or onFailure
		// restores state 1 and the page number.
		if (lvDataState == 1
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != 0) {
			// 设置状态
			lvDataState = 2;
			currentPage++;
			getDetailsData(currentPage, 3);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The dots are updated first, then the header is rebuilt from topbean for the chosen page.
		setCurDot(position);
		switch (position) {
		case 0:
			Spannable WordtoSpan1 = new SpannableString("共计通话\n"
					+ topbean.sumtime + "\n分钟");
			WordtoSpan1.setSpan(new TextAppearanceSpan(this,
					R.style.detail_top_blue), 5, WordtoSpan1.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mtextView.setText(WordtoSpan1, TextView.BufferType.SPANNABLE);
			break;
		case 1:
			// Here the span ends at length - 1 to leave out the one-character unit. For example,
			// income 35 gives length 9 and a span of 5 to 8, which covers "35\n".
			Spannable WordtoSpan2 = new SpannableString("累计收入\n"
					+ topbean.income + "\n元");
			WordtoSpan2.setSpan(new TextAppearanceSpan(this,
					R.style.detail_top_green), 5, WordtoSpan2.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mtextView.setText(WordtoSpan2, TextView.BufferType.SPANNABLE);
			break;
		case 2:
			Spannable WordtoSpan3 = new SpannableString("账号余额\n"
					+ topbean.useraccount + "\n元");
			WordtoSpan3.setSpan(new TextAppearanceSpan(this,
					R.style.detail_top_yello), 5, WordtoSpan3.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mtextView.setText(WordtoSpan3, TextView.BufferType.SPANNABLE);
			break;
		}
	}

	/**
	 * 设置显示当前页面的小点
	 * 
	 * @param position
	 */
	private void setCurDot(int position) {
		// Ignores positions outside 0 to 2 and the page that is already selected. Otherwise it
		// disables (selects) the new dot and re-enables the old one.
		if (position < 0 || position > 2 || currentIndex == position) {
			return;
		}
		points[position].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = position;
	}

	/*
	 * 
	 * 自定义viewpager适配器
	 */
	public class DetailsViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Each page is the same view object held in views. Returning that view lets
		 * isViewFromObject match it by identity, and destroyItem removes the same view.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_mydetails_left_btn:
			finish();
			break;
		case R.id.add_account_btn:
			Intent intent_add = new Intent(MyDetailsActivity.this,
					AccountAddActivity.class);
			startActivity(intent_add);
			break;
		case R.id.reduce_account_btn:
			Intent intent_reduce = new Intent(MyDetailsActivity.this,
					AccountReduceActivity.class);
			startActivity(intent_reduce);
			break;
		default:// 点击小点，显示对应的页面
			// Any other clicked view is a dot, whose tag set in initPoint is its page index.
			// setCurrentItem then calls onPageSelected when the page actually changes.
			viewPager.setCurrentItem((Integer) v.getTag());
			break;
		}
	}

}
