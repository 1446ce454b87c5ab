/*
 * Lists a user's posts, each row showing the publish time split into three texts, the post text,
 * comment and delete actions, and a nested list of replies. The time comes from parsing pubTime as
 * a long and passing it to DataTools.getDateToParse, whose three strings fill the month, day and
 * minute views. Comment and delete clicks carry the row position as the view tag and are forwarded
 * to the IClickCallback. Replies get a fresh OMeCommentReplyAdapter on every bind, and that
 * adapter sorts the post's comment list in place.
 */
package com.renvovex.oliao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovex.oliao.R;
import com.renvovex.oliao.bean.ShuoShuoBean;
import com.renvovex.oliao.tools.DataTools;
import com.renvovex.oliao.ui.views.ShuoShuoListView;

import java.util.List;

public class UserDetailCommentAdapter extends BaseAdapter implements
		View.OnClickListener {

	private List<ShuoShuoBean> sListDatas;
	private Context context;
	private LayoutInflater inflater;

	private String[] parse_date = new String[] { "", "", "" };
	/**
	 * When zero, the delete action is hidden on every row; the value is set only in the
	 * constructor.
	 */
	private int flag;

	private IClickCallback mCallback;

	public UserDetailCommentAdapter(List<ShuoShuoBean> sListDatas,
			Context context, IClickCallback mCallback, int flag) {
		this.sListDatas = sListDatas;
		this.context = context;
		this.mCallback = mCallback;
		this.inflater = LayoutInflater.from(context);
		this.flag = flag;
	}

	public void clearShuo() {
		sListDatas.clear();
	}

	public void updateShuo(List<ShuoShuoBean> datas) {
		sListDatas.addAll(datas);

	}

	@Override
	public int getCount() {
		return sListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return sListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cell = null;
		ShuoShuoBean shuoItem = sListDatas.get(position);
		if (convertView == null) {
			cell = new CellHolder();
			convertView = inflater.inflate(R.layout.item_shuoshuo, null);
			cell.daytime = (TextView) convertView.findViewById(R.id.daytime);
			cell.monthtime = (TextView) convertView
					.findViewById(R.id.monthtime);
			cell.minutetime = (TextView) convertView
					.findViewById(R.id.minutetime);
			cell.comment = (TextView) convertView
					.findViewById(R.id.comment_shuo);
			cell.delete = (TextView) convertView.findViewById(R.id.delete_shuo);
			cell.s_content = (TextView) convertView
					.findViewById(R.id.content_shuo);
			cell.replylist = (ShuoShuoListView) convertView
					.findViewById(R.id.list_comments);

			convertView.setTag(cell);
		} else {
			cell = (CellHolder) convertView.getTag();
		}
		// pubTime must be a string of digits, because anything else, including null, makes
		// Long.parseLong throw NumberFormatException.
		long date = Long.parseLong(shuoItem.getPubTime());
		parse_date = DataTools.getDateToParse(date);
		cell.monthtime.setText(parse_date[0]);
		cell.daytime.setText(parse_date[1]);
		cell.minutetime.setText(parse_date[2]);
		cell.s_content.setText(shuoItem.getPubContent());
		// The position tag is how the callback learns which post the comment or delete view
		// belongs to.
		cell.comment.setTag(position);
		cell.delete.setTag(position);
		cell.comment.setOnClickListener(this);
		cell.delete.setOnClickListener(this);
		// With a non-zero flag, the delete view keeps the visibility its layout gives it.
		if (flag == 0) {
			cell.delete.setVisibility(View.INVISIBLE);
		}

		if (shuoItem.getTCommentses() != null) {
			// Building a new adapter on each bind means the post's replies are sorted by time
			// again whenever the row is shown.
			cell.replylist
					.setAdapter(new OMeCommentReplyAdapter(shuoItem
							.getTCommentses(), context));
		} else {
			// A recycled row must not keep the replies of the post it showed before.
			cell.replylist.setAdapter(null);
		}
		return convertView;
	}

	static class CellHolder {
		private TextView daytime, monthtime, minutetime, s_content, comment,
				delete;
		private ShuoShuoListView replylist;

	}

	@Override
	public void onClick(View v) {
		mCallback.click(v);
	}

	public interface IClickCallback {
		public abstract void click(View view);
	}

}
