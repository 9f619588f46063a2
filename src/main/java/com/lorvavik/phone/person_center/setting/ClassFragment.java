/*
 * Shows a paged list of classes of one type and lets the user share a QR code for a class. After
 * the view exists and the fragment has been marked visible, it creates a ClassInfoPresenter and
 * loads the first page. Pull-down, footer pull and retry go to the presenter's refreshData,
 * loadMore and loadData, and the presenter answers through IBaseView to fill ClassAdapter, switch
 * FrameWrapper frames and close the header or footer. The fragment also acts as ShareDiaLog's
 * RequestPermissionListener: it checks storage write permission and hands the result back to the
 * open dialog.
 */
package com.lorvavik.phone.person_center.setting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.phone.commons.views.OkErrorView;
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper;
import com.lorvavik.phone.commons.widgets.refresh.FootView;
import com.lorvavik.phone.commons.widgets.refresh.HeaderView;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.adapter.ClassAdapter;
import com.lorvavik.phone.person_center.adapter.OnItemClickListener;
import com.lorvavik.phone.person_center.adapter.ViewHolder;
import com.lorvavik.phone.person_center.base.RequestPermissionListener;
import com.lorvavik.prepare.beans.ClassInfo;
import com.lorvavik.phone.person_center.beans.QrBean;
import com.lorvavik.phone.person_center.config.PersonConfig;
import com.lorvavik.phone.person_center.utils.ShareManager;
import com.lorvavik.phone.person_center.view.ShareDiaLog;

import java.lang.ref.WeakReference;
import java.util.List;

import pulltorefresh.BasePullToRefresh;
import pulltorefresh.recycleview.PullToRefreshRecycleView;

public class ClassFragment extends Fragment implements ClassInfoPresenter.IBaseView, ClassInfoPresenter.QrListener, RequestPermissionListener {
    /**
     * Read from the arguments in onActivityCreated and passed unchanged to every presenter list
     * call, for example 3 for a teaching class.
     */
    private int classType;
    private PullToRefreshRecycleView recommendList;
    private ClassAdapter classAdapter;
    private FrameWrapper frameWrapper;
    /**
     * One runnable is reused for every footer update, so the flag it posts is whatever was set
     * last.
     */
    private CustomRun customRun;
    /**
     * Bound to the looper of the thread that constructs the fragment, and used only to post
     * delayed footer updates.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    /**
     * Stays null until the first lazy load. Each list action checks it first, so a pull or refresh
     * before that point does nothing.
     */
    private ClassInfoPresenter classInfoPresenter;
    /**
     * 对话框
     */
    private ShareDiaLog shareDiaLog;


    /**
     * lazyLoad fetches data only when both flags are true at the same time, then clears both. A
     * new load therefore needs a fresh view creation and a fresh visible hint.
     */
    private boolean isViewCreated; // 界面是否已创建完成
    private boolean isUIVisible; // 是否可见状态

    /**
     * Keeps classType in the arguments Bundle so the value comes back if the fragment is
     * recreated. For example, newInstance(PersonConfig.TEACHER_CLASS) stores 3.
     */
    public static ClassFragment newInstance(int classType) {
        ClassFragment classFragment = new ClassFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PersonConfig.CLASSTYPE, classType);
        classFragment.setArguments(bundle);
        return classFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        initView(view);
        isViewCreated = true;
        // Called only after initView, because initData leads to loadData, which uses frameWrapper.
        // If the visible hint already arrived, the load starts here.
        lazyLoad();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, classType keeps its default of 0.
        if (getArguments() != null) classType = getArguments().getInt(PersonConfig.CLASSTYPE);
    }


    private void loadData() {
        if (classInfoPresenter != null) {
            // Frame 1 is the same frame that showLoading selects, so the loading state appears
            // before the request is sent.
            frameWrapper.setFrame(1);
            classInfoPresenter.loadData(classType);
        }
    }

    /**
     *  获取界面可见状态
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visible hint can arrive before or after onCreateView. Calling lazyLoad from both
        // places means whichever comes second starts the load.
        if (isVisibleToUser) {
            isUIVisible = true;
            lazyLoad();
        } else {
            isUIVisible = false;
        }
    }

    /**
     *  初始化加载数据
     */
    private void lazyLoad() {
        if (isViewCreated && isUIVisible) {
            initData();
            // 这里的都在 初始化数据一次后，就把标记位重置
            isViewCreated = false;
            isUIVisible = false;
        }
    }

    private void initView(View view) {
        // Frame indices used below: 0 for content (finishLoading), 1 for loading (showLoading) and
        // 2 for empty (showEntryView).
        frameWrapper = new FrameWrapper(view.findViewById(R.id.frameView), R.style.ClassStyle);
        recommendList = view.findViewById(R.id.recommendList);
        recommendList.addHeaderView(new HeaderView(getContext(), null));
        recommendList.addFooterView(new FootView(getContext()));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recommendList.setLayoutManager(mLayoutManager);
        classAdapter = new ClassAdapter(getContext());
        recommendList.setAdapter(classAdapter);
        // Pull-down asks the presenter for page 1 again without showing the loading frame.
        recommendList.setRefreshListener(new BasePullToRefresh.RefreshListener() {
            @Override
            public void reFresh() {
                refreshDate();
            }
        });
        // A footer pull asks the presenter for the page after the current one.
        recommendList.setOnPullFooterToRefreshListener(new BasePullToRefresh.OnPullFooterToRefreshListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
        OkErrorView errorView = view.findViewById(R.id.errorLayout);
        // Retry runs the full loadData, which resets to page 1 and shows the loading frame.
        errorView.addRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // WeakReference keeps the QR call from holding the activity strongly, and the tapped
        // class's id and code are passed as given.
        classAdapter.setOnItemClickListener(new OnItemClickListener<ClassInfo>() {
            @Override
            public void onItemClick(ViewHolder viewHolder, ClassInfo data, int position) {
              //通过班级id，班级编码获取二维码
                ShareManager.Companion.createQRInfo(new WeakReference<>(getActivity()),data.getClassId(),data.getClassCode());
            }
        });
    }

    private void initData() {
        // A new presenter is built each time the lazy load fires, and it receives this fragment as
        // its IBaseView.
        classInfoPresenter = new ClassInfoPresenter(this);
        loadData();
    }

    private void refreshDate() {
        if (classInfoPresenter != null) classInfoPresenter.refreshData(classType);
    }


    private void loadMoreData() {
        if (classInfoPresenter != null) classInfoPresenter.loadMore(classType);
    }

    //加载数据成功
    @Override
    public  void loadData(List<ClassInfo> appointItems) {
        // Switches to the content frame before the null check, so a null list still leaves frame 0
        // showing.
        frameWrapper.setFrame(0);
        if (classAdapter != null && appointItems != null)
            classAdapter.upDataList(appointItems);
    }

    /**
     * Replaces the adapter contents with the refreshed first page. The frame changes only when a
     * list actually came back.
     */
    public  void loadRefreshSuccess(List<ClassInfo> appointItems) {
        if (classAdapter != null && appointItems != null){
            frameWrapper.setFrame(0);
            classAdapter.upDataList(appointItems);
        }
    }

    public  void loadMoreSuccess(List<ClassInfo> appointItems) {
        // Appends the next page to the adapter, and a null list is ignored.
        if (classAdapter != null && appointItems != null) classAdapter.loadMore(appointItems);
    }

    /**
     * The presenter sends "can load more", but the footer expects "finished", so the value is
     * inverted. For example, pageNum 3 of pageCount 3 gives enable false, and the footer is told
     * it is finished.
     */
    public void setLoadMoreEnable(boolean enable) {
            setLoadMore(!enable);
    }

    private void setLoadMore(boolean finish) {
        // The update is delayed by 400 ms and goes through the single shared CustomRun.
        if (customRun == null) customRun = new CustomRun();
        customRun.setFlag(finish);
        mHandler.postDelayed(customRun, 400);
    }

    /**
     * The flag is read when the runnable runs, not when it is posted. After a loadMore success,
     * finishFootView posts false and setLoadMoreEnable(false) then sets true, so both queued runs
     * pass true.
     */
    class CustomRun implements Runnable {
        private boolean flag;

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            recommendList.onFooterRefreshDone(flag);
        }
    }


    //加载二维码数据成功
    @Override
    public void loadQrSuccess(QrBean qrBean) {
        // Closes any dialog that is already open, so only one share dialog exists at a time.
        if (shareDiaLog != null) {
            shareDiaLog.hideDialog();
            shareDiaLog = null;
        }
        shareDiaLog = new ShareDiaLog(getActivity());
        // The dialog asks this fragment for storage permission through requestPermission and gets
        // the answer through onRequestPermissionsResult(boolean).
        shareDiaLog.setRequestPermissionListener(this);
        shareDiaLog.setShareData(qrBean);
        shareDiaLog.show();
    }

    //加载二维码数据失败
    @Override
    public void loadQrError(String msg) {
        // Shows the presenter's error text as a short toast.
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        frameWrapper.setFrame(1);
    }

    //对于所有的请求最终一定会走
    @Override
    public void finishLoading(){
        frameWrapper.setFrame(0);
    }

    @Override
    public void showErrorView(){
        frameWrapper.setFrame(R.id.errorLayout);
    }

    public void showEntryView(){ frameWrapper.setFrame(2); }

    @Override
    public void finishRefresh(){
        // Closes the pull-down header after both refresh success and refresh error.
        recommendList.onRefreshDone(false);
    }

    @Override
    public void finishFootView() {
        // Closes the footer without the finished flag. A later setLoadMoreEnable can still change
        // the flag before the post runs.
        setLoadMore(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending footer updates so the runnable cannot touch recommendList after destroy.
        if (customRun != null) {
            mHandler.removeCallbacks(customRun);
            customRun = null;
            mHandler = null;
        }
        if (classInfoPresenter != null) {
            // Cancels the presenter's tagged requests, so their callbacks stop reaching this
            // fragment.
            classInfoPresenter.onDesTory();
            classInfoPresenter = null;
        }
    }

    @Override
    public void requestPermission() {
        // Entry point from ShareDiaLog when it needs storage write access.
        requestSystemPermiss();
    }

    @Override
    public void onRequestPermissionsResult(boolean isOk) {
        // Forwards the result to the current dialog. If no dialog is open, the result is dropped.
        if (shareDiaLog != null)shareDiaLog.onRequestPermissionsResult(isOk);
    }

    /**
     * Request code that ties the system permission result back to requestSystemPermiss.
     */
    private final int WRITE_PERMISS_REQUEST_CODE = 1;//权限申请自定义码

    /**
     * 请求系统权限（校验&请求）
     */
    private void requestSystemPermiss() {
        // If the permission is already granted, true is reported at once without a system prompt.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISS_REQUEST_CODE);
            return;
        }
        onRequestPermissionsResult(true);
    }

    /**
     * 请求权限结果
     *
     * @param requestCode  状态码
     * @param permissions  权限信息
     * @param grantResults 授权信息
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 返回请求结果
        if (requestCode == WRITE_PERMISS_REQUEST_CODE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onRequestPermissionsResult(true);
            return;
        }
        onRequestPermissionsResult(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the share dialog together with the view so it does not outlive it.
        if(shareDiaLog != null){
            shareDiaLog.hideDialog();
            shareDiaLog = null;
        }
    }
}
