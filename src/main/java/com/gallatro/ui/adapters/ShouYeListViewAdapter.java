/*
 * Shows a list of entries stored as ViewHolder records in a Vector: addBook appends a record,
 * clean empties the store, and getView binds a record's text into an item_for_pages row and asks
 * SyncImageLoader for its thumbnail. Each row view is tagged with its position, and the loader
 * callbacks use that tag to find the row again, so an image is applied only if its row is still
 * bound to that position. The constructor installs a scroll listener that locks the loader while
 * the list moves and, once it stops, calls loadImage to set the load limit and unlock.
 */
package com.gallatro.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatro.ui.R;
import com.gallatro.utils.SyncImageLoader;
import com.gallatro.utils.Tools;

import java.util.Vector;

public class ShouYeListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ListView mListView;
    private Context mContext;
    /**
     * One record per row, in insertion order; getView and getItem index straight into it by
     * position.
     */
    private Vector<ViewHolder> mModels = new Vector<ViewHolder>();
    SyncImageLoader syncImageLoader;

    public ShouYeListViewAdapter(Context context, ListView listView) {
        mInflater = LayoutInflater.from(context);
        syncImageLoader = new SyncImageLoader();
        mContext = context;
        mListView = listView;
        // Replaces any scroll listener already set on this ListView, so image loading pauses and
        // resumes with the list's scrolling.
        mListView.setOnScrollListener(onScrollListener);
    }

    /**
     * The data argument ends up in the date field; every value is stored as given and later shown
     * as text.
     */
    public void addBook(String title, String address, String how_money, String counts, String data, String imgDownloads) {
        ViewHolder model = new ViewHolder();
        model.title = title;
        model.address = address;
        model.how_money = how_money;
        model.counts = counts;
        model.date = data;
        model.imgDownloads = imgDownloads;
        mModels.add(model);
    }

    /**
     * Clears without notifying the list, so the ListView keeps its old count until it is told the
     * data changed.
     */
    public void clean() {
        mModels.clear();
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Only the upper bound is checked; a negative position still reaches Vector.get and
        // throws.
        if (position >= getCount()){
            return null;
        }
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever records are cleared and re-added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ( convertView == null ) {
            convertView = mInflater.inflate(R.layout.item_for_pages, null);
        }

        ViewHolder viewHolder = mModels.get(position);
        // The tag is the boxed position, which findViewWithTag matches by equals; a recycled view
        // gets its new position, so a late callback for its old position no longer finds it.
        convertView.setTag(position);
        TextView title_sy, address_sy, date_sy, how_money_sy, counts_sy;
        title_sy = (TextView) convertView.findViewById(R.id.txt_Name_sy);
        address_sy = (TextView) convertView.findViewById(R.id.txt_address_sy);
        how_money_sy = (TextView) convertView.findViewById(R.id.txt_how_money_sy);
        counts_sy = (TextView) convertView.findViewById(R.id.txt_counts_sy);
        date_sy = (TextView) convertView.findViewById(R.id.txt_date_sy);

        date_sy.setText("有效期:"+viewHolder.date);// 日期
        counts_sy.setText("已扫描" + viewHolder.counts + "次");
        how_money_sy.setText(viewHolder.how_money);// 钱数
        title_sy.setText(viewHolder.title);// 名字
        address_sy.setText("地址:"+viewHolder.address);// 地址
        ImageView image = (ImageView) convertView.findViewById(R.id.img_download_sy);
        // Puts the placeholder back first, so a recycled row does not keep showing the previous
        // row's picture while the new one loads.
        image.setBackgroundResource(R.drawable.list_thumbnail_loading_s);
        // Requests are keyed by position, which is what the listener receives back as t.
        syncImageLoader.loadImage(position, viewHolder.imgDownloads, imageLoadListener);
        return convertView;
    }

    /**
     * 加载图片
     */
    public void loadImage() {
        // The range ends at the last visible row, clamped to the last index. For example, with 10
        // records and last visible position 12, end becomes 9.
        int start = -1;
        int end = mListView.getLastVisiblePosition();
        if (end >= getCount()) {
            end = getCount() - 1;
        }
        syncImageLoader.setLoadLimit(start, end);
        syncImageLoader.unlock();
    }

    SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(Integer t, Drawable drawable) {
            // Returns null once the row has scrolled away or been rebound to another position, and
            // then the result is dropped.
            View view = mListView.findViewWithTag(t);
            if (view != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.img_download_sy);
                iv.setBackgroundDrawable(drawable);
            }
        }

        @Override
        public void onError(Integer t) {
            View view = mListView.findViewWithTag(t);
            if (view != null) {

                ImageView iv = (ImageView) view.findViewById(R.id.img_download_sy);
                // A failed load leaves the row on the same placeholder that getView set.
                iv.setBackgroundResource(R.drawable.list_thumbnail_loading_s);
            }

        }
    };

    /**
     * These constants have the same values as the ones AbsListView.OnScrollListener defines, 0, 1
     * and 2, so the switch matches the states the list reports.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        /**
         * 正在滚动
         */
        public static final int SCROLL_STATE_FLING = 2;

        /**
         * 触摸后滚动
         */
        public static final int SCROLL_STATE_TOUCH_SCROLL = 1;

        /**
         * 不滚动
         */
        public static final int SCROLL_STATE_IDLE = 0;

        /**
         * 停止滚动时加载图片，滚动时暂停加载。
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any movement, whether a fling or a touch drag, locks the loader. Only the idle state
            // restarts loading, through loadImage.
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    Tools.LOG("SCROLL_STATE_IDLE");
                    loadImage();
                    break;
                case SCROLL_STATE_FLING:
                    Tools.LOG("SCROLL_STATE_FLING");
                    syncImageLoader.lock();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    syncImageLoader.lock();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * A plain record holding one row's display strings. It holds no views and is only read in
     * getView.
     */
    public final class ViewHolder {
        public String title;
        public String address;
        public String counts;
        public String how_money;
        public String imgDownloads;
        public String date;
    }
}
