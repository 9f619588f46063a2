/*
 * Holds the integer codes and the intent key used by the task screens, grouped by what they
 * classify.
 */
package com.lorvavik.prepare.task

object TaskConstant {
    object TargetType {
        const val Class = 0 //班级
        const val Student = 1//学生
        const val Group = 2//小组
    }

    object TaskState {
        const val Progressing = 1 //进行中
        const val Ended = 2 //已结束
        const val NotPublish = 3 //未发布
    }

    /**
     * 6 : 作业; 8 : 预习; 7 : 测评
     */
    object TaskType {
        const val ZUOYE = 6
        const val YUXI = 8
        const val CEPING = 7
    }

    object IntentType {
        /**
         * Key of the int extra that TaskActivity reads to pick its starting tab.
         */
        const val Selected = "intentType"
    }
}
