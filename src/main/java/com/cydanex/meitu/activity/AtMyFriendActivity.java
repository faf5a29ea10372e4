/*
 * Lets the user pick a followed person or organisation and returns the choice to the calling
 * activity as an "@nickname" extra. On start it requests user/follow-users. MyHandler decodes the
 * encrypted reply into an AtFriendListModel, kept as the unfiltered source. The selected flags of
 * the two tab labels record which list is active. A keyboard search filters both lists at once.
 * peopleList and orgList hold what the list view was built from, so item clicks index into them
 * directly.
 */
package com.cydanex.meitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.AtFriendOrgAdapter;
import com.cydanex.meitu.adpater.AtFriendPeopleAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AtFriendListModel;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AtMyFriendActivity extends BaseActivity {
    /**
     * Tags the friend-list reply and doubles as the request code in show, so the caller's
     * onActivityResult sees 1000.
     */
    private static final int LOADFRIENDDATA = 1000;

    EditText searchEt;
    ImageView clearIv;
    TextView peopleTv;
    TextView orgTv;
    View lineView;
    ListView friendLv;

    /**
     * Layout params of the underline below the tabs; switching tabs changes only its leftMargin.
     */
    LinearLayout.LayoutParams lineParams;

    /**
     * Left margins that put the underline under the people tab or the organisation tab, computed
     * once in initViews.
     */
    int peopleLeftMargin;
    int orgLeftMargin;

    MyHandler mHandler;

    /**
     * The full reply, used for searching and for restoring the lists; null until the request
     * succeeds.
     */
    AtFriendListModel mFriendListModel;
    List<User> peopleList;
    List<User> orgList;

    /**
     * context must be an Activity, because the pick comes back through startActivityForResult.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, AtMyFriendActivity.class);
        ((Activity) context).startActivityForResult(intent, LOADFRIENDDATA);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atfriend);
        mHandler = new MyHandler(this);
        setTitle("@好友");
        initViews();
        addListener();
        loadFriendData();
    }

    protected void initViews() {
        searchEt = findViewById(R.id.et_search);
        clearIv = findViewById(R.id.iv_clear);
        clearIv.setVisibility(View.GONE);
        peopleTv = findViewById(R.id.tv_people);
        peopleTv.setSelected(true);
        orgTv = findViewById(R.id.tv_org);
        orgTv.setSelected(false);
        lineView = findViewById(R.id.line);

        int lineWidth = PublicTools.dip2px(this, 30);
        lineParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
        lineParams.width = lineWidth;
        // Places the underline either side of the screen middle. With a width of 1080, and dip2px
        // giving 90, 120 and 30 for 30, 40 and 10: peopleLeftMargin is 540 - 90 - 120 = 330, and
        // orgLeftMargin is 540 + 90 + 30 = 660.
        peopleLeftMargin = PublicTools.getScreenWidth(this) / 2 - lineWidth - PublicTools.dip2px(this, 40);
        orgLeftMargin = PublicTools.getScreenWidth(this) / 2 + lineWidth + PublicTools.dip2px(this, 10);
        lineParams.leftMargin = peopleLeftMargin;
        lineView.setLayoutParams(lineParams);
        friendLv = findViewById(R.id.list_friend);
    }

    protected void loadFriendData() {
        new OKHttpUtils("user/follow-users", LOADFRIENDDATA).postRequest(mHandler);
    }

    /**
     * Resets both shown lists to the full reply and fills the list view for whichever tab is
     * selected.
     */
    protected void setFriendListModel(AtFriendListModel friendListModel) {
        mFriendListModel = friendListModel;
        peopleList = mFriendListModel.getTlist();
        orgList = mFriendListModel.getOlist();
        if (orgTv.isSelected()) {
            AtFriendOrgAdapter orgAdapter = new AtFriendOrgAdapter(AtMyFriendActivity.this, orgList);
            friendLv.setAdapter(orgAdapter);
        } else {
            AtFriendPeopleAdapter peopleAdapter = new AtFriendPeopleAdapter(AtMyFriendActivity.this, peopleList);
            friendLv.setAdapter(peopleAdapter);
        }
    }

    protected void addListener() {
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // The clear icon shows only while the box holds text. Deleting the text by hand does
            // not restore the lists; only the clear icon does.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearIv.setVisibility(View.GONE);
                } else {
                    clearIv.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Filtering runs only on the keyboard search action. Blank input gets a toast, and
                // before the friend list loads the action does nothing. Both lists keep nicknames
                // containing the untrimmed text, case-sensitive, so switching tabs keeps the
                // filter. For example, "ab" keeps "xaby" but not "xAB".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEt.getText().toString().trim())) {
                        HGToast.makeText(AtMyFriendActivity.this, "输入内容为空", Toast.LENGTH_SHORT).show();
                    } else if (mFriendListModel != null) {
                        InputMethodManager imm = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        //关闭软键盘
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        String searchStr = searchEt.getText().toString();
                        peopleList = new ArrayList<User>();
                        for (User user : mFriendListModel.getTlist()) {
                            if (user.getNickname().contains(searchStr)) {
                                peopleList.add(user);
                            }
                        }
                        orgList = new ArrayList<User>();
                        for (User user : mFriendListModel.getOlist()) {
                            if (user.getNickname().contains(searchStr)) {
                                orgList.add(user);
                            }
                        }

                        if (peopleTv.isSelected()) {
                            AtFriendPeopleAdapter peopleAdapter = new AtFriendPeopleAdapter(AtMyFriendActivity.this, peopleList);
                            friendLv.setAdapter(peopleAdapter);
                        } else if (orgTv.isSelected()) {
                            AtFriendOrgAdapter orgAdapter = new AtFriendOrgAdapter(AtMyFriendActivity.this, orgList);
                            friendLv.setAdapter(orgAdapter);
                        }

                    }
                    // true marks the search action as handled even when nothing was filtered;
                    // other actions go to default handling.
                    return true;
                }
                return false;
            }
        });
        // Setting empty text hides the icon through the text watcher. Once data exists, both
        // unfiltered lists come back for the active tab.
        clearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEt.setText("");
                searchEt.requestFocus();
                InputMethodManager imm = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEt, InputMethodManager.SHOW_IMPLICIT);
                if (mFriendListModel == null) {
                    return;
                }
                peopleList = mFriendListModel.getTlist();
                orgList = mFriendListModel.getOlist();

                if (peopleTv.isSelected()) {
                    AtFriendPeopleAdapter peopleAdapter = new AtFriendPeopleAdapter(AtMyFriendActivity.this, peopleList);
                    friendLv.setAdapter(peopleAdapter);
                } else if (orgTv.isSelected()) {
                    AtFriendOrgAdapter orgAdapter = new AtFriendOrgAdapter(AtMyFriendActivity.this, orgList);
                    friendLv.setAdapter(orgAdapter);
                }
            }
        });
        // Acts only on the unselected tab. It swaps both selected flags, so one tab stays
        // selected, then restyles the labels, moves the underline and rebuilds the adapter from
        // the current, possibly filtered, list.
        peopleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!peopleTv.isSelected()) {
                    peopleTv.setSelected(true);
                    peopleTv.setTextSize(16);
                    peopleTv.setTextColor(ContextCompat.getColor(AtMyFriendActivity.this, R.color.black));
                    orgTv.setSelected(false);
                    orgTv.setTextSize(15);
                    orgTv.setTextColor(ContextCompat.getColor(AtMyFriendActivity.this, R.color.ninefour));
                    lineParams.leftMargin = peopleLeftMargin;
                    lineView.setLayoutParams(lineParams);
                    AtFriendPeopleAdapter peopleAdapter = new AtFriendPeopleAdapter(AtMyFriendActivity.this, peopleList);
                    friendLv.setAdapter(peopleAdapter);
                }
            }
        });
        orgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!orgTv.isSelected()) {
                    orgTv.setSelected(true);
                    orgTv.setTextSize(16);
                    orgTv.setTextColor(ContextCompat.getColor(AtMyFriendActivity.this, R.color.black));
                    peopleTv.setSelected(false);
                    peopleTv.setTextSize(15);
                    peopleTv.setTextColor(ContextCompat.getColor(AtMyFriendActivity.this, R.color.ninefour));
                    lineParams.leftMargin = orgLeftMargin;
                    lineView.setLayoutParams(lineParams);
                    AtFriendOrgAdapter friendOrgAdapter = new AtFriendOrgAdapter(AtMyFriendActivity.this, orgList);
                    friendLv.setAdapter(friendOrgAdapter);
                }
            }
        });
        // Position i indexes the list the adapter was built from for the active tab. The nickname
        // goes back with a leading @ and RESULT_OK, then the screen closes.
        friendLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (peopleTv.isSelected()) {
                    User user = peopleList.get(i);
                    Intent intent = new Intent();
                    intent.putExtra("name", "@" + user.getNickname());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (orgTv.isSelected()) {
                    User user = orgList.get(i);
                    Intent intent = new Intent();
                    intent.putExtra("name", "@" + user.getNickname());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Holds the activity weakly so a pending request does not keep it reachable; messages are
     * handled on the UI thread that created it.
     */
    private class MyHandler extends Handler {
        WeakReference<AtMyFriendActivity> mActivity;

        private MyHandler(AtMyFriendActivity activity) {
            mActivity = new WeakReference<AtMyFriendActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AtMyFriendActivity activity = mActivity.get();

            switch (msg.what) {
                case LOADFRIENDDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Only a string payload is decoded and parsed. Other payloads, and logged
                    // decode failures, leave the screen unchanged.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String data = (String) baseObject.getData();

                            data = RSAUtil.segDecode(data);

                            AtFriendListModel friendListModel = GsonUtil.fromJson(data, AtFriendListModel.class);

                            activity.setFriendListModel(friendListModel);

                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Errors only show their text as a toast.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
