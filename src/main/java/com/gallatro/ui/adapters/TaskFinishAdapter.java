/*
 * Fills itemforbg rows from a list of maps, reading the keys title, credits, time and state, and
 * turns the state value into a label. Row 0 keeps gray text on a light grey background. Every
 * later row gets a colored title, credits and state on white.
 */
package com.gallatro.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallatro.ui.R;

import java.util.List;
import java.util.Map;

public class TaskFinishAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, Object>> alst;

	public TaskFinishAdapter(Context context, List<Map<String, Object>> alst) {
		this.context = context;
		this.alst = alst;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return alst.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the map, so callers have to look the row up in their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.itemforbg, null);
		} else {
			view = convertView;
		}
		// Background and text colors are reset on every bind because recycled views still carry
		// the last row's colors.
		view.setBackgroundColor(Color.WHITE);
		TextView title, getcore, time, state;
		title = (TextView) view.findViewById(R.id.txttitless);
		getcore = (TextView) view.findViewById(R.id.txtgetcoress);
		time = (TextView) view.findViewById(R.id.txttimess);
		state = (TextView) view.findViewById(R.id.txtstatess);
		title.setTextColor(Color.GRAY);
		getcore.setTextColor(Color.GRAY);
		time.setTextColor(Color.GRAY);
		state.setTextColor(Color.GRAY);
		// A missing key gives null, and toString on it throws, so each map must contain all four
		// keys.
		title.setText(alst.get(position).get("title").toString());
		getcore.setText(alst.get(position).get("credits").toString());
		time.setText(alst.get(position).get("time").toString());
		String state_;
		state_ = alst.get(position).get("state").toString();
		// The label text "获取状态" is shown unchanged, "1" shows 已获取, and any other value shows 未获取.
		// For example, "0" shows 未获取.
		if (state_.equals("获取状态")) {
			state.setText("获取状态");
		} else if (state_.equals("1")) {
			state.setText("已获取");

		} else {
			state.setText("未获取");
		}
		// Position 0 keeps the gray text set above. The odd and even branches set identical
		// colors, so every row after the first looks the same.
		switch (position) {
		case 0:
			view.setBackgroundColor(Color.argb(250, 235, 235, 235));
			break;
		default:
			if (position % 2 != 0) {
				title.setTextColor(context.getResources().getColor(R.color.charactor_text));
				getcore.setTextColor(Color.argb(250, 238, 96, 118));
				state.setTextColor(Color.argb(250, 252, 150, 0));
				view.setBackgroundColor(Color.argb(250, 255, 255, 255));
			} else {
				title.setTextColor(context.getResources().getColor(R.color.charactor_text));
				getcore.setTextColor(Color.argb(250, 238, 96, 118));
				state.setTextColor(Color.argb(250, 252, 150, 0));
				view.setBackgroundColor(Color.argb(250, 255, 255, 255));
			}
			break;
		}
		return view;
	}
}
