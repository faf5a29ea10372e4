/*
 * Collects a person's real name, ID number and ID photo for personal verification and submits
 * them. Tapping the photo opens a popup to shoot or pick an image. After any needed permissions,
 * the result comes back in onActivityResult, where it is rotated upright, compressed and uploaded
 * to "auth/upload-image". MyHandler then decrypts the reply and stores its "url" through
 * setImgUrl. imgUrl and the two text fields together gate the submit button, and both TextWatchers
 * and setImgUrl recheck it. Submitting posts name, number and image to "auth/set-personal", and
 * the reply makes AuthenPeopleActivity move to its check screen.
 */
package com.cydanex.meitu.fragment;

import android.Manifest;
import android.app.Activity;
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
import com.cydanex.meitu.activity.AuthenPeopleActivity;
import com.cydanex.meitu.adpater.HeadInfoAdapter;
import com.cydanex.meitu.base.BaseObject;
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

public class AuthPeopleFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Request codes for startActivityForResult. onActivityResult matches them to tell a camera
     * shot from an album pick.
     */
    public static final int REQUEST_CAMERA = 9204;//相机requestCode
    public static final int SELECT_PIC_KITKAT = 9206;// 4.4以上版本打开相册requestCode

    private static final int PERMISSION_CAMERA_CODE = 1000;
    private static final int PERMISSION_STORAGE_CODE = 1001;

    /**
     * Tags passed to OKHttpUtils. handleMessage switches on msg.what to tell the submit reply from
     * the upload reply.
     */
    private static final int SUBMITTAG = 1000;
    private static final int UPLOADTAG = 1001;
    TextView topTv;
    TextView descTv;
    EditText realnameEt;
    EditText idEt;
    ImageView photoIv;
    Button submitBtn;

    PopupWindow photoWindow;

    /**
     * URL returned by a successful upload. It stays null until then, and submit refuses to send
     * without it.
     */
    String imgUrl;
    /**
     * Path of the current photo file. For the camera it is fixed before the camera starts and read
     * back when the result arrives, so it is also saved across recreation.
     */
    String pathName;

    MyHandler mHandler;

    /**
     * The camera option asks for storage as well as the camera, since the shot is written to a
     * file; the album option needs only storagePermission.
     */
    String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    String[] storagePermission = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authpeople, container, false);
        mHandler = new MyHandler(this);
        // If the fragment is recreated while the camera app is open, the path saved in
        // onSaveInstanceState is restored here, so onActivityResult can still find the photo file.
        if (savedInstanceState != null) {
            pathName = savedInstanceState.getString("filePath");
        }
        initViews(view);
        addListener();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("filePath", pathName);
        super.onSaveInstanceState(outState);
    }

    protected void initViews(View view) {
        topTv = view.findViewById(R.id.tv_top);
        topTv.setText(Html.fromHtml(getString(R.string.auth_people)));
        descTv = view.findViewById(R.id.tv_desc);
        descTv.setText(Html.fromHtml(getString(R.string.auth_people_desc)));
        realnameEt = view.findViewById(R.id.et_realname);
        idEt = view.findViewById(R.id.et_id);
        submitBtn = view.findViewById(R.id.btn_submit);
        photoIv = view.findViewById(R.id.iv_photo);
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
                // Submit is enabled only when name, ID and imgUrl are all non-empty. The ID
                // watcher and setImgUrl apply the same test, so whichever of the three changes
                // last decides the button. For example, with a name typed and an image uploaded,
                // typing the first ID character enables it.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(idEt.getText()) && !TextUtils.isEmpty(imgUrl)) {
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }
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
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(realnameEt.getText()) && !TextUtils.isEmpty(imgUrl)) {
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }
            }
        });
        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so it does not cover the bottom-anchored popup.
                InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(AuthPeopleFragment.this.getView().getWindowToken(), 0);

                // The popup is built on the first tap and reused after that; onDestroy drops the
                // reference.
                if (photoWindow == null) {
                    createPhotoWindow();
                }
                // Anchored to the first child of the activity's content view, at the bottom and
                // centred horizontally.
                photoWindow.showAtLocation(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only imgUrl is checked here; the two text fields are already covered by the
                // button's enabled state.
                if (imgUrl == null) {
                    HGToast.makeText(getActivity(), "请上传身份证照片", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> param = new HashMap<>();
                    param.put("name",realnameEt.getText().toString());
                    param.put("number",idEt.getText().toString());
                    param.put("image",imgUrl);

                    // Sends three form fields: name, number and the uploaded image URL. The reply
                    // comes back to the handler as SUBMITTAG.
                    OKHttpUtils okHttpUtils = new OKHttpUtils("auth/set-personal", SUBMITTAG, param);
                    okHttpUtils.postRequest(mHandler);
                }
            }
        });
    }

    protected void createPhotoWindow() {
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.info_sex_layout,
                null);
        ListView listView = parent.findViewById(R.id.list_sex);
        // A tap on the full-screen backing view, outside the list rows, closes the popup.
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                photoWindow.dismiss();
            }
        });
        List<String> photoType = new ArrayList<>();
        photoType.add("拍照");
        photoType.add("从相册选择");
        listView.setAdapter(new HeadInfoAdapter(getActivity(), photoType));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row 0 is the camera and row 1 the album, matching the order of photoType.
                // Without the permissions, a request is made instead. Once all are granted,
                // EasyPermissions runs openCamera or openAlbum through the matching code.
                if (position == 0) {
                    if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
                        openCamera();
                    } else {
                        EasyPermissions.requestPermissions(AuthPeopleFragment.this, null, PERMISSION_CAMERA_CODE, permissions);
                    }
                } else if (1 == position) {
                    if (EasyPermissions.hasPermissions(getActivity(), storagePermission)) {
                        openAlbum();
                    } else {
                        EasyPermissions.requestPermissions(AuthPeopleFragment.this, null, PERMISSION_STORAGE_CODE, storagePermission);
                    }
                }
            }
        });
        // The window fills the screen so its backing view catches taps. Focusable,
        // outside-touchable and a background drawable together let the back key and outside taps
        // dismiss it.
        photoWindow = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        photoWindow.setOutsideTouchable(true);
        photoWindow.update();
        photoWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置PopupWindow的背景
    }

    @AfterPermissionGranted(PERMISSION_CAMERA_CODE)
    protected void openCamera() {
        // Every shot goes to the same photo.jpg in a "person" folder under the external cache,
        // overwriting the previous one. mkdirs creates the folder on first use.
        File tempDir = new File(getActivity().getExternalCacheDir()+"/person");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        pathName = tempDir.getAbsolutePath() + "/photo.jpg";
        Intent intent;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            File file = new File(pathName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else{
            File file = new File(pathName);
            Uri uri = FileProvider.getUriForFile(getActivity(), ProviderUtil.getFileProviderName(getActivity()), file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, REQUEST_CAMERA);
        photoWindow.dismiss();
    }

    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    protected void openAlbum() {
        // ACTION_PICK on the external image store returns the chosen image's content Uri as the
        // result data.
        Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getAlbum, SELECT_PIC_KITKAT);
        photoWindow.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, once every permission for the code is granted, the matching
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog appears only when some permission counts as permanently denied. The
        // two branches differ only in the rationale text, and the popup stays open either way.
        if (PERMISSION_CAMERA_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要相机与存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build()
                        .show();
            }
        } else if (PERMISSION_STORAGE_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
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
     * Returning false for every permission replaces the framework's answer for this fragment.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return false;
    }

    /**
     * Called once the upload reply is decoded. It stores the URL first, so later edits seen by the
     * TextWatchers include it, then reruns the submit-button test on the two text fields.
     */
    protected void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        if (!TextUtils.isEmpty(idEt.getText()) && !TextUtils.isEmpty(realnameEt.getText())) {
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoWindow != null) {
            photoWindow = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // The camera wrote straight to pathName, so data is not read in this branch. The photo is
        // rotated upright and pathName is replaced with the corrected path.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {//判断是否请求相机并返回
            pathName = PhotoBitmapUtils.amendRotatePhoto(pathName, getActivity());
            // Luban compresses the file in the background. On success it shows the compressed file
            // as a preview and uploads it under the form field "files", and the reply arrives as
            // UPLOADTAG. A compression error only shows a toast and leaves imgUrl unchanged.
            ImageUtils.lubanImage(getActivity(), pathName, new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file1) {
                    photoIv.setImageURI(Uri.fromFile(file1));

                    OKHttpUtils okHttpUtils = new OKHttpUtils("auth/upload-image", UPLOADTAG);
                    okHttpUtils.uploadFile("files", file1, mHandler);
                }

                @Override
                public void onError(Throwable e) {
                    HGToast.makeText(getActivity(), "图片压缩失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (requestCode == SELECT_PIC_KITKAT && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // From 4.4 on, the picked Uri is resolved through GalleryUtil.getPath; earlier
            // versions read the path from the Intent. The rotation step runs either way, and a
            // null path ends handling with nothing uploaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4及以上系统使用这个方法处理图片
                pathName = GalleryUtil.getPath(getActivity(), uri);
            } else {
                pathName = GalleryUtil.selectImage(getActivity(), data);
            }
            pathName = PhotoBitmapUtils.amendRotatePhoto(pathName, getActivity());
            if (pathName == null) return;
            ImageUtils.lubanImage(getActivity(), pathName, new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file1) {
                    photoIv.setImageURI(Uri.fromFile(file1));
                    OKHttpUtils okHttpUtils = new OKHttpUtils("auth/upload-image", UPLOADTAG);
                    okHttpUtils.uploadFile("files", file1, mHandler);
                }

                @Override
                public void onError(Throwable e) {
                    HGToast.makeText(getActivity(), "图片压缩失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Passes the result on to the superclass after this fragment has handled its own codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static and holding a WeakReference, so queued replies do not pin the fragment. Once it is
     * collected, the null check drops them.
     */
    private static class MyHandler extends Handler {
        WeakReference<AuthPeopleFragment> mFragment;

        private MyHandler(AuthPeopleFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthPeopleFragment fragment = mFragment.get();
            if (fragment == null) return;
            switch (msg.what) {
                case SUBMITTAG:
                    // Moving to the check screen needs the host activity; if the fragment is
                    // detached, the reply is ignored.
                    if (fragment.getActivity() != null) ((AuthenPeopleActivity) fragment.getActivity()).gotoCheck();
                    break;
                case UPLOADTAG:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Only String payloads are decrypted. The JSON is read as a string map, and
                    // its "url" entry goes through setImgUrl. Failures are only logged and leave
                    // imgUrl as it was.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String json = RSAUtil.segDecode((String) baseObject.getData());
                            HashMap<String, String> result = GsonUtil.fromJson(json, new TypeToken<HashMap<String, String>>(){}.getType());
                            String imgUrl = result.get("url");
                            fragment.setImgUrl(imgUrl);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // A message with what -1 carries an error string; a null or empty one is not
                // shown.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
