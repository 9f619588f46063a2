/*
 * Integer codes shared by the home page, grouped as resource types, module markers and
 * resource-source filters. Each source code has a matching display-name string. The codes are not
 * contiguous, so source 3 is absent, and callers should refer to them by name.
 */
package com.lorvavik.prepare.recommend.base

object HomePageConstant {
    const val recommendTypeCourseware = 1
    const val recommendTypeExercise = 2
    const val recommendTypePackage = 3
    const val recommendTypeMicroVideo = 9
    const val recommendTypeMaterial = 12

    //模块标记
    const val common = 0
    /**
     * This value is the default moduleType for KnowledgeDataWrapper.
     */
    const val prepareLessonsModule = 1
    const val classModule = 2
    const val Task = 3
    const val Magicmirror = 4

    const val resFromAll = 0
    const val resFromAllName = "全部"
    const val resFromSameSchool = 1
    const val resFromSameSchoolName = "本校资源"
    const val resFromSameDistrict = 2
    const val resFromSameDistrictName = "本区资源"
    const val resFromMine = 4
    const val resFromMineName = "我创建"
    const val resFromFavorite = 5
    const val resFromFavoriteName = "我收藏"
    const val resFromRecommend = 6
    const val resFromRecommendName = "平台推荐"
}
