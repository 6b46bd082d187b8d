package cn.ixleria.control.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.ixleria.ui.fragment.TransmissionDownloadFragment;
import cn.ixleria.ui.fragment.TransmissionUploadFragment;

/**
 * 传输列表界面的ViewPager适配器
 */
public class TransmissionContentPagerAdapter extends FragmentPagerAdapter
{

	/**
	 * Page 0 is the upload list and page 1 the download list. TransmissionActivity casts by
	 * position, so keep this order.
	 */
	private Fragment[] fragments = new Fragment[2];

	public TransmissionContentPagerAdapter(FragmentManager fm)
	{
		super(fm);
		fragments[0] = new TransmissionUploadFragment();
		fragments[1] = new TransmissionDownloadFragment();
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments[position];
	}

	@Override
	public int getCount()
	{
		return fragments.length;
	}

}
