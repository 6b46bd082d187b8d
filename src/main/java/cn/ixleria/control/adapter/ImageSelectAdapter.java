package cn.ixleria.control.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import cn.ixleria.R;
import cn.ixleria.bean.ImageAlbumBean;
import cn.ixleria.bean.ImageBean;
import cn.ixleria.ui.fragment.ChooseFile_ImageFragment;
import cn.ixleria.ui.view.MyImageView;
import cn.ixleria.util.NativeImageLoader;

import java.util.ArrayList;

/**
 * Grid of the images of one album, each with a checkbox. The checked state is stored on each
 * ImageBean, so it survives cell recycling.
 */
public class ImageSelectAdapter extends BaseAdapter {
    private Context mContext;
    private GridView mGridView;
    /**
     * An empty album until the first taggle, so callers never see null.
     */
    private ImageAlbumBean mImageAlbumBean = new ImageAlbumBean("", 0, new ArrayList<ImageBean>(), "");
    private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象

    public ImageSelectAdapter(Context context, GridView gridView, ChooseFile_ImageFragment.OnImageSelectedCountListener listener) {
        mContext = context;
        mGridView = gridView;
    }

    @Override
    public int getCount() {
        return mImageAlbumBean.sets.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageAlbumBean.sets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.choosefile_item_image, null);
            viewHolder = new ViewHolder();
            viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.child_image);
            viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            //监听控件自身的宽和高的改变
            viewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ImageBean imageBean = mImageAlbumBean.sets.get(position);
        // The placeholder bean (no image found) has a null path and cannot be selected.
        viewHolder.mCheckBox.setVisibility(imageBean.path == null ? View.INVISIBLE : View.VISIBLE);
        // The listener must be bound before setChecked, or a recycled cell would write this state
        // into the previous bean.
        viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                imageBean.isChecked = isChecked;
            }
        });
        viewHolder.mCheckBox.setChecked(imageBean.isChecked);
        // 给ImageView设置路径Tag,这是异步加载图片的小技巧
        viewHolder.mImageView.setTag(imageBean.path);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imageBean.path, mPoint, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                // Looked up by tag, because by now this cell may show another image.
                MyImageView mImageView = (MyImageView) mGridView.findViewWithTag(path);
                if (mImageView != null && bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            viewHolder.mImageView.setImageBitmap(bitmap);
        } else {
            viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
        }
        return convertView;
    }

    /**
     * Shows another album and redraws.
     */
    public void taggle(ImageAlbumBean imageAlbumBean) {
        this.mImageAlbumBean = imageAlbumBean;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the album shown now. Callers read isChecked on its beans to find the selection.
     */
    public ImageAlbumBean getImageAlbumBean() {
        return mImageAlbumBean;
    }

    private class ViewHolder {
        MyImageView mImageView;
        CheckBox mCheckBox;
    }
}
