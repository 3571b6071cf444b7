/*
 * Shows three swipeable pages (memo, to-do, diary) as child fragments in a ViewPager, with a tab
 * strip whose titles fade and scale as pages slide, and rebuilds the toolbar menu for whichever
 * page is selected. Selecting a page stores its index in currentTab and invalidates the options
 * menu, so onCreateOptionsMenu reads that index to pick which menu to inflate. The page fragments
 * are cached in fields so the search view, the hide-done toggle and the contextual action mode can
 * call into the live memo and to-do pages. The memo page drives the action mode through
 * EventMemoActionMode events, received here over EventBus between registration in onBeforeInit and
 * unregistration in onDestroy.
 */
package com.mibenia.duang.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibenia.duang.BaseLazyFragment;
import com.mibenia.duang.R;
import com.mibenia.duang.TodoGroupManagerActivity;
import com.mibenia.duang.TodoRecordActivity;
import com.mibenia.duang.event.EventHomeTabChange;
import com.mibenia.duang.event.EventMemoActionMode;
import com.mibenia.duang.util.BarUtils;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.view.CommonPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseLazyFragment {

    private ViewPager mViewPager;
    private Toolbar toolbar;
    private List<String> mTitleDataList;
    /**
     * Index of the selected page: 0 memo, 1 to-do, 2 diary. It starts at 0 to match the pager's
     * first page and must be updated before the menu is invalidated, because onCreateOptionsMenu
     * branches on it.
     */
    private int currentTab = 0;
    /**
     * Action mode opened for memo multi-selection; finish and setTitle requests from later events
     * go through this reference.
     */
    private ActionMode mActionMode;
    private Menu mContextMenu;


    //以下是各个频道
    private MemoMainFragment memoMainFragment;
    private DiaryNoteFragment diaryNoteFragment;
    private TodoMainFragment todoMainFragment;

    /**
     * Working copy of the hide-done preference, read in onBeforeInit, flipped by the menu item and
     * written back with each toggle.
     */
    private boolean isHideDone = false;


    /**
     * Arguments bundle is empty; it exists only so the fragment carries a non-null bundle.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onBeforeInit() {
        // Registration is paired with the unregister in onDestroy, so action-mode events reach
        // this fragment for its whole life.
        EventBus.getDefault().register(this);
        isHideDone = pm.getIsHideDone();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView() {
        // The size of this list sets the page count, the offscreen limit and the tab count, so a
        // new page needs a title here plus a branch in getItem and instantiateItem.
        mTitleDataList = new ArrayList<>();
        mTitleDataList.add("记事");
        mTitleDataList.add("待办");
        mTitleDataList.add("日记");
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // With three titles the limit is 3, more than the two neighbours any page has, so swiping
        // never destroys a page and the cached fields keep pointing at live fragments.
        mViewPager.setOffscreenPageLimit(mTitleDataList.size());
        // The child fragment manager makes the pages children of this fragment rather than of the
        // activity.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Fields cache each page so the options menu and action mode can call into the
                // live child; when the child manager restores pages itself this method is skipped,
                // so instantiateItem below refreshes the fields from the restored pages.
                if (position == 0) {
                    if (memoMainFragment == null) {
                        memoMainFragment = MemoMainFragment.newInstance();
                    }

                    return memoMainFragment;
                } else if (position == 1) {
                    if (todoMainFragment == null) {
                        todoMainFragment = TodoMainFragment.newInstance();
                    }

                    return todoMainFragment;
                } else if (position == 2) {
                    if (diaryNoteFragment == null) {
                        diaryNoteFragment = DiaryNoteFragment.newInstance();
                    }

                    return diaryNoteFragment;
                } else {
                    // Any index above 2 falls back to the diary page, though getCount keeps
                    // positions within 0 to 2.
                    if (diaryNoteFragment == null) {
                        diaryNoteFragment = DiaryNoteFragment.newInstance();
                    }

                    return diaryNoteFragment;
                }

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The base adapter either returns the fragment it already holds for this position
                // or obtains one through getItem; either way the field is reassigned to that
                // instance.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    memoMainFragment = (MemoMainFragment) fragment;
                } else if (position == 1) {
                    todoMainFragment = (TodoMainFragment) fragment;
                } else {
                    // Every position other than 0 and 1 is taken as the diary page, matching the
                    // fallback in getItem.
                    diaryNoteFragment = (DiaryNoteFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return mTitleDataList.size();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored before the menu is invalidated so the rebuilt menu matches the new page.
                currentTab = position;
                //根据不同的tab加载不同的menu
                ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
                // Tells other subscribers which page is now showing, using the same 0-based index.
                EventBus.getDefault().post(new EventHomeTabChange(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        MagicIndicator indicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        final CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reports no tabs while the title list has not been built.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // Inflated without a parent; the title view becomes its container through
                // setContentView.
                View customLayout = LayoutInflater.from(context).inflate(R.layout.layout_customm_magic_tab, null);// 加载布局
                final TextView titleText = (TextView) customLayout.findViewById(R.id.tv_text);
                titleText.setText(mTitleDataList.get(index));
                commonPagerTitleView.setContentView(customLayout);// 设置内容视图
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {

                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        // As the tab loses focus, colour blends from white toward the faded colour
                        // and scale falls from 1.3 at leavePercent 0 to 0.9 at 1; at 0.5 the scale
                        // is 1.3 - 0.4 × 0.5 = 1.1.
                        int change = ArgbEvaluatorHolder.eval(leavePercent, Color.WHITE, getResources().getColor(R.color.trans_white_600));
                        titleText.setTextColor(change);
                        titleText.setScaleX(1.3f + (0.9f - 1.3f) * leavePercent);
                        titleText.setScaleY(1.3f + (0.9f - 1.3f) * leavePercent);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        // Mirror of onLeave: at enterPercent 0.25 the scale is 0.9 + 0.4 × 0.25 =
                        // 1.0, and the colour moves from faded toward white.
                        int change = ArgbEvaluatorHolder.eval(enterPercent, getResources().getColor(R.color.trans_white_600), Color.WHITE);
                        titleText.setTextColor(change);
                        titleText.setScaleX(0.9f + (1.3f - 0.9f) * enterPercent);
                        titleText.setScaleY(0.9f + (1.3f - 0.9f) * enterPercent);
                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a title only moves the pager; the indicator follows through the
                        // binding made after the adapter is attached.
                        mViewPager.setCurrentItem(index);
                    }
                });


                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The indicator draws a drawable and eases in at the start of a move and out at
                // its end.
                CommonPagerIndicator indicator = new CommonPagerIndicator(context);
                indicator.setIndicatorDrawable(mContext.getResources().getDrawable(R.drawable.ic_indicatior));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                return indicator;
            }


        };
        commonNavigator.setAdapter(adapter);
        indicator.setNavigator(commonNavigator);

        // Relays the pager's scroll and selection callbacks to the indicator so the tabs track
        // finger swipes.
        ViewPagerHelper.bind(indicator, mViewPager);

        // The toolbar becomes the activity's action bar, and its top margin is set to the status
        // bar height so it sits below the status bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = BarUtils.getStatusBarHeight(getContext());
        // Without this call the fragment's options menu callbacks are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void initData() {


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the previous page's items from lingering when the menu is rebuilt
        // for another page.
        menu.clear();

        // The diary page (index 2) inflates nothing, so its toolbar shows no items.
        if (currentTab == 0) {
            //记事本
            inflater.inflate(R.menu.menu_home_fragment, menu);
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            // The search field is the action view of the search menu item.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setQueryHint(getString(R.string.search_note));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // Submit is consumed with no further action, because filtering already happens on
                // every text change.
                @Override
                public boolean onQueryTextSubmit(String query) {

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Each change re-queries the memo page: an empty query restores the full list,
                    // otherwise the text is wrapped in percent signs and run through Html.toHtml,
                    // the same conversion used when memo content is stored, before being passed to
                    // search.
                    if (memoMainFragment != null) {
                        if (TextUtils.isEmpty(query)) {
                            memoMainFragment.loadAll();
                        } else {
                            memoMainFragment.search(Html.toHtml(new SpannableString("%" + query + "%")));
                        }
                    }
                    return true;
                }
            });

            // Closing the search field restores the unfiltered list; both handlers return true so
            // the item is allowed to expand and collapse.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (memoMainFragment != null) {
                        memoMainFragment.loadAll();
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });
        } else if (currentTab == 1) {
            //待办
            inflater.inflate(R.menu.todo_main_menu, menu);
            // The check mark is read from the stored preference each time the to-do menu is built.
            menu.findItem(R.id.action_hide_done).setChecked(pm.getIsHideDone());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns false for every item, including the ones it handles.
        int id = item.getItemId();
        if (id == R.id.action_complite_group) {
            IntentUtil.startActivity(mActivity, TodoGroupManagerActivity.class, null);
        } else if (id == R.id.action_history) {
            IntentUtil.startActivity(mActivity, TodoRecordActivity.class, null);
        } else if (id == R.id.action_hide_done) {
            // Flips the field and the check mark together, saves the new value, then pushes it to
            // the to-do page if that page has been created.
            if (isHideDone) {
                isHideDone = false;
                item.setChecked(false);
            } else {
                isHideDone = true;
                item.setChecked(true);
            }

            pm.setIsHideDone(isHideDone);

            if (todoMainFragment !=  null) {
                todoMainFragment.changeHideMode(isHideDone);
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters and drops the cached pages so no events or references outlive the fragment.
        EventBus.getDefault().unregister(this);
        memoMainFragment = null;
        diaryNoteFragment = null;
        todoMainFragment = null;
    }


    /**
     * Event type 0 opens the action mode, 1 closes it and 2 retitles it; all are ignored until the
     * fragment is initialised.
     */
    @Subscribe
    public void onEvent(EventMemoActionMode event) {
        if (isInit()) {
            if (event.type == 0) {
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
            } else if (event.type == 1) {
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            } else if (event.type == 2) {
                if (mActionMode != null) {
                    mActionMode.setTitle(event.title);
                }
            }
        }
    }

    /**
     * Callbacks for the memo multi-select action mode; its items and its closing are passed on to
     * the memo page.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true lets the action mode start with the context menu's items.
            mode.getMenuInflater().inflate(R.menu.context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            mContextMenu = menu;
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete and merge are delegated to the memo page, which checks the selection and asks
            // for confirmation.
            int itemId = item.getItemId();
            if (itemId == R.id.delete) {
                if (memoMainFragment != null) {
                    memoMainFragment.deleteNotes();
                }
            } else if (itemId == R.id.merge) {
                if (memoMainFragment != null) {
                    memoMainFragment.mergeNotes();
                }
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether from the close button or a finish requested by a
            // type 1 event, and turns off check mode on the memo page.
            if (memoMainFragment != null) {
                memoMainFragment.changeCheckMode();
            }
        }
    };


}
