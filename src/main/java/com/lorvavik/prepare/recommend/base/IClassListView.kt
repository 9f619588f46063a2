/*
 * Adds no members of its own; implementers provide only IKnowledgeView's catalog callbacks.
 */
package com.lorvavik.prepare.recommend.base

import com.lorvavik.prepare.recommend.knoledge.IKnowledgeView

interface IClassListView : IKnowledgeView
