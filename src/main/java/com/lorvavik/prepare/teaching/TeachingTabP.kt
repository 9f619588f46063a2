/*
 * Presenter that runs the model's requests and forwards their outcome to the attached view.
 * loadData fetches the classes first and, only if that succeeds, the last subject, so the view's
 * onSuccess gets both together. A failure at either step goes to onError and ends the chain. The
 * view is nullable and read when each callback runs, so results arriving after it is cleared are
 * dropped.
 */
package com.lorvavik.prepare.teaching

import com.lorvavik.prepare.beans.LastSelectedCatalogBean
import com.lorvavik.prepare.beans.PublishTargetBean

class TeachingTabP {
    val model = TeachingTabModel()
    var view : TeachingTabView? = null

    fun loadData() {
        model.loadClass(success = {list->
            model.loadLastSubject(
                success = {bean->
                    view?.onSuccess(bean, list)
                },
                failed = {
                    code, msg ->
                    view?.onError(code, msg)
                }
            )
        },
            failed = {code, msg ->
                view?.onError(code, msg)
            })
    }

    /**
     * Reduces the class list to its first entry, or to null when the list is empty.
     */
    fun loadClass(success: (bean: PublishTargetBean?) -> Unit,
                  failed: (code:Int?, msg: String?)->Unit) {
        model.loadClass(success = {
            list->
            if(list.isEmpty()) {
                success.invoke(null)
            }else {
                success.invoke(list[0])
            }
        },
            failed = {code, msg -> failed.invoke(code, msg)})

    }

    // Shows the deepest catalog level that has a non-blank name
    fun getShownSubjectText(bean : LastSelectedCatalogBean):String {
        val subjectText = bean.children?.name
        val unitText = bean.children?.children?.name
        val lessonText = bean.children?.children?.children?.name
        // For example, subject "Math" with a blank unit and a null lesson gives "Math", and all
        // three missing gives "".
        val result = if(lessonText.isNullOrBlank()) {
            if(unitText.isNullOrBlank()){
                subjectText
            }else {
                unitText
            }
        }else {
            lessonText
        }
        return result?:""
    }
}
