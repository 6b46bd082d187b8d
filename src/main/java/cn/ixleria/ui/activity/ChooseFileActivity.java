/*
 * Presents five pages in a ViewPager, with a row of five tab labels above it (image, video, music,
 * document, other) and a cancel label. Tapping a label restyles the labels and scrolls the pager
 * to the matching index. Swiping the pager reports the new index through onPageSelected, which
 * restyles the labels the same way, so tabs and pages stay in step in both directions. The cancel
 * label leaves through the normal back behaviour.
 */
package cn.ixleria.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.control.adapter.ChooseFileContentPagerAdapter;

public class ChooseFileActivity extends FragmentActivity {
	/**
	 * The tab labels are ordered 0 to 4, and that index is both what is passed to setCurrentItem
	 * and what is expected back from onPageSelected.
	 */
	private ViewPager vpContent;
	private TextView tvImage, tvVedio, tvMusic, tvDocument, tvOtherFile,
			tvCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosefile);
		findView();
		// findView must run before init, because init attaches listeners to the views it looks up;
		// reversing the two would dereference null fields.
		init();
	}

	private void findView() {
		vpContent = (ViewPager) findViewById(R.id.vp_content_choosefile_activity);
		tvImage = (TextView) findViewById(R.id.tv_image_choosefile_activity);
		tvVedio = (TextView) findViewById(R.id.tv_vedio_choosefile_activity);
		tvMusic = (TextView) findViewById(R.id.tv_music_choosefile_activity);
		tvDocument = (TextView) findViewById(R.id.tv_document_choosefile_activity);
		tvOtherFile = (TextView) findViewById(R.id.tv_otherfile_choosefile_activity);
		tvCancel = (TextView) findViewById(R.id.tv_cancel_on_tile_choosefile_activity);
	}

	/**
	 * Nothing here calls setCurrentPage, so until the first tap or page change the labels keep the
	 * look set in the layout.
	 */
	private void init() {
		tvImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(0);
				// The true argument asks for an animated scroll. setCurrentPage runs first so the
				// highlight changes at once, and onPageSelected repeats the same styling when the
				// page actually changes.
				vpContent.setCurrentItem(0, true);
			}
		});
		tvVedio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(1);
				vpContent.setCurrentItem(1, true);
			}
		});
		tvMusic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(2);
				vpContent.setCurrentItem(2, true);
			}
		});
		tvDocument.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(3);
				vpContent.setCurrentItem(3, true);
			}
		});
		tvOtherFile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(4);
				vpContent.setCurrentItem(4, true);
			}
		});
		vpContent.setAdapter(new ChooseFileContentPagerAdapter(getSupportFragmentManager()));
		// Only onPageSelected does any work: each time a new page becomes current, by swipe or by
		// setCurrentItem, its index restyles the labels; scroll progress and scroll state are
		// ignored.
		vpContent.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrentPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the picker through the normal back path and sets no result here.
				onBackPressed();
			}
		});
	}

	/**
	 * Gives the label at index current the bordered drawable and blue text, and resets the other
	 * four to the plain menu colour with grey text; for example, current 2 highlights the music
	 * label. Any value outside 0 to 4 changes nothing.
	 */
	private void setCurrentPage(int current) {
		if (current == 0) {
			tvImage.setBackgroundResource(R.drawable.textview_border_choosefile);
			tvImage.setTextColor(getResources()
					.getColor(R.color.blue));
			tvVedio.setBackgroundResource(R.color.menuTitle_color);
			tvVedio.setTextColor(getResources()
					.getColor(R.color.grey));
			tvMusic.setBackgroundResource(R.color.menuTitle_color);
			tvMusic.setTextColor(getResources()
					.getColor(R.color.grey));
			tvDocument.setBackgroundResource(R.color.menuTitle_color);
			tvDocument.setTextColor(getResources()
					.getColor(R.color.grey));
			tvOtherFile.setBackgroundResource(R.color.menuTitle_color);
			tvOtherFile.setTextColor(getResources()
					.getColor(R.color.grey));

		} else if (current == 1) {
			tvImage.setBackgroundResource(R.color.menuTitle_color);
			tvImage.setTextColor(getResources()
					.getColor(R.color.grey));
			tvVedio.setBackgroundResource(R.drawable.textview_border_choosefile);
			tvVedio.setTextColor(getResources()
					.getColor(R.color.blue));
			tvMusic.setBackgroundResource(R.color.menuTitle_color);
			tvMusic.setTextColor(getResources()
					.getColor(R.color.grey));
			tvDocument.setBackgroundResource(R.color.menuTitle_color);
			tvDocument.setTextColor(getResources()
					.getColor(R.color.grey));
			tvOtherFile.setBackgroundResource(R.color.menuTitle_color);
			tvOtherFile.setTextColor(getResources()
					.getColor(R.color.grey));

		} else if (current == 2) {

			tvImage.setBackgroundResource(R.color.menuTitle_color);
			tvImage.setTextColor(getResources()
					.getColor(R.color.grey));
			tvVedio.setBackgroundResource(R.color.menuTitle_color);
			tvVedio.setTextColor(getResources()
					.getColor(R.color.grey));
			tvMusic.setBackgroundResource(R.drawable.textview_border_choosefile);
			tvMusic.setTextColor(getResources()
					.getColor(R.color.blue));
			tvDocument.setBackgroundResource(R.color.menuTitle_color);
			tvDocument.setTextColor(getResources()
					.getColor(R.color.grey));
			tvOtherFile.setBackgroundResource(R.color.menuTitle_color);
			tvOtherFile.setTextColor(getResources()
					.getColor(R.color.grey));

		} else if (current == 3) {
			tvImage.setBackgroundResource(R.color.menuTitle_color);
			tvImage.setTextColor(getResources()
					.getColor(R.color.grey));
			tvVedio.setBackgroundResource(R.color.menuTitle_color);
			tvVedio.setTextColor(getResources()
					.getColor(R.color.grey));
			tvMusic.setBackgroundResource(R.color.menuTitle_color);
			tvMusic.setTextColor(getResources()
					.getColor(R.color.grey));
			tvDocument.setBackgroundResource(R.drawable.textview_border_choosefile);
			tvDocument.setTextColor(getResources()
					.getColor(R.color.blue));
			tvOtherFile.setBackgroundResource(R.color.menuTitle_color);
			tvOtherFile.setTextColor(getResources()
					.getColor(R.color.grey));
		} else if (current == 4) {
			tvImage.setBackgroundResource(R.color.menuTitle_color);
			tvImage.setTextColor(getResources()
					.getColor(R.color.grey));
			tvVedio.setBackgroundResource(R.color.menuTitle_color);
			tvVedio.setTextColor(getResources()
					.getColor(R.color.grey));
			tvMusic.setBackgroundResource(R.color.menuTitle_color);
			tvMusic.setTextColor(getResources()
					.getColor(R.color.grey));
			tvDocument.setBackgroundResource(R.color.menuTitle_color);
			tvDocument.setTextColor(getResources()
					.getColor(R.color.grey));
			// Index 4 is the last label: only the other-file label gets the border and blue text.
			tvOtherFile.setBackgroundResource(R.drawable.textview_border_choosefile);
			tvOtherFile.setTextColor(getResources()
					.getColor(R.color.blue));
		}
	}
}
