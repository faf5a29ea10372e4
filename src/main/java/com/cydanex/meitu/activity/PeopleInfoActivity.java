/*
 * Lets the user view and edit their profile and change their avatar. onCreate shows a progress
 * dialog and asks the presenter for the user info. loadUserInfoSuccess fills the form, requests
 * region data and wires the pop-up listeners. setLocations builds a two-level location list,
 * enables the city picker and hides the progress dialog. For the avatar, the permission check
 * leads to the camera or gallery, then rotation correction, a square crop, Luban compression and
 * presenter.uploadAvatar, with pathName tracking the photo file across these steps. save validates
 * the form, sends a parameter map through presenter.save, and saveSuccess closes the screen.
 */
package com.cydanex.meitu.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.HeadInfoAdapter;
import com.cydanex.meitu.adpater.OccupationInfoAdapter;
import com.cydanex.meitu.adpater.SexInfoAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.contract.IInfoPresenter;
import com.cydanex.meitu.contract.IInfoView;
import com.cydanex.meitu.contract.InfoType;
import com.cydanex.meitu.model.Location;
import com.cydanex.meitu.model.Occupation;
import com.cydanex.meitu.model.Sex;
import com.cydanex.meitu.model.UserInfo;
import com.cydanex.meitu.presenter.InfoPresenter;
import com.cydanex.meitu.util.GalleryUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.ImageUtils;
import com.cydanex.meitu.util.PhotoBitmapUtils;
import com.cydanex.meitu.util.ProviderUtil;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.view.MyCornerImageView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.OnCompressListener;

/**
 * Acts as the presenter's view through the IInfoView callbacks, and takes permission results from
 * EasyPermissions through PermissionCallbacks.
 */
public class PeopleInfoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, IInfoView {

    /**
     * Built when the field is initialised, with this activity as its view, so it exists before
     * onCreate runs; every load, save and upload result comes back through the IInfoView methods
     * below.
     */
    private IInfoPresenter presenter = new InfoPresenter(this);

    MyCornerImageView headIv;
    EditText userNameEt;
    EditText nickNameEt;
    LinearLayout sexLayout;

    TextView sexTv;
    EditText qqEt;
    EditText weixinEt;

    LinearLayout cityLayout;
    TextView cityTv;

    LinearLayout jobLayout;
    TextView jobTv;

    LinearLayout descLayout;
    TextView descTv;

    PopupWindow headWindow;
    PopupWindow sexWindow;
    PopupWindow occupationWidow;

    /**
     * mLocations holds the flat list from the presenter. provinceLocations and cityLocations are
     * parallel: cityLocations.get(i) holds the children of provinceLocations.get(i), and the
     * picker relies on that shared index. cityOptions is built on the first tap.
     */
    List<Location> mLocations;
    List<Location> provinceLocations;
    List<List<Location>> cityLocations;
    OptionsPickerView cityOptions;

    /**
     * Path of the avatar photo being processed. It is set to the camera output, replaced by the
     * rotation-corrected path, used as both crop input and output, and finally compressed. It is
     * kept in the saved state so a result that arrives after recreation still finds the file.
     */
    String pathName;

    /**
     * Stays null until loadUserInfoSuccess. save, the pop-ups and the picker all dereference it,
     * so their listeners are attached only after it is loaded.
     */
    UserInfo mUserInfo;

    private static final int PERMISSION_CAMERA_CODE = 1000; //相机权限
    private static final int PERMISSION_STORAGE_CODE = 1001;//存储权限

    /**
     * The camera option asks for storage access as well as the camera; hasPermissions is true only
     * when every entry in the array is granted.
     */
    String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] storagePermission = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Entry point for other screens; no extras are passed because the data is loaded through the
     * presenter.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, PeopleInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request codes that onActivityResult uses to tell camera and gallery results apart. Any other
     * successful result that is not a crop is read as the description screen's reply.
     */
    public static final int REQUEST_CAMERA = 9204;
    public static final int SELECT_PIC_KITKAT = 9206;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peopleinfo);
        setTitle("个人资料");

        // The confirm item comes from menu_personinfo_save. Only that item saves, but true is
        // returned for every item, so all clicks are consumed here.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.action_confirm){
                    //保存
                    save();
                }
                return true;
            }
        });

        // Views are bound before loading starts because loadUserInfoSuccess writes into them.
        initViews();
        // Restores the photo path so a camera result that arrives after recreation still knows
        // where the picture was written.
        if(null != savedInstanceState){
            pathName = savedInstanceState.getString("filePath");
        }

        // In this class the dialog is hidden only in setLocations, so it stays up until both the
        // user info and the region data have arrived.
        showProgressDialog();
        presenter.loadUserInfo(InfoType.CHANGE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super so the photo path survives recreation while the camera or crop screen
        // is in front.
        outState.putString("filePath", pathName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Checks run in order and only the first empty field triggers a toast, so at most one message
     * is shown. Sex, location and occupation are read from the model, where the pop-ups and picker
     * store them, not from the labels.
     */
    protected void save(){
        if (PublicTools.isEmpty(nickNameEt.getText().toString())){
            HGToast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
        }
        else if (PublicTools.isEmpty(sexTv.getText().toString())){
            HGToast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
        }
        else if (PublicTools.isEmpty(cityTv.getText().toString())){
            HGToast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
        }
        else if (PublicTools.isEmpty(jobTv.getText().toString())){
            HGToast.makeText(this, "请选择职业", Toast.LENGTH_SHORT).show();
        }
        else if (PublicTools.isEmpty(descTv.getText().toString())){
            HGToast.makeText(this, "请输入个人介绍", Toast.LENGTH_SHORT).show();
        }
        else{
            mUserInfo.getInfo().setNickname(nickNameEt.getText().toString());
            Map<String, String> param = new HashMap<>();
            param.put("nickname", mUserInfo.getInfo().getNickname());
            param.put("sex", mUserInfo.getInfo().getSex());
            // Joins location ids with dashes: ids 3 and 17 give "3-17-", and the trailing dash is
            // then cut to "3-17". If the list is empty, the location key is left out of the map.
            StringBuffer location = new StringBuffer();
            for (Location item : mUserInfo.getInfo().getLocation_arr()){
                location.append(item.getId() + "-");
            }
            if (location.length() > 0){
                location.setLength(location.length() - 1);
                param.put("location", location.toString());
            }
            // QQ and WeChat are sent only when filled in, so clearing a field sends nothing for it
            // rather than an empty value.
            if (!PublicTools.isEmpty(qqEt.getText().toString())){
                param.put("qq", qqEt.getText().toString());
                mUserInfo.getInfo().setQq(qqEt.getText().toString());
            }
            if (!PublicTools.isEmpty(weixinEt.getText().toString())){
                param.put("weixin", weixinEt.getText().toString());
                mUserInfo.getInfo().setWeixin(weixinEt.getText().toString());
            }
            param.put("occupation_id", mUserInfo.getInfo().getOccupationId());
            param.put("description", descTv.getText().toString());
            presenter.save(InfoType.CHANGE, param);
        }
    }

    /**
     * Only binds views. Listeners are attached later, in addListener, because they read mUserInfo.
     */
    protected void initViews(){
        headIv = findViewById(R.id.iv_head);
        userNameEt = findViewById(R.id.et_userName);
        nickNameEt = findViewById(R.id.et_nickName);
        sexLayout = findViewById(R.id.layout_sex);
        sexTv = findViewById(R.id.tv_sex);
        qqEt = findViewById(R.id.et_qq);
        weixinEt = findViewById(R.id.et_weixin);
        cityLayout = findViewById(R.id.layout_city);
        cityTv = findViewById(R.id.tv_city);
        jobLayout = findViewById(R.id.layout_occupation);
        jobTv = findViewById(R.id.tv_job);
        descLayout = findViewById(R.id.layout_desc);
        descTv = findViewById(R.id.tv_desc);
    }

    /**
     * Each handler hides the keyboard, creates its pop-up on first use and reuses it afterwards.
     * The pop-up is anchored to the first child of the content view at the bottom centre.
     */
    protected void addListener(){
        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoft();
                if(null == headWindow){
                    createHeadWindow();
                }
                headWindow.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), Gravity
                        .BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoft();
                if(null == sexWindow){
                    createSexPopWindow();
                }
                sexWindow.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), Gravity
                        .BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        jobLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoft();
                if(null == occupationWidow){
                    createOccupationPopWindow();
                }
                occupationWidow.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), Gravity
                        .BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description is edited on a separate screen; its reply comes back in the last
                // branch of onActivityResult as the desc extra.
                PeopleDescriptionActivity.show(PeopleInfoActivity.this, descTv.getText().toString());
            }
        });
    }

    protected void createHeadWindow(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.info_sex_layout, null);
        ListView infoList = contentView.findViewById(R.id.list_sex);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headWindow.dismiss();
            }
        });
        List<String> type = new ArrayList<>();
        type.add("拍照");
        type.add("从相册选择");
        infoList.setAdapter(new HeadInfoAdapter(this, type));
        infoList.setOnItemClickListener((adapterView, view, i, l) -> {
            if (i == 0) {

                if (EasyPermissions.hasPermissions(this, permissions))
                    openCamera();
                else
                    EasyPermissions.requestPermissions(this, null, PERMISSION_CAMERA_CODE, permissions);

            } else if (1 == i) {
                if (EasyPermissions.hasPermissions(this, storagePermission))
                    openAlbum();
                else
                    EasyPermissions.requestPermissions(this, null, PERMISSION_STORAGE_CODE, storagePermission);


            }
        });
        // -1 is MATCH_PARENT for both width and height, so the window covers the screen and a tap
        // on the background closes it. A focusable, outside-touchable window with a background
        // drawable also closes on back or on an outside touch.
        headWindow = new PopupWindow(contentView, -1, -1);
        headWindow.setFocusable(true);
        headWindow.setOutsideTouchable(true);
        headWindow.update();
        headWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Writes into a person folder under the external cache, always to photo.jpg, so each capture
     * replaces the last one.
     */
    @AfterPermissionGranted(PERMISSION_CAMERA_CODE)
    protected void openCamera(){
        // 激活相机
        //创建file
        File fileDir = new File(getExternalCacheDir() + "/person");
        //不存在则创建文件夹
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        pathName = fileDir.getAbsolutePath() + "/photo.jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 高版本系统通过 FileProvider 提供输出 Uri
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathName)));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), new File(pathName)));
        }
        startActivityForResult(intent, REQUEST_CAMERA);
        // Closes the menu only after the camera has been launched.
        headWindow.dismiss();
    }

    /**
     * Picks from the shared image collection; the returned Uri is turned into a file path in
     * onActivityResult.
     */
    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    protected void openAlbum(){
        // 打开手机中的相册
        Intent innerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(innerIntent, SELECT_PIC_KITKAT);
        headWindow.dismiss();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        //权限成功后面调用
    }

    /**
     * A plain denial does nothing, so the user can tap again. Only a permanent denial opens a
     * dialog that leads to the app's system settings, with wording that depends on which request
     * failed.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Some permissions have been denied
        if (PERMISSION_CAMERA_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要相机与存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build().show();//根据情况可做回调，判断用户是否进入到设置界面
            }

        } else if (PERMISSION_STORAGE_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build().show();//根据情况可做回调，判断用户是否进入到设置界面
            }

        }
    }

    /**
     * Returns false for every permission, so any caller that asks this activity whether to show a
     * rationale gets false.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return false;
    }


    /**
     * Row i maps to index i of getSexList. The choice updates the label and stores the id as a
     * string in the model; nothing is sent until save.
     */
    protected void createSexPopWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.info_sex_layout, null);
        ListView infoList = contentView.findViewById(R.id.list_sex);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexWindow.dismiss();
            }
        });
        // mUserInfo must already be loaded here, which holds because this window is created only
        // from a listener that addListener attaches.
        infoList.setAdapter(new SexInfoAdapter(this, mUserInfo.getSexList()));
        infoList.setOnItemClickListener((adapterView, view, i, l) -> {
            Sex sex = mUserInfo.getSexList().get(i);
            sexTv.setText(sex.getName());
            mUserInfo.getInfo().setSex("" + sex.getId());
            sexWindow.dismiss();
        });
        sexWindow = new PopupWindow(contentView, -1, -1);
        sexWindow.setFocusable(true);
        sexWindow.setOutsideTouchable(true);
        sexWindow.update();
        sexWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Works like the sex window, but stores the chosen occupation's id, which save sends as
     * occupation_id.
     */
    protected void createOccupationPopWindow(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.info_occupation_layout, null);
        ListView infoList = contentView.findViewById(R.id.list_occupation);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                occupationWidow.dismiss();
            }
        });
        infoList.setAdapter(new OccupationInfoAdapter(this, mUserInfo.getOclsit()));
        infoList.setOnItemClickListener((adapterView, view, i, l) -> {
            Occupation occupation = mUserInfo.getOclsit().get(i);
            jobTv.setText(occupation.getName());
            mUserInfo.getInfo().setOccupationId(occupation.getId());
            occupationWidow.dismiss();
        });
        occupationWidow = new PopupWindow(contentView, -1, -1);
        occupationWidow.setFocusable(true);
        occupationWidow.setOutsideTouchable(true);
        occupationWidow.update();
        occupationWidow.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * Supplies the action_confirm item that the toolbar listener handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_personinfo_save, menu);
        return true;
    }

    /**
     * Takes the loaded model from the presenter and asks for region data, which arrives later
     * through setLocations.
     */
    @Override
    public void loadUserInfoSuccess() {
        mUserInfo = presenter.getUserInfo();
        presenter.loadRegionData();
        Glide.with(this)
                .load(mUserInfo.getInfo().getAvatar())
                .placeholder(R.drawable.head_placeholder)
                .into(headIv);
        userNameEt.setText(mUserInfo.getInfo().getUsername());
        nickNameEt.setText(mUserInfo.getInfo().getNickname());
        // "1" shows 男 and "2" shows 女. Any other non-null value shows 男 and resets the model to
        // "1". When the value is null the model is set to "1" but the label is left as it is.
        if (null != mUserInfo.getInfo().getSex()) {
            if (mUserInfo.getInfo().getSex().equals("1")) {
                sexTv.setText("男");
            } else if (mUserInfo.getInfo().getSex().equals("2")) {
                sexTv.setText("女");
            } else {
                sexTv.setText("男");
                mUserInfo.getInfo().setSex("1");
            }
        } else{
            mUserInfo.getInfo().setSex("1");
        }

        qqEt.setText(mUserInfo.getInfo().getQq());
        weixinEt.setText(mUserInfo.getInfo().getWeixin());
        // Joins the short titles with no separator, in the same format the picker writes: a
        // province "A" and a city "B" show as "AB".
        if (null != mUserInfo.getInfo().getLocation_arr() && mUserInfo.getInfo().getLocation_arr().size() > 0){
            StringBuffer sb = new StringBuffer();
            for (Location location : mUserInfo.getInfo().getLocation_arr()){
                sb.append(location.getShortTitle());
            }
            cityTv.setText(sb.toString());
        }
        else{
            cityTv.setText("");
        }
        // Finds the first occupation whose id matches the user's. If none matches, the label is
        // not set.
        if (null != mUserInfo.getOclsit()){
            for (Occupation occupation : mUserInfo.getOclsit()){
                if (occupation.getId().equals(mUserInfo.getInfo().getOccupationId())){
                    jobTv.setText(occupation.getName());
                    break;
                }
            }
        }
        descTv.setText((mUserInfo.getInfo().getDescription()));
        // Attached here so that no pop-up can open before mUserInfo exists.
        addListener();
    }

    /**
     * Also the point where loading ends, so the progress dialog is hidden first.
     */
    @Override
    public void setLocations(@NotNull ArrayList<Location> locations) {
        hideProgressDialog();
        mLocations = locations;
        provinceLocations = new ArrayList<>();
        for (Location location : mLocations){
            // Entries whose pid equals this literal are collected as the top level; the rest are
            // matched to them as children in setCityLocations.
            if (location.getPid().equals("100000")){
                provinceLocations.add(location);
            }
        }
        setCityLocations();
        // The city listener is attached only once the lists exist, so the picker always has data.
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoft();
                if (cityOptions == null){
                    cityOptions = new OptionsPickerBuilder(PeopleInfoActivity.this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            //返回的分别是三个级别的选中位置
                            String city = provinceLocations.get(options1).getShortTitle() + cityLocations.get(options1).get(options2).getPickerViewText();
                            cityTv.setText(city);
                            ArrayList<Location> locationList = new ArrayList<>();
                            locationList.add(provinceLocations.get(options1));
                            locationList.add(cityLocations.get(options1).get(options2));
                            // Stores a two-item list of province then city, which save turns into
                            // "provinceId-cityId".
                            mUserInfo.getInfo().setLocation_arr(locationList);
                        }
                    })
                            .setLayoutRes(R.layout.pickerview_city_options, new CustomListener() {
                                @Override
                                public void customLayout(View v) {
                                    TextView finishView = v.findViewById(R.id.tv_finish);
                                    finishView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The custom layout's finish button must call
                                            // returnData to trigger onOptionsSelect, and then
                                            // closes the picker.
                                            cityOptions.returnData();
                                            cityOptions.dismiss();
                                        }
                                    });
                                }
                            })
                            .setLineSpacingMultiplier(2.0F)
                            .build();
                    cityOptions.setPicker(provinceLocations, cityLocations);
                }
                cityOptions.show();
            }
        });
    }

    /**
     * Hides the keyboard of whichever view currently has focus, using that view's window token.
     */
    protected void hideSoft(){
        // 获取输入法管理器
        InputMethodManager inputService = (InputMethodManager) (this.getSystemService(Context.INPUT_METHOD_SERVICE));
        // 强制隐藏Android输入法窗口
        inputService.hideSoftInputFromWindow(this.getCurrentFocus()
                .getWindowToken(), 0);
    }

    /**
     * Only updates the model and the image; the avatar is not part of the map that save sends.
     */
    @Override
    public void uploadSuccess(@NotNull String avatar) {
        mUserInfo.getInfo().setAvatar(avatar);
        Glide.with(this)
                .load(avatar)
                .placeholder(R.drawable.head_placeholder)
                .into(headIv);
    }

    @Override
    public void saveSuccess() {
        // Closes the screen after the presenter reports a successful save.
        HGToast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Scans the whole flat list once per province, keeping items in list order. A province with no
     * children still gets an empty list, so indices stay aligned with provinceLocations.
     */
    protected void setCityLocations(){
        cityLocations = new ArrayList<>();
        for (int i = 0; i < provinceLocations.size(); i++){
            ArrayList<Location> child = new ArrayList<>();
            for (Location location : mLocations){
                if (location.getPid().equals(provinceLocations.get(i).getId())){
                    child.add(location);
                }
            }
            cityLocations.add(child);
        }
    }

    /**
     * Drops the references to the sex and occupation windows when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sexWindow != null) {
            sexWindow = null;
        }
        if (occupationWidow != null) {
            occupationWidow = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera path: the rotation fix returns the path to use next, and the crop uses the same
        // file Uri as input and output, so the cropped square replaces that file.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            pathName = PhotoBitmapUtils.amendRotatePhoto(
                    pathName, PeopleInfoActivity.this);

            Crop.of(Uri.fromFile(new File(pathName)), Uri.fromFile(new File(pathName)))
                    .asSquare().start(PeopleInfoActivity.this);
        } else if (requestCode == SELECT_PIC_KITKAT && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();

            // From API 19 the path is resolved from the returned Uri; earlier versions read it
            // from the whole result Intent. A null path stops the flow without cropping.
            if (Build.VERSION.SDK_INT >= 19) {
                pathName = PhotoBitmapUtils.amendRotatePhoto(GalleryUtil.getPath(this, uri), PeopleInfoActivity.this);
            } else {
                pathName = PhotoBitmapUtils.amendRotatePhoto(GalleryUtil.selectImage(this, data), PeopleInfoActivity.this);
            }
            if (pathName == null)
                return;

            Crop.of(Uri.fromFile(new File(pathName)), Uri.fromFile(new File(pathName)))
                    .asSquare().start(PeopleInfoActivity.this);
        } else if (resultCode == RESULT_OK && requestCode == Crop.REQUEST_CROP) {
            ImageUtils.lubanImage(PeopleInfoActivity.this, pathName, new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    presenter.uploadAvatar(file);
                }

                @Override
                public void onError(Throwable e) {
                    HGToast.makeText(PeopleInfoActivity.this, "图片压缩失败", Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else if (resultCode == RESULT_OK){
            descTv.setText(data.getStringExtra("desc"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
