/*
 * Shows a looping banner of images loaded by URL in a ViewPager, with a row of indicator dots.
 * setList copies the URLs and rebuilds the adapter, the dots and the start page. Pages map to
 * images by position modulo the item count, so a huge page count and a start page in the middle
 * let the user swipe endlessly both ways. A Handler runnable moves one page forward every 5
 * seconds, and touches and window visibility stop and restart it.
 */
package com.quavidex.cgenie.weidge;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout {
    /**
     * Number of URLs from the last setList; it drives the page count, the modulo mapping and the
     * number of dots.
     */
    private int mItemCount;
    private Context mContext;
    private ImageView[] mIndicator;
    private ViewPager mViewPager;
    private LinearLayout mLinearLayout;
    private OnBannerItemClickListener mOnBannerItemClickListener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        View.inflate(mContext, R.layout.view_bannerview, this);
        mViewPager = findViewById(R.id.viewpager);

        mLinearLayout = findViewById(R.id.ll_points);
    }


    /**
     * Posts to the looper of the thread that creates the view.
     */
    private Handler mHandler = new Handler();

    /**
     * Moves one page forward and reposts itself, so a single post keeps the loop going until
     * cancelRecycle removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            mHandler.postDelayed(mRunnable, 5000);
        }
    };
    /**
     * The adapter reads this same list, so setList clears and refills it instead of replacing it,
     * and later changes to the caller's list have no effect.
     */
    final List<String> mList = new ArrayList<>();

    public void setList(List<String> list) {
        mList.clear();
        mList.addAll(list);
        mItemCount = mList.size();
        initView();
    }

    public List<String> getmList() {
        return mList;
    }

    /**
     * Rebuilds the pager from whatever mList and mItemCount already hold, without new URLs.
     */
    public void setErrorBanner() {
        initView();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        mOnBannerItemClickListener = onBannerItemClickListener;
    }

    private void initView() {
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(mList, mContext);
        mViewPager.setAdapter(bannerPagerAdapter);
        initIndicator(mList, mContext);
        // Starts in the middle so the user can swipe back as well: 4 items start at page 2000, and
        // 2000 % 4 = 0 shows the first image, matching the first highlighted dot.
        mViewPager.setCurrentItem(mItemCount * 500);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switchIndicator(position % mItemCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Watches touches at dispatch, before children handle them: a press stops auto-scroll, and a
     * release or cancel restarts it. The event always continues to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                cancelRecycle();
                break;
            case MotionEvent.ACTION_UP:
                startRecycle();
                break;
            case MotionEvent.ACTION_CANCEL:
                startRecycle();
                break;
        }


        return super.dispatchTouchEvent(ev);


    }

    /**
     * Rebuilds one dot per item, 12 by 12 px with 6 px side margins, highlighting the first to
     * match the start page; the row is hidden for a single item.
     */
    private void initIndicator(List<String> imagesUrl, Context context) {
        mIndicator = new ImageView[mItemCount];
        mLinearLayout.removeAllViews();

        for (int i = 0; i < mIndicator.length; i++) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
            layoutParams.setMargins(6, 0, 6, 0);

            ImageView iv = new ImageView(context);
            mIndicator[i] = iv;
            if (i == 0) {
                mIndicator[i].setBackgroundResource(R.mipmap.guanggaoxuanzhong);
            } else {
                mIndicator[i].setBackgroundResource(R.mipmap.guanggaoweixuanzhong);
            }
            mLinearLayout.addView(iv, layoutParams);

        }

        if (mItemCount == 1) {
            mLinearLayout.setVisibility(GONE);
        } else {
            mLinearLayout.setVisibility(VISIBLE);
        }

    }

    private void switchIndicator(int currentIndex) {
        for (int i = 0; i < mIndicator.length; i++) {
            if (i == currentIndex) {
                mIndicator[i].setBackgroundResource(R.mipmap.guanggaoxuanzhong);
            } else {
                mIndicator[i].setBackgroundResource(R.mipmap.guanggaoweixuanzhong);
            }
        }
    }

    private void startRecycle() {
        mHandler.postDelayed(mRunnable, 5000);
    }


    private void cancelRecycle() {
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Stops the loop while the window is hidden and restarts it when the window is shown.
        if (visibility == View.VISIBLE) {
            startRecycle();
        } else {
            cancelRecycle();
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        private List<String> imagesUrl;
        private Context context;

        public BannerPagerAdapter(List<String> imagesUrl, Context context) {
            this.imagesUrl = imagesUrl;
            this.context = context;
        }

        @Override
        public int getCount() {

            // With no item or one the count is the item count, so it cannot be swiped. Otherwise
            // Integer.MAX_VALUE pages give endless looping.
            return mItemCount <= 1 ? mItemCount : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            final ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Picks the image by position modulo the item count, sized from 360 by 113 dp, with
            // banner1 shown while loading and on failure.
            Glide.with(context).load(imagesUrl.get(position % mItemCount))
                    .override(AppUtil.Dp2Px(360), AppUtil.Dp2Px(113))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(R.mipmap.banner1)
                    .placeholder(R.mipmap.banner1)
                    .centerCrop().into(imageView);
            container.addView(imageView);
            // The listener receives the raw pager position, not the image index, so with 4 items a
            // tap on the second image may report 2001.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("rao", "rao binner:" + position);
                    if (mOnBannerItemClickListener != null) {
                        mOnBannerItemClickListener.onClick(position);
                    }
                }
            });
            // Returning the view itself as the page key lets isViewFromObject compare by identity
            // and lets destroyItem remove it.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnBannerItemClickListener {
        void onClick(int position);
    }

}
