package com.cydanex.meitu.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.ContactFriendsRvAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.ContactFriend;
import com.cydanex.meitu.model.PhoneBook;
import com.cydanex.meitu.model.PhoneBookFriend;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lists contacts who use the app, then contacts who do not. On first load, an empty server list of
 * non-users triggers a contacts upload; a non-empty one triggers a friends fetch first. The
 * friends section is built before the non-user rows are added.
 */
public class ContactFriendsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code for contacts; it shares the value 1000 with SYNCPHONEBOOKTAG, but they are used
     * in separate places.
     */
    String[] contactPermissions = {Manifest.permission.READ_CONTACTS};
    static final private int PERMISSION_CONTACT_CODE = 1000;

    /**
     * Column order must match the index constants below.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    /**
     * 联系人显示名称
     **/
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    /**
     * 电话号码
     **/
    private static final int PHONES_NUMBER_INDEX = 1;

    /**
     * 头像ID
     **/
    private static final int PHONES_PHOTO_ID_INDEX = 2;

    /**
     * 联系人的ID
     **/
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    /**
     * 同步通讯录
     **/
    private static final int SYNCPHONEBOOKTAG = 1000;
    /**
     * 获取通讯录好友
     **/
    private static final int PHONEBOOKFRIENDSTAG = 1001;
    /**
     * 获取通讯录中的非用户联系人
     **/
    private static final int PHONEBOOKONLINETAG = 1002;
    /**
     * Next page of non-user contacts, appended to the list.
     */
    private static final int LOADMORE = 1003;

    SmartRefreshLayout refreshLayout;
    RecyclerView contactFriendsRv;
    ContactFriendsRvAdapter adapter;
    MyHandler mHandler;
    /**
     * Null means the friends section is not built yet; setPhoneBooks uses this to choose its
     * branch. Row types: 1 header text, 2 app user, 3 non-user contact, 4 carries no object.
     */
    List<ContactFriend> contactFriendList;
    /**
     * Last page of non-user contacts added; it advances only when a page returns rows.
     */
    int currentPage = 1;

    public static void show(Context context) {
        Intent intent = new Intent(context, ContactFriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactfriends);
        setTitle("通讯录好友");
        mHandler = new MyHandler(this);
        initViews();
        // Hidden in setPhoneBooks or on an error reply.
        showProgressDialog();
        loadPhoneBookOnlineData();

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_sync) {
                    // The menu sync goes through the permission check first.
                    reSyncPhoneBook();
                }
                return true;
            }
        });
    }

    protected void initViews() {
        refreshLayout = findViewById(R.id.layout_refresh);
        contactFriendsRv = findViewById(R.id.rv_contact_friends);
    }

    protected void reSyncPhoneBook() {
        if (EasyPermissions.hasPermissions(this, contactPermissions)) {
            syncContact();
        } else {
            EasyPermissions.requestPermissions(this, null, PERMISSION_CONTACT_CODE, contactPermissions);
        }
    }

    /**
     * EasyPermissions calls this again once the permission is granted, so a granted request
     * resumes here.
     */
    @AfterPermissionGranted(PERMISSION_CONTACT_CODE)
    protected void syncContact() {
        showProgressDialog();
        currentPage = 1;
        // Cleared so the list is rebuilt from the friends reply that the sync leads to.
        contactFriendList = null;
        syncPhoneBook();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sync_phonebook, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to EasyPermissions so it runs the callbacks and the annotated
        // syncContact.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (PERMISSION_CONTACT_CODE == requestCode) {
            // Only a permanent denial opens the settings dialog; a plain denial does nothing.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要读取通讯录权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build().show();
            }
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // Always false. EasyPermissions asks the activity this to tell a permanent denial from a
        // plain one, so every denial reads as permanent.
        return false;
    }

    private class MyHandler extends Handler {
        WeakReference<ContactFriendsActivity> mActivity;

        private MyHandler(ContactFriendsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactFriendsActivity activity = mActivity.get();
            // 页面已销毁时不再处理
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SYNCPHONEBOOKTAG:
                    // After the upload, fetch which contacts are app users.
                    activity.loadPhoneBookFriendsData();
                    break;
                case PHONEBOOKFRIENDSTAG:
                    BaseObject phoneBookFriendBaseObject = (BaseObject) msg.obj;
                    // Data that is not an encoded string makes no call here, so the progress
                    // dialog stays up.
                    if (phoneBookFriendBaseObject.getData() instanceof String) {
                        try {
                            String reslut = RSAUtil.segDecode((String) phoneBookFriendBaseObject.getData());
                            Map<String, Object> modelMap = (Map<String, Object>) GsonUtil.fromJson(reslut, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<PhoneBookFriend> phoneBookFriendList = GsonUtil.fromJson(modelMap.get("list"), new TypeToken<ArrayList<PhoneBookFriend>>() {
                            }.getType());
                            activity.setPhoneBookFriends(phoneBookFriendList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case PHONEBOOKONLINETAG:
                    BaseObject phoneBookBaseObject = (BaseObject) msg.obj;
                    if (phoneBookBaseObject.getData() instanceof String) {
                        try {
                            String reslut = RSAUtil.segDecode((String) phoneBookBaseObject.getData());
                            Log.e("PHONEBOOKONLINE", reslut);
                            Map<String, Object> modelMap = (Map<String, Object>) GsonUtil.fromJson(reslut, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<PhoneBook> phoneBookList = GsonUtil.fromJson(modelMap.get("list"), new TypeToken<ArrayList<PhoneBook>>() {
                            }.getType());
                            activity.setPhoneBooks(phoneBookList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORE:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String reslut = RSAUtil.segDecode((String) baseObject.getData());
                            Log.e("PHONEBOOKONLINE", reslut);
                            Map<String, Object> modelMap = (Map<String, Object>) GsonUtil.fromJson(reslut, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<PhoneBook> phoneBookList = GsonUtil.fromJson(modelMap.get("list"), new TypeToken<ArrayList<PhoneBook>>() {
                            }.getType());
                            activity.addPhoneBooks(phoneBookList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.refreshLayout.finishLoadMore(false);
                        }
                    }
                    break;
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    activity.hideProgressDialog();
                    if (RefreshState.Loading == activity.refreshLayout.getState()) {
                        activity.refreshLayout.finishLoadMore(false);
                    }
                    break;
            }
        }
    }

    /**
     * Always page 1; used at start and again once the friends section is built.
     */
    protected void loadPhoneBookOnlineData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        OKHttpUtils okHttpUtils = new OKHttpUtils("set/get-phone-book-nouser", PHONEBOOKONLINETAG, params);
        okHttpUtils.postRequest(mHandler);
    }

    protected void loadPhoneBookFriendsData() {
        OKHttpUtils okHttpUtils = new OKHttpUtils("set/get-phone-book-user", PHONEBOOKFRIENDSTAG, null);
        okHttpUtils.postRequest(mHandler);
    }

    /**
     * Uploads the device contacts as JSON. If none are read, it shows a toast and sends no
     * request.
     */
    protected void syncPhoneBook() {
        Map<String, String> params = new HashMap<>();
        String phoneBook = getPhoneContacts();
        if (!TextUtils.isEmpty(phoneBook)) {
            params.put("phone_book", phoneBook);
            OKHttpUtils okHttpUtils = new OKHttpUtils("set/update-phone-book", SYNCPHONEBOOKTAG, params);
            okHttpUtils.postRequest(mHandler);
        } else {
            HGToast.makeText(this, "获取通讯录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the top of the list. With friends: a header, one type-2 row each, then a type-4 row.
     * The invite header is always added. E.g. 2 friends give 5 rows before any non-user contact.
     */
    protected void setPhoneBookFriends(List<PhoneBookFriend> mList) {
        contactFriendList = new ArrayList<ContactFriend>();
        if (mList != null && mList.size() > 0) {
            ContactFriend friend1 = new ContactFriend();
            friend1.setType(1);
            friend1.setObject("他们也在用");
            contactFriendList.add(friend1);

            for (PhoneBookFriend phoneBookFriend : mList) {
                ContactFriend friend = new ContactFriend();
                friend.setType(2);
                friend.setObject(phoneBookFriend);
                contactFriendList.add(friend);
            }
            ContactFriend friend2 = new ContactFriend();
            friend2.setType(4);
            contactFriendList.add(friend2);
        }

        ContactFriend friend3 = new ContactFriend();
        friend3.setType(1);
        friend3.setObject("邀请他们");
        contactFriendList.add(friend3);

        // Reloads page 1; setPhoneBooks now sees a non-null list and renders.
        loadPhoneBookOnlineData();
    }

    /**
     * mList must be non-null in every branch.
     */
    protected void setPhoneBooks(List<PhoneBook> mList) {
        if (contactFriendList != null) {
            if (mList.size() > 0) {
                for (PhoneBook phoneBook : mList) {
                    ContactFriend friend = new ContactFriend();
                    friend.setType(3);
                    friend.setObject(phoneBook);
                    contactFriendList.add(friend);
                }
                // The layout manager, adapter and load-more listener are replaced each time this
                // branch runs.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                contactFriendsRv.setLayoutManager(linearLayoutManager);
                adapter = new ContactFriendsRvAdapter(this, contactFriendList);
                contactFriendsRv.setAdapter(adapter);
                refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        Map<String, String> params = new HashMap<>();
                        // Asks for one page past the last appended.
                        params.put("page", (currentPage + 1) + "");
                        OKHttpUtils okHttpUtils = new OKHttpUtils("set/get-phone-book-nouser", LOADMORE, params);
                        okHttpUtils.postRequest(mHandler);
                    }
                });
            } else {
                HGToast.makeText(this, "没有通讯录数据", Toast.LENGTH_SHORT).show();
            }
        } else if (mList.size() <= 0) {
            syncPhoneBook();
        } else {
            loadPhoneBookFriendsData();
        }
        // Hidden in every branch, even while a follow-up request is still running.
        hideProgressDialog();
    }

    protected void addPhoneBooks(List<PhoneBook> mList) {
        if (mList != null && mList.size() > 0) {
            // The page advances only when rows return; an empty or null reply ends paging.
            currentPage = currentPage + 1;
            refreshLayout.finishLoadMore();
            for (PhoneBook phoneBook : mList) {
                ContactFriend friend = new ContactFriend();
                friend.setType(3);
                friend.setObject(phoneBook);
                contactFriendList.add(friend);
            }
            adapter.notifyDataSetChanged();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Returns a JSON array of phone/name pairs, one per number, so a contact with two numbers
     * appears twice. Returns "" when no number is found or the cursor is null, which makes
     * syncPhoneBook show its failure toast.
     */
    protected String getPhoneContacts() {
        Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        List<Map<String, String>> mList = new ArrayList<>();
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                Map<String, String> map = new HashMap<>();
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                map.put("phone", phoneNumber);
                map.put("name", contactName);
                mList.add(map);
            }
        }
        if (mList.size() > 0) {
            return GsonUtil.toJson(mList);
        } else {
            return "";
        }
    }
}
