/*
 * Runs the splash screen: it starts the splash animation, then walks the user through
 * privacy-protocol dialogs before any app initialization or navigation happens. Once consent is
 * stored, initPage schedules a delayed runnable that opens either the guide screens or
 * MainActivity, and in parallel refreshes the stored user token. The runnable is shared by the
 * handler, onResume and onDestroyView, and isIntoMain lets it navigate only once. Extras from
 * newInstance or onNewIntent become the fragment arguments that are forwarded to MainActivity.
 */
package com.lorvavik.phone.teacher.splash

import android.content.Intent
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lorvavik.phone.commons.account.AccountManger
import com.lorvavik.phone.commons.agreement.PrivacyProtocolModel
import com.lorvavik.phone.commons.agreement.PrivacyProtocolStorage
import com.lorvavik.phone.commons.agreement.PrivacyProtocolUtil
import com.lorvavik.phone.commons.initialization.InitializationInstructor
import com.lorvavik.phone.commons.json.GsonUtils
import com.lorvavik.phone.commons.listeners.OnNewIntentListener
import com.lorvavik.phone.commons.net.convert.JsonCallback
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper
import com.lorvavik.phone.commons.widgets.application
import com.lorvavik.phone.teacher.MainActivity
import com.lorvavik.phone.teacher.R
import com.lorvavik.phone.teacher.guide.ComomUtils
import com.lorvavik.phone.teacher.guide.GuideActivity
import com.lorvavik.phone.teacher.net.Urls
import kotlinx.android.synthetic.main.fragment_splash.view.*
import java.lang.ref.WeakReference

class SplashFragment : Fragment(), OnNewIntentListener {
    /**
     * Set when a jump is attempted while the activity lacks window focus, so that onResume retries
     * the jump.
     */
    var waitingOnRestart = false
    private var mAction: Runnable? = null
    // Posted through its own handler: the view is already detached in onDestroyView, when it is taken off.
    private val mHandler = Handler()
    /**
     * Guards the runnable so navigation happens at most once, whether it fires from the handler or
     * from jumpWhenCanClick.
     */
    private var isIntoMain = false
    /**
     * Milliseconds between initPage and the first navigation attempt.
     */
    private val DELAY_TIME: Long = 2000
    companion object {
        fun newInstance(extras: Bundle): Fragment {
            val fragment = SplashFragment()
            fragment.arguments = extras
            return fragment
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_splash, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Posting defers the start until the view is laid out; the layout's splashThumb drawable
        // must implement Animatable, or the cast throws.
        requireView().splashThumb.post {
            val anim = requireView().splashThumb.drawable as Animatable
            if (!anim.isRunning) {
                anim.start()
            }
        }
        showPrivacyDialog()
    }

    /**
     * 根据情况展示隐私协议弹窗
     */
    private fun showPrivacyDialog() {
        val privacyProtocolOpened = PrivacyProtocolStorage.getPrivacyProtocolOpened()
        // Any stored value other than "1", including none, counts as first launch: declining
        // finishes the activity, and agreeing calls doAgree(true).
        if (privacyProtocolOpened == null || privacyProtocolOpened != "1") {
            PrivacyProtocolUtil.showPrivacyProtocolDialog(WeakReference(activity),
                { dialog ->
                    dialog?.dismiss()
                    activity?.finish()
                },
                {
                    it?.dismiss()
                    doAgree(true)
                })
            return
        }

        // An update status of "1" means the protocol changed since the user last agreed, so
        // consent is asked for again before initPage runs.
        if ("1".equals(PrivacyProtocolStorage.getPrivacyProtocolUpdateStatus())) {
            showPrivacyProtocolUpdateDialog()
            return
        }
        initPage()
    }

    private fun showPrivacyProtocolUpdateDialog() {
        // Declining leads to a second confirmation dialog, and agreeing calls doAgree(false).
        PrivacyProtocolUtil.showPrivacyProtocolUpdateDialog(WeakReference(activity),
            { dialog ->
                dialog?.dismiss()
                showPrivacyProtocolUpdateSecondConfigDialog()
            },
            {
                it?.dismiss()
                doAgree(false)
            })
    }

    private fun showPrivacyProtocolUpdateSecondConfigDialog() {
        // This second dialog either finishes the activity or loops back to the update dialog, so
        // the user cannot continue without agreeing.
        PrivacyProtocolUtil.showPrivacyProtocolUpdateSecondConfigDialog(WeakReference(activity),
            { dialog ->
                dialog?.dismiss()
                activity?.finish()
            },
            { dialog ->
                dialog?.dismiss()
                showPrivacyProtocolUpdateDialog()
            })
    }

    private fun doAgree(isGlobal: Boolean) {
        if (isGlobal) {
            PrivacyProtocolStorage.savePrivacyProtocolOpened("1")
        } else {
            PrivacyProtocolStorage.savePrivacyProtocolUpdateStatus("0")
        }
        // If the fragment is detached, nothing is initialized and initPage never runs.
        context?.applicationContext?.let {
            InitializationInstructor.authorize(it, true)
            InitializationInstructor.init(it)
            initPage()
        }
    }

    private fun initPage() {
        mAction = Runnable {
            if (!this.isIntoMain) {
                this.isIntoMain = true
                this.toDesktop()
            }
        }
        // Navigation fires after 2000 ms, while the version pull and token refresh below run in
        // the meantime.
        mHandler.postDelayed(mAction!!, DELAY_TIME)
        PrivacyProtocolModel.pullProtocolVersion()
        val userInfo = AccountManger.getUseInfo()
        userInfo?.run {
            token?.let {
                // Called without a condition, so the response does not affect navigation.
                requestNetWorkByRefreshToken(uId, token)
            }
        }
    }

    private fun toDesktop() {
            this.startMainActivity()

    }

    private fun startMainActivity() {
        // For a new version, the three guide images are preloaded at full-screen size and
        // GuideActivity opens 2000 ms later, about 4 s after initPage.
        if (ComomUtils.checkIsNewVersion(application)) {
            val displayMetrics = resources.displayMetrics
            Glide.with(this).load(R.mipmap.img_p1).apply(
                RequestOptions().diskCacheStrategy(
                    DiskCacheStrategy.NONE)).
                preload(displayMetrics.widthPixels, displayMetrics.heightPixels)

            Glide.with(this).load(R.mipmap.img_p2).apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            )
                .preload(
                    displayMetrics.widthPixels,
                    displayMetrics.heightPixels
                )

            Glide.with(this).load(R.mipmap.img_p3).apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            )
                .preload(
                    displayMetrics.widthPixels,
                    displayMetrics.heightPixels
                )


            Handler().postDelayed({
                if(activity!=null) {
                    val intent = Intent(activity, GuideActivity::class.java)
                    startActivity(intent)
                    activity?.finish()
                }
            }, 2000)
        } else {
                // The null check skips navigation if the fragment has already left its activity.
                if (activity != null) {
                val intent = Intent(activity, MainActivity::class.java)
                // Forwards the current arguments, which onNewIntent may have replaced.
                intent.putExtras(arguments)
                intent.putExtra("activity.task", "main")
                startActivity(intent)
                activity?.finish()
            }

        }
    }


    private fun jumpWhenCanClick() {
        val activity = this.activity
        // Without focus, the jump is deferred once and the flag is set; onResume only calls this
        // while the flag is set, so that path reaches the runnable.
        if (activity?.hasWindowFocus() != true && !this.waitingOnRestart) {
            this.waitingOnRestart = true
        } else {
            mAction?.run()
        }

    }

    fun requestNetWorkByRefreshToken(
        uid: String?,
        token: String?,
        condition: (() -> Unit)? = null
    ) {
        val requestParams:MutableMap<String, String?> = mutableMapOf()
        requestParams["uid"] = uid
        // Sends {"uid": uid} as JSON with the token in a header, tags the request with this
        // fragment, and invokes condition only on success.
        OkGo.post<BaseResponseWrapper<Void>>(Urls.Main.REFRESH_USER_TOKEN)
            .tag(this)
            .headers("token", token)
            .upJson(GsonUtils.toJson(requestParams))
            .execute(object : JsonCallback<BaseResponseWrapper<Void>>() {
                override fun onSuccess(response: Response<BaseResponseWrapper<Void>>) {
                    condition?.invoke()
                }
            })
    }

    override fun onDestroyView() {
        // Removes the pending navigation so it cannot fire after the view is gone.
        mAction?.let { mHandler.removeCallbacks(it) }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (this.waitingOnRestart) {
            this.jumpWhenCanClick()
        }

    }

    override fun onNewIntent(intent: Intent?) {
        val arguments: Bundle? = intent?.extras
        // Null extras leave the existing arguments in place.
        arguments?.run { setArguments(this) }
    }
}
