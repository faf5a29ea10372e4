/*
 * Lets the user fill in and submit an organisation verification: a name, an ID number, a category
 * picked from a list, and a photo taken with the camera or chosen from the album. Category data
 * comes from a POST to auth/org when the view is created. The photo is orientation-corrected with
 * PhotoBitmapUtils, compressed with Luban and uploaded to auth/upload-image. Every network reply
 * comes back to MyHandler under the tag passed to OKHttpUtils. The decoded replies fill
 * authInfoModel and imgUrl, and those two fields decide whether the category picker opens and
 * whether submitting posts to auth/set-org.
 */
package com.cydanex.meitu.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.AuthenOrgActivity;
import com.cydanex.meitu.adpater.HeadInfoAdapter;
import com.cydanex.meitu.adpater.OccupationInfoAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AuthInfoModel;
import com.cydanex.meitu.model.Occupation;
import com.cydanex.meitu.util.GalleryUtil;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.ImageUtils;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PhotoBitmapUtils;
import com.cydanex.meitu.util.ProviderUtil;
import com.cydanex.meitu.util.RSAUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.OnCompressListener;

public class AuthOrgFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    public static final int SELECT_PIC_KITKAT = 9206;
    public static final int REQUEST_CAMERA = 9204;
    private static final int PERMISSION_CAMERA_CODE = 1000;
    private static final int PERMISSION_STORAGE_CODE = 1001;
    private static final int SUBMITTAG = 1000;
    private static final int UPLOADTAG = 1001;
    private static final int LOADDATA = 1002;

    MyHandler mHandler;
    TextView topTv;
    EditText realnameEt;
    EditText typeEt;
    EditText idEt;
    ImageView photoIv;
    Button submitBtn;

    /**
     * Path of the photo being handled. It is set to the camera output file before capture, then
     * replaced by the path amendRotatePhoto returns. It is kept in the saved state so a camera
     * result can still find the file if the fragment is recreated while the camera app is in
     * front.
     */
    String pathName;
    /**
     * The camera row needs camera plus storage access; the album row needs only the two storage
     * permissions in storagePermission.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] storagePermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    PopupWindow typeWindow;
    PopupWindow photoWindow;
    /**
     * Server URL of the uploaded photo. It is null until an upload reply decodes and is reset to
     * null when decoding fails. While it is empty, submit stays disabled.
     */
    String imgUrl;
    /**
     * Decoded auth/org reply. It supplies the category list for the picker and carries the chosen
     * category that is sent on submit. While it is null, tapping the category field or submit
     * starts a reload instead of acting.
     */
    AuthInfoModel authInfoModel;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorg, container, false);
        mHandler = new MyHandler(this);
        if (savedInstanceState != null) {
            pathName = savedInstanceState.getString("filePath");
        }
        initViews(view);
        addListener();
        // Fetched up front so the category picker usually has data by the time it is tapped.
        loadOrgData();
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("filePath", pathName);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化控件
     */
    protected void initViews(@NonNull View view) {
        topTv = view.findViewById(R.id.tv_top);
        // Parsed with Html.fromHtml because the string resource holds markup rather than plain
        // text.
        topTv.setText(Html.fromHtml(getString(R.string.auth_org)));
        realnameEt = view.findViewById(R.id.et_realname);
        typeEt = view.findViewById(R.id.et_type);
        idEt = view.findViewById(R.id.et_id);
        photoIv = view.findViewById(R.id.iv_photo);
        submitBtn = view.findViewById(R.id.btn_submit);
    }

    protected void addListener() {
        realnameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only when the name, the ID number and the uploaded image URL
                // are all non-empty. The ID watcher and setImgUrl repeat the same test, so
                // whichever changes last decides the state; the category field is not part of the
                // test.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(idEt.getText()) || TextUtils.isEmpty(imgUrl)) {
                    submitBtn.setEnabled(false);
                } else {
                    submitBtn.setEnabled(true);
                }
            }
        });

        typeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so it does not sit over the full-screen popup.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                // With no data loaded yet, a tap only starts a reload and shows nothing; the user
                // has to tap again after the reply arrives.
                if (authInfoModel == null) {
                    loadOrgData();
                    return;
                }
                // The window is built once and reused, so its list reflects the category list held
                // at the first build.
                if (typeWindow == null) {
                    createTypeWindow();
                }
                // The first child of the activity's content view serves as the anchor for showing
                // the full-size window.
                typeWindow.showAtLocation(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        idEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(realnameEt.getText()) || TextUtils.isEmpty(imgUrl)) {
                    submitBtn.setEnabled(false);
                } else {
                    submitBtn.setEnabled(true);
                }
            }
        });

        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                if (photoWindow == null) {
                    createPhotoWindow();
                }
                photoWindow.showAtLocation(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An image upload is required first. Without loaded data, the tap reloads instead.
                // Otherwise the name, number, image URL and category are posted, with the category
                // turned into a string by concatenation (3 becomes "3"). If nothing was picked,
                // whatever category the loaded model already held is sent.
                if (imgUrl == null) {
                    HGToast.makeText(getActivity(), "请上传身份证照片", Toast.LENGTH_SHORT).show();
                } else if (imgUrl == null) {
                    HGToast.makeText(getActivity(), "请上传身份证照片", Toast.LENGTH_SHORT).show();
                } else if (authInfoModel == null) {
                    loadOrgData();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("name", realnameEt.getText().toString());
                    params.put("number", idEt.getText().toString());
                    params.put("image", imgUrl);
                    params.put("organization_category", authInfoModel.getOrganizationCategory() + "");
                    new OKHttpUtils("auth/set-org", SUBMITTAG,
                            params).postRequest(mHandler);
                }
            }
        });
    }

    /**
     * The reply arrives in MyHandler as LOADDATA and is stored through setAuthInfoModel.
     */
    protected void loadOrgData() {
        new OKHttpUtils("auth/org", LOADDATA).postRequest(mHandler);
    }

    /**
     * Requires authInfoModel to be non-null, which the type-field click checks before calling. A
     * tap on the popup's background dismisses it.
     */
    protected void createTypeWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.info_occupation_layout, null);
        ListView lv = view.findViewById(R.id.list_occupation);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeWindow.dismiss();
            }
        });
        lv.setAdapter(new OccupationInfoAdapter(getActivity(),
                authInfoModel.getOclist()));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that was given to the adapter. For example,
                // an entry with id "3" shows its name in the field and stores category 3. A
                // non-numeric id makes Integer.parseInt throw NumberFormatException.
                Occupation occupation = (Occupation) authInfoModel.getOclist().get(position);
                typeEt.setText(occupation.getName());
                authInfoModel.setOrganizationCategory(Integer.parseInt(occupation.getId()));
                typeWindow.dismiss();
            }
        });
        // Full-screen, focusable and outside-touchable, with a background drawable, so a back
        // press or an outside touch can close it.
        typeWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        typeWindow.setFocusable(true);
        typeWindow.setOutsideTouchable(true);
        typeWindow.update();
        typeWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    protected void createPhotoWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.info_sex_layout, null);
        // Two-row chooser: row 0 takes a photo and row 1 picks from the album.
        ListView lv = view.findViewById(R.id.list_sex);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoWindow.dismiss();
            }
        });
        List<String> sexs = new ArrayList<>();
        sexs.add("拍照");
        sexs.add("从相册选择");
        lv.setAdapter(new HeadInfoAdapter(getActivity(), sexs));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Each row checks its own permission set first. If permissions are missing, it
                    // requests them with its code, and after a grant EasyPermissions calls the
                    // matching @AfterPermissionGranted method again.
                    if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
                        openCamera();
                    } else {
                        EasyPermissions.requestPermissions(AuthOrgFragment.this, null, PERMISSION_CAMERA_CODE, permissions);
                    }
                } else if (1 == position) {
                    if (EasyPermissions.hasPermissions(getActivity(), storagePermission)) {
                        openAlbum();
                    } else {
                        EasyPermissions.requestPermissions(AuthOrgFragment.this, null, PERMISSION_STORAGE_CODE, storagePermission);
                    }
                }
            }
        });
        photoWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoWindow.setFocusable(true);
        photoWindow.setOutsideTouchable(true);
        photoWindow.update();
        photoWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /*拍照相关*/
    @AfterPermissionGranted(PERMISSION_CAMERA_CODE)
    protected void openCamera() {
        //调用系统相机
        File path = new File(getActivity().getExternalCacheDir() + "/person");
        if (!path.exists()) {
            path.mkdirs();
        }
        // The file name is fixed, so each capture overwrites the previous photo in the same cache
        // folder.
        pathName = path.getAbsolutePath() + "/photo.jpg";
        File file = new File(pathName);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Up to API 23 a plain file URI is passed to the camera app. Above that, a FileProvider
        // content URI is used, because from API 24 exposing a file URI to another app throws
        // FileUriExposedException.
        if (Build.VERSION.SDK_INT <= 23) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(getActivity(), ProviderUtil.getFileProviderName(getActivity()), file));
        }
        // The result comes back to onActivityResult under REQUEST_CAMERA; the chooser is closed
        // once the camera is launched.
        startActivityForResult(intent, REQUEST_CAMERA);
        photoWindow.dismiss();
    }

    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    protected void openAlbum() {
        /*选择相册*/
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image comes back to onActivityResult under SELECT_PIC_KITKAT.
        startActivityForResult(intent, SELECT_PIC_KITKAT);
        photoWindow.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the annotated method when every requested permission is
        // granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, AuthOrgFragment.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog appears only when a permission was permanently denied. A plain
        // denial does nothing, and the next tap on the row asks again.
        if (PERMISSION_CAMERA_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(AuthOrgFragment.this, perms)) {
                new AppSettingsDialog.Builder(AuthOrgFragment.this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要相机与存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build()
                        .show();
            }
        } else if (PERMISSION_STORAGE_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(AuthOrgFragment.this, perms)) {
                new AppSettingsDialog.Builder(AuthOrgFragment.this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build()
                        .show();
            }
        }
    }

    /**
     * Always reports that no rationale is needed.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        return false;
    }

    /**
     * Called from MyHandler after an upload reply. It applies the same name, ID and image test as
     * the text watchers, so the submit state stays consistent.
     */
    protected void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        if (TextUtils.isEmpty(idEt.getText()) || TextUtils.isEmpty(realnameEt.getText())) {
            submitBtn.setEnabled(false);
        } else {
            submitBtn.setEnabled(true);
        }
    }

    protected void setAuthInfoModel(AuthInfoModel authInfoModel) {
        this.authInfoModel = authInfoModel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoWindow != null) {
            photoWindow = null;
        }
        if (typeWindow != null) {
            typeWindow = null;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled captures and picks are ignored.
        if (requestCode == REQUEST_CAMERA && resultCode == -1) {
            // After the photo path is adjusted, Luban compresses the file. On success the preview
            // shows the compressed file and it is uploaded as the "files" form field. The previous
            // imgUrl stays in place until the UPLOADTAG reply replaces it.
            pathName = PhotoBitmapUtils.amendRotatePhoto(pathName, getActivity());
            ImageUtils.lubanImage(getActivity(), pathName, new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    photoIv.setImageURI(Uri.fromFile(file));
                    new OKHttpUtils("auth/upload-image", UPLOADTAG).uploadFile("files", file, mHandler);
                }

                @Override
                public void onError(Throwable e) {
                    HGToast.makeText(getActivity(), "图片压缩失败", Toast.LENGTH_SHORT).show();
                }
            });

        } else if (requestCode == SELECT_PIC_KITKAT && resultCode == -1) {
            // The picked URI is turned into a file path, through getPath from KitKat on and
            // selectImage before it. If amendRotatePhoto returns null, the method stops without
            // any message.
            final Uri uri = data.getData();
            String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    GalleryUtil.getPath(getActivity(), uri) : GalleryUtil
                    .selectImage(getActivity(), data);
            pathName = PhotoBitmapUtils.amendRotatePhoto(path, getActivity());
            if (pathName == null) {
                return;
            }

            ImageUtils.lubanImage(getActivity(), pathName, new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    photoIv.setImageURI(Uri.fromFile(file));
                    new OKHttpUtils("auth/upload-image", UPLOADTAG).uploadFile("files", file, mHandler);
                }

                @Override
                public void onError(Throwable e) {
                    HGToast.makeText(getActivity(), "图片压缩失败", Toast.LENGTH_SHORT).show();
                }
            });

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Holds the fragment weakly, so replies still pending do not keep it alive. It runs on the
     * looper of the thread that created it in onCreateView.
     */
    private class MyHandler extends Handler {
        WeakReference<AuthOrgFragment> mFragment;

        private MyHandler(AuthOrgFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthOrgFragment activity = mFragment.get();
            switch (msg.what) {
                // Tag -1 carries an error text, which is shown only when it is non-empty.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UPLOADTAG:
                    BaseObject baseObject1 = (BaseObject) msg.obj;
                    // Only String payloads are handled; any other payload leaves imgUrl unchanged.
                    if (baseObject1.getData() instanceof String) {
                        try {
                            // The payload is an encoded string, decoded by segDecode and then
                            // parsed as a JSON map; its "url" becomes imgUrl. On failure the user
                            // is told and imgUrl is cleared.
                            Map<String, String> resultMap = GsonUtil.fromJson(RSAUtil.segDecode(
                                    (String) baseObject1.getData()), new TypeToken<HashMap<String, String>>() {
                            }.getType());
                            String result = resultMap.get("url");
                            activity.setImgUrl(result);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.setImgUrl(null);
                            HGToast.makeText(activity.getActivity(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case SUBMITTAG:
                    // Runs only while the fragment is attached; the host must be an
                    // AuthenOrgActivity for the cast to succeed.
                    if (activity.getActivity() != null) {
                        ((AuthenOrgActivity) activity.getActivity()).gotoCheck();
                    }
                    break;
                case LOADDATA:
                    BaseObject baseObject3 = (BaseObject) msg.obj;
                    // A decoding failure is only logged. authInfoModel stays as it was, so with no
                    // data yet the next category tap or submit reloads it.
                    if (baseObject3.getData() instanceof String) {
                        try {
                            AuthInfoModel authInfoModel = GsonUtil.fromJson(RSAUtil.segDecode(
                                    (String) baseObject3.getData()), AuthInfoModel.class);
                            activity.setAuthInfoModel(authInfoModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
            }
        }
    }
}
