/*
 * Shows the captured answer cards before they are submitted, letting the user preview a card's
 * page images, delete a card, or submit them all. The card list comes from the shared
 * TackAllCardsManager. The activity registers itself with the manager for callbacks and
 * unregisters in onDestroy. Submitting goes through TackPresenter, which reports back through the
 * upload listener methods: resubmission prompts, partial updates, full success or failure.
 * initData must run before initView, because initView reads the card list and the presenter.
 */
package com.lorvavik.phone.ocr.takepic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.okaytitlebar.TitleBar
import com.lorvavik.phone.ocr.Listener.CardsCallBack
import com.lorvavik.phone.ocr.Listener.UpLoadCardListener
import com.lorvavik.phone.ocr.R
import com.lorvavik.phone.ocr.beans.CardEntry
import com.lorvavik.phone.ocr.takepic.adapter.CommitCardStatusAdapter
import com.lorvavik.phone.ocr.utils.ToastUtil
import com.lorvavik.phone.ocr.view.CloseTackDialog
import com.lorvavik.phone.ocr.view.ViewGiveAndCancelClick

class TackPicCommitActivity : AppCompatActivity(), CardsCallBack, UpLoadCardListener {

    var tackPresenter: TackPresenter? = null
    var tvTit: TextView? = null

    /**
     * Deletions call removeAt on this list, then tell the manager through notifyRemoveAll.
     */
    var cardEntryS: ArrayList<CardEntry>? = null
    var publishId: String? = null
    var resId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tack_pic_commit)
        initData()
        initView()
    }

    companion object {

        /**
         * Starts the screen with publishId and resId extras; doAction later parses resId as an
         * Int, so it must be numeric text.
         */
        fun startTackPicCommitActivity(activity: Activity, publishId: String, resId: String) {
            val intent = Intent(activity, TackPicCommitActivity::class.java)
            intent.putExtra("publishId", publishId)
            intent.putExtra("resId", resId)
            activity.startActivity(intent)
        }
    }

    fun initData() {
        tackPresenter = TackPresenter(this)
        val titleBar = findViewById<TitleBar>(R.id.titeleBar)

        titleBar.setOnNavigationBackListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // The cast throws unless the manager's list is null or an ArrayList.
        cardEntryS = TackAllCardsManager.getInstance().cardEntryList as ArrayList<CardEntry>?
        TackAllCardsManager.getInstance().putCallback(this)
        val intent = intent
        if (intent != null) {
            publishId = intent.getStringExtra("publishId")
            resId = intent.getStringExtra("resId")
        }
    }

    lateinit var commitCardAdapter: CommitCardStatusAdapter
    fun initView() {
        // The title bar's center layout serves as the title only if it is a TextView; otherwise
        // tvTit stays null and title updates are skipped.
        val layoutView = findViewById<TitleBar>(R.id.titeleBar).centerLayout
        tvTit = if (layoutView is TextView) {
            layoutView
        } else {
            null
        }
        // The card count fills the title format, for example "3" for three cards, or "null" when
        // there is no list.
        tvTit?.text = resources.getString(
            R.string.answer_report_title,
            cardEntryS?.size.toString()
        )

        // This is only a first setting; setSubMitVisAble at the end of initView decides the final
        // visibility.
        findViewById<LinearLayout>(R.id.ll_submit).visibility = View.VISIBLE

        // Assigned here and read unconditionally in onDestroy, so initView must have run before
        // the activity is destroyed.
        closeTackDialog = CloseTackDialog(this)
        val rvlayoutManager = LinearLayoutManager(this)
        commitCardAdapter = CommitCardStatusAdapter(this)
        findViewById<RecyclerView>(R.id.rvAnswers).layoutManager = rvlayoutManager
        findViewById<RecyclerView>(R.id.rvAnswers).adapter = commitCardAdapter
        commitCardAdapter.setData(cardEntryS)
        commitCardAdapter.setKListener(object : CommitCardStatusAdapter.PicClickListener {
            override fun onPicClick(kbean: CommitCardStatusAdapter.ModifyCardEntry) {
                // Collects the file URLs of every page of the tapped card for the image viewer.
                val answerCards: List<String> = kbean.cardEntry.answerCardFileList.map { it.fileUrl }
                val mIndex = cardEntryS?.indexOf(kbean.cardEntry)
                mIndex?.let {
                    if (mIndex != -1) {
                        // The tapped page index goes into the viewer's "index" extra and the
                        // card's list position into its "pos" extra.
                        doActionImageShow(answerCards as ArrayList<String>, kbean.pos, mIndex)
                    }
                }
            }

            override fun onCloseClick(kbean: CardEntry) {
                showSureDialog(kbean)
            }
        })
        findViewById<LinearLayout>(R.id.ll_submit).setOnClickListener {
            tackPresenter!!.startUpLoadAnswerCard(cardEntryS)
        }
        setSubMitVisAble()
    }

    private fun doActionImageShow(pics: ArrayList<String>, index: Int = 0, pos: Int) {
        val intent = Intent("oktphone.person.center.picture.show")
        intent.putExtra("pics", pics)
        intent.putExtra("index", index)
        intent.putExtra("pos", pos)
        startActivity(intent)
    }

    /**
     * 删除答题卡提示
     */
    lateinit var closeTackDialog: CloseTackDialog
    /**
     * The dialog is shown first and its button texts and title are set afterwards.
     */
    fun showSureDialog(kbean: CardEntry) {
        closeTackDialog.show()
        closeTackDialog.setLeftText("暂不")
        closeTackDialog.setRightText("删除")
        closeTackDialog.setViewGiveAndCancelClick(
            resources.getString(R.string.pic_delete_dialog_title),
            object : ViewGiveAndCancelClick {
                override fun oK() {
                    //调用删除操作
                    val index = cardEntryS?.indexOf(kbean)
                    index?.let {
                        if (index != -1) {
                            cardEntryS?.removeAt(index)
                            commitCardAdapter.notifyItemRemoved(index)
                            // Rebinds every row from the removed position to the end so their
                            // positions stay correct; deleting index 1 of five cards leaves four,
                            // so the range is (1, 3).
                            commitCardAdapter.notifyItemRangeChanged(index, cardEntryS!!.size - index)
                            TackAllCardsManager.getInstance().notifyRemoveAll()
                            updateUI()
                        }
                    }
                }

                override fun giveUp() {}
            })
    }

    /**
     * 设置提交按钮是否展示
     */
    private fun setSubMitVisAble() {
        // Rule: a null or empty list hides submit and more than one card shows it. A single card
        // shows it only when its currentIndex equals its pageCount, so one card with pageCount 2
        // and currentIndex 1 keeps submit hidden.
        if (cardEntryS == null) {
            findViewById<LinearLayout>(R.id.ll_submit).visibility = View.GONE
            return
        }
        if (cardEntryS!!.size > 1) {
            findViewById<LinearLayout>(R.id.ll_submit).visibility = View.VISIBLE
        } else if (cardEntryS!!.size == 1) {
            if (cardEntryS!![0].currentIndex == cardEntryS!![0].pageCount
            ) {
                findViewById<LinearLayout>(R.id.ll_submit).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_submit).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_submit).visibility = View.GONE
        }
    }

    private fun updateUI() {
        tvTit?.text = resources.getString(
            R.string.answer_report_title,
            cardEntryS?.size.toString()
        )
        // Hides submit when the list empties, then lets setSubMitVisAble decide its visibility.
        if (cardEntryS?.size == 0) {
            findViewById<LinearLayout>(R.id.ll_submit).visibility = View.GONE
        }
        setSubMitVisAble()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the callback that initData added.
        TackAllCardsManager.getInstance().removeCallBack(this)
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (closeTackDialog.isShowing) closeTackDialog.dismiss()
    }

    override fun removeCardsCall() {}


    /**
     * 这里是答题卡信息提交成功的状态回调
     */
    override fun upLoadCallAll() {
        // Called when the presenter reports that the card upload state changed; it rebinds all
        // rows and refreshes the title and the submit button.
        commitCardAdapter.notifyDataSetChanged()
        updateUI()
    }

    override fun showContent(cardEntry: CardEntry, content: String) {
        // Builds a new dialog for each message. Confirming asks the presenter to resubmit the
        // whole list together with the given card; cancelling does nothing.
        val errorDialog = CloseTackDialog(this)
        errorDialog.show()
        errorDialog.setLeftText("取消")
        errorDialog.setRightText("提交")
        errorDialog.setViewGiveAndCancelClick(content, object : ViewGiveAndCancelClick {
            override fun oK() {
                tackPresenter?.submitAllCards(cardEntryS, cardEntry)
            }

            override fun giveUp() {
            }

        })

    }

    /**
     * 所有的信息都提交成功
     */
    override fun upLoadSuccess() {
        // On full success, rows are rebound, the manager is notified, the answer card page is
        // opened, and this screen closes.
        commitCardAdapter.notifyDataSetChanged()
        TackAllCardsManager.getInstance().notifyUpLoadAll()
        doAction()
        finish()
    }

    /**
     * 跳转到答题卡页面
     */
    private fun doAction() {
        val intent = Intent("oktphone.person.center.answer.card")
        val bundle: Bundle = Bundle()
        bundle.putString("publish_id", publishId)
        // Throws if resId is missing or not an integer.
        bundle.putInt("res_id", resId!!.toInt())
        bundle.putString("from", "1")
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun onLoadError() {
        // Only a toast is shown; the list and the submit button stay as they are, so the user can
        // submit again.
        ToastUtil.toast(this, "答题卡信息提交失败")
    }

}
