package com.cydanex.meitu.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.cydanex.meitu.R
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.base.BaseObject
import com.cydanex.meitu.contract.IOpenContactPresenter
import com.cydanex.meitu.contract.IOpenContactView
import com.cydanex.meitu.model.UserContact
import com.cydanex.meitu.presenter.OpenContactPresenter
import com.cydanex.meitu.util.GalleryUtil
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.HGToast
import com.cydanex.meitu.util.MyLog
import com.cydanex.meitu.util.OKHttpUtils
import com.cydanex.meitu.util.RSAUtil
import java.io.File
import java.lang.ref.WeakReference

/**
 * The contact card application (phone, QQ and WeChat QR code), shown by its review status:
 * -1/0 not applied, 1 approved, 2 under review (read only), 3 refused (with the reason). The current
 * values are loaded first; a submission goes back to review.
 */
class ApplyOpenContactActivity : BaseActivity(), IOpenContactView {
    private lateinit var stateTv: TextView
    private lateinit var phoneEt: EditText
    private lateinit var qqEt: EditText
    private lateinit var wxCodeIv: ImageView
    private lateinit var submitBtn: Button
    private var status = -1
    private var wxCodeUrl: String? = null
    private val presenter: IOpenContactPresenter by lazy { OpenContactPresenter(this) }
    private val mHandler = MyHandler(this)

    companion object {
        private const val STATUS = "status"
        private const val SELECT_PIC = 1000
        private const val UPLOADTAG = 1001
        private const val SUBMITTAG = 1002

        @JvmStatic
        fun show(context: Context, status: Int) {
            val intent = Intent(context, ApplyOpenContactActivity::class.java)
            intent.putExtra(STATUS, status)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_open_contact)
        setTitle("开通联系方式")
        stateTv = findViewById(R.id.tv_state)
        phoneEt = findViewById(R.id.et_phone)
        qqEt = findViewById(R.id.et_qq)
        wxCodeIv = findViewById(R.id.iv_wx_code)
        submitBtn = findViewById(R.id.btn_submit)
        status = intent.getIntExtra(STATUS, -1)
        when (status) {
            1 -> stateTv.text = "审核通过"
            2 -> stateTv.text = "审核中"
            3 -> stateTv.text = "审核失败"
            else -> stateTv.visibility = View.GONE
        }
        // Nothing can be changed while the application is under review.
        if (status == 2) {
            phoneEt.isEnabled = false
            qqEt.isEnabled = false
            submitBtn.visibility = View.GONE
        } else {
            wxCodeIv.setOnClickListener {
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_PIC)
            }
            submitBtn.setOnClickListener { submit() }
        }
        presenter.loadContact()
    }

    override fun loadContactSuccess(contact: UserContact) {
        contact.contact?.let {
            phoneEt.setText(it.phone)
            qqEt.setText(it.qq)
            setWxCode(it.wx_code)
        }
        if (status == 3 && !TextUtils.isEmpty(contact.log)) {
            stateTv.text = "审核失败：${contact.log}"
        }
    }

    private fun setWxCode(url: String?) {
        wxCodeUrl = url
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).placeholder(R.drawable.photo_placeholder).into(wxCodeIv)
        }
    }

    private fun submit() {
        when {
            TextUtils.isEmpty(phoneEt.text) -> HGToast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show()
            TextUtils.isEmpty(wxCodeUrl) -> HGToast.makeText(this, "请上传微信二维码", Toast.LENGTH_SHORT).show()
            else -> {
                showProgressDialog()
                val params = HashMap<String, String>()
                params["phone"] = phoneEt.text.toString()
                params["qq"] = qqEt.text.toString()
                params["wx_code"] = wxCodeUrl!!
                OKHttpUtils("set/set-user-contact", SUBMITTAG, params).postRequest(mHandler)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_PIC && resultCode == Activity.RESULT_OK && data?.data != null) {
            val path = GalleryUtil.getPath(this, data.data) ?: return
            showProgressDialog()
            OKHttpUtils("auth/upload-image", UPLOADTAG).uploadFile("files", File(path), mHandler)
        }
    }

    private class MyHandler(activity: ApplyOpenContactActivity) : Handler() {
        val mActivity: WeakReference<ApplyOpenContactActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = mActivity.get() ?: return
            activity.hideProgressDialog()
            when (msg.what) {
                UPLOADTAG -> {
                    val result = msg.obj as BaseObject
                    if (result.data is String) {
                        try {
                            val map = GsonUtil.fromJson<HashMap<String, String>>(RSAUtil.segDecode(result.data as String),
                                    object : TypeToken<HashMap<String, String>>() {}.type)
                            activity.setWxCode(map["url"])
                        } catch (e: Exception) {
                            MyLog.e("解密失败", e.message)
                            HGToast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                SUBMITTAG -> {
                    HGToast.makeText(activity, "提交成功，请等待审核", Toast.LENGTH_SHORT).show()
                    activity.finish()
                }
                -1 -> {
                    if (!TextUtils.isEmpty(msg.obj as? String)) {
                        HGToast.makeText(activity, msg.obj as String, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
