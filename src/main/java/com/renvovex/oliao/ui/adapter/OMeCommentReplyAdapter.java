/*
 * Binds a post's reply comments into list rows showing the author name and text, ordered oldest
 * first. Both data constructors sort the given list in place by publish time through
 * SortByCommentTime, and clearComList and updateComList then change that same list without sorting
 * again. Each row's comment layout carries the post id and the row position as view tags, so code
 * handling a touch on it can find the post and the comment.
 */
package com.renvovex.oliao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovex.oliao.R;
import com.renvovex.oliao.bean.CommentBean;
import com.renvovex.oliao.bean.OtuiUserBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OMeCommentReplyAdapter extends BaseAdapter {

	private List<CommentBean> cListDatas;
	private Context context;
	private LayoutInflater inflater;
	private OtuiUserBean user;
	private int shuoId;
	private ILongClickCallback iCallback;


	public OMeCommentReplyAdapter() {
	}

	public OMeCommentReplyAdapter(List<CommentBean> cListDatas, Context context) {
		this.cListDatas = cListDatas;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Collections.sort reorders the list passed in, so the caller's list takes on the time
		// order as well.
		Collections.sort(this.cListDatas, new SortByCommentTime());
	}

	public OMeCommentReplyAdapter(List<CommentBean> cListDatas,
								  ILongClickCallback iCallback, Context context, int shuoId) {
		this.cListDatas = cListDatas;
		this.context = context;
		this.iCallback = iCallback;
		this.shuoId = shuoId;
		this.inflater = LayoutInflater.from(context);
		Collections.sort(this.cListDatas, new SortByCommentTime());
	}

	public void clearComList() {
		cListDatas.clear();
	}

	public void updateComList(List<CommentBean> datas) {
		// New comments are appended in the order given, because the time sort runs only in a
		// constructor.
		cListDatas.addAll(datas);
	}

	@Override
	public int getCount() {
		return cListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return cListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cell = null;
		final CommentBean comment = cListDatas.get(position);
		if (convertView == null) {
			cell = new CellHolder();
			convertView = inflater.inflate(R.layout.item_comment, null);

			cell.username = (TextView) convertView.findViewById(R.id.username);
			cell.content = (TextView) convertView.findViewById(R.id.comments);
			cell.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_layout);

			// Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(cell);
		} else {
			cell = (CellHolder) convertView.getTag();
		}

		cell.username.setText((comment.getUsername()
				+ " : "));
		cell.content.setText(comment.getCommentContent());
		// Two keyed tags keep the post id and the position apart on the same view; shuoId is 0
		// when the two-argument constructor was used.
		cell.commentLayout.setTag(R.id.tag_shuo, shuoId);
		cell.commentLayout.setTag(R.id.tag_comment, position);

		return convertView;
	}

	static class CellHolder {
		private TextView username, content;
		private LinearLayout commentLayout;
	}

	/**
	 * Orders by pubtime parsed as a number, ascending: pubtimes "1500" and "1600" give -1, so 1500
	 * comes first. If either bean is null the pair compares as equal.
	 */
	class SortByCommentTime implements Comparator {
		@Override
		public int compare(Object o, Object o1) {
			CommentBean p1 = (CommentBean) o;
			CommentBean p2 = (CommentBean) o1;
			if (p1 != null && p2 != null) {
				if (Double.parseDouble(p1.getPubtime()) > Double
						.parseDouble(p2.getPubtime()))
					return 1;
				else if (Double.parseDouble(p1.getPubtime()) < Double
						.parseDouble(p2.getPubtime()))
					return -1;
				else
					return 0;
			}
			return 0;
		}

	}

	public interface ILongClickCallback {
		public abstract void longclick(View view);
	}

}
