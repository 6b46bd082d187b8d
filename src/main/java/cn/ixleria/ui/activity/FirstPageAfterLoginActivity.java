/*
 * Landing screen after login that starts the upload service and offers two paths: go to the main
 * screen, or take a photo to upload. The camera button creates a uniquely named target file and
 * launches the system camera writing into it. That file is held in cameraFile and saved to and
 * restored from the instance state. When the camera returns OK, onActivityResult describes the
 * photo as an OriginalFile, hashes it and writes a thumbnail. It then opens the main screen and
 * queues the file on UploadService, starting the upload task only if the queue had been empty.
 */
package cn.ixleria.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.bean.OriginalFile;
import cn.ixleria.config.AppConfigAddress;
import cn.ixleria.service.comprehensive.UploadService;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.ProduceSHA1;
import cn.ixleria.util.Thumbnail;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class FirstPageAfterLoginActivity extends Activity {
	private Button mbtnEnterSys;
	private Button mbtnCamera;
	/**
	 * Request code that onActivityResult matches to recognise the camera reply.
	 */
	protected static final int REQUEST_CODE_CAMERA = 0;
	private File cameraFile;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstpage_afterlogin);
		init();
		// 拍照期间界面被系统回收重建时，取回照片文件
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null)
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null)
			outState.putString("cameraFile", cameraFile.getPath());
	}

	private void init() {
		mbtnEnterSys = (Button) findViewById(R.id.activity_firstpage_afterlogin_btn_enter_system);
		mbtnCamera = (Button) findViewById(R.id.activity_firstpage_afterlogin_btn_camera);

		// Started each time the screen is created, before any photo can be queued through
		// UploadService's static methods.
		Intent intent_upload = new Intent(this, UploadService.class);
		startService(intent_upload);

		mbtnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (! CommonUtils.isExitsSdcard()) {
					Toast.makeText(FirstPageAfterLoginActivity.this, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Random random = new Random();
				// nextDouble() is in [0,1), so after the cast the product is 0..89999 and the sum
				// is 10000..99999, always five digits.
				int rannum = (int) (random.nextDouble() * (99999 - 10000 + 1)) + 10000;// 获取5位随机数
				// The name is the millisecond clock followed by those digits, e.g. 1234567890123
				// and 54321 give "123456789012354321.jpg", so two shots rarely get the same name.
				cameraFile = new File(
						AppConfigAddress.photoLocalAddress,
						System.currentTimeMillis() + Integer.toString(rannum) + ".jpg");
				// The camera app writes into this path, so the directory has to exist before the
				// intent is sent.
				cameraFile.getParentFile().mkdirs();
				// With EXTRA_OUTPUT the camera stores the full-size image in cameraFile rather
				// than in the result intent, which is why onActivityResult reads the file and
				// ignores data.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
			}
		});
		mbtnEnterSys.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FirstPageAfterLoginActivity.this,
						MainActivity.class));
				// Finishing removes this screen from the back stack, so Back from the main screen
				// does not return here.
				FirstPageAfterLoginActivity.this.finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CAMERA: // 获取手机照片返回结果
			// A cancelled capture does nothing, and the file named earlier is not used.
			if (resultCode == RESULT_OK) {
				List<OriginalFile> oFilesList = new ArrayList<OriginalFile>();
				String path = cameraFile.getAbsolutePath(); // 返回原图片的完整路径
				OriginalFile oFile = new OriginalFile();
				oFile.setLocalUrl(path);
				String filename = path.substring(path
						.lastIndexOf("/") + 1);
				oFile.setFileName(filename);
				File file = new File(path);
				oFile.setFileSize(file.length());
				try {
					// If hashing runs out of memory or fails to read the file, the hash stays
					// unset and the file is still queued.
					oFile.setFileHash(ProduceSHA1.getFileSha1(path));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Takes everything after the first dot, so "123.jpg" gives "jpg".
				String fileType = filename.substring(filename.indexOf(".") + 1);

				oFile.setFileType(fileType);
				Thumbnail.saveThumbnail(path);
				// Only the thumbnail's name is recorded: the photo name with a "thum_" prefix,
				// e.g. "thum_123.jpg".
				oFile.setFileThumbnailName("thum_" + file.getName());
				Date now = new Date();
				SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
				oFile.setUploadedTime(sdt.format(now).toString());
				oFile.setIsRoot(1);
				oFile.setFatherId(-111); // 表示父节点为根节点
				oFilesList.add(oFile);
				boolean isEmptyOfUploadQueueBeforeAdd = UploadService
						.isEmptyOfUploadQueue(); // 添加文件到上传队列，记录添加文件前队列是否为空
				if (oFilesList.size() > 0) {
					CommonUtils.Toast(FirstPageAfterLoginActivity.this,
							this.getResources().getString(R.string.tv_uploading));
					
					// The main screen is opened before the file is queued, and this activity is
					// not finished.
					startActivity(new Intent(this, MainActivity.class));
					UploadService.addFileToUploadQueue(oFilesList);
					if (isEmptyOfUploadQueueBeforeAdd) { // 添加前队列为空时启动上传 Task
						UploadService.uploadTask();
					}
				}				
			}
			break;
		default:
			break;
		}
	}

}
