/*
 * Lists finished transfers (TransmissionItem) with a type icon, the name, the size in MB with the
 * upload time, and a checkbox. Check state is kept outside the views in isCheckMap, keyed by list
 * position. getView fills in false for unseen positions, the checkbox listener records changes,
 * and configCheckMap sets every position at once. Callers read the selection through getCheckMap
 * and shrink the list with remove or clearList. None of these three methods notifies the ListView,
 * so the caller must request a rebind.
 */
package cn.ixleria.control.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.bean.TransmissionItem;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransmissionFileItemFinishedAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TransmissionItem> files;
    private View.OnClickListener listener;
    /**
     * Maps position to checked. Keys are indexes, not items, so an entry describes whatever item
     * currently sits at that index.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public TransmissionFileItemFinishedAdapter(Context context, List<TransmissionItem> files, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.files = files;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Changes only the backing list; the ListView shows the change only after
     * notifyDataSetChanged, and isCheckMap is left as it is.
     */
    public void remove(int position){
        files.remove(position);
    }

    public void clearList(){
        files.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is reused when offered, but a new ViewHolder is built and the views are
        // looked up on every call; the tag set at the end is not read here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.transmission_finished_file_item, parent, false);
        }
        ViewHolder holder = new ViewHolder();
        holder.iv_fileIcon = (ImageView) convertView.findViewById(R.id.iv_file_icon_tffi);
        holder.tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_name_tffi);
        holder.tv_file_description = (TextView) convertView.findViewById(R.id.tv_file_description_tffi);
        CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.cb_file_select_checkbox_tffi);
        // Installed before setChecked below, so a recycled checkbox stops writing into its
        // previous row's position; setChecked then just stores the same value again.
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckMap.put(position, isChecked);
            }
        });
        // A position defaults to unchecked the first time it is bound, so the unboxing in
        // setChecked below never meets null.
        if (isCheckMap.get(position) == null){
            isCheckMap.put(position, false);
        }
        // A hidden or disabled checkbox keeps whatever state its recycled view had; only a
        // visible, enabled one is synced from the map.
        if (cbCheck!=null && cbCheck.getVisibility()==View.VISIBLE) {
            if (cbCheck.isEnabled()) {
                cbCheck.setChecked(isCheckMap.get(position));
            }
        }
        holder.cbCheck = cbCheck;

        TransmissionItem item = files.get(position);

        // The type comes from the item rather than from the file name, and only image types are
        // matched in both lower and upper case.
        String itemType = item.getFileType();

        if (itemType.equals("jpg") || itemType.equals("JPG") || itemType.equals("png") || itemType.equals("PNG") || itemType.equals("jpeg") || itemType.equals("JPEG")) {
            // The thumbnail URL is used as a local file path; if that file is missing, the stock
            // jpg icon is shown instead.
            File thumbFile = new File(item.getFileThumbnailUrl());
            if (thumbFile.exists()) {
                holder.iv_fileIcon.setImageURI(Uri.parse(item.getFileThumbnailUrl()));
            } else {
                holder.iv_fileIcon.setImageResource(R.drawable.jpg);
            }

        } else if (itemType.equals("mp3")) {
            holder.iv_fileIcon.setImageResource(R.drawable.icon_file_music);
        } else if (itemType.equals("flv") || itemType.equals("mp4") || itemType.equals("avi")) {
            holder.iv_fileIcon.setImageResource(R.drawable.icon_file_video);
        } else if (itemType.equals("pdf")) {
            holder.iv_fileIcon.setImageResource(R.drawable.pdf);
        } else if (itemType.equals("xls")) {
            holder.iv_fileIcon.setImageResource(R.drawable.xls);
        } else if (itemType.equals("ppt")) {
            holder.iv_fileIcon.setImageResource(R.drawable.ppt);
        } else if (itemType.equals("doc")) {
            holder.iv_fileIcon.setImageResource(R.drawable.doc);
        } else {
            holder.iv_fileIcon.setImageResource(R.drawable.file);
        }
        holder.tv_fileName.setText(item.getFileName());
        // The size is always shown in MB with one decimal, rounded half-up. For example, 1,572,864
        // bytes gives 1.5 and "1.5MB", while 52,429 bytes gives about 0.05 and "0.1MB". Dividing
        // by 1024.0 keeps the division in floating point.
        double fileSizeT = item.getFileSize() / (1024.0 * 1024);
        double fsOfFormat = new BigDecimal(fileSizeT).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        String itemLen = fsOfFormat + "MB";

        if (itemLen.length() != 0){
            holder.tv_file_description.setVisibility(View.VISIBLE);
            // Three spaces separate the size from the upload time.
            holder.tv_file_description.setText(itemLen + "   " + item.getUploadedTime());
        }else{
            holder.tv_file_description.setVisibility(View.GONE);
        }

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Sets every current position from 0 to size-1 to the given state, for select-all or
     * deselect-all. Visible checkboxes change only after the next rebind.
     */
    public void configCheckMap(boolean bool){
        for (int i = 0; i < files.size();i++){
            isCheckMap.put(i,bool);
        }
    }

    /**
     * Returns the live map, not a copy, so callers see later changes and their own writes affect
     * the next binding.
     */
    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    public class ViewHolder {
        ImageView iv_fileIcon;
        TextView tv_fileName;
        TextView tv_file_description;
        public CheckBox cbCheck;
    }
}
