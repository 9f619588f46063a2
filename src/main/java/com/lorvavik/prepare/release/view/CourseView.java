/*
 * Provides the form section for publishing a course: the teacher picks a teaching mode, a start
 * and end time, and the classes it goes to. Face and remote modes each keep their own class list,
 * and `selectPosition` decides which list `getCurrentClassInfo` returns. The class-picker screen
 * hands its result back through `updateView`, which redraws the joined class names. Each accepted
 * change calls `changeData` so a registered `OnDataChangeListener` can re-check the form.
 */
package com.lorvavik.prepare.release.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.ClassInfo;
import com.lorvavik.prepare.release.ActivityRouter;
import com.lorvavik.prepare.release.callback.OnDataChangeListener;
import com.lorvavik.prepare.release.utils.TimeSelectUtils;
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat;

import java.util.ArrayList;

/**
 * 发布课程
 */
public class CourseView extends LinearLayout {

    /**
     * Starts in face mode, so a click callback for face mode arriving before any switch returns
     * early and does nothing.
     */
    private int selectPosition = TeachingMethedView.Companion.getFACE_COURSE();

    private TeachingMethedView teachingMethedView;

    private LinearLayout remoteCourseLl;
    private TextView beginTimeTv;

    private TextView endTimeTv;
    private TextView releaseObjectTv;

    /**
     * A value of 0 means no time has been chosen yet; the selection checks use `> 0` to tell a
     * chosen time from an unchosen one.
     */
    private long beginTime = 0;
    private long endTime = 0;

    private boolean remotePermission = false;

    private OnDataChangeListener onDataChangeListener;

    private ArrayList<ClassInfo> faceCourseInfos=new ArrayList<>();

    private ArrayList<ClassInfo> remoteCourseInfos=new ArrayList<>();

    /**
     * This is the only constructor, so the view is meant to be created from XML. `getContext()`
     * later returns this `context`, not the application context used for inflation.
     */
    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context.getApplicationContext());
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_release_course, this);

        teachingMethedView = findViewById(R.id.teachingMethedView);
        remoteCourseLl = findViewById(R.id.remoteCourseLl);

        beginTimeTv = findViewById(R.id.beginTimeTv);
        endTimeTv = findViewById(R.id.endTimeTv);
        releaseObjectTv = findViewById(R.id.releaseObjectTv);

        teachingMethedView.showRemote(remotePermission);

        // The listener is set through the companion object rather than on the `teachingMethedView`
        // instance. Switching mode shows or hides the remote section, then redraws the names from
        // the other mode's list.
        TeachingMethedView.Companion.setOnClickListener(new TeachingMethedView.OnClickListener() {
            @Override
            public void click(int position) {
                if (selectPosition==position){
                    return;
                }
                selectPosition=position;
                if (position == TeachingMethedView.Companion.getFACE_COURSE()) {
                    remoteCourseLl.setVisibility(View.GONE);
                } else if (position == TeachingMethedView.Companion.getREMOTE_COURSE()) {
                    remoteCourseLl.setVisibility(View.VISIBLE);
                }
                updateUi();
            }
        });

        teachingMethedView.selectPosition(TeachingMethedView.Companion.getFACE_COURSE());

        beginTimeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBeginTime();
            }
        });

        endTimeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEndTime();
            }
        });

        releaseObjectTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Face mode and any position that matches neither constant both pass `false`.
                boolean isRemote=false;
                if (selectPosition==TeachingMethedView.Companion.getFACE_COURSE()){
                    isRemote=false;
                }else  if (selectPosition==TeachingMethedView.Companion.getREMOTE_COURSE()){
                    isRemote=true;
                }
                // `getContext()` is cast to `Activity`, so the view must be built with an Activity
                // context. The picker gets the live list for the current mode and the value 200.
                ActivityRouter.INSTANCE.toGrade((Activity) getContext(), 200,getCurrentClassInfo(),isRemote);
            }
        });
    }

    public void selectBeginTime() {
        //时间选择器
        TimeSelectUtils.showDatePickerDlg(getContext(), 0, new TimeSelectUtils.OnTimeSelectListener() {
            @Override
            public void selectTime(long time) {
                // The start must be strictly in the future. If an end time is already set, the
                // start must also be strictly earlier. For example, with `endTime` at 1000, a pick
                // of 1000 is rejected.
                if (time > System.currentTimeMillis()) {
                    if (endTime > 0 && time >= endTime) {
                        ToastCompat.INSTANCE.toast(getContext(), getContext().getString(R.string.prepare_lessons_begin_less_than_end_time));
                    } else {
                        beginTime = time;
                        beginTimeTv.setText(TimeSelectUtils.getStrTime("" + time));
                        changeData();
                    }
                } else {
                    ToastCompat.INSTANCE.toast(getContext(), getContext().getString(R.string.prepare_lessons_than_current_time));
                }
            }
        });
    }

    public void selectEndTime() {
        //时间选择器
        TimeSelectUtils.showDatePickerDlg(getContext(), 0, new TimeSelectUtils.OnTimeSelectListener() {
            @Override
            public void selectTime(long time) {
                // Once a start exists, the end only has to come after it. Without a start, the end
                // is checked against the current time instead.
                if (beginTime > 0) {
                    if (time > beginTime) {
                        endTime = time;
                        endTimeTv.setText(TimeSelectUtils.getStrTime("" + time));
                        changeData();
                    } else {
                        ToastCompat.INSTANCE.toast(getContext(), getContext().getString(R.string.prepare_lessons_end_longer_than_begin));
                    }
                } else {
                    if (time > System.currentTimeMillis()) {
                        endTime = time;
                        endTimeTv.setText(TimeSelectUtils.getStrTime("" + time));
                    } else {
                        ToastCompat.INSTANCE.toast(getContext(), getContext().getString(R.string.prepare_lessons_longer_than_current_time));
                    }
                }
            }
        });
    }

    /**
     * Replaces only the list of the mode that is currently selected. The other mode's classes stay
     * as they were.
     */
    public void updateView(ArrayList<ClassInfo> classInfos) {
        getCurrentClassInfo().clear();
        getCurrentClassInfo().addAll(classInfos);
        updateUi();
    }


    public ArrayList<ClassInfo> getCurrentClassInfo(){
        if (selectPosition==TeachingMethedView.Companion.getFACE_COURSE()){
            return faceCourseInfos;
        }else {
            return remoteCourseInfos;
        }
    }


    /**
     * Joins class names with "、". For example, A, B and C become "A、B、C", and an empty list clears
     * the text.
     */
    private void updateUi(){
        int len= getCurrentClassInfo().size();
        StringBuffer stringBuffer=new StringBuffer();
        for (int i=0;i<len;i++){
            if (i!=len-1){
                stringBuffer.append(getCurrentClassInfo().get(i).getClassName()+"、");
            }else {
                stringBuffer.append(getCurrentClassInfo().get(i).getClassName());
            }

        }
        releaseObjectTv.setText(stringBuffer.toString());
        changeData();
    }

    public void setRemotePermission(boolean hasRemoteCoursePermission) {
        this.remotePermission = hasRemoteCoursePermission;
        teachingMethedView.showRemote(hasRemoteCoursePermission);
    }

    /**
     * Returns the live list for the current mode, not a copy.
     */
    public ArrayList<ClassInfo> getPublicObj() {
      return getCurrentClassInfo();
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    private void changeData(){
        if (onDataChangeListener!=null){
            onDataChangeListener.onChange();
        }
    }
}
