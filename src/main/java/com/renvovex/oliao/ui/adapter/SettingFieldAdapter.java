/*
 * Binds a list of SettingKeyValue pairs to rows of setting_card_cell, with the key in one TextView
 * and the value in the other. Row views are recycled through a CellHolder stored as the view's
 * tag, so inflation and the two view lookups happen once per row view rather than once per bind.
 */
package com.renvovex.oliao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovex.oliao.R;
import com.renvovex.oliao.db.model.SettingKeyValue;

import java.util.List;

/**
 * 设置列表：每行左边是名称，右边是值
 */
public class SettingFieldAdapter extends BaseAdapter {
	/**
	 * Held by reference as passed in, so the adapter and its caller share one list.
	 */
	private List<SettingKeyValue> mlistDatas;
	private LayoutInflater inflater;

	public SettingFieldAdapter(List<SettingKeyValue> mlistDatas, Context context) {
		this.mlistDatas = mlistDatas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlistDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cell;
		if (convertView == null) {
			cell = new CellHolder();
			convertView = inflater.inflate(R.layout.setting_card_cell, parent, false);
			cell.txt_key = (TextView) convertView.findViewById(R.id.id_key);
			cell.txt_value = (TextView) convertView.findViewById(R.id.id_value);
			convertView.setTag(cell);
		} else {
			// A recycled row already carries the holder set in the inflate branch; the setText
			// calls below overwrite whatever the row showed before.
			cell = (CellHolder) convertView.getTag();
		}
		SettingKeyValue item = mlistDatas.get(position);
		cell.txt_key.setText(item.key);
		cell.txt_value.setText(item.value);
		return convertView;
	}

	static class CellHolder {
		TextView txt_key;
		TextView txt_value;
	}
}
