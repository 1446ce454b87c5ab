/*
 * Feeds a list widget with one card per OtuiUserBean. getView inflates friend_card_cell only when
 * no recycled row is offered and caches its five views in a CellHolder kept as the row's tag, so
 * later calls skip the lookups. setFriendList then fills those views from the user at that
 * position. The adapter stores the caller's list by reference, and setListOldUsers only swaps that
 * reference without notifying, so after a swap the caller must call notifyDataSetChanged for the
 * list to redraw.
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
import com.renvovex.oliao.bean.OtuiUserBean;
import com.renvovex.oliao.config.DefinedConstant;

import java.util.List;

public class FriendCardAdapter extends BaseAdapter {
	private List<OtuiUserBean> listOldUsers;
	private Context context;
	private LayoutInflater finflater;

	/**
	 * The inflater is taken from the context once here and reused for every row, so the context
	 * must be valid at construction.
	 */
	public FriendCardAdapter(Context context, List<OtuiUserBean> users) {

		this.context = context;
		this.listOldUsers = users;
		finflater = LayoutInflater.from(context);

	}

	public void setListOldUsers(List<OtuiUserBean> listOldUsers) {
		this.listOldUsers = listOldUsers;
	}

	@Override
	public int getCount() {
		// The list must be non-null before the widget first asks for a count, because size() is
		// called on it directly.
		return listOldUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return listOldUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when entries are inserted or removed and do not
		// identify a user across changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CellHolder cell;
		OtuiUserBean user = listOldUsers.get(position);
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// views are cached; otherwise the CellHolder stored by an earlier call is reused.
		if (convertView == null) {
			cell = new CellHolder();
			convertView = finflater.inflate(R.layout.friend_card_cell, null);
			cell.userimg = (ImageView) convertView.findViewById(R.id.userimg);
			cell.txt_username = (TextView) convertView
					.findViewById(R.id.txt_username);
			cell.txt_usertag = (TextView) convertView
					.findViewById(R.id.txt_usertag);
			cell.txt_description = (TextView) convertView
					.findViewById(R.id.txt_description);
			cell.img_status = (ImageView) convertView
					.findViewById(R.id.img_status);

			convertView.setTag(cell);

		} else {
			cell = (CellHolder) convertView.getTag();
		}
		String userid = user.getClientid();
		setFriendList(userid, cell, user);
		return convertView;
	}

	/**
	 * 设置好友列表
	 * 
	 * @param userid
	 * @param cell
	 * @param user
	 */
	private void setFriendList(String userid, CellHolder cell,
			OtuiUserBean user) {

		// Builds the avatar address by prefixing BASE_URL to the user's head path, and the image
		// loader then fills userimg asynchronously with the shared options.
		ImageLoader.getInstance().displayImage(
				DefinedConstant.BASE_URL + user.getUserhead(), cell.userimg,
				DefinedConstant.myimage_options);
		cell.txt_username.setText(user.getUsername());
		cell.txt_usertag.setText(user.getAuthen());
		cell.txt_description.setText(user.getSignature());
		// The status icon goes through the same loader, addressed by the Draw_Image_URL prefix
		// followed by the numeric resource id of blue_call.
		ImageLoader.getInstance().displayImage(
				DefinedConstant.Draw_Image_URL + R.drawable.blue_call,
				cell.img_status, DefinedConstant.myimage_options);

	}

	/**
	 * Holds the row's views so that recycled rows skip findViewById; it is only ever attached by
	 * getView above.
	 */
	static class CellHolder {
		ImageView userimg;
		TextView txt_username;
		TextView txt_usertag;
		TextView txt_description;
		ImageView img_status;
	}
}
