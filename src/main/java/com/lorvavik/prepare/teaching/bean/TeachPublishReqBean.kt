/*
 * Serializable request parameters for loading publish history: page number starting at 1, target,
 * system, scene type and three knowledge-level ids.
 */
package com.lorvavik.prepare.teaching.bean

import java.io.Serializable

class TeachPublishReqBean : Serializable {
    var pageNum: Int = 1
    var targetId: String? = null
    var systemId: String? = null
    var targetType: Int = 0

    /**
     * 场景类型
     */
    var sceneType: Int = 0
    var secondtKnowledgeId: String? = null
    var thirdKnowledgeId: String? = null
    var firstKnowledgeId: String? = null
}
