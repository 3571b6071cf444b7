/*
 * Shows every countdown record from DBManager as a swipeable page, one DecdayDetailFragment per
 * record. It opens at the record whose id came in the intent extra, or at the first page if no id
 * was given. A page-change listener keeps currentPosition in step with the visible page, so the
 * edit button always opens AddDecDayActivity for the record on screen. Sharing hides the toolbar
 * buttons and shows the QR code image, then captures the container view as a JPEG and hands its
 * Uri to a share chooser. The activity is registered with EventBus between onCreate and onDestroy
 * and closes itself when a delete event arrives.
 */
package com.mibenia.duang.ui.decday;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibenia.duang.BaseNoActionBarActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventDecDayDelete;
import com.mibenia.duang.util.BarUtils;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.util.viewcapture.CaptureManager;
import com.mibenia.duang.util.viewcapture.ViewCapture;
import com.mibenia.duang.view.viewpagertransform.DepthPageTransformer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DecDayDetailActivity extends BaseNoActionBarActivity {
    private List<DecDay> decDays;
    /**
     * Id taken from the intent extra, or -1 when the activity was started without one.
     */
    private long decId;
    /**
     * Index into decDays of the page on screen; initData sets it from the id lookup,
     * onPageSelected updates it, and the edit button reads it.
     */
    private int currentPosition = 0;
    /**
     * Extra key written by start(Context, long) and read back in initData.
     */
    public static final String DECDAY_ID = "decdayId";
    private ImageView ivClose;
    private ImageView ivEdit;
    private ImageView ivQrCode;
    private ImageView ivShare;
    private ViewPager mViewPager;

    /**
     * Starts without the id extra, so initData sees -1 and shows the first record.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DecDayDetailActivity.class);
        context.startActivity(starter);

    }

    public static void start(Context context, long id) {
        Intent starter = new Intent(context, DecDayDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(DECDAY_ID, id);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep delivering
        // delete events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decdays_detail);
        EventBus.getDefault().register(this);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivEdit = (ImageView) findViewById(R.id.iv_edit);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        ivShare = (ImageView) findViewById(R.id.iv_share);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDecDayActivity.start(DecDayDetailActivity.this, decDays.get(currentPosition).id);
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // Moves the toolbar down by the status bar height so it starts below the status bar.
        layoutParams.topMargin = BarUtils.getStatusBarHeight(this);
        mViewPager = findViewById(R.id.view_pager);
        // Runs last because initData configures mViewPager, which must already be found.
        initData();
    }

    private void initData() {
        decId = getIntent().getLongExtra(DECDAY_ID, -1);
        decDays = DBManager.getInstance().getAllDecDays();
        if (decId != -1) {
            // Linear scan with no break, so if two records shared the id the later index would
            // win; if nothing matches, currentPosition keeps its initial 0. Example: ids [5, 9,
            // 12] with decId 9 gives currentPosition 1.
            for (int i = 0; i < decDays.size(); i++) {
                if (decId == decDays.get(i).id) {
                    currentPosition = i;
                }
            }
        } else {
            currentPosition = 0;
        }
        // Sets the limit to the full list size, so every page stays built rather than only the
        // neighbours of the current one; memory use grows with the number of records.
        mViewPager.setOffscreenPageLimit(decDays.size());
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its own record through the fragment's arguments.
                // FragmentPagerAdapter calls this only for positions that have no fragment yet.
                return DecdayDetailFragment.newInstance(decDays.get(position));
            }

            @Override
            public int getCount() {
                return decDays.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must follow setAdapter. Passing false jumps straight to the requested page without a
        // scroll animation.
        mViewPager.setCurrentItem(currentPosition, false);
        mViewPager.setPageTransformer(
                true/*是否反转页面转换顺序*/,
                new DepthPageTransformer()/*即不同页面的动画效果*/
        );


    }

    /**
     * Hides the buttons and shows the QR code so that the captured image contains only the card
     * and the code.
     */
    private void share() {
        ivShare.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        ivEdit.setVisibility(View.GONE);
        ivQrCode.setVisibility(View.VISIBLE);
        // The 300 ms delay lets the visibility changes lay out and draw before the view is
        // captured.
        UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCapture.with(findViewById(R.id.cl_container))
                        .asJPG()
                        .setOnSaveResultListener(new CaptureManager.OnSaveResultListener() {
                            @Override
                            public void onSaveResult(boolean success, String path, Uri uri) {
                                // The buttons come back and the QR image hides whether or not the
                                // save succeeded.
                                if (success) {
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("image/jpeg");
                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(share, "分享到..."));
                                }
                                ivShare.setVisibility(View.VISIBLE);
                                ivClose.setVisibility(View.VISIBLE);
                                ivEdit.setVisibility(View.VISIBLE);
                                ivQrCode.setVisibility(View.GONE);
                            }
                        })
                        .save();
            }
        }, 300);

    }


    /**
     * Another screen deleted a record, and the pager's list no longer matches the database, so the
     * activity closes.
     */
    @Subscribe
    public void onEvent(EventDecDayDelete eventDecDayDelete) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen. Any other item returns false so normal menu
        // handling continues.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return false;
    }


}
