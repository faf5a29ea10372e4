/*
 * A profile form that the presenter fills with user info, after which it requests region data.
 * setLocations groups that data into provinces and their cities and only then attaches the
 * listeners. A new avatar passes through camera or gallery, rotation fix, square crop, Luban
 * compression and upload, with pathName carrying the file across activity results and saved state.
 * City and occupation choices are written into presenter.userInfo, which save() turns into the
 * request map. isFill decides whether back and a successful save just finish, or instead go to
 * login or onward after the stored session is updated.
 */
package com.cydanex.meitu.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.FileProvider

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.adpater.HeadInfoAdapter
import com.cydanex.meitu.adpater.OccupationInfoAdapter
import com.cydanex.meitu.base.ApplicationConst
import com.cydanex.meitu.base.BaseActivity
import com.cydanex.meitu.contract.IInfoPresenter
import com.cydanex.meitu.contract.IInfoView
import com.cydanex.meitu.contract.InfoType
import com.cydanex.meitu.extension.hideSoftKeyboard
import com.cydanex.meitu.extension.toast
import com.cydanex.meitu.model.Location
import com.cydanex.meitu.presenter.InfoPresenter
import com.cydanex.meitu.util.GalleryUtil
import com.cydanex.meitu.util.GsonUtil
import com.cydanex.meitu.util.ImageUtils
import com.cydanex.meitu.util.PhotoBitmapUtils
import com.cydanex.meitu.util.ProviderUtil
import com.cydanex.meitu.util.SharedPreferencesHelper
import com.cydanex.meitu.view.MyCornerImageView
import com.soundcloud.android.crop.Crop

import java.io.File

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import top.zibin.luban.OnCompressListener

//填写或修改个人资料页
//isFill为true表示个人资料编辑页，为false表示用户初次登录的首次填写资料页
class FillInfoActivity : BaseActivity(), EasyPermissions.PermissionCallbacks, IInfoView {

    companion object {
        /**
         * Intent extra key read by the lazy isFill property and written by show().
         */
        private const val ISFILL = "isFill"
        //需要两个请求码
        private const val REQUEST_CAMERA = 9204
        private const val SELECT_PIC_KITKAT = 9206

        private const val PERMISSION_CAMERA_CODE = 1000
        private const val PERMISSION_STORAGE_CODE = 1001
        /**
         * The camera option needs camera plus storage access, while the album option only needs
         * the storage pair below.
         */
        private val permissions = arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private val storagePermission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        @JvmStatic
        fun show(context: Context, isFill: Boolean) {
            val intent = Intent(context, FillInfoActivity::class.java)
            intent.putExtra(ISFILL, isFill)
            context.startActivity(intent)
        }
    }

    /**
     * Created on first use; its userInfo is the shared state that every handler here reads and
     * mutates.
     */
    private val presenter: IInfoPresenter by lazy {
        InfoPresenter(this)
    }
    private lateinit var headIv: MyCornerImageView
    private lateinit var nickNameEt: EditText
    private lateinit var cityLayout: LinearLayout
    private lateinit var cityTv: TextView
    private lateinit var jobLayout: LinearLayout
    private lateinit var jobTv: TextView
    private lateinit var saveBtn: Button
    /**
     * Assigned only in setLocations, so reading it before region data arrives throws.
     */
    private lateinit var mLocations: ArrayList<Location>
    private var provinceLocations: ArrayList<Location> = ArrayList()
    /**
     * Index-aligned with provinceLocations: cityLocations[i] holds the cities of
     * provinceLocations[i], and the picker and its select callback depend on that alignment.
     */
    private var cityLocations: ArrayList<List<Location>> = ArrayList()
    //拍照图片存储路径
    private var pathName: String = ""
    /**
     * Both popups and the city picker are built on their first tap and checked with isInitialized.
     */
    private lateinit var headWindow: PopupWindow
    private lateinit var occupationWindow: PopupWindow
    /**
     * Internal so the picker's custom listeners in this package can reach it to return data and
     * dismiss.
     */
    internal lateinit var cityOptions: OptionsPickerView<Location>
    /**
     * A launch without the extra defaults to false, so it takes the first-time-fill paths for back
     * and save.
     */
    private val isFill:Boolean by lazy {
        intent.getBooleanExtra(ISFILL,false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fillinfo)
        setTitle("个人资料")
        // Toolbar back mirrors onKeyUp: in edit mode it just closes, otherwise it returns to
        // login.
        mToolbar.setNavigationOnClickListener {
            if (isFill) {
                finish()
            } else if (!isFill) {
                LoginActivity.show(this)
                finish()
            }
        }
        // Restores the camera photo path so a capture result arriving after the activity is
        // recreated still finds the file; onSaveInstanceState always writes this key.
        savedInstanceState?.let {
            pathName = it.getString("filePath")!!
        }
        initViews()
        // The dialog opened here is hidden in setLocations, that is, only after both user info and
        // region data have loaded.
        showProgressDialog()
        presenter.loadUserInfo(InfoType.FILL)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets EasyPermissions dispatch to onPermissionsGranted/onPermissionsDenied and rerun the
        // @AfterPermissionGranted methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("filePath", pathName)
        super.onSaveInstanceState(outState)
    }

    private fun initViews() {
        headIv = findViewById(R.id.iv_head)
        nickNameEt = findViewById(R.id.et_nickName)
        cityLayout = findViewById(R.id.layout_city)
        cityTv = findViewById(R.id.tv_city)
        jobLayout = findViewById(R.id.layout_occupation)
        jobTv = findViewById(R.id.tv_job)
        saveBtn = findViewById(R.id.btn_save)
    }

    //获取到UserInfo后填充数据
    override fun loadUserInfoSuccess() {
        // Region loading starts only after user info succeeds, so setLocations and the listeners
        // always follow this fill.
        presenter.loadRegionData()
        val userInfo = presenter.userInfo
        Glide.with(this)
                .load(userInfo.info.avatar)
                .placeholder(R.drawable.head_placeholder)
                .into(headIv)
        // The shortTitles are joined with no separator, e.g. "A" and "B" become "AB"; an empty
        // list clears the field.
        if (userInfo.info.location_arr.isNotEmpty()){
            val stringBuffer = StringBuffer()
            userInfo.info.location_arr.forEach {
                stringBuffer.append(it.shortTitle)
            }
            cityTv.setText(stringBuffer.toString())
        } else {
            cityTv.setText("")
        }
        // The return exits loadUserInfoSuccess itself at the first occupation whose id matches;
        // with no match, jobTv keeps its current text.
        if (!userInfo.oclsit.isEmpty()) userInfo.oclsit.forEach {
            if (it.id == userInfo.info.occupationId) {
                jobTv.setText(it.name)
                return
            }
        }
    }

    override fun setLocations(locations: ArrayList<Location>) {
        // Listeners are attached even when the list is empty; the province and city lists then
        // stay empty.
        hideProgressDialog()
        mLocations = locations
        if (mLocations.isNotEmpty()) {
            setProvinceLocations()
            setCityLocations()
        }
        //每个控件设置监听事件
        addListener()
    }

    private fun setProvinceLocations() {
        mLocations.forEach {
            // Entries with this pid become provinceLocations, in input order.
            if (it.pid == "100000") provinceLocations.add(it)
        }
    }

    private fun setCityLocations() {
        // For each province, all locations whose pid equals its id are collected. A province
        // without cities still gets an empty list, which keeps the indexes aligned.
        provinceLocations.forEach { province ->
            val list = ArrayList<Location>()
            mLocations.forEach { city ->
                if (city.pid == province.id) list.add(city)
            }
            cityLocations.add(list)
        }
    }

    /**
     * Runs once per region load; until then, taps on the avatar, city, job and save controls do
     * nothing.
     */
    private fun addListener() {
        //实时判断昵称输入内容
        nickNameEt.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Save is enabled only when nickname, city and job are all non-empty. Nickname
                // edits recheck that here, and the occupation and city selections recheck it
                // themselves.
                saveBtn.isEnabled = !nickNameEt.text.isNullOrEmpty() && !cityTv.text.isNullOrEmpty()
                        && !jobTv.text.isNullOrEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        headIv.setOnClickListener {
            hideSoftKeyboard()
            if (!::headWindow.isInitialized) {
                createHeadWindow()
            }
            // Shown anchored to the bottom of the content root; the same instance is reused on
            // later taps.
            headWindow.showAtLocation(findViewById<android.view.View>(android.R.id.content), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
        jobLayout.setOnClickListener {
            hideSoftKeyboard()
            if (!::occupationWindow.isInitialized) {
                createOccupationWindow()
            }
            occupationWindow.showAtLocation(findViewById<android.view.View>(android.R.id.content), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        }

        cityLayout.setOnClickListener {
            hideSoftKeyboard()
            if (!::cityOptions.isInitialized) {
                initCityOptions()
            }
            cityOptions.show()
        }

        saveBtn.setOnClickListener {
            save()
        }
    }

    private fun createHeadWindow() {
        val view = LayoutInflater.from(this)
                .inflate(R.layout.info_sex_layout, null)
        val genderLv = view.findViewById<ListView>(R.id.list_sex)
        // The popup is full screen, so a tap on the root view outside the list dismisses it.
        view.setOnClickListener { headWindow.dismiss() }
        val data = listOf("拍照", "从相册选择")
        val adapter = HeadInfoAdapter(this, data)
        genderLv.adapter = adapter
        // Position 0 maps to "拍照" (camera) and position 1 to "从相册选择" (album). When a permission is
        // missing, it is requested first, and after the grant @AfterPermissionGranted reruns
        // openCamera or openAlbum, which dismisses this popup.
        genderLv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> {
                    if (EasyPermissions.hasPermissions(this, *permissions)) {
                        openCamera()
                    } else {
                        EasyPermissions.requestPermissions(this, "", PERMISSION_CAMERA_CODE, *permissions)
                    }
                }
                1 -> {
                    if (EasyPermissions.hasPermissions(this, *storagePermission)) {
                        openAlbum()
                    } else {
                        EasyPermissions.requestPermissions(this, "", PERMISSION_STORAGE_CODE, *storagePermission)
                    }
                }
            }
        }
        // Sized MATCH_PARENT both ways so the inflated root covers the screen and catches the
        // outside taps.
        headWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        headWindow.isFocusable = true
        headWindow.isOutsideTouchable = true
        headWindow.update()
        headWindow.setBackgroundDrawable(BitmapDrawable())
    }

    private fun createOccupationWindow() {
        val view = LayoutInflater.from(this)
                .inflate(R.layout.info_occupation_layout, null)
        val occupationLv = view.findViewById<ListView>(R.id.list_occupation)
        view.setOnClickListener {
            occupationWindow.dismiss()
        }
        // The adapter and the click handler read the same oclsit list, so a row position maps
        // directly to an occupation.
        val list = presenter.userInfo.oclsit
        val adapter = OccupationInfoAdapter(this, list)
        occupationLv.adapter = adapter
        occupationLv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val occupation = presenter.userInfo.oclsit[position]
            jobTv.setText(occupation.name)
            // save() later sends this id as occupation_id.
            presenter.userInfo.info.occupationId = occupation.id
            saveBtn.isEnabled = !nickNameEt.getText().isNullOrEmpty() && !cityTv.getText().isNullOrEmpty()
                    && !jobTv.getText().isNullOrEmpty()
            occupationWindow.dismiss()
        }
        occupationWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        occupationWindow.isFocusable = true
        occupationWindow.isOutsideTouchable = true
        occupationWindow.update()
        occupationWindow.setBackgroundDrawable(BitmapDrawable())
    }

    private fun initCityOptions() {
        cityOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, _, _ ->
            val cityString = provinceLocations[options1].shortTitle + cityLocations[options1][options2].pickerViewText
            cityTv.setText(cityString)
            //将所选择的地址写入userInfo的location_arr
            presenter.userInfo.info.location_arr = listOf(provinceLocations[options1], cityLocations[options1][options2])
            saveBtn.isEnabled = !nickNameEt.getText().isNullOrEmpty() && !cityTv.getText().isNullOrEmpty()
                    && !jobTv.getText().isNullOrEmpty()
        }).setLayoutRes(R.layout.pickerview_city_options, CityOptionsCustomListener(this))
                .setLineSpacingMultiplier(2f)
                .build()
        // Two aligned lists give two linked wheels, where the second wheel lists cities of the
        // province selected in the first.
        cityOptions.setPicker(provinceLocations, cityLocations)
    }

    @AfterPermissionGranted(PERMISSION_CAMERA_CODE)
    private fun openCamera() {
        // The photo is kept under the app's external cache in a "person" folder, which is created
        // when absent.
        val pathDir = File("$externalCacheDir/person")
        if (!pathDir.exists()) {
            pathDir.mkdirs()
        }
        // The fixed name means each capture overwrites the previous photo.
        pathName = "${pathDir.absolutePath}/photo.jpg"
        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(pathName)))
        } else {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this),
                            File(pathName)))
        }
        // The result arrives in onActivityResult under REQUEST_CAMERA.
        startActivityForResult(intentCamera, REQUEST_CAMERA)
        headWindow.dismiss()
    }

    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    private fun openAlbum() {
        val intentAlbum = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // The picked image's URI comes back in onActivityResult under SELECT_PIC_KITKAT.
        startActivityForResult(intentAlbum, SELECT_PIC_KITKAT)
        headWindow.dismiss()
    }

    private fun save() {
        // City is not checked here; the save button's enabled state already requires it.
        if (nickNameEt.text.isNullOrEmpty()) {
            toast("请输入昵称")
        } else if (jobTv.text.isNullOrEmpty()) {
            toast("请选择职业")
        } else {
            showProgressDialog()
            presenter.userInfo.info.nickname = nickNameEt.text.toString()
            val map = HashMap<String, String>()
            map["nickname"] = presenter.userInfo.info.nickname
            // Location ids are joined with "-" and the trailing dash removed, e.g. ids "11" and
            // "1101" give "11-1101". When location_arr is empty, no "location" key is sent.
            val stringBuffer = StringBuffer()
            presenter.userInfo.info.location_arr.forEach {
                stringBuffer.append(it.id + "-")
            }
            if (stringBuffer.isNotEmpty()) {
                stringBuffer.setLength(stringBuffer.length - 1)
                map["location"] = stringBuffer.toString()
            }
            map["occupation_id"] = presenter.userInfo.info.occupationId
            // Completion arrives in saveSuccess.
            presenter.save(InfoType.FILL, map)
        }
    }

    /**
     * A settings dialog appears only when some permission is permanently denied; an ordinary
     * denial does nothing.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (PERMISSION_CAMERA_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要相机与存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build()
                        .show()
            }
        } else if (PERMISSION_STORAGE_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build()
                        .show()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        //do nothing
    }

    /**
     * Reports false for every permission.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CAMERA -> {
                if (Activity.RESULT_OK == resultCode) {
                    // The rotation fix may return a different path, so pathName is updated before
                    // cropping.
                    pathName = PhotoBitmapUtils.amendRotatePhoto(pathName, this)
                    val destination = Uri.fromFile(File(pathName))
                    // Source and destination are the same URI, so the crop overwrites the file and
                    // pathName still names the cropped image at REQUEST_CROP.
                    Crop.of(Uri.fromFile(File(pathName)), destination)
                            .asSquare()
                            .start(this)
                }
            }
            SELECT_PIC_KITKAT -> {
                if (Activity.RESULT_OK == resultCode) {
                    val uri = data?.data
                    // From KitKat on, the path is resolved from the returned URI; older versions
                    // resolve it from the whole intent.
                    pathName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        GalleryUtil.getPath(this, uri)
                    } else {
                        GalleryUtil.selectImage(this, data)
                    }
                    pathName = PhotoBitmapUtils.amendRotatePhoto(pathName, this)
                    val destination = Uri.fromFile(File(pathName))
                    // An empty resolved path ends handling without cropping.
                    if (pathName.isNullOrEmpty()) return
                    Crop.of(Uri.fromFile(File(pathName)), destination)
                            .asSquare()
                            .start(this)
                }
            }
            Crop.REQUEST_CROP -> {
                if (Activity.RESULT_OK == resultCode) {
                    // The cropped file at pathName is compressed; a successful non-null result is
                    // uploaded and ends in uploadSuccess, while a failure only shows a toast.
                    ImageUtils.lubanImage(this, pathName, object : OnCompressListener {
                        override fun onSuccess(file: File?) {
                            //压缩成功后，上传
                            file?.let {
                                presenter.uploadAvatar(it)
                            }
                        }

                        override fun onStart() {
                        }

                        override fun onError(e: Throwable?) {
                            toast("图片压缩失败")
                        }
                    })
                }
            }
        }
        // Called for every request code, including ones not matched above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun uploadSuccess(avatar: String) {
        //加载图片
        presenter.userInfo.info.avatar = avatar
        Glide.with(this)
                .load(avatar)
                .placeholder(R.drawable.head_placeholder)
                .into(headIv)
    }

    override fun saveSuccess() {
        toast("保存成功")
        if (isFill) {
            finish()
        } else if (!isFill) {
            // For first-time fill, the session's fillInfo flag is cleared and the whole session is
            // persisted as JSON under "session" in shared preferences.
            ApplicationConst.session.fillInfo = false
            SharedPreferencesHelper.getInstance(this)
                    .putStringValue("session",GsonUtil.toJson(ApplicationConst.session))
            // An isSubscribe value of 1 goes to MainActivity; any other value goes to
            // SubscribeActivity.
            if (ApplicationConst.session.isSubscribe == 1) {
                MainActivity.show(this)
            } else {
                SubscribeActivity.show(this)
            }
            finish()
        }
    }

    //捕获后退键点击事件
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Handling back on key-up and returning true stops the default back behaviour from also
        // running, so first-time fill goes to login instead of simply closing.
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.action) {
            if (isFill) {
                finish()
            } else if (!isFill) {
                LoginActivity.show(this)
                finish()
            }
            return true
        }
        return super.onKeyUp(keyCode, event)
    }
}
