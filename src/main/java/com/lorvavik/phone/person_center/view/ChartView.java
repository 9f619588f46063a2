/*
 * Shows a pie chart with a legend built from one PieChartData bean. The constructors inflate the
 * layout into this view and look up the pie and the legend container. Each call to setPieDataList
 * hands the data to PieChartView and then rebuilds the legend rows. Each row gets a colored
 * marker, a label and a percentage drawn from the same entry.
 */
package com.lorvavik.phone.person_center.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.beans.PieChartData;

public class ChartView extends LinearLayout {

    Context mContext;
    LinearLayout chartView;

    private PieChartView pieChartView;

    private LinearLayout llReportClassCation;

    public ChartView(Context context) {
        super(context);
        init(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;

        // With a root given and attachToRoot true, inflate returns that root, so chartView is this
        // view itself and the children can be found on it.
        chartView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.person_chart_view, this, true);
        pieChartView = (PieChartView) findViewById(R.id.pie_chart_view);
        llReportClassCation = findViewById(R.id.ll_report_classification);

    }

    public void setPieDataList(PieChartData pieDataList) {
        if (pieDataList == null) {
            return;
        }
        // Clearing first makes repeated calls replace the legend rows instead of adding to them.
        llReportClassCation.removeAllViews();
        // The pie is updated before the empty check, so an empty list still reaches it and it
        // draws its grey placeholder while the legend stays empty.
        pieChartView.setPieDataList(pieDataList);
        if (pieDataList.pieDataList == null || pieDataList.pieDataList.size() <= 0) {
            return;
        }
        for (int i = 0; i < pieDataList.pieDataList.size(); i++) {
            View child = LayoutInflater.from(mContext).inflate(R.layout.report_item, llReportClassCation, false);
            LinearLayout.LayoutParams paramters = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            paramters.topMargin = (int) mContext.getResources().getDimension(R.dimen.dp_5);
            paramters.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp_5);
            child.setLayoutParams(paramters);
            View portrait = child.findViewById(R.id.report_item_id);
            TextView resultName = (TextView) child.findViewById(R.id.tv_report_item_name);
            // mutate gives this row its own copy of the background, so coloring one marker does
            // not recolor other rows that share the same drawable state.
            GradientDrawable gra = (GradientDrawable) portrait.getBackground().mutate();
            gra.setColor(getResources().getColor(pieDataList.pieDataList.get(i).getColorId()));
            resultName.setText(pieDataList.pieDataList.get(i).getContent());
            TextView percentTv = child.findViewById(R.id.tv_report_scale);
            percentTv.setTextColor(getResources().getColor(pieDataList.pieDataList.get(i).getColorId()));
            // getValue is a fraction, so 0.256 gives 25.6 and is formatted as "25.6%". The decimal
            // separator follows the default locale.
            percentTv.setText(getSpanString(String.format("%.1f", pieDataList.pieDataList.get(i).getValue() * 100) + "%"));
            llReportClassCation.addView(child);
        }
    }

    private SpannableString getSpanString(String spanString) {
        SpannableString testSpanstr = new SpannableString(spanString);
        // The span covers only the last character, the percent sign, and sets it to the sp_12 size
        // in pixels while the digits keep the TextView's size. The string always ends in "%", so
        // it is never empty here.
        testSpanstr.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.sp_12)), spanString.length() - 1, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return testSpanstr;
    }
}
