/*
 * Fills a class row: the grade and class name joined as one label, and the student count followed
 * by 人.
 */
package com.lorvavik.phone.person_center.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lorvavik.phone.person_center.R;
import com.lorvavik.prepare.beans.ClassInfo;

/**
 * The teacher's classes: grade and class name and student count; a tap invites to the class.
 */
public class ClassAdapter extends ListAdapter<ClassInfo> {

    public ClassAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_mine_class;
    }

    @Override
    protected void bind(ViewHolder holder, ClassInfo data) {
        // A missing grade or class name becomes an empty string, so a class with no grade shows
        // just its class name instead of starting with the word null.
        String grade = data.getGradeName() == null ? "" : data.getGradeName();
        String name = data.getClassName() == null ? "" : data.getClassName();
        ((TextView) holder.getView(R.id.tv_class_name)).setText(grade + name);
        ((TextView) holder.getView(R.id.tv_student_size)).setText(data.getStudentSize() + "人");
    }
}
