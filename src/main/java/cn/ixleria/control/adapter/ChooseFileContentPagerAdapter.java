/*
 * Pager adapter for the file chooser. It creates its five page fragments once, in the constructor,
 * and hands them out by position: image, video, music and document pages, then a plain empty
 * Fragment in the last slot.
 */
package cn.ixleria.control.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.ixleria.ui.fragment.ChooseFile_DocumentFragment;
import cn.ixleria.ui.fragment.ChooseFile_ImageFragment;
import cn.ixleria.ui.fragment.ChooseFile_MusicFragment;
import cn.ixleria.ui.fragment.ChooseFile_VideoFragment;

/**
 * 选择文件界面的ViewPager适配器
 */
public class ChooseFileContentPagerAdapter extends FragmentPagerAdapter
{

	private Fragment[] fragments = new Fragment[5];

	public ChooseFileContentPagerAdapter(FragmentManager fm)
	{
		super(fm);
		fragments[0] = new ChooseFile_ImageFragment();
		fragments[1] = new ChooseFile_VideoFragment();
		fragments[2] = new ChooseFile_MusicFragment();
		fragments[3] = new ChooseFile_DocumentFragment();
		fragments[4] = new Fragment();		
	}

	@Override
	public Fragment getItem(int position)
	{
		// Position must be 0 to 4, and the pager only asks for positions below getCount.
		return fragments[position];
	}

	@Override
	public int getCount()
	{
		return fragments.length;
	}

}
