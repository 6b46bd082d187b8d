/*
 * Binds FileSystemItem entries to ListView rows. A folder shows a folder icon and its time. A file
 * shows a type icon, its size with the upload time, and an operate button tagged with the item
 * that calls the caller's listener. Image files use a local thumbnail if one exists, or else a
 * bitmap loaded from a preview or downloaded copy, which NativeImageLoader may deliver later.
 * Checkbox states are kept by position in isCheckMap, which callers read with getCheckMap and fill
 * with configCheckMap.
 */
package cn.ixleria.control.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.bean.FileSystemItem;
import cn.ixleria.config.AppConfigAddress;
import cn.ixleria.util.NativeImageLoader;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSystemItemAdapter extends BaseAdapter{
	
	/**
	 * Selection state keyed by list position, not by item. getView and configCheckMap fill it in.
	 */
	private Map<Integer,Boolean>isCheckMap = new HashMap<>();
	
	private LayoutInflater inflater;
	private List<FileSystemItem> fileSystemItem;
	private View.OnClickListener listener;
	private Context context;
	private ListView mListView;

	
	/**
	 * The list is kept by reference, so getItem, getCount and remove all work on the caller's own
	 * list.
	 */
	public FileSystemItemAdapter(Context context, List<FileSystemItem> fileSystemItem, View.OnClickListener listener,ListView listView) {
        inflater = LayoutInflater.from(context);
        this.fileSystemItem = fileSystemItem;
        this.listener = listener;
        this.context = context;
        mListView = listView;
    }

	@Override
	public int getCount() {
		return fileSystemItem.size();
	}

	@Override
	public FileSystemItem getItem(int position) {
		return fileSystemItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Removes only from the list. The caller must call notifyDataSetChanged, and isCheckMap keys
	 * stay as they were.
	 */
	public void remove(int position){
		fileSystemItem.remove(position);
	}
	
	private class ViewHolder {
		ImageView iv_fileIcon;
		TextView  tv_fileName;
		TextView  tv_fileMsg;
		ImageButton ibtn_fileOperate;
		CheckBox cb_selectedForDel;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// 获取File Item View
		final ViewHolder holder;

		if (convertView == null) {
			// Inflated against the parent without attaching, so the ListView's layout params apply
			// and the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.file_item, parent, false);
			holder = new ViewHolder();
			holder.iv_fileIcon = (ImageView) convertView
					.findViewById(R.id.iv_file_icon);
			holder.tv_fileName = (TextView)  convertView
					.findViewById(R.id.tv_file_name);
			holder.tv_fileMsg = (TextView) convertView
					.findViewById(R.id.tv_file_msg);
			holder.ibtn_fileOperate = (ImageButton) convertView
					.findViewById(R.id.ibtn_file_operate);
			
			holder.cb_selectedForDel = (CheckBox) convertView.findViewById(R.id.cb_file_select_checkbox_fffi);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		
		ImageView imageViewFileIcon = holder.iv_fileIcon;
		TextView  textViewFileName = holder.tv_fileName;
		TextView  textViewFileMsg = holder.tv_fileMsg;
		ImageButton imageButtonFileOperate = holder.ibtn_fileOperate;
		
		// 记录每一项的选中状态
		CheckBox cbSelectedForDel = holder.cb_selectedForDel;
		// Replaced before setChecked below, because a recycled row's old listener captured the
		// previous position and would record this row's state under that position.
		cbSelectedForDel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCheckMap.put(position, isChecked);				
			}
		});
		
		// A position seen for the first time defaults to unchecked, so the get below never yields
		// null for unboxing.
		if(isCheckMap.get(position) == null) {
			isCheckMap.put(position, false);
		}
		
		if(cbSelectedForDel != null) {
			// The stored state is applied only when the checkbox is visible and enabled. Otherwise
			// the box keeps whatever checked state the recycled view already had.
			if(cbSelectedForDel.getVisibility() == View.VISIBLE) {
				if(cbSelectedForDel.isEnabled()) {
					cbSelectedForDel.setChecked(isCheckMap.get(position));
				}
			}
		}


		final FileSystemItem item = fileSystemItem.get(position);
		// Tagging the icon view with the thumbnail name lets the async image callback find this
		// row's ImageView later by the same key.
		imageViewFileIcon.setTag(item.getItemThumbnailName());
		textViewFileName.setText(item.getItemName());		
		String itemType = item.getItemType();
		
		// Types are compared as exact strings, and a null item type would throw here.
		if(itemType.equals("folder")) {
			Drawable mDefaultFolderBitmapDrawable = context.getResources().getDrawable(R.drawable.icon_folder_high); 
			imageViewFileIcon.setImageDrawable(mDefaultFolderBitmapDrawable);
			textViewFileMsg.setText(item.getUploadedTime());
			textViewFileMsg.setVisibility(TextView.VISIBLE);
			// INVISIBLE, rather than GONE, keeps the button's space, so folder rows have the same
			// layout as file rows.
			imageButtonFileOperate.setVisibility(View.INVISIBLE);
		}else {
			// The case variants are listed one by one because equals is case-sensitive. For
			// example, "Jpg" falls through to the generic file icon.
			if(itemType.equals("jpg") || itemType.equals("JPG") ||
					   itemType.equals("png") || itemType.equals("PNG") ||
					   itemType.equals("jpeg")|| itemType.equals("JPEG")) {
				File thumbFile = new File(AppConfigAddress.thumbLocalAddress + item.getItemThumbnailName());
				if (thumbFile.exists()) 
				{
					imageViewFileIcon.setImageURI(Uri.parse(AppConfigAddress.thumbLocalAddress + item.getItemThumbnailName()));		
					
				}else
				{
					File previewFile = new File(AppConfigAddress.previewLocalAddress + item.getItemName());
					File downloadFile = new File(AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile+item.getItemName());
					// Stays empty when neither a preview nor a downloaded copy exists. The check
					// below then skips the async load, and the jpg icon set here remains.
					String asychThumPath = "";
					if(previewFile.exists())
						asychThumPath = AppConfigAddress.previewLocalAddress + item.getItemName();	
					else if(downloadFile.exists())
						asychThumPath = AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile + item.getItemName();
					else 
						imageViewFileIcon.setImageResource(R.drawable.jpg);	
					
					if(asychThumPath!=null && !asychThumPath.equals(""))
					{
						Point mPoint = new Point(40, 38);
						// A non-null return is shown at once. Otherwise a placeholder is set, and
						// the callback may replace it when the image arrives.
						Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(asychThumPath, mPoint, new NativeImageLoader.NativeImageCallBack() 
						{		
							@Override
							public void onImageLoader(Bitmap bitmap, String path) 
							{
								// Looks the view up again by tag instead of using
								// imageViewFileIcon, because the row may have been reused for
								// another item by then. If no view has that tag, the bitmap is
								// dropped.
								ImageView mImageView = (ImageView) mListView.findViewWithTag(item.getItemThumbnailName()); //keyPoint,每次ListView加载的时候通过同样的Key找到对应的ImageView
								if (bitmap != null && mImageView != null) 
								{
									mImageView.setImageBitmap(bitmap);
								}
							}
						});
						if(bitmap != null)
							imageViewFileIcon.setImageBitmap(bitmap);
						else
							imageViewFileIcon.setImageResource(R.drawable.friends_sends_pictures_no);
					}
				}				
			}else if(itemType.equals("mp3")){		
				imageViewFileIcon.setImageResource(R.drawable.icon_file_music);
			}else if(itemType.equals("flv") || itemType.equals("mp4") || itemType.equals("avi")){		
				imageViewFileIcon.setImageResource(R.drawable.icon_file_video);
			}else if(itemType.equals("pdf")){		
				imageViewFileIcon.setImageResource(R.drawable.pdf);
			}else if(itemType.equals("xls")){		
				imageViewFileIcon.setImageResource(R.drawable.xls);
			}else if(itemType.equals("ppt")){		
				imageViewFileIcon.setImageResource(R.drawable.ppt);
			}else if(itemType.equals("doc")){		
				imageViewFileIcon.setImageResource(R.drawable.doc);
			}
			else{		
				imageViewFileIcon.setImageResource(R.drawable.file);
			}
			
			double fsOfFormat;	     
		    
			double fileSize = item.getFileSize();
			// A size of zero or less hides the message, although its text is still set below.
			if(item.getFileSize() > 0) {
				textViewFileMsg.setVisibility(TextView.VISIBLE);
			}else {
				textViewFileMsg.setVisibility(TextView.INVISIBLE);
			}
			
	        // Same unit rule as for sizes: bytes, K, then M, rounded half up to two decimals. For
	        // example, 2621440 bytes is at least 1048576, so 2621440 / 1048576 = 2.5 gives "2.5M"
	        // followed by the upload time.
	        if (fileSize < 1024)
	        {
	        	fsOfFormat = new BigDecimal(fileSize).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();	             
	            textViewFileMsg.setText(String.valueOf(fsOfFormat)+"B" + " 上传时间："+item.getUploadedTime());
	        }     
	        else if (fileSize >= 1024 && fileSize < 1024 * 1024)
	        {
	            double fileSizeT = fileSize / 1024;
	            fsOfFormat = new BigDecimal(fileSizeT).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	            textViewFileMsg.setText(String.valueOf(fsOfFormat)+"K" + " 上传时间："+item.getUploadedTime());
	        }
	        else
	        {
	            double fileSizeT = fileSize / (1024 * 1024);
	            fsOfFormat = new BigDecimal(fileSizeT).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	            textViewFileMsg.setText(String.valueOf(fsOfFormat)+"M" + " 上传时间："+item.getUploadedTime());
	        }  
			imageButtonFileOperate.setVisibility(View.VISIBLE);
			// The item is stored as the button's tag, so the shared click listener can tell which
			// item was pressed.
			imageButtonFileOperate.setTag(item);
			imageButtonFileOperate.setOnClickListener(listener);
		}

		return convertView;
	}
	
	/**
	 * Sets every current position to the same state. getView applies it only when a row is next
	 * bound, so visible rows update after notifyDataSetChanged.
	 */
	public void configCheckMap(boolean bool) {
		for(int i=0; i<fileSystemItem.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}
	
	/**
	 * Returns the live map, so callers see later changes and their edits affect the adapter.
	 */
	public Map<Integer,Boolean> getCheckMap() {
		return isCheckMap;
	}

}
