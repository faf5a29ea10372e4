/*
 * Loads and displays one activity, identified by the "ID" extra. onCreate posts that id to
 * activity/get-info. MyHandler decodes the string reply into an ActiveInfo, and setActiveInfo
 * fills the banner, counters, submit button and a tab pager whose tabs depend on the activity
 * step. The submit button posts activity/check-add, and that reply decides between a group picker
 * dialog and the old publish screen. The share menu opens a dialog that shares through UMeng and
 * reports each success to the server. activeInfo stays null until the info reply arrives, so
 * sharing is ignored before then.
 */
package com.cydanex.meitu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.ActiveGroupAdapter;
import com.cydanex.meitu.adpater.CustomPageAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.fragment.ActiveDescFragment;
import com.cydanex.meitu.fragment.ActiveFinalistFragment;
import com.cydanex.meitu.fragment.ActiveHonorFragment;
import com.cydanex.meitu.fragment.ActiveJoinFragment;
import com.cydanex.meitu.model.ActiveInfo;
import com.cydanex.meitu.model.AddActiviteModel;
import com.cydanex.meitu.model.IdNameModel;
import com.cydanex.meitu.model.PhotoBean;
import com.cydanex.meitu.util.DialogUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/*
 * 描述：活动详情界面
 */
public class ActiveDetailActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks{

    /**
     * Request tags: each is passed to OKHttpUtils and comes back as msg.what in MyHandler, so each
     * value must stay distinct from the others and from -1, which the handler treats as an error.
     */
    private static final int LOADACTIVEDATA=1000;
    private static final int SHARETAG=2000;
    private static final int PERMISSION_STORAGE_CODE=1001;
    private static final int CHECKADD=2001;
    private static final int REQUEST_PROFUCT=4000;
    /**
     * Intent extra key for the int read into backToHome; only the four-argument show sets it.
     */
    private static final String BACKHOME="backHome";

    private static final int INSERTPHOTOREQUESTCODE=3000;



    MyHandler mHandler;
    String activeId;
    ImageView activeIv;
    TextView scanTv,timeTv,stepDescTv;
    LinearLayout timeLayout,stepLayout;
    ViewPager activeVp;
    TabLayout activeTabs;
    TextView submitTv;

    ActiveInfo activeInfo;
    Dialog shareDialog,groupDialog;
    /**
     * Group id source for NewPublishActivity when photos come back while the group dialog is still
     * showing.
     */
    private IdNameModel selectedIdNameModel;
    private String[] storagePermission = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Puts the id and title extras the activity reads: "ID" drives the info request and "TITLE"
     * becomes the share title. It leaves the back-to-home flag unset, so it defaults to 0.
     */
    public static void show(Context context,String id,String title) {
        Intent intent = new Intent(context, ActiveDetailActivity.class);
        intent.putExtra("ID",id);
        intent.putExtra("TITLE",title);
        context.startActivity(intent);
    }

    /**
     * Same as the other show, but a switchHG of 1 makes back navigation also open MainActivity.
     */
    public static void show(Context context,String id,String title,int switchHG) {
        Intent intent = new Intent(context, ActiveDetailActivity.class);
        intent.putExtra("ID",id);
        intent.putExtra("TITLE",title);
        intent.putExtra(BACKHOME,switchHG);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activedetail);
        activeId=getIntent().getStringExtra("ID");
        // Read before any back press can happen, so onBackPressed always sees the flag from the
        // launching intent.
        backToHome=getIntent().getIntExtra(BACKHOME,0);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The handler must exist before loadActiveData posts with it; it holds the activity only
        // weakly.
        mHandler = new MyHandler(this);
        initViews();
        // The share item does nothing until activeInfo is set, because share reads its URL,
        // description and cover. The dialog is built once and reused.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==R.id.action_active_share){
                    if(null!=activeInfo) {
                        if (null == shareDialog) {
                            createShareDialog();
                        }
                        shareDialog.show();
                    }
                }
                return true;
            }
        });
        loadActiveData();
    }

    /*
     * 描述：自定义分享dialog
     */
    protected void createShareDialog(){
        // Wires the five platform rows to this activity's onClick and hides the report and delete
        // rows, which do not apply to an activity page. The result is kept in shareDialog so
        // onDestroy can dismiss it.
        View view = View.inflate(this, R.layout.dialog_share, null);
        view.findViewById(R.id.layout_wechat).setOnClickListener(this);
        view.findViewById(R.id.layout_circle).setOnClickListener(this);
        view.findViewById(R.id.layout_weibo).setOnClickListener(this);
        view.findViewById(R.id.layout_qq).setOnClickListener(this);
        view.findViewById(R.id.layout_qqzone).setOnClickListener(this);
        view.findViewById(R.id.layout_report).setVisibility(View.GONE);
        view.findViewById(R.id.layout_delete).setVisibility(View.GONE);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog= DialogUtils.getInstance(this).customDialog(view);
    }

    @Override
    public void onClick(View v) {
        // Maps each share row id to a UMeng platform; ids not listed here, such as the hidden
        // rows, fall through and do nothing.
        switch (v.getId()){
            case R.id.layout_wechat:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.layout_qqzone:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.layout_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.layout_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.layout_weibo:
                share(SHARE_MEDIA.SINA);
                break;
        }
    }

    /*
     * 描述：开始分享
     */
    protected void share(SHARE_MEDIA media){
        // Needs activeInfo to be non-null; the menu handler only opens the dialog once it is set.
        UMWeb netCover = new UMWeb(activeInfo.getShareUrl());
        netCover.setTitle(getIntent().getStringExtra("TITLE"));
        // An empty or null share description is sent as an empty string rather than passed
        // through.
        if(!TextUtils.isEmpty(activeInfo.getShareDesc())) {
            netCover.setDescription(activeInfo.getShareDesc());
        }else{
            netCover.setDescription("");
        }
        netCover.setThumb(new UMImage(this,activeInfo.getAppCover()));
        new ShareAction(this).setPlatform(media).setCallback(shareListener).withText(netCover.getTitle())
                .withMedia(netCover).share();
        // Closes the picker whether or not the share itself succeeds; the outcome is reported
        // later through shareListener.
        if(null!=shareDialog&&shareDialog.isShowing()){
            shareDialog.dismiss();
        }
    }

    /*
     * 描述：分享回调
     */
    private UMShareListener shareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        // On success, records the share by posting the activity id with wid "0" under SHARETAG.
        // MyHandler has no SHARETAG case, so only a -1 error reply shows anything.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            HGToast.makeText(ActiveDetailActivity.this,"分享成功",Toast.LENGTH_LONG).show();
            Map<String,String> requestMap = new HashMap<>();
            requestMap.put("cid",activeInfo.getId());
            requestMap.put("wid","0");
            new OKHttpUtils("activity/share-add",SHARETAG,requestMap).postRequest(mHandler);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            HGToast.makeText(ActiveDetailActivity.this,"分享失败",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            HGToast.makeText(ActiveDetailActivity.this,"取消分享",Toast.LENGTH_LONG).show();
        }
    };

    protected void initViews(){
        activeIv=findViewById(R.id.iv_active);
        int width= PublicTools.getScreenWidth(this);
        // Keeps the banner at a 750:340 aspect ratio with integer division; for example, a width
        // of 1080 gives 1080*340/750 = 489.
        int height=width*340/750;
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) activeIv.getLayoutParams();
        layoutParams.height=height;
        activeIv.setLayoutParams(layoutParams);
        timeLayout=findViewById(R.id.layout_time);
        stepLayout=findViewById(R.id.layout_step);
        scanTv=findViewById(R.id.tv_scan_num);
        timeTv=findViewById(R.id.tv_remain);
        stepDescTv=findViewById(R.id.tv_active_step);
        activeVp = findViewById(R.id.vp_active);
        activeTabs = findViewById(R.id.tabs);
        submitTv=findViewById(R.id.tv_submit);
    }

    int backToHome=0;
    @Override
    public void onBackPressed() {
        // super already finishes this screen. With the flag at 1, MainActivity is opened as well;
        // any other value just closes the page.
        super.onBackPressed();
        if(1==backToHome){
            MainActivity.show(this);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_active_share,menu);
        return true;
    }

    /**
     * The reply arrives in MyHandler as LOADACTIVEDATA, or as -1 with an error text.
     */
    protected void loadActiveData(){
        Map<String,String> requestMap = new HashMap<>();
        requestMap.put("id",activeId);
        new OKHttpUtils("activity/get-info",LOADACTIVEDATA,requestMap).postRequest(mHandler);
    }

    /**
     * An inner Handler that reads the activity through a WeakReference. The CHECKADD branch,
     * however, uses the enclosing instance and its fields directly.
     */
    private class MyHandler extends Handler {
        WeakReference<ActiveDetailActivity> mActivity;
        private MyHandler(ActiveDetailActivity activity){
            mActivity=new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ActiveDetailActivity activity=mActivity.get();
            switch (msg.what){
                // A failure reply carries a String in obj; an empty or null text shows no toast.
                case -1:
                    String errorMsg= (String) msg.obj;
                    if(!TextUtils.isEmpty(errorMsg)) {
                        HGToast.makeText(activity,(String) msg.obj,Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Only a String payload is handled: it is decoded with RSAUtil.segDecode, then
                // parsed by Gson. The catch also covers any exception thrown inside setActiveInfo,
                // such as a malformed colour, which is logged under the same tag and leaves the
                // screen unfilled.
                case LOADACTIVEDATA:
                    BaseObject activeData= (BaseObject) msg.obj;
                    if(activeData.getData() instanceof String){
                        try{
                            activity.setActiveInfo(GsonUtil.fromJson(RSAUtil.segDecode((String) activeData.getData()),ActiveInfo.class));
                        }catch (Exception e){
                            MyLog.e("解密失败",e.getMessage());
                        }
                    }
                    break;
                // Reply to the submit button. isIsAddWorks true means the user may submit;
                // otherwise the server message is shown, or a fixed text when parsing yields null.
                case CHECKADD:
                    BaseObject checkData= (BaseObject) msg.obj;
                    if(checkData.getData() instanceof String){
                        try{
                            AddActiviteModel addActiviteModel=GsonUtil.fromJson(RSAUtil.segDecode((String) checkData.getData()),AddActiviteModel.class);
                            if(null!=addActiviteModel&&addActiviteModel.isIsAddWorks()){
                                // With more than one group, the user picks a group first. With one
                                // group or none, OldPublishActivity opens directly with an empty
                                // photo list and no group id.
                                if(activeInfo.getGroup().size()>1){
                                    if(null==groupDialog){
                                        createGroupDialog();
                                    }
                                    groupDialog.show();
                                }else {
                                    OldPublishActivity.show(ActiveDetailActivity.this,activeInfo.getId(),new ArrayList<PhotoBean>(),REQUEST_PROFUCT);
                                }
                            }else{
                                HGToast.makeText(ActiveDetailActivity.this,null==addActiviteModel?"暂不能提交":addActiviteModel.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            MyLog.e("解密失败",e.getMessage());
                        }
                    }
                    break;
            }
        }
    }

    /*
     * 描述：设置活动数据
     */
    protected void setActiveInfo(ActiveInfo activeInfo){
        // Stores the info for later share and submit actions, then applies the server colours.
        // Color.parseColor throws on an unparsable value, which stops the rest of the layout
        // setup.
        this.activeInfo=activeInfo;
        submitTv.setTextColor(Color.parseColor(this.activeInfo.getAppWordColor()));
        submitTv.setBackgroundColor(Color.parseColor(this.activeInfo.getAppButtonColor()));
        Glide.with(this).load(this.activeInfo.getBanner()).placeholder(R.drawable.slider_placeholder).into(activeIv);
        scanTv.setText("浏览量："+this.activeInfo.getCwViewNum());
        timeTv.setText(this.activeInfo.getStopName());
        // The submit button appears only at step 1; its click asks activity/check-add whether this
        // user may add works.
        if(activeInfo.getStep()==1){
            submitTv.setVisibility(View.VISIBLE);
            submitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,String> requestMap=new HashMap();
                    requestMap.put("id",activeId);
                    new OKHttpUtils("activity/check-add", CHECKADD, requestMap).postRequest(mHandler);
                }
            });
        }else{
            submitTv.setVisibility(View.GONE);
        }
        // Tabs and fragments are built as parallel lists, so every insert must use the same index
        // in both. Step 5 with isSelectWorks not "0", for example, gives description, honor,
        // finalist, all works.
        List<String> tabs = new ArrayList<>();
        tabs.add("活动介绍");
        tabs.add("全部作品");
        List fragments = new ArrayList<>();
        fragments.add(ActiveDescFragment.newInstance(activeInfo));
        fragments.add(ActiveJoinFragment.newInstance(activeInfo));
        // Step 0 and step 6 hide the time row, while steps 2 and 4 show a status line. Finalist
        // tabs appear only from step 3 on, and only when isSelectWorks is not "0"; honor tabs
        // appear at steps 5 and 6.
        if (activeInfo.getStep() == 0) {
            timeLayout.setVisibility(View.GONE);
        } else if (2 == activeInfo.getStep()) {
            stepLayout.setVisibility(View.VISIBLE);
            stepDescTv.setText("入围作品评选中，敬请关注！");
        } else if (3 == activeInfo.getStep()) {
            if (!"0".equals(activeInfo.getIsSelectWorks())) {
                tabs.add(1, "入围作品");
                fragments.add(1, ActiveFinalistFragment.newInstance(activeInfo));
            }
        } else if (4 == activeInfo.getStep()) {
            stepLayout.setVisibility(View.VISIBLE);
            stepDescTv.setText("获奖作品评审中，敬请关注！");
            if (!"0".equals(activeInfo.getIsSelectWorks())) {
                tabs.add(1, "入围作品");
                fragments.add(1, ActiveFinalistFragment.newInstance(activeInfo));
            }
        } else if (5 == activeInfo.getStep()) {
            tabs.add(1, "获奖作品");
            fragments.add(1, ActiveHonorFragment.newInstance(activeInfo));
            if (!"0".equals(activeInfo.getIsSelectWorks())) {
                tabs.add(2, "入围作品");
                fragments.add(2, ActiveFinalistFragment.newInstance(activeInfo));
            }
        } else if (6 == activeInfo.getStep()) {
            timeLayout.setVisibility(View.GONE);
            tabs.add(1, "获奖作品");
            fragments.add(1, ActiveHonorFragment.newInstance(activeInfo));
            if (!"0".equals(activeInfo.getIsSelectWorks())) {
                tabs.add(2, "入围作品");
                fragments.add(2, ActiveFinalistFragment.newInstance(activeInfo));
            }
        }
        // The adapter receives both lists and the TabLayout takes its titles from the pager, so
        // tab order follows the lists built above.
        CustomPageAdapter adapter=new CustomPageAdapter(getSupportFragmentManager(),tabs,fragments);
        activeVp.setAdapter(adapter);
        activeTabs.setupWithViewPager(activeVp);
        // Keeps at least three pages alive, and every page when there are more, so switching tabs
        // does not recreate the fragments.
        activeVp.setOffscreenPageLimit(tabs.size() < 3 ? 3 : tabs.size());
        // The default page is the first tab at steps 0, 1 and 6, and index 1 at steps 2 to 5. At
        // step 3 without finalists, for example, index 1 is the all-works tab. Any other step
        // keeps the pager's default.
        if (activeInfo.getStep() == 0||1==activeInfo.getStep()||6==activeInfo.getStep()) {
            activeVp.setCurrentItem(0);
        } else if (2 == activeInfo.getStep()||3 == activeInfo.getStep()||4 == activeInfo.getStep()||5 == activeInfo.getStep()) {
            activeVp.setCurrentItem(1);
        }
        try {
            // A non-empty menuIndex overrides the default page when it exactly matches a tab
            // title; with no match, the step-based choice stays.
            if (!TextUtils.isEmpty(activeInfo.getMenuIndex())) {
                for (int i = 0; i < tabs.size(); i++) {
                    if (activeInfo.getMenuIndex().equals(tabs.get(i))) {
                        activeVp.setCurrentItem(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 描述：选择照片（获得存储权限后调用）
     */
    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    private void choosePhoto(){
        // Opens the multi-photo picker; its result returns under INSERTPHOTOREQUESTCODE.
        // EasyPermissions runs this method again once the storage permission request succeeds.
        PhotoMultiChoiceActivity.show(this,INSERTPHOTOREQUESTCODE,0);
    }

    /*
     * 描述：选择照片回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker result with at least one photo goes to NewPublishActivity. If the group dialog
        // is still open, it is dismissed and the chosen group id is passed along too.
        if(requestCode==INSERTPHOTOREQUESTCODE&&resultCode==RESULT_OK){
            ArrayList<PhotoBean> selectPhotos = data.getParcelableArrayListExtra("data");
            if(selectPhotos.size()>0){
                if(null!=groupDialog&&groupDialog.isShowing()){
                    groupDialog.dismiss();
                    NewPublishActivity.show(this,activeInfo.getId(),selectedIdNameModel.getId()+"",selectPhotos,REQUEST_PROFUCT);
                }else {
                    NewPublishActivity.show(this, activeInfo.getId(), selectPhotos, REQUEST_PROFUCT);
                }
            }
        }else if(requestCode==REQUEST_PROFUCT&&resultCode==RESULT_OK) {

        }else{
            // Every other result is forwarded to the UMeng SDK, which needs it to finish share
            // flows that return through an activity result.
            super.onActivityResult(requestCode, resultCode, data);
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * 描述：权限申请回调
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only the storage request is handled. If the user chose never to be asked again, the only
        // route left is the system settings screen, so that dialog is shown.
        if(PERMISSION_STORAGE_CODE==requestCode){
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this).setTitle("权限申请").setRationale("此功能需要存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置").setNegativeButton("取消").build().show();
            }
        }
    }

    /**
     * Returns false for every permission, whatever the system would report.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return false;
    }

    @Override
    public void  onRequestPermissionsResult(int  requestCode,  @NonNull  String[]  permissions,  @NonNull  int[]  grantResults)  {
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and runs methods annotated with the matching request code.
        super.onRequestPermissionsResult(requestCode,  permissions,  grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode,  permissions,  grantResults,  this);
    }

    /*
     * 描述：分组dialog
     */
    protected void createGroupDialog(){
        View view=View.inflate(this,R.layout.publish_info_layout,null);
        ListView infoLv=view.findViewById(R.id.list_info);
        // Tapping anywhere on the dialog's root view closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupDialog.dismiss();
            }
        });
        // The list shows activeInfo's groups in order, so a row position indexes the same list in
        // the click handler below.
        infoLv.setAdapter(new ActiveGroupAdapter(this,activeInfo.getGroup()));
        infoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked group's id goes to OldPublishActivity as a string, with an empty
                // photo list.
                IdNameModel idNameModel = (IdNameModel) activeInfo.getGroup().get(position);
                OldPublishActivity.show(ActiveDetailActivity.this,activeInfo.getId(),""+idNameModel.getId(),new ArrayList<PhotoBean>(),REQUEST_PROFUCT);
                groupDialog.dismiss();
            }
        });
        groupDialog= DialogUtils.getInstance(this).customDialog(view);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before destruction so no dialog window outlives the activity;
        // clearing the fields makes a later show rebuild them.
        if(null!=shareDialog){
            shareDialog.dismiss();
            shareDialog=null;
        }
        if(null!=groupDialog){
            groupDialog.dismiss();
            groupDialog=null;
        }
        super.onDestroy();
    }
}
