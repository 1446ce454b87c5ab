/*
 * Lists posts, each showing its publish date split into three text fields, its content, comment
 * and delete buttons, and a nested ShuoShuoListView of replies. The replies are driven by a new
 * OMeCommentReplyAdapter on each bind. Comment and delete clicks carry the row position as the
 * view tag and are forwarded to IClickCallback. Long clicks on reply rows are forwarded to the
 * ILongClickCallback when one was supplied. clearShuo and updateShuo change the caller's list in
 * place, so the caller must notify the adapter afterwards.
 */
package com.renvovex.oliao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovex.oliao.R;
import com.renvovex.oliao.bean.ShuoShuoBean;
import com.renvovex.oliao.tools.DataTools;
import com.renvovex.oliao.ui.views.ShuoShuoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论界面的数据输出
 */
public class OMeCommentAdapter extends BaseAdapter implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Receives the clicked comment or delete view; its Integer tag holds the position of the post
	 * in the list.
	 */
	public interface IClickCallback {
		void click(View view);
	}

	private Context context;
	private LayoutInflater inflater;

	private List<ShuoShuoBean> sListDatas;

	private IClickCallback mCallback;
	private OMeCommentReplyAdapter.ILongClickCallback iCallback;

	/**
	 * With flag 0 the delete button is hidden on every row; any other value leaves it as the
	 * layout defines it.
	 */
	private int flag;// 标记是评论还是我的说说

	public OMeCommentAdapter(List<ShuoShuoBean> sListDatas, Context context,
			IClickCallback mCallback, int flag) {
		super();
		this.sListDatas = sListDatas;
		this.context = context;
		this.mCallback = mCallback;
		inflater = LayoutInflater.from(context);
		this.flag = flag;
	}

	public OMeCommentAdapter(List<ShuoShuoBean> sListDatas, Context context,
			IClickCallback mCallback,
			OMeCommentReplyAdapter.ILongClickCallback iCallback, int flag) {
		super();
		this.sListDatas = sListDatas;
		this.context = context;
		this.mCallback = mCallback;
		this.iCallback = iCallback;
		inflater = LayoutInflater.from(context);
		this.flag = flag;
	}

	/**
	 * Empties the list shared with the caller and does not notify the widget.
	 */
	public void clearShuo() {
		sListDatas.clear();
	}

	/**
	 * Appends to the shared list, so calling it repeatedly without clearShuo keeps adding rows;
	 * there is no duplicate check.
	 */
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
		CellHolder cell;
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
		// pubTime is text parsed with Long.parseLong, so a missing or non-numeric value throws.
		// getDateToParse returns three parts, which are placed as month, day and minute.
		long date = Long.parseLong(shuoItem.getPubTime());
		parse_date = DataTools.getDateToParse(date);
		cell.monthtime.setText(parse_date[0]);
		cell.daytime.setText(parse_date[1]);
		cell.minutetime.setText(parse_date[2]);
		cell.s_content.setText(shuoItem.getPubContent());

		// Storing the position in each button's tag is what lets the single onClick, and through
		// it the callback, tell which post was hit.
		cell.comment.setTag(position);
		cell.delete.setTag(position);
		cell.comment.setOnClickListener(this);
		cell.delete.setOnClickListener(this);

		// flag does not change after construction, so a recycled row hidden here never needs to be
		// shown again.
		if (flag == 0) {
			cell.delete.setVisibility(View.INVISIBLE);
		}

		// A post with no comments gets an empty list written back into the bean. The reply adapter
		// therefore always receives a non-null list, and later binds of the same post reuse it.
		if (shuoItem.getTCommentses() != null) {
			cell.replylist
					.setAdapter(new OMeCommentReplyAdapter(shuoItem
							.getTCommentses(), iCallback, context, position));
			cell.replylist.setOnItemLongClickListener(this);

		} else {
			shuoItem.setTCommentses(new ArrayList<>());
			cell.replylist
					.setAdapter(new OMeCommentReplyAdapter(shuoItem
							.getTCommentses(), iCallback, context, position));
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Every click on any row's comment or delete button ends up here, so mCallback must be
		// non-null.
		mCallback.click(v);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// the four-argument constructor leaves no long-click callback
		if (iCallback != null) {
			iCallback.longclick(view);
		}
		// Returning false reports the long click as not consumed.
		return false;
	}

	/**
	 * Shared buffer that holds the date parts of the row being bound; it is replaced on each
	 * getView call.
	 */
	private String[] parse_date = { "", "", "" };

	/**
	 * Caches the seven views of an item_shuoshuo row, including the nested reply list.
	 */
	static class CellHolder {
		TextView daytime;
		TextView monthtime;
		TextView minutetime;
		TextView comment;
		TextView delete;
		TextView s_content;
		ShuoShuoListView replylist;
	}
}
