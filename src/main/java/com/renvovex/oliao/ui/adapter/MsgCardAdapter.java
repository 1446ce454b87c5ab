/*
 * Shows a conversation list with one row per SQLiteMsgBean. Each row holds the sender's avatar,
 * name, last message text, formatted time and an unread-count badge. getView inflates
 * msg_card_cell only when nothing is recycled, caches the views in a CellHolder tag, and then
 * hands the bean to setUserInfo, which sets every field on each call. The list is stored by
 * reference, so changes the caller makes to it show up after notifyDataSetChanged.
 */
package com.renvovex.oliao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvovex.oliao.R;
import com.renvovex.oliao.bean.SQLiteMsgBean;
import com.renvovex.oliao.config.DefinedConstant;
import com.renvovex.oliao.tools.DataTools;

import java.util.List;

public class MsgCardAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<SQLiteMsgBean> listmsg;

	public MsgCardAdapter(Context context, List<SQLiteMsgBean> listmsg) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listmsg = listmsg;
	}

	@Override
	public int getCount() {
		return listmsg.size();
	}

	@Override
	public Object getItem(int position) {
		return listmsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CellHolder cell;
		// A new row is inflated only when the widget offers none to recycle; otherwise the
		// CellHolder left in the tag by an earlier call is reused.
		if (convertView == null) {
			cell = new CellHolder();
			convertView = inflater.inflate(R.layout.msg_card_cell, null);
			cell.userimg = (ImageView) convertView.findViewById(R.id.userimg);
			cell.txt_username = (TextView) convertView
					.findViewById(R.id.txt_username);
			cell.txt_lastmsg = (TextView) convertView
					.findViewById(R.id.txt_lastmsg);
			cell.txt_msgtime = (TextView) convertView
					.findViewById(R.id.txt_ptime);
			cell.paopao = (TextView) convertView.findViewById(R.id.paopao);
			convertView.setTag(cell);
		} else {
			cell = (CellHolder) convertView.getTag();
		}
		SQLiteMsgBean notice = listmsg.get(position);
		setUserInfo(cell, notice);
		return convertView;

	}

	/**
	 * 设置用户信息
	 */
	private void setUserInfo(CellHolder cell, SQLiteMsgBean notice) {
		// account_unread is a nullable Integer. A count of 3 shows "3" and makes the badge
		// visible, while null or 0 hides it with GONE. Both branches set the visibility because a
		// recycled row may still show the badge from an earlier message.
		Integer ppCount = notice.account_unread;
		if (ppCount != null && ppCount > 0) {

			cell.paopao.setText(ppCount + "");
			cell.paopao.setVisibility(View.VISIBLE);
		} else {
			cell.paopao.setVisibility(View.GONE);
		}
		cell.txt_lastmsg.setText(notice.content);

		// ptime is converted to a Long and rendered by DataTools.getDate. The result is written on
		// every bind, so no time is left over from a recycled row.
		Long date = Long.valueOf(notice.ptime);
		String ptime = DataTools.getDate(date);
		cell.txt_msgtime.setText(ptime);

		cell.txt_username.setText(notice.username);
		// The avatar address is BASE_URL followed by the bean's userhead path, and the image is
		// loaded asynchronously into the cached ImageView.
		ImageLoader.getInstance().displayImage(
				DefinedConstant.BASE_URL + notice.userhead, cell.userimg,
				DefinedConstant.myimage_options);
	}

	/**
	 * Caches the five views of a msg_card_cell row; txt_msgtime is bound to the txt_ptime id in
	 * the layout.
	 */
	static class CellHolder {

		ImageView userimg;
		TextView txt_username;
		TextView txt_msgtime;
		TextView txt_lastmsg;
		TextView paopao;
	}
}
