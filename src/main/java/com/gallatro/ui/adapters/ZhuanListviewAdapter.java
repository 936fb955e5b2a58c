/*
 * A list adapter that keeps one Book per row in mModels. addBook and clean send every change
 * through onMainThread, so the list and notifyDataSetChanged are only touched on the main thread.
 * getView hands off to the static bindRow. bindRow inflates or reuses an item_for_pages row, fills
 * its text views, hides the distance view when no distance is given, and passes the logo to
 * BitmapManager with the loading placeholder.
 */
package com.gallatro.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatro.ui.R;
import com.gallatro.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表(首页/任务/搜索/收藏)的 Adapter, 行布局 item_for_pages.
 * addBook/clean 可在后台线程调用: 数据的改动总在主线程进行, 随后 notifyDataSetChanged.
 */
public class ZhuanListviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Bitmap loadingBitmap;
	private List<Book> mModels = new ArrayList<Book>();
	/**
	 * A handler on the main looper runs posted changes in posting order. So a clean followed by an
	 * addBook from the same background thread takes effect as clear first, then add.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public ZhuanListviewAdapter(Context context, ListView listView) {
		mInflater = LayoutInflater.from(context);
		// The loading thumbnail is decoded once, so every row shares one placeholder Bitmap.
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_thumbnail_loading_s);
	}

	public void addBook(String name, String address, String credits, String scan, String end, String logoUrl, String distance) {
		// The Book is built on the calling thread and only the list insert is deferred, so the
		// argument values are fixed at call time.
		final Book book = new Book();
		book.name = name;
		book.address = address;
		book.credits = credits;
		book.scan = scan;
		book.end = end;
		book.logoUrl = logoUrl;
		book.distance = distance;
		onMainThread(new Runnable() {
			public void run() {
				mModels.add(book);
				notifyDataSetChanged();
			}
		});
	}

	public void clean() {
		onMainThread(new Runnable() {
			public void run() {
				mModels.clear();
				notifyDataSetChanged();
			}
		});
	}

	/** 主线程上直接执行, 其它线程则按调用顺序投递到主线程 */
	private void onMainThread(Runnable change) {
		// Running the change directly on the main thread keeps it synchronous for main-thread
		// callers, so getCount reflects it at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			change.run();
		} else {
			mainHandler.post(change);
		}
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so a row's id changes after clean or any reordering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Book b = mModels.get(position);
		return bindRow(mInflater, convertView, loadingBitmap, b.name, b.address, b.credits, b.scan, b.end, b.logoUrl, b.distance);
	}

	/** 填充一行 item_for_pages (New_task_adapter 的子项也用它); 只显示本组控件, ShouYeListViewAdapter 的 _sy 组隐藏 */
	static View bindRow(LayoutInflater inflater, View convertView, Bitmap loadingBitmap, String name, String address,
			String credits, String scan, String end, String logoUrl, String distance) {
		if (convertView == null) {
			// The two groups' visibility is set only when a row is inflated; a recycled
			// convertView keeps whatever visibility it already has.
			convertView = inflater.inflate(R.layout.item_for_pages, null);
			convertView.findViewById(R.id.re_download).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.re_download_sy).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.txt_Name)).setText(name); // 名字
		((TextView) convertView.findViewById(R.id.txt_address)).setText("地址:" + address); // 地址
		((TextView) convertView.findViewById(R.id.txt_how_money)).setText(credits); // 钱数
		((TextView) convertView.findViewById(R.id.txt_counts)).setText("已扫描" + scan + "次");
		((TextView) convertView.findViewById(R.id.txt_date)).setText("有效期:" + end); // 日期
		TextView txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
		// A null or empty distance hides the field; "3.2" shows as "3.2km". Visibility is set in
		// both branches because recycled rows may carry the other state.
		if (distance == null || distance.length() == 0) {
			txtDistance.setVisibility(View.GONE);
		} else {
			txtDistance.setVisibility(View.VISIBLE);
			txtDistance.setText(distance + "km");
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img_download);
		// BitmapManager records this ImageView against logoUrl, so a recycled row only ever
		// receives the image for its latest URL.
		BitmapManager.getBitmapManager().loadBitmap(logoUrl, image, loadingBitmap);
		return convertView;
	}

	/**
	 * A plain holder for one row's strings. Its fields are all set in addBook before the object is
	 * handed to the main thread.
	 */
	private static final class Book {
		String name, address, credits, scan, end, logoUrl, distance;
	}
}
