/*
 * Renders a chat transcript in which each SQLiteMsgBean's type picks the bubble layout: 0 uses
 * chat_right_text and 1 uses chat_left_text. The two holder classes have identical fields, so the
 * class of the tag is what tells getView which layout a recycled row holds. When that class does
 * not match the type needed, a fresh row of the right layout is inflated. setRightText and
 * setLeftText fill content, time, name and avatar in the same way. No view types are declared to
 * the widget, so the class check is what keeps the two layouts apart.
 */
package com.renvovex.oliao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvovex.oliao.R;
import com.renvovex.oliao.bean.SQLiteMsgBean;
import com.renvovex.oliao.config.DefinedConstant;
import com.renvovex.oliao.tools.DataTools;
import com.renvovex.oliao.ui.views.RoundImageView;

import java.util.List;

public class MsgListCardAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<SQLiteMsgBean> listmsg;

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

	/**
	 * Keeps the caller's list by reference and builds one inflater for all rows.
	 */
	public MsgListCardAdapter(Context context, List<SQLiteMsgBean> listmsg) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listmsg = listmsg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RightCellHolder rHolder;
		LeftCellHolder lHolder;
		SQLiteMsgBean msg = listmsg.get(position);
		// type decides the side: 0 gives a right-hand bubble and 1 a left-hand one.
		int type = msg.type;

		// Without a recycled row, the layout for the type is inflated and bound immediately, and
		// its holder is stored as the tag for later reuse.
		if (convertView == null) {
			switch (type) {
			case 0: {
				rHolder = new RightCellHolder();
				convertView = inflater.inflate(R.layout.chat_right_text, null);
				rHolder.txt_content = (TextView) convertView
						.findViewById(R.id.textview_content_r);
				rHolder.txt_msgtime = (TextView) convertView
						.findViewById(R.id.textview_time_r);
				rHolder.txt_username = (TextView) convertView
						.findViewById(R.id.textview_name_r);
				rHolder.userimg = (RoundImageView) convertView
						.findViewById(R.id.image_portrait_r);

				setRightText(msg, rHolder);

				convertView.setTag(rHolder);
			}
				break;
			case 1: {
				lHolder = new LeftCellHolder();
				convertView = inflater.inflate(R.layout.chat_left_text, null);
				lHolder.txt_content = (TextView) convertView
						.findViewById(R.id.textview_content_l);
				lHolder.txt_msgtime = (TextView) convertView
						.findViewById(R.id.textview_time_l);
				lHolder.txt_username = (TextView) convertView
						.findViewById(R.id.textview_name_l);
				lHolder.userimg = (RoundImageView) convertView
						.findViewById(R.id.image_portrait_l);

				setLeftText(msg, lHolder);

				convertView.setTag(lHolder);
			}
				break;

			// Types other than 0 and 1 are neither inflated nor bound, and the method returns
			// convertView as it came in.
			default:
				break;
			}
		} else {
			switch (type) {
			case 0: {
				// The widget may offer a row built for the other side, since only one view type is
				// reported. Only a RightCellHolder tag proves the row is a right bubble; any other
				// tag causes a new chat_right_text row to be inflated, and the offered row is
				// discarded.
				if (convertView.getTag() instanceof RightCellHolder) {
					rHolder = (RightCellHolder) convertView.getTag();
				} else {
					rHolder = new RightCellHolder();
					convertView = inflater.inflate(R.layout.chat_right_text,
							null);
					rHolder.txt_content = (TextView) convertView
							.findViewById(R.id.textview_content_r);
					rHolder.txt_msgtime = (TextView) convertView
							.findViewById(R.id.textview_time_r);
					rHolder.txt_username = (TextView) convertView
							.findViewById(R.id.textview_name_r);
					rHolder.userimg = (RoundImageView) convertView
							.findViewById(R.id.image_portrait_r);

					convertView.setTag(rHolder);
				}

				setRightText(msg, rHolder);
			}
				break;
			case 1: {
				// Same check for the left side: a recycled right bubble fails instanceof and is
				// replaced by a freshly inflated chat_left_text row.
				if (convertView.getTag() instanceof LeftCellHolder) {
					lHolder = (LeftCellHolder) convertView.getTag();
				} else {
					lHolder = new LeftCellHolder();
					convertView = inflater.inflate(R.layout.chat_left_text,
							null);
					lHolder.txt_content = (TextView) convertView
							.findViewById(R.id.textview_content_l);
					lHolder.txt_msgtime = (TextView) convertView
							.findViewById(R.id.textview_time_l);
					lHolder.txt_username = (TextView) convertView
							.findViewById(R.id.textview_name_l);
					lHolder.userimg = (RoundImageView) convertView
							.findViewById(R.id.image_portrait_l);

					convertView.setTag(lHolder);

				}

				setLeftText(msg, lHolder);

			}
				break;

			default:
				break;
			}
		}

		return convertView;
	}

	/**
	 * Sets all four views on each call, so a reused right row shows nothing from its earlier
	 * message. The time goes through DataTools.getDate, and the avatar address is BASE_URL plus
	 * userhead.
	 */
	private void setRightText(SQLiteMsgBean msg, RightCellHolder rHolder) {
		rHolder.txt_content.setText(msg.content);
		Long date = Long.valueOf(msg.ptime);
		String ptime = DataTools.getDate(date);
		rHolder.txt_msgtime.setText(ptime);

		rHolder.txt_username.setText(msg.username);
		ImageLoader.getInstance().displayImage(
				DefinedConstant.BASE_URL + msg.userhead, rHolder.userimg,
				DefinedConstant.myimage_options);
	}

	/**
	 * Mirror of setRightText for the left layout's views, with the same time formatting and avatar
	 * address.
	 */
	private void setLeftText(SQLiteMsgBean msg, LeftCellHolder lHolder) {
		lHolder.txt_content.setText(msg.content);

		Long date = Long.valueOf(msg.ptime);
		String ptime = DataTools.getDate(date);
		lHolder.txt_msgtime.setText(ptime);

		lHolder.txt_username.setText(msg.username);
		ImageLoader.getInstance().displayImage(
				DefinedConstant.BASE_URL + msg.userhead, lHolder.userimg,
				DefinedConstant.myimage_options);
	}

	/**
	 * Views of a right-bubble row. Its class, not its fields, is what the instanceof checks in
	 * getView test.
	 */
	static class RightCellHolder {
		TextView txt_content;
		TextView txt_msgtime;
		TextView txt_username;
		RoundImageView userimg;
	}

	/**
	 * Views of a left-bubble row, kept as a separate class from RightCellHolder so that recycled
	 * rows of the two layouts can be told apart.
	 */
	static class LeftCellHolder {
		TextView txt_content;
		TextView txt_msgtime;
		TextView txt_username;
		RoundImageView userimg;
	}
}
