/*
 * source is the caller's live list. copyChildren snapshots it into children in the constructor and
 * on every notifyDataSetChanged, and every getter reads only that snapshot. The group count is
 * always the length of Is_newtask_shit.groups. Child rows are drawn by
 * ZhuanListviewAdapter.bindRow.
 */
package com.gallatro.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatro.ui.R;
import com.gallatro.ui.activities.Is_newtask_shit;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告任务/扫码任务的分组列表: 组为 Is_newtask_shit.groups (未完成/已完成),
 * 子项为 HttpService 的任务行 (0 addr, 1 credits, 2 end, 3 id, 4 logoUrl, 5 name, 6 scan ...).
 * 调用方在后台线程改动数据, 所以这里只显示 notifyDataSetChanged 时(主线程)取下的副本.
 */
public class New_task_adapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Bitmap loadingBitmap;
	/**
	 * Owned and changed by the caller. It is only read here.
	 */
	private List<List<List<String>>> source;
	/**
	 * Replaced as a whole on each refresh, never changed in place.
	 */
	private List<List<List<String>>> children;

	public New_task_adapter(Context context, List<List<List<String>>> children) {
		inflater = LayoutInflater.from(context);
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_thumbnail_loading_s);
		source = children;
		copyChildren();
	}

	@SuppressWarnings("unchecked")
	private void copyChildren() {
		List<List<List<String>>> copy = new ArrayList<List<List<String>>>();
		for (Object group : source.toArray()) { // toArray: 后台线程同时改动也不抛异常
			// The snapshot is capped at the number of group names. Example: 3 source groups with 2
			// names copies only the first 2.
			if (copy.size() < Is_newtask_shit.groups.length) {
				// Each group is copied one level deep. The row lists themselves are shared with
				// source.
				copy.add(new ArrayList<List<String>>((List<List<String>>) group));
			}
		}
		// Assigned only once the copy is complete, so getters never see a partial snapshot.
		children = copy;
	}

	@Override
	public void notifyDataSetChanged() {
		// The copy is taken before super, so the redraw reads the fresh data.
		copyChildren();
		super.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return Is_newtask_shit.groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A source shorter than the group names leaves the extra groups with 0 children.
		return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return Is_newtask_shit.groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_group_item, null);
		}
		((TextView) convertView.findViewById(R.id.title_view)).setText(Is_newtask_shit.groups[groupPosition]
				+ "(" + getChildrenCount(groupPosition) + ")");
		((ImageView) convertView.findViewById(R.id.tag_img)).setImageResource(isExpanded ? R.drawable.group_unfold_arrow
				: R.drawable.group_fold_arrow);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		List<String> task = children.get(groupPosition).get(childPosition);
		// Fields are passed by row index: name 5, addr 0, credits 1, scan 6, end 2, logoUrl 4,
		// then an empty final argument. Each row needs at least 7 entries.
		return ZhuanListviewAdapter.bindRow(inflater, convertView, loadingBitmap, task.get(5), task.get(0), task.get(1),
				task.get(6), task.get(2), task.get(4), "");
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
