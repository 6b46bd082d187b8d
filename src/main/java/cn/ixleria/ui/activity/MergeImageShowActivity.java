/*
 * Shows a picture from the file path in the intent extra, both as a shuffled 3×3 grid of tiles and
 * as the whole image. In onResume, the path is scaled through PictureUtils and cut into nine tiles
 * by splitImage. The tiles are shuffled and laid out three per TableRow, and the full bitmap goes
 * into mImageView. The merge button hides the grid and reveals the full image. The imageViews list
 * links addImageView, which registers each tile view, to onStop, which clears every registered
 * view along with mImageView.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.util.PictureUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergeImageShowActivity extends Activity {
	/**
	 * Extra key under which callers pass the image path; it is read on every onResume, not only on
	 * creation.
	 */
	public static String ORIGINALFILE_PATH = "com.cloud.ui.chooseimageactivity.originalfile_path";
	private Context context;
	private LinearLayout mLLToleft;
	private Button mButtonMergeFile;
	private ImageView mImageView;
	private TableLayout mTL_splits_images;
	BitmapDrawable scaledDrawable = null;
	/**
	 * Holds exactly the tile views currently in the table, so onStop can release each one.
	 */
	private List<ImageView> imageViews=new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merge_images_show);	
		context=this;
		
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The grid and image are rebuilt here rather than in onCreate, so returning after onStop
		// has cleared the views shows the picture again with a fresh shuffle.
		String oFileUrl = getIntent().getStringExtra(ORIGINALFILE_PATH);
		if (!oFileUrl.equals("")) {
			scaledDrawable = PictureUtils.getScaledDrawable(this, oFileUrl);

			if (scaledDrawable != null) {

				// Nine tiles in row-major order, so index 0 is the top-left tile and index 8 is
				// the bottom-right tile.
				ArrayList<Bitmap> bms = splitImage(scaledDrawable.getBitmap(), 3,  3);
				// 打乱数组
				Collections.shuffle(bms);
				
				// 重新显示时换下上次的图片行
				mTL_splits_images.removeAllViews();
				// Without this clear, the list would gain nine more views on every resume and
				// onStop would keep reaching views already removed from the table.
				imageViews.clear();
				// j takes the values 1, 4 and 7, and the inner loop reads indices j-1 to j+1, so
				// the rows get tiles 0–2, 3–5 and 6–8. This needs a tile count that is a multiple
				// of three, which the 3×3 split gives.
				for(int j=1;j<=bms.size();j+=3){//构造TableRow
					TableRow tr=addTableRow();
					for(int i=j;i<=j+2;i++){
						tr.addView(addImageView(bms.get(i-1)));
					}
					mTL_splits_images.addView(tr);
				}
				// The full bitmap is set now but stays behind the grid until the merge button
				// changes visibility.
				Bitmap bm = scaledDrawable.getBitmap();
				mImageView.setImageBitmap(bm);
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		//界面回收，资源回收
				PictureUtils.cleanImageView(mImageView);
				// The tile views that addImageView registered are released here, after the full
				// image view, while the activity is not visible.
				if(imageViews.size()>0){
					for(ImageView iv:imageViews){
						PictureUtils.cleanImageView(iv);
					}
				}
				
	}
	private void init() {
		mLLToleft = (LinearLayout) findViewById(R.id.ll_merger_show_to_left);
		mButtonMergeFile=(Button)findViewById(R.id.bt_mergefile);//暂时将此当作合并文件的按钮
		mTL_splits_images=(TableLayout)findViewById(R.id.tl_merger_show_images_splits);
		mImageView = (ImageView) findViewById(R.id.iv_merger_show_image);


		mLLToleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The button does not reassemble the tiles; it only hides the tile table and shows the
		// full bitmap already loaded into mImageView.
		mButtonMergeFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mImageView.setVisibility(View.VISIBLE);
				mTL_splits_images.setVisibility(View.GONE);
				Toast.makeText(context, "文件还原成功", Toast.LENGTH_LONG).show();
			}
		});

	}
	/**
	 * 创建TableRow
	 */
	private TableRow addTableRow(){
		// Every row gets its own layout animation, and the bottom padding of 10 separates the
		// rows.
		TableRow tr=new TableRow(this);
		tr.setPadding(0, 0, 0, 10);

		//创建图片飞入动画   
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.images_anim);  
		//创建动画控制器，并设置行间延迟
		LayoutAnimationController lac = new LayoutAnimationController(animation); 
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);  
		// The delay is a fraction of the animation duration, so in ORDER_NORMAL each tile in a row
		// starts half an animation after the one before it.
		lac.setDelay(0.5f);
		tr.setLayoutAnimation(lac);
		return tr;
	}
	/**
	 *  创建ImageView类中的图片间隔显示的imageView
	 *  参数为动态分割的图片
	 * */
	@SuppressWarnings("deprecation")
	private ImageView addImageView(Bitmap bitmap){
		ImageView iv=new ImageView(this);
		iv.setImageBitmap(bitmap);
		
		iv.setPadding(10, 0, 0, 0);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		// The row height is a third of the screen height less 300 px; a 1920 px screen gives
		// (1920-300)/3 = 540 px.
		int height = wm.getDefaultDisplay().getHeight();
		int rowHeight=(height-300)/3;
		// A weight of 1.0 on every tile splits the row width equally among its three views.
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, rowHeight, 1.0f);
		iv.setLayoutParams(lp);
		// Registration here is what lets onStop find and release the view.
		imageViews.add(iv);
		return iv;
	}

	/** 
	 * 图片拆分 
	 * @param rawBitmap  原始大图 
	 * @param row       //矩阵的行 
	 * @param column    //矩阵的列 
	 * @return imagePartArray 
	 */  
	private ArrayList<Bitmap> splitImage(Bitmap rawBitmap,int row, int column) {  
		//以row×column矩阵的形式储存每个小图片，此处创建其ArrayList  
		ArrayList<Bitmap> partImagesArrayList = new ArrayList<Bitmap>(row * column);  
		// 获取这个图片的宽和高  
		int rawBitmapWidth = rawBitmap.getWidth();  
		int rawBitmapHeight = rawBitmap.getHeight();  
		System.out.println("rawBitmapWidth="+rawBitmapWidth+",rawBitmapHeight="+rawBitmapHeight);
		// Integer division drops the remainder. A 1000 px wide bitmap gives 333 px tiles at x = 0,
		// 333 and 666, so the last column ends at 999.
		int perPartWidth=rawBitmapWidth/column;  
		int perPartHeight=rawBitmapHeight/row; 
		System.out.println("perPartWidth="+perPartWidth+",perPartHeight="+perPartHeight);
		for (int i = 0; i < row; i++) {  
			for (int j = 0; j < column; j++) {  
				// 设置图片的长度和宽和每一块的大小一样  
				// 使用Bitmap.CreateBitmap方法实现图片的分割了  
				int x=j*perPartWidth;
				int y=i*perPartHeight;

				System.out.println("i="+i+",j="+j+",x="+x+",y="+y);
				// Since x + perPartWidth and y + perPartHeight never exceed the bitmap size, every
				// requested rectangle lies inside the source bitmap.
				Bitmap perBitmap=Bitmap.createBitmap(rawBitmap,x,y, 
						perPartWidth, perPartHeight);  
				partImagesArrayList.add(perBitmap); 
			}  
		}  
		System.out.println("size="+partImagesArrayList.size());
		return partImagesArrayList;  
	} 
}
