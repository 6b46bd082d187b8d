/*
 * Backs a ListView of selectable documents. taggle swaps in a new DocumentBean list and refreshes
 * the view. getView binds each row's name, size text, type icon and checkbox, and the checkbox
 * writes into the bean's isChecked flag. getDocumentBeans then hands the same list, with those
 * choices, back to the caller. Until taggle is first called the list is null and the adapter
 * reports zero rows.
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
import cn.ixleria.bean.DocumentBean;

import java.math.BigDecimal;
import java.util.List;

public class DocumentSelectAdapter extends BaseAdapter
{
	Context mContext;
	private List<DocumentBean> documentList;
	private ListView mListView;

	public DocumentSelectAdapter(Context context, ListView listView)
	{
		mContext = context;
		mListView = listView;
	}

	@Override
	public int getCount()
	{
		if (documentList == null || documentList.size() == 0)
			return 0;
		else
			return documentList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null before any list is set. getView only asks for positions under getCount,
		// which is zero in that state.
		return documentList == null ? null : documentList.get(position);

	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Kept in the row view's tag so that a recycled row can skip the findViewById lookups.
	 */
	private class ViewHolder
	{
		/**
		 * 文档的图标，比如对于PDF，就是PDF的图标
		 */
		ImageView mIvDocumentThumb;
		/**
		 * 文档的名称
		 */
		TextView mTvFileName;
		/**
		 * 文档额外的描述，目前是大小信息
		 */
		TextView mTvDescription;
		/**
		 * 用于显示是否已经被选择的组件
		 */
		CheckBox mCbSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			// Inflated without a parent, using the video chooser's row layout, which supplies the
			// thumb, name, description and checkbox ids.
			convertView = View.inflate(mContext, R.layout.choosefile_item_video, null);
			viewHolder.mIvDocumentThumb = (ImageView) convertView.findViewById(R.id.iv_thumb_choosefile_item_video);
			viewHolder.mTvFileName = (TextView) convertView.findViewById(R.id.tv_filename_choosefile_item_video);
			viewHolder.mTvDescription = (TextView) convertView.findViewById(R.id.tv_decription_choosefile_item_video);
			viewHolder.mCbSelected = (CheckBox) convertView
					.findViewById(R.id.cb_file_select_checkbox_choosefile_item_video);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cast is needed because getItem returns Object. The bean is final so the checkbox
		// listener below can capture it.
		final DocumentBean documentBean = (DocumentBean) getItem(position);
		viewHolder.mTvFileName.setText(documentBean.title);// 设置主要的描述信息，文件名
		/************************************************** 设置描述 ***************************************************/
		double fileSize = documentBean.size;// 注意这里的单位是B
		double fileSizeT;
		double fsOfFormat;

		// Picks the unit from the size in bytes and rounds to two decimals, half up. For example,
		// 1536 is not under 1024 but is under 1048576, so 1536 / 1024 = 1.5 gives "1.5 K". 512
		// gives "512.0 B".
		if (fileSize < 1024)
		{
			fsOfFormat = new BigDecimal(fileSize).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			viewHolder.mTvDescription.setText(String.valueOf(fsOfFormat) + " B");
		} else if (fileSize >= 1024 && fileSize < 1024 * 1024)
		{
			fileSizeT = fileSize / 1024;
			fsOfFormat = new BigDecimal(fileSizeT).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			viewHolder.mTvDescription.setText(String.valueOf(fsOfFormat) + " K");
		} else
		{
			fileSizeT = fileSize / (1024 * 1024);
			fsOfFormat = new BigDecimal(fileSizeT).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			viewHolder.mTvDescription.setText(String.valueOf(fsOfFormat) + " M");
		}

		/**************************************** 设置缩略图 ********************************************/
		final String mimeTypePDF = "application/pdf";
		final String mimeTypeDOC = "application/msword";
		final String mimeTypeDOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		final String mimeTypeXLS = "application/vnd.ms-excel";
		final String mimeTypeXLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		final String mimeTypePPT = "application/vnd.ms-powerpoint";
		final String mimeTypePPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		final String mimeTypeTXT = "text/plain";
		// Exact, case-sensitive comparison with the MIME constants above. Only these eight types
		// set an icon, and mimeType must not be null.
		String fileType = documentBean.mimeType;
		if (fileType.equals(mimeTypePDF))
		{
			viewHolder.mIvDocumentThumb.setImageResource(R.drawable.pdf);
		} else if (fileType.equals(mimeTypeTXT))
		{
			viewHolder.mIvDocumentThumb.setImageResource(R.drawable.txt);
		} else if (fileType.equals(mimeTypePPT))
		{
			viewHolder.mIvDocumentThumb.setImageResource(R.drawable.ppt);
		} else if (fileType.equals(mimeTypePPTX))
		{
			viewHolder.mIvDocumentThumb.setImageResource(R.drawable.pptx);
		} else if (fileType.equals(mimeTypeXLS))
		{
			viewHolder.mIvDocumentThumb.setImageResource(R.drawable.xls);
		} else if (fileType.equals(mimeTypeXLSX))
		{
			viewHolder.mIvDocumentThumb.setImageResource(R.drawable.xlsx);
		} else if (fileType.equals(mimeTypeDOC))
		{
			viewHolder.mIvDocumentThumb.setImageResource(R.drawable.doc);
		} else if (fileType.equals(mimeTypeDOCX))
		{
			viewHolder.mIvDocumentThumb.setImageResource(R.drawable.docx);
		}

		/****************************************** 借助的辅助对象 **************************************/
		viewHolder.mCbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				documentBean.isChecked = isChecked;
			}
		});

		// Restores the stored selection, so a recycled checkbox shows this row's state rather than
		// the last row's.
		if (documentBean.isChecked)
		{
			viewHolder.mCbSelected.setChecked(true);
		} else
		{
			viewHolder.mCbSelected.setChecked(false);
		}
		return convertView;
	}

	/**
	 * 使用新的文档列表刷新适配器
	 * 
	 * @param documentList
	 */
	public void taggle(List<DocumentBean> documentList)
	{
		// The list is kept by reference, so checkbox changes land in the caller's own beans.
		this.documentList = documentList;
		this.notifyDataSetChanged();
	}

	/**
	 * 获取当前所展示的Document List
	 * 
	 * @return
	 */
	public List<DocumentBean> getDocumentBeans()
	{
		// This is the same list the adapter shows, so each bean's isChecked reflects its checkbox
		// as last changed.
		return this.documentList;
	}

}
