/*
 * Binds a list of ImageAlbumBean entries to rows that show a thumbnail, the folder name and the
 * item count, and loads the thumbnails through NativeImageLoader. Data arrives through taggle,
 * which replaces the list and asks the ListView to rebind. Each row's MyImageView reports its
 * measured size into one shared Point, and that Point is passed to every load request as the
 * target size. When a load returns null, a placeholder is shown, and the callback later finds the
 * row again by its path tag.
 */
package cn.ixleria.control.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.bean.ImageAlbumBean;
import cn.ixleria.ui.view.MyImageView;
import cn.ixleria.util.NativeImageLoader;

import java.util.List;

public class ImageAlbumAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageAlbumBean> mImageAlbumList;
    ListView mListView;
    /**
     * Shared by all rows, so it holds the last measured size reported by any thumbnail view rather
     * than a per-row value; before the first measure it is still (0,0).
     */
    private Point mPoint = new Point(0,0);//用来封装ImageView的宽和高的对象

    public ImageAlbumAdapter(Context context, ListView listView) {
        mContext = context;
        mListView = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before taggle has supplied
        // any data.
        return (mImageAlbumList == null || mImageAlbumList.size() == 0 ? 0 : mImageAlbumList.size());
    }

    @Override
    public Object getItem(int position) {
        return mImageAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ImageAlbumBean bean = mImageAlbumList.get(position);
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.album_selection_pop_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.album_image_album_selection_pop_item);
            viewHolder.mAlbumName = (TextView)convertView.findViewById(R.id.album_name_album_selection_pop_item);
            viewHolder.mAlbumCount = (TextView)convertView.findViewById(R.id.album_count_album_selection_pop_item);
            //监听控件自身的宽和高的改变
            viewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 给ImageView设置路径Tag,这是异步加载图片的小技巧
        viewHolder.mImageView.setTag(bean.thumbnail);
        viewHolder.mAlbumName.setText(bean.folderName);
        viewHolder.mAlbumCount.setText(bean.count + "");
        //利用NativeImageLoader类加载本地图片
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(bean.thumbnail, mPoint, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                // Null once the row has been rebound to a different thumbnail path, or if no row
                // carries this path any more.
                MyImageView mImageView = (MyImageView) mListView.findViewWithTag(path);
                if (mImageView != null && bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        // A null result means no bitmap was handed back right away; the placeholder stays until
        // the callback replaces it.
        if (bitmap != null) {
            viewHolder.mImageView.setImageBitmap(bitmap);
        }else {
            viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
        }
        return convertView;
    }

    /**
     * Swaps in the whole list by reference (null is allowed and shows no rows) and triggers a
     * rebind of the visible rows.
     */
    public void taggle(List<ImageAlbumBean> mImageAlbumList){
        this.mImageAlbumList = mImageAlbumList;
        this.notifyDataSetChanged();
    }

    private class ViewHolder{
        MyImageView mImageView;
        TextView mAlbumName;
        TextView mAlbumCount;
    }
}
