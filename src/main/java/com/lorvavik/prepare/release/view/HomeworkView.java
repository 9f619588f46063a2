/*
 * Provides the form section for publishing homework: a deadline and a set of target classes, plus
 * an answer-publishing row the caller can show or hide. A deadline is accepted only if it is in
 * the future and no more than `TimeSelectUtils.getLongestTime()` from now. Classes come back from
 * the picker through `updateView`. Both kinds of accepted change notify the optional
 * `OnDataChangeListener`.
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
 * 发布作业
 */
public class HomeworkView extends LinearLayout {

    private TextView endTimeTv;
    private TextView releaseObjectTv;


    /**
     * Holds the chosen deadline in milliseconds; 0 means none has been chosen yet.
     */
    private long abortTime = 0;

    private LinearLayout showAnswer;

    private OnDataChangeListener onDataChangeListener;

    private ArrayList<ClassInfo> classInfos=new ArrayList<>();

    /**
     * This is the only constructor, so the view is created from XML. The Activity cast below
     * depends on the context given here.
     */
    public HomeworkView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context.getApplicationContext());
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_release_homework, this);

        endTimeTv = findViewById(R.id.endTimeTv);
        releaseObjectTv = findViewById(R.id.releaseObjectTv);
        showAnswer = findViewById(R.id.showAnswer);


        initData();
    }

    private void initData() {
        endTimeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //时间选择器
                TimeSelectUtils.showDatePickerDlg(getContext(), 0, new TimeSelectUtils.OnTimeSelectListener() {
                    @Override
                    public void selectTime(long time) {
                        // `current` is read once so both the future check and the span check use
                        // the same instant.
                        long current = System.currentTimeMillis();
                        if (time > current) {
                            long longestTime = TimeSelectUtils.getLongestTime();
                            // A gap exactly equal to `longestTime` is still accepted; only a
                            // strictly larger gap is rejected. A rejected pick leaves the old
                            // `abortTime` and label unchanged.
                            if (time - current > longestTime) {
                                ToastCompat.INSTANCE.toast(getContext(), getContext().getString(R.string.prepare_lessons_select_other_time));
                            } else {
                                abortTime = time;
                                endTimeTv.setText(TimeSelectUtils.getStrTime("" + time));
                                changeData();
                            }
                        } else {
                            ToastCompat.INSTANCE.toast(getContext(),getContext().getString(R.string.prepare_lessons_abort_than_current_time) );
                        }
                    }
                });
            }
        });

        releaseObjectTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the live `classInfos` list, the value 300, and `false` for
                // remote.
                ActivityRouter.INSTANCE.toGrade((Activity) getContext(), 300,classInfos,false );
            }
        });

    }

    /**
     * Clears and refills the list that the view owns, so the caller's list is not kept.
     */
    public void updateView(ArrayList<ClassInfo> classInfos) {
        this.classInfos.clear();
        this.classInfos.addAll(classInfos);
        updateUi();
    }

    /**
     * Joins class names with "、", for example A and B become "A、B". It then notifies the listener
     * even when the text is unchanged.
     */
    private void updateUi() {
        int len= classInfos.size();
        StringBuffer stringBuffer=new StringBuffer();
        for (int i=0;i<len;i++){
            if (i!=len-1){
                stringBuffer.append(classInfos.get(i).getClassName()+"、");
            }else {
                stringBuffer.append(classInfos.get(i).getClassName());
            }
        }
        releaseObjectTv.setText(stringBuffer.toString());
        changeData();
    }

    /**
     * Returns the internal list itself, so callers see later updates to it.
     */
    public ArrayList<ClassInfo> getPublicObj() {
        return classInfos;
    }

    public long getAbortTime() {
        return abortTime;
    }

    /**
     * 是否显示发布答案
     *
     * @param isShow
     */
    public void showPublishAnswer(boolean isShow) {
        // `GONE` also frees the row's layout space, not just hiding it.
        if (isShow) {
            showAnswer.setVisibility(View.VISIBLE);
        } else {
            showAnswer.setVisibility(View.GONE);
        }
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
