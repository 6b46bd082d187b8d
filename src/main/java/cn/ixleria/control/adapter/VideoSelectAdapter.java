/*
 * Shows a selectable list of VideoBean entries with the title, a readable size and a checkbox for
 * each. The selection is kept on each bean's isChecked field, so it survives row recycling. The
 * checkbox listener writes that field, and getView reads it back when binding. taggle supplies the
 * list and rebinds; getVideoBeans returns the same list so a caller can read which videos were
 * ticked.
 */
package cn.ixleria.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.bean.VideoBean;

import java.math.BigDecimal;
import java.util.List;

public class VideoSelectAdapter extends BaseAdapter {
    Context mContext;
    private List<VideoBean> videoList;
    private ListView mListView;

    public VideoSelectAdapter(Context context, ListView listView){
        mContext = context;
        mListView = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before taggle has supplied
        // data.
        return (videoList==null || videoList.size()==0?0:videoList.size());
    }

    @Override
    public Object getItem(int position) {
        return videoList==null?null:videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.choosefile_item_video, null);
            viewHolder.mIvVideoThumb = (ImageView) convertView.findViewById(R.id.iv_thumb_choosefile_item_video);
            viewHolder.mTvFileName = (TextView) convertView.findViewById(R.id.tv_filename_choosefile_item_video);
            viewHolder.mTvDescription = (TextView) convertView.findViewById(R.id.tv_decription_choosefile_item_video);
            viewHolder.mCbSelected = (CheckBox) convertView.findViewById(R.id.cb_file_select_checkbox_choosefile_item_video);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Non-null here, since getView is only requested for positions below getCount, which is
        // zero for a null list.
        final VideoBean videoBean = (VideoBean) getItem(position);

        viewHolder.mTvFileName.setText(videoBean.title);
        // 文件大小
        double fileSize = videoBean.size;
        double fileSizeT;
        double fsOfFormat;
        if (fileSize < 1024) {
            fsOfFormat = new BigDecimal(fileSize).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            viewHolder.mTvDescription.setText(fsOfFormat + " B");
        } else if (fileSize >= 1024 && fileSize < 1024 * 1024) {
            fileSizeT = fileSize / 1024;
            fsOfFormat = new BigDecimal(fileSizeT).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            viewHolder.mTvDescription.setText(fsOfFormat + " K");
        } else {
            fileSizeT = fileSize / (1024 * 1024);
            fsOfFormat = new BigDecimal(fileSizeT).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            viewHolder.mTvDescription.setText(fsOfFormat + " M");
        }
        // Replaced before setChecked so a recycled row's old listener cannot write this row's
        // state into the previous bean.
        viewHolder.mCbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                videoBean.isChecked = isChecked;
            }
        });
        // Both states are set explicitly because a reused checkbox still shows the previous row's
        // state.
        if (videoBean.isChecked) {
            viewHolder.mCbSelected.setChecked(true);
        }else {
            viewHolder.mCbSelected.setChecked(false);
        }

        return convertView;
    }

    /**
     * Replaces the list by reference (null shows no rows) and asks the ListView to rebind.
     */
    public void taggle(List<VideoBean> videoList){
        this.videoList = videoList;
        this.notifyDataSetChanged();
    }
    /**
     * The same list the adapter displays, so isChecked on its beans is the current selection.
     */
    public List<VideoBean> getVideoBeans() {
        return videoList;
    }
    private class ViewHolder {
        ImageView mIvVideoThumb;
        TextView mTvFileName;
        TextView mTvDescription;
        CheckBox mCbSelected;
    }
}
