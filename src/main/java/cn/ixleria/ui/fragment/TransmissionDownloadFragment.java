/*
 * Shows downloads in two lists: active transfers fed by progress broadcasts, and finished items
 * loaded from DownloadTransmissionItemLab. onCreate loads the finished items and reverses their
 * order, and onCreateView binds both adapters. The receiver is registered in onResume and
 * unregistered in onPause, so progress sent while the fragment is paused is not seen. Each
 * broadcast adds a new transfer by id, records its list index in the static download map, and
 * copies progress and speed onto the stored entry. Tapping a finished image opens it if the file
 * still exists; a missing file has its record removed.
 */
package cn.ixleria.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.bean.FileTransProgress;
import cn.ixleria.bean.TransmissionItem;
import cn.ixleria.config.AppConfigAddress;
import cn.ixleria.control.adapter.TransmissionFileItemAdapter;
import cn.ixleria.control.adapter.TransmissionFileItemFinishedAdapter;
import cn.ixleria.ui.activity.CompleteImageShowActivity;
import cn.ixleria.util.jsonlab.DownloadTransmissionItemLab;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransmissionDownloadFragment extends Fragment implements View.OnClickListener{
	TransmissionFileItemAdapter adapter;
	TransmissionFileItemFinishedAdapter adapterFinished;
	List <FileTransProgress> files=new ArrayList<FileTransProgress>();
	List <TransmissionItem> filesFinished=new ArrayList<>();
	private ListView mDownloadLists;
	private ListView mDownloadFinishedLists;
	
	/**
	 * Maps each transfer id to its index in files. It is static, so it is shared across fragment
	 * instances, while files belongs to each instance.
	 */
	public static Map<Integer , Integer> download = new HashMap<>();//保存文件item的位置
	DownloadTransmissionItemLab downloadTransmissionItemLab;
	private List<TransmissionItem> transmissionItems;
	private ProgressReceicer progressReceiver = new ProgressReceicer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        downloadTransmissionItemLab= new DownloadTransmissionItemLab(getActivity());
        transmissionItems = downloadTransmissionItemLab.getTransmissionItems(); 
        // Reverses the stored order for display in the finished list.
        Collections.reverse(transmissionItems);
		if(transmissionItems != null)
			filesFinished = transmissionItems;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.transmissionfragment_files_download, container, false);
		findView(view);
		init();
		return view;
	}

	public void onResume()
	{
		super.onResume();
		// Only broadcasts with this action reach progressReceiver.
		IntentFilter filter =new IntentFilter("cn.ixleria.service.DownloadService.ACTION_UPDATEPROGRESS_DOWNLOAD");
		  
		getActivity().registerReceiver(progressReceiver , filter);
	}
	
	public void onPause()
	{
	   super.onPause();
	    
	   // Pairs with the registration in onResume; each resume registers the same receiver again.
	   getActivity().unregisterReceiver(progressReceiver);
	}
	
	private void findView(View v){
    	mDownloadLists = (ListView) v. findViewById(R.id.transmission_download_list);
    	mDownloadFinishedLists = (ListView) v. findViewById(R.id.transmission_download_finished_list);
	}
	
	private void init(){
		adapter=new TransmissionFileItemAdapter(getActivity(), files,this);
		mDownloadLists.setAdapter(adapter);
		
		adapterFinished=new TransmissionFileItemFinishedAdapter(getActivity(), filesFinished,this);
		mDownloadFinishedLists.setAdapter(adapterFinished);

		mDownloadFinishedLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long id) {
				TransmissionItem transmissionItem = (TransmissionItem) arg0.getAdapter().getItem(position);
				String downloadUrl = AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile;
				// The local path is the configured download directory plus the file name; no
				// separator is added here.
				String DownloadedUrl = downloadUrl+transmissionItem.getFileName();
				File DownloadedFile = new File(DownloadedUrl);
				String ItemType = transmissionItem.getFileType();
				if(DownloadedFile.exists()) {
					// Only jpg, png and jpeg in all-lowercase or all-uppercase open the viewer.
					// Other types, or mixed case such as Jpg, do nothing when tapped.
					if (ItemType.equals("jpg") || ItemType.equals("JPG")
							|| ItemType.equals("png") || ItemType.equals("PNG") || ItemType.equals("jpeg") || ItemType.equals("JPEG")) {

						Intent i = new Intent(getActivity(), CompleteImageShowActivity.class);
						i.putExtra(CompleteImageShowActivity.ORIGINALFILE_PATH, DownloadedUrl);
						startActivity(i);
					}
				}else{
					// A missing file has its record removed and the list saved, so it does not
					// reappear on the next load.
					Toast.makeText(getActivity(),"下载的文件已被删除，请重新下载",Toast.LENGTH_SHORT).show();
					downloadTransmissionItemLab.removeTransmissionItem(transmissionItem);
					downloadTransmissionItemLab.saveTransmissionItems();
					if(adapterFinished != null)
						adapterFinished.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
	
	private class ProgressReceicer extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
        	// Broadcasts that arrive before the view is bound are ignored.
        	if(mDownloadLists != null) {
                FileTransProgress fileTransProgress = (FileTransProgress) intent.getExtras().getSerializable("fileTransProgress");
                
                if(fileTransProgress != null)
                {
                	// The first transfer gets index 0. The id scan below then finds it, so it is
                	// not added a second time.
                	if(files.size() == 0) {
                        files.add(fileTransProgress);
                        fileTransProgress.setFileLocation(files.indexOf(fileTransProgress));
                		download.put(fileTransProgress.getId(), fileTransProgress.getFileLocation());
                    	//立即刷新
                        if(adapter!=null)
                        adapter.notifyDataSetChanged();
                	}
                	// Linear search by id; a broadcast for a known id only updates that entry and
                	// adds nothing.
                	boolean exit = false;
                	for(FileTransProgress tmpfileTransProgress : files)
                	{
                		if(tmpfileTransProgress.getId() == fileTransProgress.getId())
                		{
                			exit = true;
                			break;
                		}
                	}

                	if(!exit)
                	{
                        files.add(fileTransProgress);
                        // The new entry's index is its position after appending; for example, the
                        // third distinct id gets 2.
                        fileTransProgress.setFileLocation(files.indexOf(fileTransProgress));
                		download.put(fileTransProgress.getId(), fileTransProgress.getFileLocation());
                    	//立即刷新
                        if(adapter!=null)
                        adapter.notifyDataSetChanged();
                	}

            		// The position comes from the map. Progress and speed are copied onto the
            		// entry already in files, which for a known id is the earlier object rather
            		// than the incoming one.
            		int pos = download.get(fileTransProgress.getId());//获取position
                    //根据ID来更新对应item的数据
                    files.get(pos).setTransProgress(fileTransProgress.getTransProgress());
                    files.get(pos).setTransSpeed(fileTransProgress.getTransSpeed());
                	if(adapter!=null)adapter.notifyDataSetChanged();
                	
                }
        	}
        }
    }
}
