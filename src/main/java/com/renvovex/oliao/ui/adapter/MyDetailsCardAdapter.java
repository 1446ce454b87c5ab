/*
 * Lists billing detail records, building one sentence per DetailsBean with its key values shown in
 * a styled span. The bean's type string is parsed to an int. 0 describes a received call and its
 * income, 1 a placed call and its cost, and 2 a recharge with account and amount. Each sentence is
 * a SpannableString whose span offsets are hard-coded lengths of its fixed Chinese text. The
 * record's ptime is formatted into a second view for every row. name, stime, price and d_price are
 * adapter fields reused as scratch space and overwritten on each bind.
 */
package com.renvovex.oliao.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovex.oliao.R;
import com.renvovex.oliao.bean.DetailsBean;
import com.renvovex.oliao.tools.DataTools;

import java.math.BigDecimal;
import java.util.List;

/**
 * 消费明细模块
 */
public class MyDetailsCardAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<DetailsBean> listdetails;
	/**
	 * Scratch values for the row being bound. They hold nothing between calls that any other code
	 * depends on.
	 */
	private String name, stime, price;
	private double d_price;

	@Override
	public int getCount() {
		return listdetails.size();
	}

	@Override
	public Object getItem(int position) {
		return listdetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public MyDetailsCardAdapter(Context context, List<DetailsBean> listdetails) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listdetails = listdetails;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cell;
		// A new mydetails_card row is inflated only when none is recycled; otherwise the
		// CellHolder from its tag is reused.
		if (convertView == null) {
			cell = new CellHolder();
			convertView = inflater.inflate(R.layout.mydetails_card, null);
			cell.txt_content = (TextView) convertView
					.findViewById(R.id.content_details);
			cell.txt_ptime = (TextView) convertView
					.findViewById(R.id.ptime_datails);
			convertView.setTag(cell);

		} else {
			cell = (CellHolder) convertView.getTag();
		}
		DetailsBean bean = listdetails.get(position);
		// type arrives as text, so Integer.parseInt throws NumberFormatException if it is null or
		// not a number.
		int type = Integer.parseInt(bean.type);
		switch (type) {
		case 0: {
			// 接听页面内容

			name = bean.username;
			stime = DataTools.timeAddChinese(bean.stime);
			// Income is 0.8 of the amount timeToMoney returns for the call time, rounded half-up
			// to one decimal. For example, 12.34 becomes 9.872, which the next lines round to 9.9.
			d_price = DataTools.timeToMoney(bean.stime, 1) * 0.8;
			BigDecimal b_format = new BigDecimal(d_price);
			price = b_format.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()
					+ "";
			Spannable WordtoSpan = new SpannableString("接听用户" + name + "通话共计"
					+ stime + ",本次通话共计收入" + price + "元。");
			// Offsets count the fixed text. "接听用户" is 4 chars, so the name starts at 4. The price
			// starts at 4 + name + 4 + stime + 9, which is 17 + name + stime. Any wording change
			// must update these numbers.
			WordtoSpan.setSpan(new TextAppearanceSpan(context,
					R.style.detail_blue), 4, 4 + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new TextAppearanceSpan(context,
					R.style.detail_blue), 17 + name.length() + stime.length(),
					17 + name.length() + stime.length() + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			cell.txt_content.setText(WordtoSpan, TextView.BufferType.SPANNABLE);

		}
			break;
		case 1: {
			// 拨打页面内容
			name = bean.username;
			stime = DataTools.timeAddChinese(bean.stime);
			// The cost is taken unrounded here, so price is the full double text that timeToMoney
			// yields, and the span length follows that text.
			price = DataTools.timeToMoney(bean.stime, 1) + "";
			Spannable WordtoSpan2 = new SpannableString("向主播" + name + "播出电话，通话共计"
					+ stime + ",本次通话共计消费" + price + "元。");
			// "向主播" is 3 chars, so the name starts at 3. "播出电话，通话共计" is 9 and ",本次通话共计消费" is 9, so
			// the price starts at 3 + name + 9 + stime + 9, which is 21 + name + stime.
			WordtoSpan2.setSpan(new TextAppearanceSpan(context,
					R.style.detail_green), 3, 3 + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan2.setSpan(new TextAppearanceSpan(context,
					R.style.detail_green),
					21 + name.length() + stime.length(),
					21 + name.length() + stime.length() + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			cell.txt_content.setText(WordtoSpan2, TextView.BufferType.SPANNABLE);

		}
			break;
		case 2: {
			// 充值页面内容
			String account = bean.account;
			String money = bean.money + "";
			Spannable WordtoSpan3 = new SpannableString("您从账户" + account
					+ "向偶聊充值" + money + "元。");
			// "您从账户" is 4 chars, so the account starts at 4. "向偶聊充值" adds 5, so the amount starts
			// at 9 + account length.
			WordtoSpan3.setSpan(new TextAppearanceSpan(context,
					R.style.detail_yello), 4, 4 + account.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan3.setSpan(new TextAppearanceSpan(context,
					R.style.detail_yello), 9 + account.length(),
					9 + account.length() + money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			cell.txt_content.setText(WordtoSpan3, TextView.BufferType.SPANNABLE);

		}
			break;

		default:
			break;
		}
		// The record time is formatted for every row, whatever its type.
		String ptime = DataTools.getDate(Long.valueOf(bean.ptime));
		cell.txt_ptime.setText(ptime);
		return convertView;

	}

	/**
	 * Holds the sentence view and the time view of a mydetails_card row.
	 */
	static class CellHolder {
		TextView txt_content;
		TextView txt_ptime;
	}

}
