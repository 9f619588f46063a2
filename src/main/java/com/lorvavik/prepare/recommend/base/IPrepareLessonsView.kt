/*
 * Extends IKnowledgeView's catalog callbacks with one that receives a possibly null list of
 * Resource items.
 */
package com.lorvavik.prepare.recommend.base

import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.prepare.recommend.knoledge.IKnowledgeView

interface IPrepareLessonsView : IKnowledgeView {
    fun onReleaseDataChange(releaseList: ArrayList<Resource>?)
}
