/*
 * Shows a learning-situation report for the signed-in teacher: a summary with knowledge and
 * student counts, a pie chart, and four tabbed fragments listing results. The role read from
 * AccountManger picks which presenter request starts a callback chain. Headmasters get grades,
 * then subjects; class masters get classes, then subjects; subject teachers get classes only. Each
 * chain ends in getDistribution, which asks EmotionPresenter for the summary and resets the first
 * tab fragment. The dropdown popups write the selected stage, grade, class and subject into the
 * shared id and position fields, then call getDistribution again. initView must run before
 * initPresenter, because showProgress uses the lateinit frameWrapper.
 */
package com.lorvavik.phone.person_center.emotion

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.lorvavik.lib.BubblePopupWindow
import com.lorvavik.lib.bubble.BubbleConfig
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.helper.SharedPrefHelper
import com.lorvavik.phone.commons.views.OkCustonPopWindow
import com.lorvavik.phone.commons.widgets.divider.RecycleViewItemDecoration
import com.lorvavik.phone.commons.widgets.frame.FrameWrapper
import com.lorvavik.phone.person_center.R
import com.lorvavik.prepare.beans.ClassInfo
import com.lorvavik.phone.person_center.beans.EmotionDistributionInfo
import com.lorvavik.phone.person_center.beans.RecommendList
import com.lorvavik.phone.person_center.beans.SchoolGrade
import com.lorvavik.phone.person_center.beans.SchoolSubject
import com.lorvavik.phone.person_center.emotion.detail.EmotionContract
import com.lorvavik.phone.person_center.emotion.detail.EmotionPresenter
import com.lorvavik.phone.person_center.emotion.menu.ReportMenuContract
import com.lorvavik.phone.person_center.emotion.menu.ReportMenuPresenter
import com.lorvavik.phone.person_center.emotion.menu.role.RoleType
import com.lorvavik.phone.person_center.setting.EmotionSelectedAdapter
import com.lorvavik.phone.person_center.setting.LearnAllFragment
import com.lorvavik.phone.person_center.setting.ViewPagerAdapter
import com.lorvavik.phone.person_center.utils.ConvertPieDate

import java.text.DecimalFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_learning_emotion.*

/**
 * Description：学情
 */

class LearningEmotionActivity : AppCompatActivity(),ReportMenuContract.View ,EmotionContract.IEmotionView{

    // Holds the four tab fragments in the same order as titleList, so a page index also indexes
    // this list.
    private var listFragment: ArrayList<LearnAllFragment> = ArrayList()
    private var currentFragmentPosition: Int = 0
    private var mPagerAdapter: FragmentPagerAdapter? = null
    private lateinit var frameWrapper: FrameWrapper
    // Role code compared against the TYPE_ constants below; onCreate sets it before anything else
    // reads it with !!.
    private var roleType: Int? = null
    private var viewPager: ViewPager? = null
    private val titleList = arrayListOf("全部", "较好", "一般", "较差")  //tab 标题
    private lateinit var presenter: ReportMenuPresenter<LearningEmotionActivity>
    private lateinit var detailPresenter: EmotionPresenter
    // Adapter of the right-hand list in the dropdown that is currently open; stage clicks refill
    // its backing list and notify it.
    private var gradeAdapter: EmotionSelectedAdapter? = null
    // For headmasters this holds the grade names of one stage; for the other roles it holds class
    // names. The right-hand dropdown list shows it directly.
    private var gradeNameList: ArrayList<String> = ArrayList()
    private var subjectNameList: ArrayList<String> = ArrayList()
    // Stage names, filled only for headmasters and shown in the left-hand dropdown list.
    private var stageNameList: ArrayList<String> = ArrayList()

    // Stays empty except on headmaster paths, so the grade label is prefixed with a stage name
    // only for headmasters.
    private var stageName: String = ""
    private var gradeName: String = ""
    private var subjectName: String = ""
    // Cached copy of the stored "tips already shown" preference, refreshed each time the window
    // gains focus.
    private var isShowGuide = false
    // True from a click on a different stage until a grade is picked or the popup is dismissed;
    // only then does a grade click commit the new stage.
    private var isChangedStage = false

    companion object {
        /**
         * Role codes stored in roleType; initData, the click guards and the id lookups all branch
         * on them.
         */
        const val TYPE_INIT = 0
        const val TYPE_HEADMASTER = 1
        const val TYPE_CLASSMASTER = 2
        const val TYPE_INSTRUCTORMASTER = 3
        /**
         * Passed unchanged to both class-list queries in initData.
         */
        const val TYPE_CONST_VALUE_ONE = 1
    }

    var classMasterSubjectList: List<SchoolSubject.StageListBean>? = ArrayList() //班主任存放科目的集合数据
    var classMasterClass: MutableList<ClassInfo>? = ArrayList() //班主任年级班级的集合数据
    var subjectTeacherClass: MutableList<ClassInfo>? = ArrayList() //科任老师班级集合
    // Headmaster subject lists per stage; entries are matched to the current stage by stageId or
    // indexed by leftPosition.
    var schoolMaster: List<SchoolSubject.StageListBean>? = ArrayList()
    // Headmaster grade lists per stage, indexed by leftPosition for the stage and by the grade
    // position inside it.
    var schoolMasterStage: List<SchoolGrade.StageListBean>? = ArrayList()
    // These ids start at 0 and are reassigned from nullable lookups; getDistribution and the tab
    // fragments dereference all of them with !!, so each must hold a value before a request.
    private var stageId: Int? = 0
    private var gradeId: Int? = 0
    private var subjectId: Int? = 0
    private var classId: Int? = 0
    // Read once when the activity is constructed; the headmaster and class master requests check
    // it for null.
    private var orgId: Int? = AccountManger.getOrgId()
    // leftPosition is the confirmed stage index, rightPosition the selected grade or class index,
    // and subjectPosition the selected subject index; the dropdown adapters use them to mark the
    // current item.
    private var leftPosition = 0
    private var rightPosition = 0
    private var subjectPosition = 0
    // Dropdown for the grade or subject choice; replaced each time showList runs.
    var popWindow: OkCustonPopWindow? = null
    var test: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learning_emotion)
        roleType = AccountManger.getRoleType()

        // A missing role or role 0 is handled as a subject teacher (3). Other values pass through
        // unchanged, and a value matching no TYPE_ constant starts no request in initData.
        if(roleType == null || roleType!=null&&roleType==0){
            roleType = 3  //如果登陆的是初始角色，直接当成科任老师身份处理
        }

        // The order matters: initView creates frameWrapper and reads roleType, and initPresenter
        // then uses frameWrapper through showProgress.
        initView()
        initPresenter()
        initData()
    }



    private fun initPresenter() {
        showProgress()
        // The report-menu presenter is built for the role and attached before initData issues its
        // queries, so the callbacks below can reach this view.
        presenter = ReportMenuPresenter(RoleType.getRoleType(roleType!!))
        presenter.attachView(this)
        detailPresenter = EmotionPresenter(this, this)
        detailPresenter.onStart()
    }

    // Starts the role's callback chain and also runs again when the error layout's retry is
    // tapped. For headmasters, a null orgId goes straight to the error frame.
    private fun initData() {
        when (roleType) {
            TYPE_HEADMASTER -> {  //校长请求年级列表接口
                if (orgId != null) {
                    presenter.queryGradeListFromSchool(orgId!!)
                } else {
                    netErrorOrParamsNull()
                }
            }
            TYPE_CLASSMASTER -> { //如果是班主任请求班级列表接口
                if (orgId != null) {
                    // The class master branch checks orgId but does not pass it; the query only
                    // receives TYPE_CONST_VALUE_ONE.
                    presenter.queryClassListFromHeaderTeacher(TYPE_CONST_VALUE_ONE)
                } else {
                    netErrorOrParamsNull()
                }
            }
            TYPE_INSTRUCTORMASTER -> { //如果是科任老师请求班级列表接口
                // The subject teacher branch makes no orgId check.
                presenter.queryClassListFromSubjectTeacher(TYPE_CONST_VALUE_ONE)
            }

        }
    }

    private fun initView() {
        frameWrapper = FrameWrapper.create(
            frameView as ViewGroup, R.style.FrameLearningEmotionStyle
        )
        // Each fragment gets a level argument in tab order: -1 for the first tab and 1 to 3 for
        // the other three, plus the role.
        listFragment.add(LearnAllFragment.newInstance(-1,roleType!!))
        listFragment.add(LearnAllFragment.newInstance(1,roleType!!))
        listFragment.add(LearnAllFragment.newInstance(2,roleType!!))
        listFragment.add(LearnAllFragment.newInstance(3,roleType!!))
        viewpager.adapter = ViewPagerAdapter(supportFragmentManager, listFragment, titleList)
        // With four pages, a limit of 3 keeps every fragment attached, so switching tabs does not
        // destroy the others.
        viewpager.offscreenPageLimit = listFragment.size - 1
        tab_main.setupWithViewPager(viewpager)
        // setupWithViewPager builds plain tabs from the adapter titles; setTabLayoutTitle then
        // replaces them with custom-view tabs.
        setTabLayoutTitle()
        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Records the visible page index.
                currentFragmentPosition = position
            }
        })
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        iv_look_list.setOnClickListener(object : View.OnClickListener { //提示按钮
            override fun onClick(v: View) {
                showDialog()
            }
        })
        grade_selected.setOnClickListener(object : View.OnClickListener {//年级框的点击事件
            override fun onClick(v: View) {

                // The dropdown opens only after both the grade or class list and the subject list
                // have arrived. Headmasters also need the stage list.
                if (gradeNameList.size == 0 || subjectNameList.size == 0) {
                    return
                }
                if (roleType != null && TYPE_HEADMASTER == roleType) {
                    if (stageNameList.size == 0) {
                        return
                    }
                }
                // Type 2 opens the grade or class list, with the stage column added for
                // headmasters.
                showList(2)
                tv_grade.setTextColor(ContextCompat.getColor(
                    this@LearningEmotionActivity,
                    R.color.color_0082FF
                ))
                var drawable = ContextCompat.getDrawable(
                    this@LearningEmotionActivity,
                    R.drawable.icon_up
                )
                if (drawable != null) {
                    setDrawableRight(tv_grade, drawable)
                }


            }

        })

        /*
         * 处理科目被是否可以被点击的逻辑
         * */
        if (roleType != null && TYPE_INSTRUCTORMASTER == roleType) {
            //当前是科任老师角色进入报告详情,此时科目不可点击
            tv_subject.isClickable = false
            // Removing the compound drawables hides the dropdown arrow, because subject teachers
            // have a single fixed subject.
            tv_subject.setCompoundDrawables(null, null, null, null)
        } else {
            tv_subject.isClickable = true
            tv_subject.setOnClickListener(object : View.OnClickListener {//科目框的点击事件
                override fun onClick(v: View) {
                    if (subjectNameList.size == 0) {
                        return
                    }
                    showList(1)
                    tv_subject.setTextColor(
                        ContextCompat.getColor(
                            this@LearningEmotionActivity,
                            R.color.color_0082FF
                        )
                    )
                    var drawable = ContextCompat.getDrawable(
                        this@LearningEmotionActivity,
                        R.drawable.icon_up
                    )
                    if (drawable != null) {
                        setDrawableRight(tv_subject, drawable)
                    }


                }

            })

        }
        // Retrying restarts the whole role chain from the first query, not only the last failed
        // request.
        activity_errorLayout.addRetryClickListener {
            // 错误布局点击刷新回调
            initData()
        }
        // This is the same TabLayout as tab_main, looked up by id; the offset listener below reads
        // it.
        val tabLayout = findViewById<TabLayout>(R.id.tab_main)
        tab_main.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            // Turns the deselected custom tab back to normal weight, the secondary color and the
            // sp_16 size. It is the opposite of setSelectTextStyle.
            override fun onTabUnselected(p0: TabLayout.Tab?) {
                val customView: View? = p0?.customView
                val tabTv = customView?.findViewById<TextView>(R.id.tv_tab)
                tabTv?.paint?.isFakeBoldText = false
                tabTv?.setTextColor(
                    ContextCompat.getColor(
                        this@LearningEmotionActivity,
                        R.color.textColorSecondDark
                    )
                )
                tabTv?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.sp_16)
                )
            }

            // Only tabs that have the tv_tab custom view get styled; a null custom view makes
            // every call here a no-op.
            override fun onTabSelected(p0: TabLayout.Tab) {
                val customView: View? = p0.customView
                val tabTv = customView?.findViewById<TextView>(R.id.tv_tab)
                setSelectTextStyle(tabTv)
            }

        })
        // Set when a collapse moved the selection to tab 1, so that only that automatic move is
        // reversed on full expansion.
        var isTablayoutSelected = false
        appBarLayout?.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                when {
                    // The bar counts as collapsed only at the exact end of its range. For example,
                    // with totalScrollRange 300 the offset must be -300, and if tab 0 is selected
                    // the second tab is selected once.
                    Math.abs(verticalOffset) == appBarLayout.totalScrollRange -> {
                        // Collapsed
                        if (!isTablayoutSelected && tabLayout!!.selectedTabPosition == 0) {
                            isTablayoutSelected = true
                            val tab = tab_main.getTabAt(1)
                            tab?.select()
                        }

                    }
                    Math.abs(verticalOffset) == 0 -> {
                        // Expended
                        if (isTablayoutSelected && tabLayout!!.selectedTabPosition == 1) {
                            isTablayoutSelected = false
                            val tab = tab_main.getTabAt(0)
                            tab?.select()
                        }
                    }
                    else -> {
                        // Somewhere in between
                    }
                }

                // This check runs independently of the flag. When the bar is fully expanded with
                // tab 1 selected and the tab strip is not being pressed, the selection goes back
                // to tab 0.
                if (verticalOffset == 0 && tab_main.selectedTabPosition == 1) {
                    // is not press the tabLayout. app bar are expended.
                    if (!tabLayout!!.isPressed) {
                        val tab = tab_main.getTabAt(0)
                        tab?.select()
                    }
                }

            })
    }

    @SuppressLint("ResourceAsColor")
    private fun setSelectTextStyle(tabTv: TextView?) {
        // Bold, blue and sp_18 mark the selected tab; the unselected listener above reverses each
        // of these.
        tabTv?.paint?.isFakeBoldText = true
        tabTv?.setTextColor(ContextCompat.getColor(this, R.color.textColorBlue))
        tabTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_18))
    }

    private fun showDialog() {
        // Storing true here means onWindowFocusChanged will not open the tip automatically again,
        // even if the user opened it by hand first.
        if (!isShowGuide) {
            SharedPrefHelper.setValue(
                this, "config", "SHOW_GUID_LEARN_TAG", true
            )
        }
        var popView: View =
            layoutInflater.inflate(R.layout.layout_learning_tips, null)
        var tv_tips: TextView = popView.findViewById(R.id.tv_tips)
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so 1 is added. Months 9 to 12 and 1 to 2 show
        // le_inf_first, and months 3 to 8 show le_inf_second; for example, January gives 0 + 1 =
        // 1, which shows the first text.
        val month = now.get(Calendar.MONTH) + 1
        if (9 <= month && 12 >= month || 1 <= month && 2 >= month) {
            tv_tips.text = getString(R.string.le_inf_first)
        } else {
            tv_tips.text = getString(R.string.le_inf_second)
        }
        val bubbleConfig: BubbleConfig = BubbleConfig(
            ContextCompat.getColor(this,R.color.color_F5A623),
            3f, Color.LTGRAY, 0f, 15f
        )
        val mPopupWindow = BubblePopupWindow(this, popView, bubbleConfig)
        mPopupWindow.setOutsideEnable(true)
        mPopupWindow.show(
            iv_look_list,
            4L, 2L,
            resources.getDimensionPixelOffset(R.dimen.dp_65), -40
        )
        val closeTips = popView.findViewById<TextView>(R.id.tv_close)
        closeTips.setOnClickListener { mPopupWindow.dismiss() }
        // The bubble closes on its close button or automatically after 5000 ms, whichever comes
        // first.
        popView.postDelayed({ mPopupWindow.dismiss() }, 5000)

    }

    /**
     * 显示下拉列表
     * @param selectedType 1 科目 2 年级
     */
    private fun showList(selectedType: Int) {
        // For headmasters the grade list is rebuilt from the confirmed stage at leftPosition. This
        // discards grades that a stage click in an earlier popup loaded but never committed.
        if (roleType != null && TYPE_HEADMASTER == roleType) { //如果是校长
            gradeNameList.clear()
            var gradeList = schoolMasterStage?.get(leftPosition)?.gradeList
            if (gradeList != null) {
                for (grade in gradeList) {
                    gradeNameList.add(grade.gradeName)
                }
            }
        }

        val popView = LayoutInflater.from(this)
            .inflate(R.layout.item_learn_emotion_list, null)
        initRecyclerView(popView, selectedType)
        // A new popup is built on every call; it fills the screen width, and because it is
        // focusable and touchable outside, an outside tap dismisses it.
        popWindow = OkCustonPopWindow.PopupWindowBuilder(this)
            .setView(popView)
            .setFocusable(true)
            .setOutsideTouchable(true)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .create()
        // Both the subject and the grade lists drop down below grade_selected.
        popWindow?.showAsDropDown(grade_selected)

        val bgView = popView.findViewById<View>(R.id.view_shadow)
        popWindow?.popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Dismissing cancels any uncommitted stage click, and both labels go back to the
                // dark color with down arrows.
                isChangedStage = false
                //当 popwindow 消失的时候 科目与年级的 text 恢复原来的样子
                tv_grade.setTextColor(
                    ContextCompat.getColor(
                        this@LearningEmotionActivity,
                        R.color.color_0A2233
                    )
                )
                val drawable = ContextCompat.getDrawable(
                    this@LearningEmotionActivity,
                    R.drawable.icon_down
                )
                if (drawable != null) {
                    setDrawableRight(tv_grade, drawable)
                }


                tv_subject.setTextColor(
                    ContextCompat.getColor(
                        this@LearningEmotionActivity,
                        R.color.color_0A2233
                    )
                )
                var drawable1 = ContextCompat.getDrawable(
                    this@LearningEmotionActivity,
                    R.drawable.icon_down
                )
                if (drawable1 != null) {
                    // Subject teachers get no arrow back, matching initView, which removed it.
                    if (roleType != null && TYPE_INSTRUCTORMASTER == roleType) {
                        //不处理
                    } else {
                        setDrawableRight(tv_subject, drawable1)
                    }

                }

            }

        })
        // Tapping the shadow area under the lists also closes the popup.
        bgView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popWindow?.dissmiss()
            }

        })
    }

    /**
     * 初始化下拉列表内容
     * @param selectedType 1 科目 2 年级
     */
    private fun initRecyclerView(
        popView: View,
        selectedType: Int
    ) {
        val recyclerViewLevel =
            popView.findViewById<RecyclerView>(R.id.recyclerview_level)
        val recyclerViewSelected =
            popView.findViewById<RecyclerView>(R.id.recyclerview_grade)
        // These locals are shared by the stage and grade listeners of the same popup: a stage
        // click records them, and the later grade click commits them to leftPosition and stageId.
        var tmpPosition = 0
        var tmpStageId: Int? = 0
        // The stage column is configured for every grade popup but made visible only for
        // headmasters.
        if (selectedType != 1) { //说明不是科目被点击
            if (roleType == null || TYPE_HEADMASTER != roleType) {
                recyclerViewLevel.visibility = View.GONE
            } else {
                recyclerViewLevel.visibility = View.VISIBLE
            }
            recyclerViewLevel.layoutManager = LinearLayoutManager(recyclerViewLevel.context)
            val levelAdapter = EmotionSelectedAdapter(
                recyclerViewLevel.context,
                stageNameList, 1, leftPosition
            )
            recyclerViewLevel.adapter = levelAdapter
            levelAdapter.setOnItemClickListener(object :
                EmotionSelectedAdapter.OnItemClickListener {
                override fun onItemClick(selectedString: String, index: Int, position: Int) {
                    // Clicking a different stage only marks it as pending and resets the subject
                    // position to 0; clicking the committed stage clears the pending flag.
                    if (position != leftPosition) {
                        isChangedStage = true
                        subjectPosition = 0
                        tmpPosition = position

                        tmpStageId = schoolMasterStage?.get(tmpPosition)?.stageId
                    } else {
                        isChangedStage = false
                    }
                    // The grade list shown is replaced with the clicked stage's grades.
                    // gradeAdapter is backed by gradeNameList, so notifying it shows them at once.
                    gradeNameList.clear()
                    schoolMasterStage?.get(position).let {
                        it?.gradeList?.let { gradeList ->
                            for (grade in gradeList) {
                                gradeNameList.add(grade.gradeName)
                            }
                        }
                    }

                    // The highlight moves to the first grade, because the old index may not exist
                    // in the new stage.
                    gradeAdapter?.setSelectedPosition(0) //切换数据之后，年级框默认选中的 item 为 0 的位置
                    gradeAdapter?.notifyDataSetChanged()

                }
            })

        }
        recyclerViewSelected.layoutManager = LinearLayoutManager(recyclerViewSelected.context)
        recyclerViewSelected.addItemDecoration(RecycleViewItemDecoration().also {
            it.setColorDrawable(
                ContextCompat.getColor(
                    recyclerViewSelected.context,
                    R.color.strokeColor
                )
            )
            it.setStrokeWidth(1)
        })
        // Type 1 (subject) shows subjectNameList marked at subjectPosition; any other type shows
        // gradeNameList marked at rightPosition.
        gradeAdapter = EmotionSelectedAdapter(
            recyclerViewSelected.context, (if (selectedType == 1) subjectNameList else gradeNameList), 2
            , if (selectedType == 1) subjectPosition else rightPosition
        )
        recyclerViewSelected.adapter = gradeAdapter
        gradeAdapter?.setOnItemClickListener(object : EmotionSelectedAdapter.OnItemClickListener {
            override fun onItemClick(selectedString: String, index: Int, position: Int) {
                if (selectedType == 1) {
                    subjectPosition = position
                    // The subject id comes from a different source per role: for headmasters, the
                    // subject at the clicked position in the schoolMaster entry whose stageId
                    // equals the current stageId; for class masters, the first stage's subject
                    // list; for subject teachers, the user info; for any other role, 0.
                    subjectId = when (roleType) {
                        TYPE_HEADMASTER -> {
                            schoolMaster?.forEach { subjectBean ->
                                if (stageId == subjectBean.stageId) {
                                    subjectId = subjectBean.subjectList[position].subjectId
                                }
                            }
                            subjectId
                        }
                        TYPE_CLASSMASTER -> {
                            classMasterSubjectList?.get(0)?.subjectList?.get(position)?.subjectId
                        }
                        TYPE_INSTRUCTORMASTER -> {
                            AccountManger.getUseInfo()?.subjectId?.toInt()
                        }
                        else -> 0
                    }
                    subjectName = selectedString

                    tv_subject.text = subjectName

                    getDistribution()
                    popWindow?.dissmiss()
                } else {
                    // The grade or class index is saved before the role branch, so the next popup
                    // highlights it.
                    rightPosition = position
                    gradeName = selectedString

                    when (roleType) {
                        TYPE_HEADMASTER -> {
                            // A pending stage click is committed only here. The subject is reset
                            // to the first subject of the new stage, and the subject list is
                            // rebuilt from the schoolMaster entry with the matching stageId.
                            if (isChangedStage) {
                                leftPosition = tmpPosition
                                stageId = tmpStageId  //选择年级，需要设置学段的 ID
                                // If schoolMaster has no entry at the new stage index, the method
                                // returns before the subject change, the request and the dismiss;
                                // leftPosition and stageId keep their new values.
                                if (leftPosition >= schoolMaster!!.size) {
                                    return
                                }
                                subjectId =
                                    schoolMaster?.get(leftPosition)?.subjectList?.get(0)?.subjectId
                                //切换学段
                                stageName = stageNameList.get(leftPosition)

                                schoolMaster?.forEach { subjectBean ->
                                    if (subjectBean.stageId == stageId) {
                                        subjectNameList?.clear()
                                        for (subject in subjectBean.subjectList) {
                                            subjectNameList.add(subject.subjectName)
                                        }
                                        gradeAdapter!!.notifyDataSetChanged()
                                    }
                                }
                                //切换科目
                                subjectName = subjectNameList[0]
                                // The subject label shows the first subject of the new stage.
                                tv_subject.text = subjectName

                            }
                            // stageId and gradeId are read from the committed stage even without a
                            // stage change. For example, leftPosition 1 and position 2 take the
                            // third grade of the second stage.
                            stageId = schoolMasterStage?.get(leftPosition)?.stageId
                            gradeId = schoolMasterStage?.get(leftPosition)?.gradeList?.get(position)?.gradeId
                        }
                        // For class masters and subject teachers, the position indexes their class
                        // list, which supplies both the grade and the class ids.
                        TYPE_CLASSMASTER -> {
                            gradeId = classMasterClass?.get(position)?.gradeId
                            classId = classMasterClass?.get(position)?.classId
                        }
                        else -> {
                            gradeId = subjectTeacherClass?.get(position)?.gradeId
                            classId = subjectTeacherClass?.get(position)?.classId
                        }
                    }


                    getDistribution()
                    popWindow?.dissmiss()
                    // For non-headmasters stageName is still empty, so the label shows only the
                    // class name.
                    tv_grade.text = stageName + gradeName
                }
            }

        })
    }

    fun getDistribution() {
        frameWrapper.setFrame(1)
        // Frame 1 is the frame that showProgress uses. Each of the five ids must be non-null here,
        // or the !! throws before the request is sent.
        detailPresenter.getDistribution(
            classId!!,
            gradeId!!,
            roleType!!,
            stageId!!,
            subjectId!!
        )
        // The tab fragments are reset alongside the summary request, so both use the same ids.
        initReportList()
    }

    private fun initReportList() {
        // Built only on the first call. It replaces the adapter set in initView, keeps the
        // ViewPager reference for onDestroy, and adds the page listener just once.
        if (mPagerAdapter == null) {
            mPagerAdapter =
                ViewPagerAdapter(
                    supportFragmentManager, listFragment,
                    titleList
                )
            viewPager = viewpager
            viewpager.adapter = mPagerAdapter
            tab_main.setupWithViewPager(viewpager)
            setTabLayoutTitle()
            viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    val currPageFragment = listFragment[position]
                    // The listener reads the fields when a page is selected, so later dropdown
                    // changes apply to pages opened afterwards. The subject is passed as its first
                    // character, or an empty string if there is no name.
                    currPageFragment.loadData(classId!!,gradeId!!,stageId!!,subjectId!!,
                            if (subjectName.isNotEmpty()) subjectName.take(1) else "")
                }
            })
        }

        // Each refresh clears the first fragment and jumps to it without animation, then gives it
        // the current parameters.
        listFragment[0].reset()
        viewpager.setCurrentItem(0, false) //切换到全部的tab
        val currPageFragment = listFragment[0]
        currPageFragment.initParams(classId!!,gradeId!!,stageId!!,subjectId!!,if (subjectName.isNotEmpty()) subjectName.take(1) else "")
    }

    private fun setTabLayoutTitle() {
        // Tabs are removed and re-added so that each carries the item_emotion_tab_text custom view
        // with its title from titleList.
        tab_main.removeAllTabs()
        var tab: TabLayout.Tab? = null
        for (i in 0 until titleList.size) {
            tab = tab_main.newTab()
            tab_main.addTab(tab)
            tab.setCustomView(R.layout.item_emotion_tab_text)
            val customView: View? = tab.customView
            val tabTv = customView?.findViewById<TextView>(R.id.tv_tab) //找到 tv_tab
            tabTv?.text = titleList[i]
            // The custom view is attached only after addTab, which has already selected the first
            // tab, so its selected style has to be applied here.
            if (i == 0) {
                setSelectTextStyle(tabTv) //设置选中状态的样式
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The stored flag is read on every focus gain, so the tip opens automatically only until
        // showDialog has stored true.
        if (hasFocus) {
            isShowGuide = SharedPrefHelper.getValue(
                this, "config", "SHOW_GUID_LEARN_TAG", false
            ) as Boolean
            if (!isShowGuide) {
                showDialog() //第一次进入界面的时候 tips 显示
            }
        }
    }

    /**
     * 用于向TextView中插入左或者右图片
     * @param attention  要设置的文本框
     * @param drawableRes drawable要插入的图片
     * 需要在调用的时候传递，因为根据样式要求，会有插入左边或者右边的需求
     */
    private fun setDrawableRight(attention: TextView, drawableRes: Drawable) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's minimum size first.
        drawableRes.setBounds(0, 0, drawableRes.minimumWidth, drawableRes.minimumHeight)
        attention.setCompoundDrawables(null, null, drawableRes, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        detailPresenter.onDestroy()
        // The stored pager reference exists only after initReportList has run; before that, this
        // line does nothing.
        viewPager?.clearOnPageChangeListeners()
        listFragment.clear()
    }

    /**
     * 将最后一个字符设置为指定字号和黑色
     */
    private fun getSpanStr(txt: String): SpannableString {
        // Both spans cover only the last character; for example, a 5-character text gets spans
        // from index 4 to 5. An empty text gives a start of -1, which setSpan rejects.
        val spannableString = SpannableString(txt)
        val sizeSpan = AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp_14))
        //colorspan  字符的颜色
        val colorSpan = ForegroundColorSpan(Color.BLACK)
        spannableString.setSpan(
            sizeSpan,
            txt.length - 1,
            txt.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            colorSpan,
            txt.length - 1,
            txt.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }



    override fun onSubjectResultByMaster(masterSubject: SchoolSubject) {
        // An empty stage list shows the no-student frame. Otherwise the first stage's subjects
        // fill the list, and the first subject becomes the selection before the summary request.
        if (masterSubject.stageList == null || masterSubject.stageList.size == 0) {
            // 班主任的科目列表为空，说明该班主任下面没有科目
            noStudent()
        } else {
            getStudentSuccess()
            classMasterSubjectList = masterSubject.stageList
            subjectNameList.clear()
            for (subject in masterSubject.stageList[0].subjectList) {
                subjectNameList.add(subject.subjectName)
            }
            tv_subject.text = subjectNameList[0]
            subjectId = classMasterSubjectList?.get(0)?.subjectList?.get(0)?.subjectId //赋值科目ID
            subjectName = subjectNameList[0]
            getDistribution()
        }
    }




    override fun onClassResultByMaster(masterClass: RecommendList) {
        if (masterClass.list == null || masterClass.list.size == 0) {
            noStudent()
        } else {
            // The class list is replaced rather than appended to, and a null class name becomes an
            // empty entry.
            classMasterClass?.clear()
            classMasterClass?.addAll(masterClass.list)

            gradeNameList.clear()
            classMasterClass?.forEach { classBean ->
                gradeNameList.add(classBean.className ?: "")
            }
            classId = classMasterClass?.get(0)?.classId
            gradeId = classMasterClass?.get(0)?.gradeId
            gradeName = gradeNameList.get(0)
            tv_grade.text = gradeName
            // The subject request, and with it the summary request, depends on the user info. If
            // it is null, stageId is not set and the chain stops here.
            AccountManger.getUseInfo()?.let {
                stageId = it.stageId //赋值学段ID
                presenter.querySubjectListFromHeaderTeacher(orgId!!, it.stageId)
            }
        }
    }

    override fun onClassResultBySubject(subjectClass: RecommendList) {
        if (subjectClass.list == null || subjectClass.list.size == 0) {
            noStudent()
        } else {
            getStudentSuccess()
            // The results are appended to subjectTeacherClass, which is not cleared first, and
            // index 0 provides the default class.
            subjectTeacherClass?.addAll(subjectClass.list)
            gradeNameList.clear()
            subjectNameList.clear()
            subjectTeacherClass?.forEach { subjectBean ->
                gradeNameList.add(subjectBean.className ?: "")
            }
            gradeName = gradeNameList[0]
            tv_grade?.text = gradeName
            // A subject teacher has a single subject, taken from the user info, and it is the only
            // entry in the subject list. stageId is not set in this path, so it keeps its earlier
            // value, which starts at 0.
            subjectName = AccountManger.getUseInfo()?.subjectName.toString()
            tv_subject.text = subjectName
            subjectNameList?.add(subjectName)
            gradeId = subjectTeacherClass?.get(0)?.gradeId
            subjectId = AccountManger.getUseInfo()?.subjectId?.toInt() //赋值科目ID
            classId = subjectTeacherClass?.get(0)?.classId
            getDistribution()

        }
    }

    override fun onSubjectResultByPresident(presidentSubject: SchoolSubject) {
        if (presidentSubject.stageList == null || presidentSubject.stageList.size == 0) {
            noStudent()
        } else {
            // Only the first stage's subject list is checked for being empty, because the default
            // subject comes from it.
            if (presidentSubject.stageList[0].subjectList == null || presidentSubject.stageList[0].subjectList.size == 0) {
                noStudent()
            } else {
                getStudentSuccess()
                // All stages are kept, so a later stage change can find that stage's subjects by
                // stageId.
                schoolMaster = presidentSubject.stageList
                subjectNameList.clear()
                for (subjectBean in presidentSubject.stageList[0].subjectList) {
                    subjectNameList.add(subjectBean.subjectName)
                }
                subjectName = subjectNameList.get(0)
                subjectId = presidentSubject.stageList[0].subjectList[0]?.subjectId //赋值科目ID
                tv_subject.text = subjectName
                getDistribution()

            }
        }

    }

    // First step of the headmaster chain. Stage names come from every stage, grade names only from
    // the first stage, and the first stage and grade become the default ids.
    override fun onGradeResultByPresident(presidentGrade: SchoolGrade) {
        if (presidentGrade.stageList == null || presidentGrade.stageList.size == 0) {
            noStudent()
        } else {
            if (presidentGrade.stageList[0].gradeList == null || presidentGrade.stageList[0].gradeList.size == 0) {
                noStudent()
            } else {
                schoolMasterStage = presidentGrade.stageList
                stageNameList.clear()
                gradeNameList.clear()
                for (gradeStageBean in presidentGrade.stageList) {
                    stageNameList.add(gradeStageBean.stageName)
                }

                for (gradeBean in presidentGrade.stageList[0].gradeList) {
                    gradeNameList.add(gradeBean.gradeName)
                }
                stageName = stageNameList[0]
                gradeName = gradeNameList[0]

                tv_grade.text = stageName + gradeName
                stageId = schoolMasterStage?.get(0)?.stageId
                gradeId = schoolMasterStage?.get(0)?.gradeList?.get(0)?.gradeId

                // The headmaster chain continues in onSubjectResultByPresident, which switches to
                // the content frame and sends the summary request.
                presenter.querySubjectListFormSchool(orgId!!)
            }
        }

    }

    // Every network failure, of any request type, shows the error frame.
    override fun onNetError(throwable: Throwable, type: Int) {
        // 网络异常
        netErrorOrParamsNull()
    }


    /**
     * 创建整个学情页面的数据初始化
     */

    override fun onGetDistributionSuccess(result: EmotionDistributionInfo?) {
        // Frame 0 is set before the null check, so the loading frame ends even when there is no
        // result.
        frameWrapper.setFrame(0)
        if (result == null) {
            layout_detail.visibility = View.GONE
            tv_detail.visibility = View.GONE
            return
        }
        if (errorLayout.visibility == View.VISIBLE) {
            errorLayout.visibility = View.GONE
        }
        layout_detail.visibility = View.VISIBLE
        tv_detail.visibility = View.VISIBLE


        // Counts above 9999 are shown in ten-thousands with two decimals; for example, 25000 /
        // 10000 gives "2.50" through the ten_thousand string, while 9999 stays "9999" through the
        // value string.
        val format2 = DecimalFormat("#0.00")
        val knowledge: String
        if (result.knowledgeCount > 9999) {
            knowledge = String.format(
                resources.getString(R.string.le_knowledge_ten_thousand),
                format2.format(result.knowledgeCount.toFloat() / 10000)
            )
        } else {
            knowledge = String.format(
                resources.getString(R.string.le_knowledge_value),
                result.knowledgeCount.toString()
            )
        }


        val student: String
        if (result.studentCount > 9999) {
            student = String.format(
                resources.getString(R.string.le_student_ten_thousand),
                format2.format(result.studentCount.toFloat() / 10000)
            )
        } else {
            student = String.format(
                resources.getString(R.string.le_student_value),
                result.studentCount.toString()
            )
        }

        k_num.text = getSpanStr(knowledge)
        tv_num.text = getSpanStr(student)


        // The pie chart is shown only if at least one of the better, general and poor values is
        // above zero; if all three are zero or below, the chart is hidden.
        if (!(result.better <= 0 && result.general <= 0 && result.poor <= 0)) {
            chartView.visibility = View.VISIBLE
            chartView.setPieDataList(ConvertPieDate.initPieData(
                result.better,
                result.general,
                result.poor
            ))
        } else {
            chartView.visibility = View.GONE
        }


    }

    // The error layout is shown inside the content area, which is separate from the
    // activity_errorLayout frame used by netErrorOrParamsNull.
    override fun onGetDistributionFailed() {
        frameWrapper.setFrame(0)
        errorLayout.visibility = View.VISIBLE
        layout_detail.visibility = View.GONE
    }

    // Hides the content and selects the frame with the activity_errorLayout id, whose retry
    // listener reruns initData.
    private fun netErrorOrParamsNull() {
        frameWrapper.hideContentView()
        frameWrapper.setFrame(R.id.activity_errorLayout)
    }

    // Frame 2 is the empty-class frame, which the headmaster and role callbacks use when their
    // lists are empty.
    private fun noStudent() {
        frameWrapper.hideContentView()
        frameWrapper.setFrame(2)//班级中无学生
    }

    // Hides the content and selects frame 1, the same frame index that getDistribution uses.
    private fun showProgress() {
        frameWrapper.hideContentView()
        frameWrapper.setFrame(1)
    }

    // Shows the content and selects frame 0; the subject callbacks call this before filling in
    // their lists.
    private fun getStudentSuccess() {
        frameWrapper.showContentView()
        frameWrapper.setFrame(0)
    }

}
