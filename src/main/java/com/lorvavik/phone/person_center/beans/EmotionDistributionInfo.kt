/*
 * Mutable data class pairing three float values (better, general, poor) with knowledge and student
 * counts; toString is overridden with a brace-style format.
 */
package com.lorvavik.phone.person_center.beans

data class EmotionDistributionInfo(
    var better: Float,
    var general: Float,
    var knowledgeCount: Int,
    var poor: Float,
    var studentCount: Int
) {
    override fun toString(): String {
        return "EmotionDistributionInfo{better=$better, general=$general, knowledgeCount=$knowledgeCount, poor=$poor, studentCount=$studentCount}"
    }
}
