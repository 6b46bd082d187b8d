/*
 * Renders rows for FileTransProgress items, each showing a type icon, the file name, an optional
 * transfer speed and a RoundProgressBar filled to the item's progress. Every getView call inflates
 * a fresh row and ignores convertView, so nothing carries over between rows. The list is held by
 * reference from the constructor; callers update the items and then call modifyProgress or
 * notifyDataSetChanged to redraw.
 */
package cn.ixleria.control.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.bean.FileTransProgress;
import cn.ixleria.util.RoundProgressBar;

import java.io.File;
import java.util.List;

public class TransmissionFileItemAdapter extends BaseAdapter {

    private int progress = 0;

    private LayoutInflater inflater;
    private List<FileTransProgress> files;
    /**
     * Overwritten on every getView call with the bar of the row just built, so it refers only to
     * the most recently bound row.
     */
    private RoundProgressBar bar_file_progress;
    private View.OnClickListener listener;

    /**
     *
     * @param context
     * @param files 文件列表
     * @param listener 点击事件
     */
    public TransmissionFileItemAdapter(Context context, List<FileTransProgress> files, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.files = files;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Not null-guarded, so the list passed to the constructor must be non-null.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so the colours and visibility set below start from
        // the layout defaults rather than from a previously bound item.
        View view = inflater.inflate(R.layout.transmission_file_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.iv_fileIcon = (ImageView) view.findViewById(R.id.iv_file_icon);
        holder.tv_fileName = (TextView) view.findViewById(R.id.tv_file_name);
        holder.tv_file_speed = (TextView) view.findViewById(R.id.tv_file_speed);
        holder.bar_file_progress = bar_file_progress = (RoundProgressBar) view.findViewById(R.id.bar_file_progress);
        view.setTag(holder);
        FileTransProgress item = files.get(position);

        // Set first from the icon path, then overwritten by whichever branch below runs, so the
        // branch decides what is finally shown.
        holder.iv_fileIcon.setImageURI(Uri.parse(item.getFileIconRes()));
        String itemFileName = item.getFileName();
        // Takes everything after the last dot. With no dot, lastIndexOf gives -1 and the whole
        // name is used, e.g. "notes" stays "notes" and gets the generic icon. Only the image
        // extensions are matched in both lower and upper case, so "MP3" also falls to the generic
        // icon.
        String itemType = itemFileName.substring(itemFileName.lastIndexOf(".") + 1);

        if (itemType.equals("jpg") || itemType.equals("JPG") || itemType.equals("png") || itemType.equals("PNG") || itemType.equals("jpeg") || itemType.equals("JPEG")) {
            // For images, the icon path is treated as a local file; if that file is missing, the
            // stock jpg icon is shown instead.
            File thumbFile = new File(item.getFileIconRes());
            if (thumbFile.exists()) {
                holder.iv_fileIcon.setImageURI(Uri.parse(item.getFileIconRes()));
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
        // An empty speed string hides the label with GONE, so the row collapses instead of showing
        // a blank gap.
        if (item.getTransSpeed().length() != 0) {
            holder.tv_file_speed.setVisibility(View.VISIBLE);
            holder.tv_file_speed.setText(item.getTransSpeed());
        } else {
            holder.tv_file_speed.setVisibility(View.GONE);
        }
        bar_file_progress.setProgress(item.getTransProgress());
        // Type 0 turns the ring green; other types keep the layout's colour, which holds because
        // the row was freshly inflated.
        if (item.getProgressType() == 0) {
            bar_file_progress.setCricleProgressColor(parent.getResources().getColor(R.color.green));
        }

        return view;
    }

    /**
     *
     * @param index 索引
     */
    public void modifyProgress(final int index) {
            if (progress >= 0) {
                FileTransProgress ft = files.get(index);
                ft.setTransProgress(ft.getTransProgress());
                this.notifyDataSetChanged();
            }
    }

    /**
     * Stored as the row's tag, though getView never reads it back because rows are always inflated
     * anew.
     */
    public class ViewHolder {
        ImageView iv_fileIcon;
        TextView tv_fileName;
        public RoundProgressBar bar_file_progress;
        TextView tv_file_speed;
    }
}
