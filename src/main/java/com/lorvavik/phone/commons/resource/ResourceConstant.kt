/*
 * Groups the constants that resource screens share: numeric resource type codes, file type names,
 * file extensions per file type, action strings for preview screens, intent extra keys,
 * recommendation reason codes and a release limit. It holds plain values only; callers do all the
 * matching against them.
 */
package com.lorvavik.phone.commons.resource

object ResourceConstant {
    ///资源类型
    object ResType {
        /**
         * The unknown code and the package code 201 sit outside the 1 to 11 range of the regular
         * types, so neither collides with them.
         */
        const val unknown = 10101 //未知
        const val courseware = 1 //课件
        const val exercise = 2 //习题
        const val document = 3 //文档
        const val lessonPlan = 4 //教案
        const val learningGuide = 5 //学案
        const val audio = 6 //音频
        const val video = 7 // 视频
        const val picture = 8 // 图片
        const val micro = 9 //  微课视频
        const val library = 10 /// 资源库
        const val extend = 11 //扩展资源
        const val test = 201 //课件包
    }

    object FileType {
        const val word = "word"
        const val ppt = "ppt"
        const val excel = "excel"
        const val pic = "pic"
        const val video = "video"
        const val audio = "audio"
        /**
         * The string value differs from the constant's name, so comparisons should use the
         * constant rather than the word exercise.
         */
        const val exercise = "simul"
        const val pdf = "pdf"
        const val coursePackage = "okpackage"
        const val microVideo = "microvideo"
    }

    object FileSuffixes {
        /**
         * Extensions are stored in lower case without a leading dot. The groups are arrays, which
         * cannot be const, so their contents can still be changed at runtime.
         */
        val WORD = arrayOf("doc", "docx")
        val PPT = arrayOf("pptx", "ppt")
        val EXCEL = arrayOf("xls", "xlsx")
        val PIC = arrayOf("png", "jpeg", "jpg", "bmp", "gif")
        val VIDEO =
                arrayOf("rm",
                    "ts",
                    "vob",
                    "mpg",
                    "mov",
                    "mp4",
                    "m4a",
                    "3gp",
                    "3g2",
                    "f4v",
                    "psp",
                    "webm",
                    "mkv",
                    "flv",
                    "dv",
                    "bluray",
                    "avi",
                    "asf",
                    "wmv")
        val AUDIO = arrayOf("mp3")
        val PDF = arrayOf("pdf")
    }

    ///预览界面APPAction
    object ResourceAction {
        const val video = "ktphone.prepare.detail.video"
        const val office = "ktphone.prepare.read.document"
        const val officeWeb = "ktphone.prepare.read.webviewdocument"
        const val exercise = "ktphone.prepare.detail.ExerciseDetails"
        const val picture = "ktphone.prepare.detail.pic"
        const val audio = "ktphone.prepare.detail.audio"
    }

    object ExtraKey {
        /**
         * These keys are plain vals, not const, so they cannot be used where a compile-time
         * constant is required, such as annotation arguments.
         */
        val RES_ID = "resId"
        val RES_TYPE = "resType"
        val FORM_TYPE = "fromType"
        val FILE_TYPE = "fileType"
        val NAME = "name"
        val RESOURCE_BEAN = "readDocument"
        val IS_FAVORITE = "isFavorite"
    }

    object RecommendReasonType {
        const val sameSchool = 1 //同校
        const val sameDistrict = 2 //同区县
        const val okay = 3 //OK教育
        const val mine = 4 //我的（收藏+创建）
        const val fav = 5 // 收藏
    }

    object Release {
        const val maxCount = 20   //推荐发布最大值
    }
}
