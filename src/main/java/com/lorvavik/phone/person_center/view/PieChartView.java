/*
 * Draws a ring-shaped pie chart of at most three slices on a fixed square of twice the radius.
 * setPieDataList keeps the first three entries and turns each fraction into degrees. It widens
 * slices under 5 degrees by taking 2 degrees from the largest, then triggers a redraw. onDraw
 * sweeps the slices clockwise from 12 o'clock with a small gap after each. It then covers the
 * center with a filled circle, so only a ring stays visible.
 */
package com.lorvavik.phone.person_center.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.beans.PieChartData;

import java.util.List;

public class PieChartView extends View {

    /**
     * Canvas angles run clockwise from 3 o'clock, so -90 puts the first slice at the top.
     */
    private static final int START_DEGREE = -90;//默认开始位置为12点钟方向

    /**
     * Degrees cut from each slice's sweep, which leaves a gap before the next slice.
     */
    private static final int driverLine = 2;//饼图之间的空隙

    /**
     * A radius in pixels that sets both the measured size and the bounding rectangle. Field
     * initializers run before init(), so initRectF sees this value.
     */
    private float mRadius = getResources().getDimensionPixelSize(R.dimen.dp_50);;//饼图半径
    private RectF mRectF = new RectF();//饼图外接矩形

    private Paint mTextPaint;//字体画笔
    private Paint mTextSubPaint;
    private Paint mPiePaint;//饼图画笔
    private Paint mInnerPaint;//饼图中心圆画笔
    private Paint mInnerBackPaint;

    private boolean isShow;

    private List<PieChartData.PieData> mPieDataList;

    public PieChartView(Context context) {
        super(context);
        init();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //初始化画笔
        mPiePaint = new Paint();
        mPiePaint.setAntiAlias(true);//抗锯齿
        mPiePaint.setStyle(Paint.Style.FILL);//填充颜色

        mInnerPaint = new Paint();
        mInnerPaint.setColor(Color.WHITE);//填充颜色
        mInnerPaint.setStyle(Paint.Style.FILL);//填充样式
        mInnerPaint.setAntiAlias(true);//抗锯齿

        //初始化画笔
        mInnerBackPaint = new Paint();
        mInnerBackPaint.setColor(getContext().getResources().getColor(R.color.white));//填充颜色
        mInnerBackPaint.setStyle(Paint.Style.FILL);//填充样式
        mInnerBackPaint.setAntiAlias(true);//抗锯齿

        initRectF();//初始化饼图矩形
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view ignores the parent's specs and always measures as a square of the diameter;
        // with a 150 px radius that is 300 x 300.
        setMeasuredDimension((int) (2 * mRadius), (int) (2 * mRadius));//设置自己的宽高
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //如果没有数据，则显示默认的灰色饼状图
        if (mPieDataList == null || mPieDataList.isEmpty()) {
            mPiePaint.setColor(Color.parseColor("#dadada"));
            canvas.drawCircle(mRadius, mRadius, mRadius, mPiePaint);
        } else {
            //绘制扇形以及要显示的信息
            float tempAngle = START_DEGREE;
            for (int i = 0; i < mPieDataList.size(); i++) {
                mPiePaint.setColor(getResources().getColor(mPieDataList.get(i).getColorId()));//设置扇形颜色
                // num holds degrees computed in setPieDataList, not the raw fraction.
                float sweepAngle = mPieDataList.get(i).getNum();//获取扇形角度
                Log.e("PieChartView",""+sweepAngle);
                // A slice of 90 degrees is drawn as 88 and a full 360 is drawn without a gap. Zero
                // or negative slices draw nothing.
                if (sweepAngle <= 0) {
                    sweepAngle = 0;
                } else if (sweepAngle == 360) {
                    sweepAngle = 360;
                } else {
                    sweepAngle = sweepAngle - driverLine;
                }
                canvas.drawArc(mRectF, tempAngle, sweepAngle, true, mPiePaint);//绘制扇形

                // The start moves by the full, uncut angle, so the 2 degrees taken off the sweep
                // show as a gap after each slice.
                tempAngle += mPieDataList.get(i).getNum();//增加开始角度
            }
        }
        
        //绘制中心圆
        drawInnerBackCircle(canvas);
    }

    public void setPieDataList(PieChartData pieDataList) {
        if (pieDataList != null) {
            // subList is a view of the caller's list, so the setNum calls below change the same
            // beans the legend reads. The legend uses getValue, so it still lists every entry.
            if (pieDataList.pieDataList.size() > 3) {
                this.mPieDataList = pieDataList.pieDataList.subList(0, 3);
            } else {
                this.mPieDataList = pieDataList.pieDataList;
            }
            isShow = pieDataList.isShow();
            // Degrees must be set before changeChatData, which reads and adjusts them.
            setNumBerData(this.mPieDataList);
            changeChatData(this.mPieDataList);
        }
        invalidate();//重绘
    }

    private void changeChatData(List<PieChartData.PieData> pieData) {
        for (int i = 0; i < pieData.size(); i++) {
            float chartNumber = pieData.get(i).getNum();
            // A value of 0.01 gives 3.6 degrees, which becomes 5.6, and the largest slice loses 2
            // degrees, so the total stays the same.
            if (0.0f < chartNumber && 5.0f >chartNumber) {
                pieData.get(i).setNum(chartNumber + 2.0f);
                pieData.get(getMaxIndex(pieData)).setNum(pieData.get(getMaxIndex(pieData)).getNum() - 2.0f);
            }
        }
    }

    private void setNumBerData(List<PieChartData.PieData> pieDataList) {
        for (int i = 0; i < pieDataList.size(); i++) {
            // The fraction becomes degrees: 0.25 becomes 90.
            pieDataList.get(i).setNum((float) (360 * pieDataList.get(i).getValue()));
        }
    }

    private int getMaxIndex(List<PieChartData.PieData> list) {
        // Because max starts at 0, the method returns index 0 when no entry is above 0, and on a
        // tie it keeps the first one.
        float max = 0;
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            float num = list.get(i).getNum();
            if (max < num) {
                max = num;
                index = i;
            }
        }
        return index;
    }

    /**
     * 初始化饼图矩形
     */
    private void initRectF() {
        // The rectangle sits at the origin and matches the measured square, so arcs and circles
        // share the center (mRadius, mRadius).
        mRectF.left = 0;
        mRectF.top = 0;
        mRectF.right = 2 * mRadius;
        mRectF.bottom = 2 * mRadius;
    }

    /**
     * 绘制饼图中心圆
     * @param canvas
     */
    protected void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(mRadius, mRadius, (float) (mRadius*0.58), mInnerPaint);//绘制中心圆
    }

    protected void drawInnerBackCircle(Canvas canvas) {
        canvas.drawCircle(mRadius, mRadius, (float) (mRadius*0.6), mInnerBackPaint);//绘制中心圆
    }


}
