/*
 * Provides a test screen for the publish-task manager. One button adds a sample Resource and
 * another removes one with the same uid and resId "1". An observer registered with
 * PublishTaskManage shows a toast with the model and event for each change it reports, so the
 * effect of each button can be seen. A menu view opens the task list activity.
 */
package com.lorvavik.phone.teacher.test

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.cache.observer.Event
import com.lorvavik.cache.observer.ModelObserver
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.resource.beans.Resource
import com.lorvavik.phone.teacher.R
import com.lorvavik.prepare.release.PublishTaskListActivity
import com.lorvavik.prepare.release.PublishTaskManage

class PublishTaskSampleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_list_sample)
        findViewById<TitleBar>(R.id.titleBar).setOnNavigationBackListener {
            finish()
        }
        findViewById<TextView>(R.id.gotoMenuView).setOnClickListener {
            PublishTaskListActivity.startActivity(this)
        }
        findViewById<Button>(R.id.button1).setOnClickListener {
            val res = Resource()
            // Falls back to uid "1" when AccountManger returns null, so the buttons work without a
            // signed-in account.
            res.uid = AccountManger.getUid() ?: "1"
            res.resId = "1"
            res.name = "人教版必修五《雷雨》第一二三二课时公开课优秀教案"
            PublishTaskManage.addResourceTask(res)
        }
        findViewById<Button>(R.id.button2).setOnClickListener {
            val res = Resource()
            res.uid = AccountManger.getUid() ?: "1"
            res.resId = "1"
            // This Resource carries the same uid and resId as the added one but no name; which
            // fields decide the match is up to PublishTaskManage.
            PublishTaskManage.removeResourceTask(res)
        }
        // The observer is registered on each onCreate, so a recreated activity registers a new
        // one.
        PublishTaskManage.registerObserver(this, object : ModelObserver<Resource>() {
            override fun onChanged(model: Resource, event: Event) {
                // Uses applicationContext so the toast is not tied to this activity's context.
                Toast.makeText(applicationContext, "model=$model,event=$event", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
