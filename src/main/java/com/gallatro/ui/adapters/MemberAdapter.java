/*
 * Each group map supplies "corp_type" as the header text and "list" as its children. Each child is
 * a list whose first element is the row's Map. A group row shows the type, its child count and a
 * fold arrow. A child row fills in the title, price, address and discount, and loads one thumbnail
 * through BitmapManager with a shared placeholder.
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
import com.gallatro.utils.BitmapManager;

import java.util.List;
import java.util.Map;

/**
 * 会员专享列表: 组为 corp_type, 子项为 list 中的每一项 (一个只含一个 Map 的列表:
 * id, title, price, addr, url, discount).
 */
public class MemberAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Bitmap loadingBitmap;
	private List<Map<String, Object>> groups;

	public MemberAdapter(Context context, List<Map<String, Object>> groups) {
		inflater = LayoutInflater.from(context);
		// Decoded once and shared by every row while its image loads.
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_thumbnail_loading_s);
		this.groups = groups;
	}

	/**
	 * The size of this list is the child count, and getChild indexes into it.
	 */
	private List<?> items(int groupPosition) {
		return (List<?>) groups.get(groupPosition).get("list");
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition).get("corp_type");
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each child entry is itself a list. Only element 0 is used, and any further elements are
		// ignored.
		return ((List<?>) items(groupPosition).get(childPosition)).get(0);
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
		// Ids are plain positions, so they change whenever the data changes order.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Every field is rewritten on each call, so no stale text
		// remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_group_item_member, null);
		}
		((TextView) convertView.findViewById(R.id.title_view)).setText(getGroup(groupPosition) + "("
				+ getChildrenCount(groupPosition) + ")");
		((ImageView) convertView.findViewById(R.id.tag_img)).setImageResource(isExpanded ? R.drawable.group_unfold_arrow
				: R.drawable.group_fold_arrow);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_for_memberonlyshare, null);
		}
		// String.valueOf and string concatenation turn a missing key into the text "null" rather
		// than throwing.
		Map<?, ?> item = (Map<?, ?>) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.is_txt_titles)).setText(String.valueOf(item.get("title")));
		((TextView) convertView.findViewById(R.id.txt_price_)).setText("￥" + item.get("price"));
		((TextView) convertView.findViewById(R.id.is_txt_address)).setText("地址:" + item.get("addr"));
		((TextView) convertView.findViewById(R.id.txt_discount)).setText(String.valueOf(item.get("discount")));
		// url 可能是逗号分隔的多张图片, 列表里显示第一张
		String url = String.valueOf(item.get("url")).split(",")[0];
		// Only the first comma-separated url is loaded: "a.jpg,b.jpg" gives "a.jpg", and a url
		// with no comma is used whole.
		BitmapManager.getBitmapManager().loadBitmap(url, (ImageView) convertView.findViewById(R.id.imgonlyshare), loadingBitmap);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
