/*
 * Runs the launch screen: it restores any saved session, asks for privacy consent on first use,
 * shows a server-provided splash image, and then sends the user to the right screen.
 * SplashPresenter handles token refresh and image loading and reports back through the ISplashView
 * callbacks. Each callback either starts the three-second TimeCount or calls goon() directly. The
 * timer's finish also calls goon(), which routes to login, profile completion, a deep-link target
 * or the main screen. The flags privacyDialogShowing and isFirst are shared across these paths, so
 * goon() does nothing until consent is given and the first onResume has run.
 */
package com.cydanex.meitu.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cydanex.meitu.R
import com.cydanex.meitu.application.MyApp
import com.cydanex.meitu.base.ApplicationConst
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.contract.ISplashPresenter
import com.cydanex.meitu.contract.ISplashView
import com.cydanex.meitu.extension.getCompatColor
import com.cydanex.meitu.extension.getScreenHeight
import com.cydanex.meitu.extension.getScreenWidth
import com.cydanex.meitu.model.Session
import com.cydanex.meitu.model.SplashImgModel
import com.cydanex.meitu.presenter.SplashPresenter
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.PublicTools
import com.cydanex.meitu.util.SharedPreferencesHelper
import java.util.LinkedHashSet
import java.util.UUID

class SplashActivity : BaseActivity(), ISplashView {

    /**
     * Called once the presenter has image data. The image is sized to fill the screen width at its
     * own aspect ratio, e.g. a 1080x1920 image on a 720px-wide screen gets height 1920*720/1080 =
     * 1280. The timer then gives three seconds of display before goon(). Integer math is used, so
     * an imgWidth of 0 throws.
     */
    override fun loadImgSuccess(adModel: SplashImgModel) {
        if (!privacyDialogShowing) {
            timer.start()
        }
        splashIv.layoutParams.height = adModel.imgHeight * getScreenWidth() / adModel.imgWidth
        // If loading fails, the user moves on at once instead of waiting on an empty view.
        // Returning false from both listeners lets Glide go on with its normal handling, so the
        // drawable is still set on success.
        Glide.with(this).load(adModel.img).listener(object : RequestListener<Drawable?> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                goon()
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(splashIv)
    }

    /**
     * With no image to show there is nothing to wait for, so these callbacks skip the timer and
     * try to leave straight away.
     */
    override fun loadImgSuccessWithNoImg() {
        goon()
    }

    override fun refreshTokenFailed() {
        goon()
    }

    override fun loadSplashImgFailed() {
        goon()
    }


    /**
     * Lazy, so the presenter is built only when onCreate or the consent flow first needs it.
     */
    private val presenter: ISplashPresenter by lazy { SplashPresenter(this) }
    /**
     * Starts true so goon() stays blocked until onResume has checked the stored consent flag or
     * the user accepts the dialog.
     */
    private var privacyDialogShowing = true
    /**
     * onResume runs again after returning from the protocol or policy pages, so this flag keeps
     * the setup there to a single run.
     */
    private var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        hideBottomUIMenu()
        // A stored session is made global before anything else. Only then are statistics and token
        // refresh started, and a refresh failure comes back as refreshTokenFailed and goes on to
        // goon().
        if (!PublicTools.isEmpty(SharedPreferencesHelper.getInstance(this).getStringValue("session"))) {
            ApplicationConst.session = GsonUtil.fromJson(SharedPreferencesHelper.getInstance(this).getStringValue("session"), Session::class.java)
            //刷新token
            presenter.launchStatistics()
            presenter.refreshToken()
        }
        splashIv = findViewById(R.id.iv_splash)
        bottomIv = findViewById(R.id.iv_bottom)
        // bottom logo is scaled from a 750px-wide design
        bottomIv.layoutParams.width = (509 * (getScreenWidth() / 750f)).toInt()
        bottomIv.layoutParams.height = (123 * (getScreenWidth() / 750f)).toInt()
    }

    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
            // A stored device id is reused. Otherwise a random UUID with its dashes removed (32
            // hex characters) is created and saved, so later launches report the same id.
            ApplicationConst.IMEI = SharedPreferencesHelper.getInstance(this).getStringValue("IMEI")
            if (TextUtils.isEmpty(ApplicationConst.IMEI)) {
                val uuid = UUID.randomUUID()
                ApplicationConst.IMEI = uuid.toString().replace("-", "")
                SharedPreferencesHelper.getInstance(this)
                    .putStringValue("IMEI", ApplicationConst.IMEI)
            }

            if (isFirst) {
                isFirst = false
                ApplicationConst.IMEI = SharedPreferencesHelper.getInstance(this).getStringValue("IMEI")
                if (TextUtils.isEmpty(ApplicationConst.IMEI)) {
                    val uuid = UUID.randomUUID()
                    ApplicationConst.IMEI = uuid.toString().replace("-", "")
                    SharedPreferencesHelper.getInstance(this).putStringValue("IMEI", ApplicationConst.IMEI)
                }
                if (!SharedPreferencesHelper.getInstance(this).getBooleanValue("used")) {
                    showPrivacyDialog()
                } else {
                    privacyDialogShowing = false
                }
                val used = SharedPreferencesHelper.getInstance(this).getBooleanValue("used")
                if (used) {
                    presenter.loadSplashImg(
                            getScreenWidth(), getScreenHeight()
                    )
                }
            }

            // The "used" flag records accepted consent. Without it the dialog takes over, and the
            // splash image is only requested after confirmation. With it the flag is cleared here
            // so goon() can proceed.
            if (!SharedPreferencesHelper.getInstance(this).getBooleanValue("used")) {
                showPrivacyDialog()
            } else {
                privacyDialogShowing = false
            }
            val used = SharedPreferencesHelper.getInstance(this).getBooleanValue("used")
            if (used) {
                presenter.loadSplashImg(
                        getScreenWidth(), getScreenHeight()
                )
            }
        }


    }

    private fun hideBottomUIMenu() {
        // Below API 12 nothing changes. On 12 to 18 the value of View.GONE is written as the
        // system UI flags. From 19 on, immersive fullscreen flags hide the status and navigation
        // bars and let the layout extend beneath them.
        if (android.os.Build.VERSION.SDK_INT in 12..18) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.GONE
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                val decorView = window.decorView
                val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
                decorView.systemUiVisibility = uiOptions
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
    }

    /**
     * This is the single exit from the splash. It is blocked while consent is pending, before
     * the first onResume and once the splash is finishing, so the timer, image failure and token
     * failure callbacks cannot leave early or route twice.
     */
    internal fun goon() {
        // The isFinishing check also guards against a second route if the timer and a failure
        // callback both arrive.
        if (privacyDialogShowing || isFirst || isFinishing) {
            return
        }
        // Cancelling stops a pending timer from calling goon() again after this route has started.
        timer.cancel()
        if (ApplicationConst.session == null)
           LoginActivity.show(this)
        else  if (ApplicationConst.session.fillInfo) {
            FillInfoActivity.show(this,false)
        }else {
            if (intent.data != null) {
                val uri: Uri = intent.data!!
                // A deep link is routed only when scheme, host, urltype and id all match. Any
                // missing part falls back to MainActivity.
                if ("galleryapp" == uri.scheme && "galleryapp.example" == uri.host) {
                    val urltype = uri.getQueryParameter("urltype")
                    val objid = uri.getQueryParameter("id")
                    if (!urltype.isNullOrEmpty() && !objid.isNullOrEmpty()) {
                        when (urltype) {
                            "activity" -> {
                                // An activity link without a title opens the main screen, not the
                                // detail page.
                                if (uri.getQueryParameter("title").isNullOrEmpty()) {

                                    MainActivity.show(this)
                                } else {

                                    ActiveDetailActivity.show(this, objid, uri.getQueryParameter("title"),1)

                                }

                            }
                            "works" -> {
                                ContentActivity.show(this,objid,1,1)

                            }
                            "article" -> {
                                ContentActivity.show(this,objid,2,1)
                            }
                            "user" -> {
                                MyHomePageActivity.show(this,objid,1)

                            }
                            else -> {
                                MainActivity.show(this)


                            }
                        }
                    } else {
                        MainActivity.show(this)
                    }

                } else {
                    MainActivity.show(this)

                }

            } else if (!intent.getStringExtra("type").isNullOrEmpty()) {
                val type = intent.getStringExtra("type")
                if (type == "4") {

                    MainActivity.show(this,type,intent.getStringExtra("typeId"
                    ))
                } else {

                    MainActivity.show(this, type)


                }

            } else {
                MainActivity.show(this)


            }
        }

        finish()
    }

    /**
     * 3000 ms total with 1000 ms ticks. Created lazily on first start, so it exists only once an
     * image has loaded.
     */
    internal val timer: TimeCount by lazy { TimeCount(3000, 1000) }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {


        override fun onTick(millisUntilFinished: Long) {
        }

        /**
         * The only action of the timer; the ticks do nothing.
         */
        override fun onFinish() {
            goon()
        }
    }


    private lateinit var splashIv: ImageView
    private lateinit var bottomIv: ImageView

    private fun showPrivacyDialog() {
        val dialog =
                Dialog(
                        this,
                        R.style.PrivacyDialogTheme
                )
        // Not cancelable, so back and outside taps cannot dismiss it; one of the two buttons must
        // be used.
        dialog.show()
        dialog.setCancelable(false)

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_alert, null)
        val descTv = view.findViewById<TextView>(R.id.tv_desc)
        val confirmButton = view.findViewById<Button>(R.id.btn_confirm)
        val cancelButton = view.findViewById<Button>(R.id.btn_cancel)
        val builder = SpannableStringBuilder()
        builder.append("为了更好的保护您的权益，请您充分阅读《星河相册用户服务协议》和《星河相册隐私政策》，同时为了遵守相关部门的监管要求，特向您说明如下：\n" +
                "1、为向您提供基本服务，我们会遵循正当、合法、必要的原则收集和使用信息，但不会因您同意了隐私政策而进行强制捆绑式的信息收集；\n" +
                "2、为保障我们服务所必须，我们可能会基于您的授权，收集和使用您的设备和位置、日志等信息，以便为你浏览图片、信息推荐和安全风控，您有权拒绝或取消授权；\n" +
                "3、未经您的授权同意，我们不会将您的信息共享给第三方或用于您未授权的其他用途；但为实现信息分享、宣传推广、参加相关活动等目的所必须，我们可能会调用剪切板并使用与功能相关的最小必要信息（口令、链接等）；\n" +
                "4、您可以查询、更正、删除您的个人信息，我们也提供账户注销的渠道。\n" +
                "如果您同意，请点击下面的按钮以接受我们的服务")
        // Offsets 18 to 30 and 31 to 41 span the two bracketed document titles in the text above.
        // They are character indexes and must move with any wording change.
        builder.setSpan(ForegroundColorSpan(getCompatColor(R.color.c_3968e4)), 18, 30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                gotoProtocol()
            }

            // Only the underline is turned off. The super call is skipped, so the colour comes
            // from the ForegroundColorSpan.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 18, 30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(ForegroundColorSpan(getCompatColor(R.color.c_3968e4)), 31, 41, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                gotoPrivacy()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 31, 41, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        descTv.movementMethod = LinkMovementMethod.getInstance()
        descTv.text = builder

        // Acceptance is persisted before the image request, so later launches skip the dialog.
        // loadImgSuccess then sees the flag cleared and starts the timer. initAgreePrivate runs
        // only after this point.
        confirmButton.setOnClickListener {
            dialog.dismiss()
            privacyDialogShowing = false
            SharedPreferencesHelper.getInstance(this).putBooleanValue("used", true)
            presenter.loadSplashImg(getScreenWidth(), getScreenHeight())

            MyApp.getMyApplication().initAgreePrivate()
        }

        // Declining does not exit at once. It shows a second prompt that can reopen this dialog.
        cancelButton.setOnClickListener {
            dialog.dismiss()
            showPrivacyRepeatDialog()
        }

        dialog.setContentView(view)
    }

    private fun showPrivacyRepeatDialog() {
        val dialog =
                Dialog(
                        this,
                        R.style.PrivacyDialogTheme
                )
        dialog.show()
        dialog.setCancelable(false)

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_alert_repeat, null)
        val descTv = view.findViewById<TextView>(R.id.tv_desc)
        val confirmButton = view.findViewById<Button>(R.id.btn_confirm)
        val cancelButton = view.findViewById<Button>(R.id.btn_cancel)

        val builder = SpannableStringBuilder()
        builder.append("您需要同意《星河相册用户服务协议》和《星河相册隐私政策》我们才能继续为你服务")
        // These offsets index the shorter text of this dialog, not the first one.
        builder.setSpan(ForegroundColorSpan(getCompatColor(R.color.c_3968e4)), 5, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                gotoProtocol()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 5, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(ForegroundColorSpan(getCompatColor(R.color.c_3968e4)), 18, 27, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                gotoPrivacy()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 18, 27, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        descTv.movementMethod = LinkMovementMethod.getInstance()
        descTv.text = builder

        // Builds a fresh consent dialog rather than reusing the dismissed one.
        confirmButton.setOnClickListener {
            dialog.dismiss()
            showPrivacyDialog()
        }

        // Refusing a second time ends the app through onBackPressed below.
        cancelButton.setOnClickListener {
            dialog.dismiss()
            onBackPressed()
        }

        dialog.setContentView(view)
    }

    private fun gotoProtocol() {
        ProtocolActivity.show(this@SplashActivity)
    }

    private fun gotoPrivacy() {
        PrivacyPolicyActivity.show(this@SplashActivity)
    }

    /**
     * Back on this screen goes to the launcher and kills the process instead of finishing the
     * activity, so there is no screen left behind it.
     */
    override fun onBackPressed() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }



    /**
     * Push registration happens only after consent. It sets the alias to the session uid. Tags are
     * copied into a LinkedHashSet, which keeps their order and drops duplicates, and they are sent
     * only when at least one exists.
     */
    private fun initJPush() {
        val used = SharedPreferencesHelper.getInstance(this).getBooleanValue("used")
        if (used) {
            JPushInterface.setAlias(this, 0, ApplicationConst.session.uid);
            val tags = ApplicationConst.session.tags
            tags?.let {
                val tagSet: MutableSet<String> = LinkedHashSet()
                tags.forEach {
                    tagSet.add(it)

                }
                if (tagSet.isNotEmpty()) {
                    JPushInterface.setTags(this, 0, tagSet);
                }
            }
        }
    }

}
