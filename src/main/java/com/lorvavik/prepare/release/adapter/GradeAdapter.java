/*
 * Rows bind straight from the ClassInfo list the caller passes in, and the adapter keeps that list
 * and changes it: a tap flips the selected state on the shared object. The grade header compares
 * each class's gradeId only with the previous row, so the list has to be ordered by grade. Call
 * setRemote and setOnSelectListener before the user taps. Without a listener no limit is checked
 * and no change is reported, though the state still flips.
 */
package com.lorvavik.prepare.release.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.ClassInfo;
import com.lorvavik.teacher.phone.widgets.library.toast.ToastCompat;

import java.util.List;

/**
 * The teacher's classes for the class picker, grouped by grade: the first class of each grade
 * carries the grade's name. A tap on a row selects or unselects its class and reports it; a remote
 * course takes classes only up to REMOTE_MAX_STUDENTS students in all.
 */
public class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.Holder> {
    /**
     * Inclusive upper bound on the student total of the classes chosen for a remote course.
     */
    static final int REMOTE_MAX_STUDENTS = 100;

    private final Context context;
    private final int layoutId;
    private final List<ClassInfo> data;
    private boolean remote;
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        /** Students in the classes selected so far. */
        int getSelectedNum();

        void selectedClassInfo(ClassInfo classInfo, boolean isSelected);
    }

    public GradeAdapter(Context context, int layoutId, List<ClassInfo> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /**
     * Returns the same list object, so callers see the selected states set by taps.
     */
    public List<ClassInfo> getData() {
        return data;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final ClassInfo classInfo = data.get(position);
        // With grade ids [7, 7, 8], positions 0 and 2 show the grade name and position 1 hides it;
        // an unordered list such as [7, 8, 7] would show it on all three.
        boolean firstOfGrade = position == 0 || data.get(position - 1).getGradeId() != classInfo.getGradeId();
        holder.gradeName.setVisibility(firstOfGrade ? View.VISIBLE : View.GONE);
        // The text is set even on hidden headers, so a recycled row never keeps another grade's
        // name.
        holder.gradeName.setText(classInfo.getGradeName());
        holder.className.setText(classInfo.getClassName());
        holder.studentSize.setText(context.getString(R.string.prepare_lessons_student_size, classInfo.getStudentSize()));
        // Set on every bind because rows are recycled; the stored ClassInfo state is the only
        // source of the check mark.
        holder.checkBox.setChecked(classInfo.getSelectedState());
        // A new listener on each bind captures this row's ClassInfo, replacing the one a recycled
        // row carried from its previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !classInfo.getSelectedState();
                // Only selecting is limited; unselecting always passes. With 80 students selected,
                // a class of 25 makes 105 > 100, so the toast shows and nothing changes; a class
                // of 20 makes exactly 100 and is accepted.
                if (select && remote && onSelectListener != null
                        && onSelectListener.getSelectedNum() + classInfo.getStudentSize() > REMOTE_MAX_STUDENTS) {
                    ToastCompat.INSTANCE.toast(context, context.getString(R.string.prepare_lessons_remote_max_students, REMOTE_MAX_STUDENTS));
                    return;
                }
                // The new state is stored and every row redrawn before the listener hears of it.
                classInfo.setSelectedState(select);
                notifyDataSetChanged();
                if (onSelectListener != null) {
                    onSelectListener.selectedClassInfo(classInfo, select);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView gradeName;
        final TextView className;
        final TextView studentSize;
        final CheckBox checkBox;

        Holder(View itemView) {
            super(itemView);
            gradeName = itemView.findViewById(R.id.gradeName);
            className = itemView.findViewById(R.id.className);
            studentSize = itemView.findViewById(R.id.studentSize);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
