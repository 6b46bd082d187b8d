/*
 * Shows a selectable list of MusicBean entries, each row with a fixed music icon, the title, a
 * readable size and a checkbox. Selection state lives on each bean's isChecked field rather than
 * in the views, so it survives row recycling. The checkbox listener writes that field, and getView
 * reads it back when binding. taggle supplies the list, and getMusicBeans hands the same list back
 * so a caller can collect the checked entries.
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
import cn.ixleria.bean.MusicBean;

import java.math.BigDecimal;
import java.util.List;

public class MusicSelectAdapter extends BaseAdapter {
    Context mContext;
    private List<MusicBean> musicList;
    private ListView mListView;

    public MusicSelectAdapter(Context context, ListView listView){
        mContext = context;
        mListView = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested before taggle has supplied data.
        return (musicList==null || musicList.size()==0?0:musicList.size());
    }

    @Override
    public Object getItem(int position) {
        return musicList==null?null:musicList.get(position);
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
            viewHolder.mIvMusicThumb = (ImageView) convertView.findViewById(R.id.iv_thumb_choosefile_item_video);
            viewHolder.mTvFileName = (TextView) convertView.findViewById(R.id.tv_filename_choosefile_item_video);
            viewHolder.mTvDescription = (TextView) convertView.findViewById(R.id.tv_decription_choosefile_item_video);
            viewHolder.mCbSelected = (CheckBox) convertView.findViewById(R.id.cb_file_select_checkbox_choosefile_item_video);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem returns null only for a null list, but getCount is then zero, so no row reaches
        // this point.
        final MusicBean musicBean = (MusicBean) getItem(position);

        viewHolder.mTvFileName.setText(musicBean.title);
        // 文件大小
        double fileSize = musicBean.size;
        double fileSizeT;
        double fsOfFormat;
        if(fileSize < 1024){
            fsOfFormat = new BigDecimal(fileSize).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            viewHolder.mTvDescription.setText(fsOfFormat + " B");
        }else if (fileSize >= 1024 && fileSize < 1024*1024) {
            fileSizeT = fileSize / 1024;
            fsOfFormat = new BigDecimal(fileSizeT).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            viewHolder.mTvDescription.setText(fsOfFormat+" K");
        }else {
            fileSizeT = fileSize / (1024 * 1024);
            fsOfFormat = new BigDecimal(fileSizeT).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            viewHolder.mTvDescription.setText(fsOfFormat+" M");
        }
        viewHolder.mIvMusicThumb.setImageResource(R.drawable.icon_file_music);
        // The listener is replaced before setChecked below. A recycled row still carries the
        // listener bound to its previous bean, and calling setChecked first would write this row's
        // state into that old bean. With the new listener in place, setChecked only echoes the
        // same value back into musicBean.
        viewHolder.mCbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                musicBean.isChecked = isChecked;
            }
        });
        // Both states are set explicitly because a reused checkbox still shows the previous row's
        // state.
        if (musicBean.isChecked) {
            viewHolder.mCbSelected.setChecked(true);
        }else {
            viewHolder.mCbSelected.setChecked(false);
        }
        return convertView;
    }

    /**
     * Replaces the list by reference and rebinds, so the checked states now come from the new
     * beans.
     */
    public void taggle(List<MusicBean> musicList){
        this.musicList = musicList;
        this.notifyDataSetChanged();
    }
    /**
     * Returns the adapter's own list, so each bean's isChecked reflects what the user ticked.
     */
    public List<MusicBean> getMusicBeans() {
        return musicList;
    }

    private class ViewHolder {
        ImageView mIvMusicThumb;
        TextView mTvFileName;
        TextView mTvDescription;
        CheckBox mCbSelected;
    }
}
