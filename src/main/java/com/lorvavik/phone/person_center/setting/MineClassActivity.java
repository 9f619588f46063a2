/*
 * Shows two class pages as ClassFragment instances in a ViewPager linked to a TabLayout whose tabs
 * are custom TextViews styled by selection. onCreate looks up the views, then fills fragmentList,
 * and only then calls initListListener, because the adapter and the offscreen limit read that
 * list. The list is either rebuilt by initData or, after the activity is recreated, taken from the
 * fragments the FragmentManager restored. Activity results are passed on to UMShareAPI.
 */
package com.lorvavik.phone.person_center.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvavik.okaytitlebar.TitleBar;
import com.lorvavik.phone.person_center.R;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class MineClassActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    /**
     * Indexed by position in both getPageTitle and the tab-building loop, so it must match
     * fragmentList in length and order.
     */
    private String[] titleList = {"行政班", "教学班"};
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_class);

        initView();

        // 数据初始化
        if (savedInstanceState != null) {// 非首次打开
            // On recreation the FragmentManager has already re-added the earlier fragments, so
            // they are reused here rather than creating a second set.
            fragmentList = getSupportFragmentManager().getFragments();
        } else {
            initData();
        }

        initListListener();
    }

    private void initListListener() {

        titleBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The limit equals the page count, so with two pages neither page is torn down when the
        // user swipes away from it.
        viewPager.setOffscreenPageLimit(fragmentList.size());

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleList[position];
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The cast relies on every tab having a TextView custom view, which the loop at
                // the end of this method provides.
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(getResources().getColor(R.color.color_0A2233));
                textView.getPaint().setFakeBoldText(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tvTab = (TextView) tab.getCustomView();
                tvTab.setTextColor(getResources().getColor(R.color.color_88A1B3));
                tvTab.getPaint().setFakeBoldText(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });



        //用自定义的Tab视图重建TabLayout的标签
        tabLayout.removeAllTabs();
        for (int i = 0; i < titleList.length; i++) {
            TabLayout.Tab tabAt = tabLayout.newTab();//新建tab
            View tabItem = LayoutInflater.from(this).inflate(R.layout.class_tab_item, tabAt.view, false);//引入自定义的Tab
            TextView tvTab = (TextView) tabItem;
            // The selection listener only runs on later changes, so tab 0 is styled as selected
            // here and every other tab as unselected.
            if (i == 0) {
                tvTab.setTextColor(getResources().getColor(R.color.color_0A2233));
                tvTab.getPaint().setFakeBoldText(true);
            } else {
                tvTab.setTextColor(getResources().getColor(R.color.color_88A1B3));
                tvTab.getPaint().setFakeBoldText(false);
            }
            tvTab.setText(titleList[i]);
            tabAt.setCustomView(tabItem);
            tabLayout.addTab(tabAt);
        }
    }


    private void initData() {
        fragmentList = new ArrayList<>();
        // Add order fixes page order: page 0 gets argument 0 and page 1 gets argument 3, and each
        // pairs with titleList at the same index.
        fragmentList.add(ClassFragment.newInstance(0));
        fragmentList.add(ClassFragment.newInstance(3));

    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Linked before any adapter exists; the TabLayout fills its tabs when initListListener
        // sets the adapter.
        tabLayout.setupWithViewPager(viewPager);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results must reach the UMeng share SDK so that share flows launched from this screen can
        // finish and call back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
