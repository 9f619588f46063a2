/*
 * Form panel for publishing: the user picks a deadline through a date dialog and opens a grade
 * screen to choose target classes. Callers read both choices through getAbortTime and
 * getPublicObj. Each accepted deadline or new class list calls the optional OnDataChangeListener,
 * so the owner can re-check its inputs. Class choices arrive through updateView, which replaces
 * the stored list and rebuilds the joined names shown on releaseObjectTv.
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

public class PrepareView extends LinearLayout {


    /**
     * Deadline picked by the user; it stays 0 until a date passes both checks in the date dialog
     * callback.
     */
    private long abortTime = 0;
    /**
     * 截止日期
     */
    private TextView endTimeTv;
    /**
     * 发布对象数据
     */
    private TextView releaseObjectTv;

    /**
     * 展示答案下拉列表
     */
    private LinearLayout showAnswer;

    /**
     * Owned list; updateView replaces its content in place, and getPublicObj hands out this same
     * instance rather than a copy.
     */
    private ArrayList<ClassInfo> classInfos = new ArrayList<>();


    private OnDataChangeListener onDataChangeListener;


    public PrepareView(Context context) {
        this(context, null);
    }

    public PrepareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrepareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation uses the application context, but super received the caller's context, so
        // getContext() still returns it for the Activity cast on the grade click.
        initView(context.getApplicationContext());
    }

    private void initView(Context context) {
        // Attaching to this makes the layout's views children of this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_release_prepare, this);
        endTimeTv = findViewById(R.id.endTimeTv);
        releaseObjectTv = findViewById(R.id.releaseObjectTv);
        showAnswer = findViewById(R.id.showAnswer);
        initData();
    }

    private void initData() {
        endTimeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //时间选择
                TimeSelectUtils.showDatePickerDlg(getContext(), 0, new TimeSelectUtils.OnTimeSelectListener() {
                    @Override
                    public void selectTime(long time) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // The time must be later than now and at most getLongestTime() ahead; a
                        // pick past that limit shows the other-time toast and keeps the old
                        // deadline.
                        if(time>currentTimeMillis){
                            if (time-currentTimeMillis>TimeSelectUtils.getLongestTime()){
                                ToastCompat.INSTANCE.toast(getContext(), getContext().getString(R.string.prepare_lessons_select_other_time));
                            }else {
                                abortTime = time;
                                endTimeTv.setText(TimeSelectUtils.getStrTime(time+""));
                                changeData();
                            }
                        }else {
                            ToastCompat.INSTANCE.toast(getContext(), getContext().getString(R.string.prepare_lessons_abort_than_current_time));
                        }
                    }
                });
            }
        });


        releaseObjectTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到年级页面
                ActivityRouter.INSTANCE.toGrade((Activity) getContext(), 100, classInfos, false);
            }
        });
    }

    /**
     * 更新ui
     */
    public void updateView(ArrayList<ClassInfo> list) {
        // Clearing before adding makes this a replace, not an append.
        classInfos.clear();
        classInfos.addAll(list);
        updateUi();
    }

    private void updateUi() {
        int size = classInfos.size();
        StringBuffer stringBuffer = new StringBuffer();
        // Joins names with "、" and no trailing separator: classes A, B, C give "A、B、C", one class
        // gives "A", and an empty list gives empty text.
        for (int i = 0; i < size; i++) {
            if (i != size - 1) {
                stringBuffer.append(classInfos.get(i).getClassName() + "、");
            } else {
                stringBuffer.append(classInfos.get(i).getClassName());
            }
        }
        releaseObjectTv.setText(stringBuffer.toString());
        changeData();
    }

    /**
     * 返回选择的发布对象
     */
    public ArrayList<ClassInfo> getPublicObj() {
        return classInfos;
    }

    /**
     * 返回截止时间
     */
    public long getAbortTime() {
        return abortTime;
    }

    /**
     * 展示发布答案列表
     */
    public void showPublishAnswer(boolean show) {
        if (show) {
            showAnswer.setVisibility(VISIBLE);
        } else {
            showAnswer.setVisibility(GONE);
        }
    }


    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }


    private void changeData(){
        // The listener is optional; with none set, changes are not reported.
        if (onDataChangeListener != null){
            onDataChangeListener.onChange();
        }
    }
}
