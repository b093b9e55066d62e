/*
 * Supplies one image page per entry for a ViewPager, from either an array of drawable resource ids
 * or an array of URLs fetched through Universal Image Loader. Each page is inflated from a banner
 * layout, given a shared default background, and filled from whichever source was given. The page
 * view itself is the key object that instantiateItem returns, which isViewFromObject and
 * destroyItem rely on. For an indicator, every position reports the same selector icon.
 */
package calneza.com.yunshow.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.dailyyoga.widget.IconPagerAdapter;

import calneza.com.yunshow.R;

public class FakeCirculatePagerAdapter extends PagerAdapter implements IconPagerAdapter {

	private int[] mImgs;
	private Context mContext; 
    private String[] mImgsUrl;
    public  ImageLoader imageLoader ;
    public DisplayImageOptions options ;
    Drawable mBackDrawable;
    private int mFallbackResource;
	private int mRealNum;

	
	/**
	 * The page count is fixed from the array length, so a null array throws here.
	 */
	public FakeCirculatePagerAdapter(int[] imgs) {
		mImgs = imgs;
		mRealNum = imgs.length;
	}
	
	/**
	 * URL mode sets stub, empty-URI and failure images, memory and disk caching, and a rounded
	 * displayer with radius 0.
	 */
	public FakeCirculatePagerAdapter(Context context, String[] url, int fallbackResource) {
		mContext = context;
		mImgsUrl = url;
		mFallbackResource = fallbackResource;
		mRealNum = url.length;
		
		if (options == null){
			options = new  DisplayImageOptions.Builder()		
					.showStubImage(R.drawable.program_defult)
					.showImageForEmptyUri(R.drawable.program_defult)
					.showImageOnFail(R.drawable.program_defult)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(0))		
					.build(); 	
		}
		
		if(imageLoader == null){
			// getInstance is static, so calling it through the still-null field resolves by type
			// and returns the shared loader, which init then configures with defaults for this
			// context.
			imageLoader = imageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
	}
	
	
	@Override
	public int getIconResId(int index) {
		return R.drawable.square_indicator_selector;
	}

	@Override
	public int getRealCount() {
		return mRealNum;
	}
	
	@Override
	public int getCount() {
		return getRealCount();
	}
	
	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// Pages are matched by identity because instantiateItem returns the inflated view as its
		// key.
		return v == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Reduces the position modulo the real count, e.g. position 7 with 5 images shows image 2;
		// with getCount equal to the real count, positions already fall in range.
		position %= mRealNum;
		
		// Inflated without a parent; the view is attached to the container explicitly further
		// down.
		View temp = View.inflate(container.getContext(), R.layout.ylq_item_auto_skip_banner, null);
		ImageView image = (ImageView) temp.findViewById(R.id.banner_image);
		
		// The default drawable is loaded once and shared as the background of every page.
		if(mBackDrawable == null){
			// the int[] constructor sets no context, so fall back to the container's
			Context context = mContext != null ? mContext : container.getContext();
			mBackDrawable = context.getResources().getDrawable(R.drawable.program_defult);
		}
		image.setBackgroundDrawable(mBackDrawable);
		
		// Resource ids take precedence; URL mode is used only when no id array was given.
		if(mImgs != null){
			image.setImageResource(mImgs[position]);
		}else{
			imageLoader.displayImage(mImgsUrl[position], image, options);
		}
		
		// The view must be added to the container and returned as the key, or destroyItem and
		// isViewFromObject would not find it.
		container.addView(temp);
        return temp;
	}

}
