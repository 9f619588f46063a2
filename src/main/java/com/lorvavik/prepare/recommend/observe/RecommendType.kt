/*
 * Integer resource-type codes, which the adapter maps to row icons, plus a key for passing the
 * type along.
 */
package com.lorvavik.prepare.recommend.observe

class RecommendType{
    companion object{
        // 课件
        const val COURSE_WARE = 1
        // 练习
        const val EXERCISES = 2
        // 课程包
        const val COURSE_PACKAGE = 3
        // 微课视频
        const val MICRO_VIDEO = 4
        // 透传参数key
        const val  KEY_RECOMMEND_TYPE = "KEY_RECOMMEND_TYPE"
    }
}
