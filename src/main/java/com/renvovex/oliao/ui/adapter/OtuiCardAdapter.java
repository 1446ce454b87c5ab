/*
 * Fills a grid of user cards with avatar, name, tag and a follow button whose drawable and tag
 * show whether the current user already follows that person. Follow state comes from the user's
 * userinfo field or, failing that, from the JSON list of client ids stored under "myfollows" in
 * the application properties, which is parsed again on every bind. Clicks on the avatar and on the
 * follow button go to this adapter's onClick, which hands the view to the IClickCallback, and the
 * position and follow-state tags set in getView stay on those views for the receiver.
 */
package com.renvovex.oliao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.OtuiUserBean;
import com.renvovex.oliao.config.DefinedConstant;

import java.util.ArrayList;
import java.util.List;

public class OtuiCardAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<OtuiUserBean> listOrderUsers;
	private LayoutInflater oinflater;

	private List<String> mFollows;
	private IClickCallback mCallback;

	public OtuiCardAdapter(Context context, List<OtuiUserBean> listOrderUsers,
			IClickCallback mCallback) {
		this.context = context;
		this.listOrderUsers = listOrderUsers;
		this.oinflater = LayoutInflater.from(context);
		this.mCallback = mCallback;

		mFollows = new ArrayList<String>();
	}

	/**
	 * Swaps the backing list; as with any BaseAdapter, the list redraws only after
	 * notifyDataSetChanged is called.
	 */
	public void setListOrderUsers(List<OtuiUserBean> listOrderUsers) {
		this.listOrderUsers = listOrderUsers;
	}

	@Override
	public int getCount() {
		return listOrderUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return listOrderUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cell = null;

		// The stored follow list is re-read for every row, so a change saved elsewhere shows on
		// the next bind. An absent value gives a null list, which holds no one.
		String fData = ApplicationContext.getInstance().getProperties(
				"myfollows");
		Gson gson = new Gson();
		mFollows = gson.fromJson(fData, new TypeToken<List<String>>() {
		}.getType());

		final OtuiUserBean user = listOrderUsers.get(position);
		if (convertView == null) {
			cell = new CellHolder();
			convertView = oinflater.inflate(R.layout.otui_gview_cell, null);

			cell.userimg = (ImageView) convertView.findViewById(R.id.userimg);
			cell.txt_username = (TextView) convertView
					.findViewById(R.id.txt_username);
			cell.txt_usertag = (TextView) convertView
					.findViewById(R.id.txt_usertag);
			cell.btn_follow = (Button) convertView
					.findViewById(R.id.btn_follow);

			convertView.setTag(cell);
		} else {
			cell = (CellHolder) convertView.getTag();
		}

		cell.txt_username.setText(user.getUsername());
		cell.txt_usertag.setText(user.getAuthen());

		// Both views share one listener, so the tag_position tag is what tells the receiver which
		// row was clicked.
		cell.userimg.setOnClickListener(this);
		cell.userimg.setTag(R.id.tag_position, position);
		cell.btn_follow.setOnClickListener(this);
		cell.btn_follow.setTag(R.id.tag_position, position);

		String client_id = user.getClientid();
		// A non-empty userinfo marks the user as followed without checking the stored list; null
		// and the empty string both fall through to the list check.
		if (user.getUserinfo() != null && !"".equals(user.getUserinfo())) {
			cell.btn_follow.setBackgroundResource(R.drawable.white_have_followed);
			cell.btn_follow.setTag(R.id.tag_follow, "have_followed");
		} else {
			// Example: with the stored list ["a1","b2"] and client id "b2", the button gets the
			// followed drawable and the tag "have_followed"; any other id gets "add_follows".
			if (mFollows != null && mFollows.contains(client_id)) {
				cell.btn_follow
						.setBackgroundResource(R.drawable.white_have_followed);
				cell.btn_follow.setTag(R.id.tag_follow, "have_followed");
			} else {
				cell.btn_follow
						.setBackgroundResource(R.drawable.blue_add_follows);
				cell.btn_follow.setTag(R.id.tag_follow, "add_follows");
			}
		}

		// The user's avatar path is appended to BASE_URL to form the address that ImageLoader
		// loads into the recycled image view.
		ImageLoader.getInstance().displayImage(
				DefinedConstant.BASE_URL + user.getUserhead(), cell.userimg,
				DefinedConstant.myimage_options);

		return convertView;
	}

	static class CellHolder {
		private ImageView userimg;
		private TextView txt_usertag, txt_username;
		private Button btn_follow;
	}

	@Override
	public void onClick(View v) {
		mCallback.click(v);
	}

	public interface IClickCallback {
		public abstract void click(View view);
	}

}
