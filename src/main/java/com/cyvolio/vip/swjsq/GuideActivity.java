/*
 * Onboarding pager of three full-screen images. initPages builds one ImageView per drawable, shows
 * them in a ViewPager through PageAdapter, and binds indicator dots taken from the layout's
 * children. onPageSelected keeps the selected dot in step with the page. On the last page it swaps
 * the dot row for the start button. Leaving, by the start button or the back key, opens
 * BandwidthActivity and finishes this screen, and while resumed the screen registers itself as the
 * app's current activity.
 */
package com.cyvolio.vip.swjsq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.log.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements OnPageChangeListener {

    private ViewPager viewPager;
    private PageAdapter pagerAdapter;
    private int pageCount; 
    /**
     * Page views in the same order as pageImages, so list index equals page index.
     */
    private List pageViews; 
    /**
     * Children of the indicator layout, one per page, indexed like the pages.
     */
    private ImageView[] indicators; 
    /**
     * Index of the page whose dot is currently selected.
     */
    private int currentPage;    

    private static final int[] pageImages = {
            R.drawable.guide_bandwidth_page_one,
            R.drawable.guide_bandwidth_page_two,
            R.drawable.guide_bandwidth_page_three
    };

    private TextView startButton;
    private ViewGroup indicatorLayout;

    private void initPages() {
        pageCount = pageImages.length;
        pageViews = new ArrayList();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(pageImages[i]);
            // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ScaleType.FIT_XY);
            pageViews.add(imageView);
        }

        startButton = (TextView) ViewUtil.findView(this, R.id.guide_start_btn);
        startButton.setOnClickListener(new GuideClickListener(this));

        viewPager = (ViewPager) ViewUtil.findView(this, R.id.guide_viewpager);
        pagerAdapter = new PageAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Needs pageCount, which is set at the top of this method; indicatorLayout below refers to
        // the same guide_indicator view.
        initIndicators();
        indicatorLayout = (ViewGroup) ViewUtil.findView(this, R.id.guide_indicator);
    }

    private void selectPage(int newIndex) {
        // Ignores indices outside 0..pageCount-1, i.e. 0..2 with three images.
        if (newIndex < 0 || newIndex > pageCount - 1) {
            return;
        }

        if (currentPage == newIndex) {
            return;
        }

        // Moves the selection, e.g. going from page 0 to 2 selects dot 2, clears dot 0 and sets
        // currentPage to 2; equal indices were already returned above.
        indicators[newIndex].setSelected(true);
        indicators[currentPage].setSelected(false);

        currentPage = newIndex;
    }

    private void initIndicators() {

        LinearLayout indiLayout = (LinearLayout) ViewUtil.findView(this, R.id.guide_indicator);

        indicators = new ImageView[pageCount];
        // The indicator layout must have at least pageImages.length children and each must be an
        // ImageView, or the cast or setSelected fails.
        for (int i = 0; i < pageImages.length; i++) {
            indicators[i] = (ImageView) indiLayout.getChildAt(i);
            indicators[i].setSelected(false);

        }

        // Start on the first page; this needs at least one page.
        indicators[0].setSelected(true);
        currentPage = 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initPages();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);

        // Index 2 with three pages: the start button appears and the dots are hidden; any other
        // page reverses this.
        if (position == pageCount - 1) {
            startButton.setVisibility(View.VISIBLE);
            indicatorLayout.setVisibility(View.GONE);
        } else {
            startButton.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.VISIBLE);
        }

    }

    final void skipToMain() {
        startBandwidthActivity();
    }

    private void startBandwidthActivity() {
        Intent intent = new Intent(ApplicationSwjsq.getInstance(), BandwidthActivity.class);
        // Started through the application context, which requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ApplicationSwjsq.getInstance().startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; skipToMain then opens the main
        // screen and calls finish again.
        super.onBackPressed();
        skipToMain();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the slot only if it still holds this activity, so a newer activity that resumed
        // first is not erased.
        if (ApplicationSwjsq.getInstance().getCurrentActivity() == this) {
            ApplicationSwjsq.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationSwjsq.getInstance().setCurrentActivity(this);
    }
}
