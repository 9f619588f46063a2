/*
 * Grade and class picker that pages class lists in through a GradePresenter, which reports back
 * through the IGradeView callbacks startLoading, success, noData, noMore and error. A selection
 * list seeded from the classInfos extra is updated by the adapter's toggle callbacks, and the
 * header shows the summed student count of the selected classes. Pulling down reloads page 1 and
 * pulling up requests the next page, with pageNum tracking the page. Leaving by back press or the
 * navigation button returns the selection under classInfos with RESULT_OK.
 */
package com.lorvavik.prepare.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorvavik.okaytitlebar.TitleBar;
import com.lorvavik.phone.commons.views.OkErrorView;
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper;
import com.lorvavik.phone.commons.widgets.refresh.FootView;
import com.lorvavik.phone.commons.widgets.refresh.HeaderView;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.ClassInfo;
import com.lorvavik.prepare.release.adapter.GradeAdapter;
import com.lorvavik.prepare.release.presenter.GradePresenter;
import com.lorvavik.prepare.release.view.IGradeView;

import java.util.ArrayList;

import pulltorefresh.BasePullToRefresh;
import pulltorefresh.RefreshMode;
import pulltorefresh.recycleview.PullToRefreshRecycleView;

/**
 * @类名:GradeActivity
 * @描述:年级班级选择
 **/
public class GradeActivity extends AppCompatActivity implements IGradeView {
    private PullToRefreshRecycleView pullRecycleView;
    private GradeAdapter mGradeAdapter;
    private TitleBar mTitleBar;
    private FrameLayout frameView;
    private TextView selectNum;
    /**
     * Page to request next; success and error overwrite it with the page the presenter reports,
     * and load more pre-increments it.
     */
    private int pageNum = 1;
    private FrameWrapper viewFrameWrapper;
    private GradePresenter gradePresenter;
    /**
     * Classes chosen across all pages; it outlives page reloads because each incoming page is
     * re-marked from it in success.
     */
    private ArrayList<ClassInfo> selectedList = new ArrayList<>();
    private RelativeLayout selectedNum;
    /**
     * Read from the isRemote extra, default false, and only forwarded to the adapter.
     */
    private boolean isRemote = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade);
        initView();
        initData();
    }

    private void initView() {
        pullRecycleView = findViewById(R.id.pullRecycleView);
        selectNum = findViewById(R.id.selectNum);
        frameView = findViewById(R.id.frameView);
        selectedNum = findViewById(R.id.selectedNum);
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setOnNavigationBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        OkErrorView okErrorView = findViewById(R.id.errorLayout);
        okErrorView.addRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always restarts from page 1, matching the empty-list state in which the
                // error layout is shown.
                pageNum = 1;
                gradePresenter.loadData(pageNum);
            }
        });
    }


    private void initData() {
        // Created before the first loadData so the wrapper exists by the time startLoading or any
        // result callback touches it.
        viewFrameWrapper = new FrameWrapper(frameView, R.style.ClassStyle);
        isRemote = getIntent().getBooleanExtra("isRemote", false);
        gradePresenter = new GradePresenter(GradeActivity.this);
        gradePresenter.loadData(pageNum);
        // The classInfos extra is required: addAll throws NullPointerException on a null
        // collection, so callers must pass a list, possibly empty.
        selectedList.addAll((ArrayList<ClassInfo>) getIntent().getSerializableExtra("classInfos"));
        setSelectedNum();

        pullRecycleView.addHeaderView(new HeaderView(this, null));
        pullRecycleView.addFooterView(new FootView(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pullRecycleView.setLayoutManager(layoutManager);
        // BOTH enables pull-down refresh, handled by the RefreshListener below, and pull-up load
        // more, handled by the footer listener.
        pullRecycleView.setRefreshMode(RefreshMode.BOTH);
        // The adapter starts empty; success mutates its data list in place instead of replacing
        // the adapter.
        mGradeAdapter = new GradeAdapter(this, R.layout.item_grade, new ArrayList<ClassInfo>());
        pullRecycleView.setAdapter(mGradeAdapter);
        mGradeAdapter.setRemote(isRemote);
        mGradeAdapter.setOnSelectListener(new GradeAdapter.OnSelectListener() {


            @Override
            public int getSelectedNum() {
                return getSelectedNumber();
            }


            @Override
            public void selectedClassInfo(ClassInfo classInfo, boolean isSelected) {
                // First scans for an entry with the same classId; selecting adds the class only
                // when no match was found, deselecting removes the first match, and unselecting an
                // absent class changes nothing.
                int size = selectedList.size();
                boolean isHasX = false;
                for (int i = 0; i < size; i++) {
                    if (selectedList.get(i).getClassId() == classInfo.getClassId()) {
                        isHasX = true;
                        break;
                    }
                }

                if (isSelected) {
                    if (!isHasX) {
                        selectedList.add(classInfo);
                    }
                } else {
                    if (isHasX) {
                        for (int i = 0; i < size; i++) {
                            if (selectedList.get(i).getClassId() == classInfo.getClassId()) {
                                // Removing inside the loop is harmless because the loop breaks at
                                // once, before the shifted indices or the stale size are used
                                // again.
                                selectedList.remove(selectedList.get(i));
                                break;
                            }
                        }
                    }
                }
                // Refreshes the header after every toggle so the shown total matches the selection
                // list.
                setSelectedNum();
            }

        });

        //加载更多
        pullRecycleView.setOnPullFooterToRefreshListener(new BasePullToRefresh.OnPullFooterToRefreshListener() {
            @Override
            public void loadMore() {
                gradePresenter.loadData(++pageNum);
            }
        });
        pullRecycleView.setRefreshListener(new BasePullToRefresh.RefreshListener() {
            @Override
            public void reFresh() {
                pageNum = 1;
                gradePresenter.loadData(pageNum);
            }
        });
    }

    public void setSelectedNum() {
        // Formats the student total into the prepare_lessons_selected_num string and renders it as
        // HTML, so any markup in that resource is applied to the text.
        selectNum.setText(Html.fromHtml(String.format(getResources().getString(R.string.prepare_lessons_selected_num), getSelectedNumber())));

    }

    /**
     * 获取选中的班级人数
     */
    public int getSelectedNumber() {
        // Sums studentSize over each selected class; classes of 40 and 35 students give 75, and an
        // empty selection gives 0.
        int stuNum = 0;
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            stuNum = stuNum + selectedList.get(i).getStudentSize();
        }
        return stuNum;
    }

    @Override
    public void onBackPressed() {
        // Back press goes through finishActivity, so the selection is returned with RESULT_OK
        // instead of the activity being cancelled.
        finishActivity();
    }

    /**
     * 返回数据
     */
    public void finishActivity() {
        Intent data = new Intent();
        // Returns the list under the same classInfos key that initData read it from.
        data.putExtra("classInfos", selectedList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void startLoading() {
        viewFrameWrapper.setContentDisplay(true);
        viewFrameWrapper.setFrame(1);

    }

    @Override
    public void dismissLoading() {
    }

    @Override
    public void error(int pageNum) {
        // Adopts the page number the presenter passes back, which becomes the base for the next
        // ++pageNum on load more.
        this.pageNum = pageNum;
        int size = mGradeAdapter.getData().size();
        // With no rows loaded the error layout replaces the list and its retry reloads page 1;
        // with rows already shown the frame is reset and those rows stay visible.
        if (size <= 0) {
            viewFrameWrapper.setContentDisplay(false);
            viewFrameWrapper.setFrame(R.id.errorLayout);
        } else {
            viewFrameWrapper.setFrame(0);
        }

        // A page-1 failure ends the pull-down refresh and clears any earlier no-more state; a
        // later page ends the footer load with false, where noMore passes true.
        if (pageNum == 1) {
            pullRecycleView.resetNoMore();
            pullRecycleView.onRefreshDone(true);
        } else {
            pullRecycleView.onFooterRefreshDone(false);
        }
    }

    @Override
    public void success(ArrayList<ClassInfo> list, int pageNum) {
        // Marks each incoming class whose classId is in the selection, so rows on any page,
        // including after a refresh, appear selected; the inner loop stops at the first match.
        for (ClassInfo c : list
        ) {
            for (ClassInfo s : selectedList
            ) {
                if (c.getClassId() == s.getClassId()) {
                    c.setSelectedState(true);
                    break;
                }
            }
        }
        selectedNum.setVisibility(View.VISIBLE);
        viewFrameWrapper.setFrame(0);
        this.pageNum = pageNum;
        // Page 1 replaces the adapter's rows and later pages append; after pages 1 and 2 of 20
        // rows each the list holds 40, and a refresh drops it back to page 1's rows.
        if (pageNum == 1) {
            mGradeAdapter.getData().clear();
            mGradeAdapter.getData().addAll(list);
        } else {
            mGradeAdapter.getData().addAll(list);
        }
        // A full refresh is needed because the adapter's list was changed directly rather than
        // through per-item notifications.
        mGradeAdapter.notifyDataSetChanged();

        if (pageNum == 1) {
            pullRecycleView.resetNoMore();
            pullRecycleView.onRefreshDone(true);
        } else {
            pullRecycleView.onFooterRefreshDone(false);
        }

    }

    @Override
    public void noMore() {
        // Ends the footer load with true, unlike the false passed after an ordinary later page.
        pullRecycleView.onFooterRefreshDone(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gradePresenter.onDestroy();
    }

    @Override
    public void noData() {
        // Acts only when the list is empty: hides the selection summary and swaps in the
        // empty-state frame; if rows are already shown, an empty result leaves them as they are.
        int size = mGradeAdapter.getData().size();
        if (size <= 0) {
            selectedNum.setVisibility(View.GONE);
            viewFrameWrapper.setContentDisplay(false);
            viewFrameWrapper.setFrame(2);
        }
    }
}
