/*
 * Shows the user's profile card (avatar, name and role label) and wires the entry rows for
 * settings, students, academic reports, publish history, photo capture and customer service.
 * onActivityCreated starts a UserInfoPresenter load and draws the view twice, first with no
 * account and then with AccountManger.useInfo. It then asks UnverifyStudentUtil for a review
 * status, which returns through EventBus to toggle the red dot on the students row. The presenter
 * callback and setDefaultData both read the role from AccountManger.useInfo, not from the bean
 * they receive. EventBus registration lasts from onCreateView to onDestroyView.
 */
package com.lorvavik.phone.person_center.myself

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.lorvavik.basic.library.widget.setOnClickListenerPreventFast
import com.lorvavik.commonbusiness.listeners.onBlockClick
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.account.AccountUtil
import com.lorvavik.phone.commons.bean.AccountBean
import com.lorvavik.phone.commons.umeng.UMengEvent
import com.lorvavik.phone.commons.utils.callCustomerService
import com.lorvavik.phone.person_center.R
import com.lorvavik.phone.person_center.emotion.LearningEmotionActivity
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity
import com.lorvavik.phone.person_center.minestudent.FlutterMineStudentActivity
import com.lorvavik.phone.person_center.myself.event.NotifyMineStudentReviewEvent
import com.lorvavik.phone.person_center.setting.MineUserInfoActivity
import com.lorvavik.phone.person_center.setting.TeacherSettingActivity
import com.lorvavik.phone.person_center.setting.UserInfoPresenter
import com.lorvavik.phone.person_center.utils.UnverifyStudentUtil
import kotlinx.android.synthetic.main.frament_person_mines.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MineFragment : Fragment(), UserInfoPresenter.LoadUserInfoListener {
    private var userInfoPresenter: UserInfoPresenter? = null
    companion object {
        fun newInstance(): Fragment {
            return MineFragment()
        }
    }

    override fun onCreateView(inflate: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Registration here pairs with the unregister in onDestroyView, so the subscriber only
        // receives events while the layout and my_student_red exist.
        EventBus.getDefault().register(this)
        return inflate.inflate(R.layout.frament_person_mines, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        // The null pass is immediately redrawn by requestNetWorkData. On that second pass every
        // listener is replaced and the name comes from the stored account.
        initViewStatus(null)
        requestNetWorkData()
        handleMineStudentRedStatus()
    }

    private fun handleMineStudentRedStatus() {
        // The status is not applied directly. It is posted as an event that
        // handleUpadageStudnetReview picks up, and any other registered subscriber gets it too.
        UnverifyStudentUtil.getReviewedStatus {
            EventBus.getDefault().post(
                NotifyMineStudentReviewEvent(
                    it
                )
            )
        }
    }

    private fun initData() {
        userInfoPresenter = UserInfoPresenter(this)
        userInfoPresenter!!.startLoadUserInfo()
    }

    private fun initViewStatus(useInfo: AccountBean?) {
        // true when there is no token, i.e. the user still has to log in
        val needsLogin = AccountManger.token == null

        refreshAvatar(useInfo?.headUrl)

        // When a token exists but useInfo is null, as on the first pass, the name is set to null
        // and the view shows no text.
        userNameView.text = if (!needsLogin) useInfo?.name else resources.getString(R.string.person_center_login)

        // setDefaultData loads the avatar again from AccountManger.useInfo, so each call requests
        // the avatar twice.
        setDefaultData()
        userContentDetails.visibility = if (needsLogin) View.GONE else View.VISIBLE
        // Each call replaces these listeners, and each listener keeps the needsLogin value from the
        // call that set it.
        settingLayout.onBlockClick {
            startActivity(Intent(context, TeacherSettingActivity::class.java))
        }

        mineStudent.onBlockClick {
            FlutterMineStudentActivity.launch(context!!)
        }

        academicReport.onBlockClick {
            if (needsLogin) {
                LoginAccountActivity.startLogin(context!!)
                // Only this row and publishHistory call clearActivity after starting login.
                // userInfoContainer starts login without it.
                AccountUtil.clearActivity()
            } else {
                startActivity(Intent(context, LearningEmotionActivity::class.java))
                AccountManger.roleType?.let { UMengEvent().reportOpen(context, it) }
            }
        }

        publishHistory.onBlockClick {
            // This reads the token when the click happens, not the needsLogin value from when the
            // listener was set.
            if (AccountManger.token == null) {
                LoginAccountActivity.startLogin(context!!)
                AccountUtil.clearActivity()
            } else {
                startActivity(Intent("ktphone.prepare.task.TaskActivity"))
            }
        }


        userInfoContainer.onBlockClick {
            if (needsLogin) {
                LoginAccountActivity.startLogin(context!!)
            } else {
                // Request code 1 is not checked in onActivityResult, which reacts to result code 2
                // alone.
                startActivityForResult(Intent(context, MineUserInfoActivity::class.java), 1)
            }
        }

        tv_take_pic.setOnClickListener {
            doAction()
        }

        customerServiceLayout.setOnClickListenerPreventFast {
            callCustomerService()
        }
    }

    private fun doAction() {
        val intent = Intent("oktphone.person.ocr.tack.pic.sdk");
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child activity that returns result code 2 refreshes the role label and avatar,
        // whatever request code started it.
        if (resultCode == 2) {
            setDefaultData()
        }
    }

    private fun requestNetWorkData() {
        initViewStatus(AccountManger.useInfo)
    }

    private fun refreshAvatar(url: String?) {
        // The same default cover serves as placeholder and error image, so a missing or failed url
        // still ends on the default picture.
        val options = RequestOptions()
            .placeholder(R.drawable.prepare_default_user_cover)
            .error(R.drawable.prepare_default_user_cover)
            .centerCrop().transform(
                CircleCrop()
            )
        Glide.with(this)
            .load(url)
            .apply(options)
            .into(userAvatarCover)
    }

    override fun loadUserInfoSuccess(accountBean: AccountBean) {
        // The synthetic view lookup gives null once the view is gone. This stops a late presenter
        // callback from writing to a destroyed layout.
        if (userContentDetails == null) return
        // An empty or null role falls back to the teacher label, the same rule setDefaultData
        // applies.
        if (!TextUtils.isEmpty(AccountManger.useInfo!!.role)) {
            userContentDetails.text = AccountManger.useInfo!!.role
        } else {
            userContentDetails.text = resources.getString(R.string.occupation_teacher)
        }
    }

    /**
     * Failures change nothing, so the label keeps whatever setDefaultData last wrote.
     */
    override fun LoadError() {
    }

    /**
     * With no account stored (signed out), the teacher label shows.
     */
    fun setDefaultData() {
        // The safe call lets this run with no stored account. The !! on the next line is only
        // reached after a non-empty role was found.
        if (!TextUtils.isEmpty(AccountManger.useInfo?.role)) {
            userContentDetails.text = AccountManger.useInfo!!.role
        } else {
            userContentDetails.text = resources.getString(R.string.occupation_teacher)
        }
        refreshAvatar(AccountManger.useInfo?.headUrl)
    }

    @Subscribe
    fun handleUpadageStudnetReview(event: NotifyMineStudentReviewEvent) {
        // A true status hides the dot with INVISIBLE, which keeps its layout space, and false
        // shows it.
        if (event.status) {
            my_student_red.visibility = View.INVISIBLE
        } else {
            my_student_red.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
