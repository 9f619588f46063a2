/*
 * Provides the form section for publishing an evaluation: a duration field and a chosen set of
 * classes. The picker screen returns classes through `updateView`, which redraws the joined names.
 * Both a new class selection and any edit to the duration fire the optional change listener so the
 * caller can re-validate. `getLimitTime` turns the typed text into minutes for submission.
 */
package com.lorvavik.prepare.release.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.ClassInfo;
import com.lorvavik.prepare.release.ActivityRouter;
import com.lorvavik.prepare.release.callback.OnDataChangeListener;
import com.lorvavik.prepare.release.utils.InputFilterMinMax;

import java.util.ArrayList;

/**
 * 发布测评
 */
public class EvaluationView extends LinearLayout {


    private TextView releaseObjectTv;
    private EditText duration;
    private OnDataChangeListener onDataChangeListener;

    private ArrayList<ClassInfo> classInfos=new ArrayList<>();

    /**
     * The one- and two-argument constructors chain to this one, so every construction path
     * inflates the layout.
     */
    public EvaluationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context.getApplicationContext());
    }

    public EvaluationView(Context context) {
        this(context, null);
    }

    public EvaluationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_release_evaluation, this);
        duration=findViewById(R.id.duration);
        // The `InputFilterMinMax` filter is given bounds of 1 and 300.
        duration.setFilters(new InputFilter[]{new InputFilterMinMax(1,300)});

        releaseObjectTv = findViewById(R.id.releaseObjectTv);

        initData();
    }

    private void initData() {
        releaseObjectTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting `getContext()` requires an Activity context. The picker gets the live
                // `classInfos` list, the value 400, and `false` for remote.
                ActivityRouter.INSTANCE.toGrade((Activity) getContext(), 400,classInfos,false);
            }
        });

        duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every text change, including when the field is cleared, so listeners
                // see both typing and deletion.
                changeData();
            }
        });

    }

    /**
     * Copies the entries into the existing list rather than keeping the caller's list, so the
     * reference returned by `getPublicObj` stays the same one.
     */
    public void updateView(ArrayList<ClassInfo>classInfos) {
        this.classInfos.clear();
        this.classInfos.addAll(classInfos);
        updateUi();
    }

    /**
     * Joins class names with "、"; an empty list yields empty text.
     */
    private void updateUi(){
        int len= classInfos.size();
        StringBuilder stringBuffer=new StringBuilder();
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

    public ArrayList<ClassInfo> getPublicObj() {
      return classInfos;
    }

    /**
     * Returns 0 for empty text and for any text that `parseInt` rejects, including values too
     * large for an int. For example, "45" gives 45.
     */
    public int getLimitTime() {
        try {
            String text = duration.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return 0;
            }
            int minute = Integer.parseInt(text);
            return minute;
        } catch (NumberFormatException e){
            return 0;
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
