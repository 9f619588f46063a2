/*
 * Formats millisecond timestamps as strings and computes day, week and year bounds in the default
 * time zone. Bound methods build on each other: getDayBegin and getDayEnd anchor the yesterday and
 * tomorrow bounds, and getDayStartTime and getDayEndTime turn a shifted calendar into midnight or
 * 23:59:59.999. handleDate compares a time against several of these bounds to choose a relative
 * label. Every bound is read from the current clock on each call, so results depend on when they
 * are called.
 */
package com.lorvavik.phone.commons.utils

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * desc: 时间常量工具类
 **/
object DateUtils {
    /**
     * 时间戳转指定格式的时间字符串
     * @param  time  时间戳  单位 毫秒
     * @param  type  时间格式
     */
    fun times(time: Long, type: String): String {
        val date = Date(time)
        // A new formatter is built on each call from the given pattern, such as a TimeType value,
        // and uses the default time zone. A malformed pattern throws IllegalArgumentException.
        val format = SimpleDateFormat(type)
        return format.format(date)
    }

    /**
     * 时间戳转年-月-日-星期
     * @param time  时间戳 单位 毫秒
     */
    fun timeWeek(time: Long): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date(time)
        val year = calendar.get(Calendar.YEAR)
        // Calendar months count from 0, so 1 is added to get 1 to 12.
        val month = calendar.get(Calendar.MONTH) + 1
        var monthStr = month.toString()
        // Only the month is zero-padded, so month 3 prints as 03, while a day of 5 prints as 5.
        if (1 <= month && month <= 9) {
            monthStr = "0$month"
        }
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        var weekStr = ""
        when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> weekStr = "周一"
            Calendar.TUESDAY -> weekStr = "周二"
            Calendar.WEDNESDAY -> weekStr = "周三"
            Calendar.THURSDAY -> weekStr = "周四"
            Calendar.FRIDAY -> weekStr = "周五"
            Calendar.SATURDAY -> weekStr = "周六"
            Calendar.SUNDAY -> weekStr = "周日"
        }
        return "$year-$monthStr-$day $weekStr"
    }

    //得到传入时间是星期几
    fun getWeek(time: Long): String {
        val calendar = Calendar.getInstance()
        calendar.time = Date(time)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        var weekDay: String = ""
        // DAY_OF_WEEK only yields 1 to 7, so the else branch stands for Saturday.
        when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> weekDay = "周日"
            Calendar.MONDAY -> weekDay = "周一"
            Calendar.TUESDAY -> weekDay = "周二"
            Calendar.WEDNESDAY -> weekDay = "周三"
            Calendar.THURSDAY -> weekDay = "周四"
            Calendar.FRIDAY -> weekDay = "周五"
            else -> weekDay = "周六"

        }
        return weekDay
    }

    /**
     * 处理时间
     */
    fun handleDate(time: Long): String {
        var sDate: String = ""
        val date = Date(time)
        // The starts of today, yesterday, the week and the year are inclusive; the other bounds are
        // exclusive, so a time exactly on one of them drops to a later branch. Times after
        // tomorrow fall into the MM-dd branch.
        if (Date(time).compareTo(getDayBegin()) >= 0
               && Date(time).compareTo(getBeginDayOfTomorrow()) < 0) {
            val format = SimpleDateFormat("HH:mm")
            sDate = "今天 ${format.format(date)}"
        }else if(Date(time).compareTo(getBeginDayOfYesterday())>= 0
            && Date(time).compareTo(getEndDayOfYesterDay())<0) {
            val format = SimpleDateFormat("HH:mm")
            sDate = "昨天 ${format.format(date)}"
        }else if(Date(time).compareTo(getBeginDayOfWeek())>= 0
            && Date(time).compareTo(getBeginDayOfYesterday())<0) {
                val format = SimpleDateFormat("HH:mm")
                sDate = "${getWeek(time)} ${format.format(date)}"
        } else if (Date(time).compareTo(getBeginDayOfYear()) >= 0) {
            val format = SimpleDateFormat("MM-dd  HH:mm")
             sDate =  format.format(date)

        }else if(Date(time).compareTo(getBeginDayOfYear())<0){
            val format = SimpleDateFormat("yyyy-MM-dd  HH:mm")
               sDate =format.format(date)
        }
        return sDate
    }
    /**
     * 今年开始
     *
     */
    fun getBeginDayOfYear(): Date {
        val calendar = Calendar.getInstance()
        //得到今年第一月第一日的时间
        calendar[Calendar.YEAR] = getNowYear()
        calendar[Calendar.MONTH] = 0
        calendar[Calendar.DATE] = 1
        // getDayStartTime resets the first of January to 00:00:00.000. It always returns a
        // non-null Timestamp, so the following !! cannot throw.
        val now: Timestamp? = getDayStartTime(calendar.time)
        return now!!
    }

    /**
     * 获取当前年份
     * @return
     */
    fun getNowYear(): Int {
        val dateTime = Date()
        val calendar = Calendar.getInstance() as GregorianCalendar
        calendar.time = dateTime
        return calendar.get(Calendar.YEAR)
    }
    /**
     * 得到传入的时间参数的开始时间
     * @param d
     * @return
     */
    fun getDayStartTime(d: Date?): Timestamp? {
        val calendar = Calendar.getInstance()
        // A null date leaves the calendar at the current moment, so the start of today is
        // returned.
        if (null != d) calendar.time = d
        // The Kotlin index-set maps to set(year, month, day, 0, 0, 0), which clears hour, minute
        // and second while keeping the date.
        calendar[calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], 0, 0] = 0
        calendar[Calendar.MILLISECOND] = 0
        return Timestamp(calendar.timeInMillis)
    }
    /**
     * 获取今天开始的时间
     */
    fun getDayBegin(): Date{
        val calendar: Calendar = GregorianCalendar()
        calendar[GregorianCalendar.HOUR_OF_DAY] = 0
        calendar[GregorianCalendar.MINUTE] = 0
        calendar[GregorianCalendar.SECOND] = 0
        calendar[GregorianCalendar.MILLISECOND] = 0
        return calendar.time
    }
    /**
     * 获取今天结束的时间
     */
    fun getDayEnd(): Date{
        val calendar: Calendar = GregorianCalendar()
        calendar[GregorianCalendar.HOUR_OF_DAY] = 23
        calendar[GregorianCalendar.MINUTE] = 59
        calendar[GregorianCalendar.SECOND] = 59
        // Milliseconds are not set here, so they keep the current clock's value, unlike
        // getDayEndTime, which forces 999.
        return calendar.time
    }
    /**
     * 获取昨天开始时间
     */
    fun getBeginDayOfYesterday(): Date {
        val calendar: Calendar = GregorianCalendar()
        calendar.time = getDayBegin()
        // add() carries across months and years, so the first of a month steps back to the last
        // day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        return calendar.time
    }

    /**
     * 获取昨天结束时间
     */
    fun getEndDayOfYesterDay(): Date {
        val calendar: Calendar = GregorianCalendar()
        calendar.time = getDayEnd()
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        return calendar.time
    }

    /**
     * 获取明天开始时间
     */
    fun getBeginDayOfTomorrow(): Date {
        val calendar: Calendar = GregorianCalendar()
        calendar.time = getDayBegin()
        calendar.add(Calendar.DATE, 1)
        return calendar.time
    }

    /**
     * 获取明天结束时间
     */
    fun getEndDayOfTomorrow(): Date {
        val calendar: Calendar = GregorianCalendar()
        calendar.time = getDayEnd()
        calendar.add(Calendar.DATE, 1)
        return calendar.time
    }
    /**
     * 获取本周的开始时间
     */
    fun getBeginDayOfWeek(): Date? {
        val date = Date()
        val cal = Calendar.getInstance()
        cal.time = date
        // Sunday is 1 and Saturday is 7. Treating Sunday as 8 makes Monday the week's start. For
        // example, Wednesday (4) adds 2-4 = -2 days, and Sunday adds 2-8 = -6 days.
        var dayofweek = cal[Calendar.DAY_OF_WEEK]
        if (dayofweek == 1) {
            dayofweek += 7
        }
        cal.add(Calendar.DATE, 2 - dayofweek)
        return getDayStartTime(cal.time)
    }

    /**
     * 获取本周结束时间
     *
     */
    fun getEndDayOfWeek(): Date {
        val cal = Calendar.getInstance()
        cal.time = getBeginDayOfWeek()
        // Six days after Monday is Sunday, which getDayEndTime pushes to 23:59:59.999.
        cal.add(Calendar.DAY_OF_WEEK, 6)
        return getDayEndTime(cal.time)!!
    }
    /**
     * 获取上周开始时间
     */
    fun getBeginDayOfLastWeek(): Date?{
        val date = Date()
        val cal = Calendar.getInstance()
        cal.time = date
        var dayofweek = cal[Calendar.DAY_OF_WEEK]
        if (dayofweek == 1) {
            dayofweek += 7
        }
        // The extra -7 moves the Monday found as in getBeginDayOfWeek one week back.
        cal.add(Calendar.DATE, 2 - dayofweek - 7)
        return getDayStartTime(cal.time)
    }
    /**
     * 获取上周结束时间
     */
    fun getEndDayOfLastWeek(): Date {
        val cal = Calendar.getInstance()
        cal.time = getBeginDayOfLastWeek()
        cal.add(Calendar.DAY_OF_WEEK, 6)
        return getDayEndTime(cal.time)!!
    }

    /**
     * 得到传入的时间参数的结束时间
     */
    fun getDayEndTime(d: Date?): Timestamp? {
        val calendar = Calendar.getInstance()
        if (null != d) calendar.time = d
        // The date is kept while the time is set to 23:59:59; the milliseconds become 999 on the
        // next line.
        calendar[calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], 23, 59] = 59
        calendar[Calendar.MILLISECOND] = 999
        return Timestamp(calendar.timeInMillis)
    }

    /**
     * 判断两个时间戳是不是同一天
     * time1   时间戳 1
     * time2   时间戳 2
     */
    fun isTheSameDay(time1: Long, time2: Long): Boolean {
        val date1 = Date(time1)
        val date2 = Date(time2)
        val calendar1: Calendar = Calendar.getInstance()
        val calendar2: Calendar = Calendar.getInstance()
        calendar1.time = date1
        val year1 = calendar1.get(Calendar.YEAR)
        // A day-of-year number repeats every year, so the year is compared as well.
        val day1 = calendar1.get(Calendar.DAY_OF_YEAR)
        calendar2.time = date2
        val year2 = calendar2.get(Calendar.YEAR)
        val day2 = calendar2.get(Calendar.DAY_OF_YEAR)
        return year1 == year2 && day1 == day2
    }

    /**
     * 判断两个时间戳是不是同一年
     * time1   时间戳 1
     * time2   时间戳 2
     */

    fun isSameYear(time1: Long, time2: Long):Boolean{
        val date1 = Date(time1)
        val date2 = Date(time2)
        val calendar1: Calendar = Calendar.getInstance()
        val calendar2: Calendar = Calendar.getInstance()
        calendar1.time = date1
        calendar2.time = date2
        val year1 = calendar1.get(Calendar.YEAR)
        val year2 = calendar2.get(Calendar.YEAR)
        return  year1 == year2
    }
    /**
     * Patterns for times(). They are var, so reassigning one changes the result of every later
     * caller that reads it.
     */
    object TimeType {
        var yearMonthDay = "yyyy-MM-dd"

        var monthDay = "MM-dd "

        var hourMinute = "HH:mm"

        var monthDatHourMinute = "MM-dd  HH:mm"

        var all = "yyyy-MM-dd  HH:mm"

    }


}
