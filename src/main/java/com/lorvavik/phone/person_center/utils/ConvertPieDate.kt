/*
 * Builds a three-slice PieChartData from good, common and poor values, each slice with its own
 * fixed color resource and label, kept in that order.
 */
package com.lorvavik.phone.person_center.utils

import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.beans.PieChartData
import com.lorvavik.phone.person_center.beans.PieChartData.PieData

object ConvertPieDate {
    /**
     * For example initPieData(3f, 5f, 2f) yields slices 3, 5 and 2; the values are passed through
     * without scaling.
     */
    fun initPieData(good:Float,common:Float,poor:Float):PieChartData{
        val pieDataList = mutableListOf<PieData>()
        pieDataList.add(PieData("",good, R.color.color_0082FF,"较好"))
        pieDataList.add(PieData("",common, R.color.color_9013FE,"一般"))
        pieDataList.add(PieData("",poor, R.color.color_FF16F1F2,"较差"))
        return PieChartData().apply {
            setPieDataList(pieDataList)
        }
    }
}
