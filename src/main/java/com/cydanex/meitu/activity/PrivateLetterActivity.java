/*
 * Shows a private-message conversation with one other user and lets the current user send
 * messages, page back through older ones, delete the conversation or open a report screen.
 * onCreate takes the other party's uid from either a JSON conversation summary or a JSON User,
 * then finds views, wires listeners and requests page 1. Each request goes through OKHttpUtils
 * with a tag, and its reply reaches MyHandler, which decodes the string payload and passes it to
 * setDataList, addLetter or addNewLetter, or closes the screen. mLetters keeps newer messages at
 * the bottom, and currentPage tracks the last page fetched.
 */
package com.cydanex.meitu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.PrivateLetterAdapter;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.PrivateLetter;
import com.cydanex.meitu.model.PrivateLetterListModel;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.DialogUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateLetterActivity extends BaseActivity {

    private static final String LETTER = "letter";
    private static final String USER = "user";
    /**
     * Last page fetched from pm/view. loadMore asks for currentPage + 1, a load-more reply
     * overwrites it with the page the server reports, and setDataList resets it to 1.
     */
    int currentPage = 1;

    User user;
    PrivateLetterListModel letter;

    /**
     * Uid of the other party. It is sent as touid with the view, send and delete requests and is
     * passed as the report target.
     */
    String userId;

    List<PrivateLetter> mLetters;
    PrivateLetterAdapter adapter;

    /**
     * Request tags: each is handed to OKHttpUtils and comes back as msg.what on success, so
     * MyHandler can tell the replies apart.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int SENDTAG = 1002;
    private static final int DELLETTER = 1003;

    SwipeRefreshLayout refreshLayout;
    ListView letterLv;
    EditText letterEt;
    Button sendBtn;
    private ImageView menuImg;
    private Dialog confirmDialog;
    private LinearLayout linAlert;
    private TextView linAlertText;
    private ImageView linAlertImage;

    /**
     * Opens the conversation from a PrivateLetterListModel already serialized to JSON; onCreate
     * parses it back from the letter extra.
     */
    public static void show(Context context, String letter) {
        Intent intent = new Intent(context, PrivateLetterActivity.class);
        intent.putExtra(LETTER, letter);
        context.startActivity(intent);
    }

    /**
     * Opens a conversation with a given user. The User is stored as JSON because onCreate reads
     * the extra as a string and parses it.
     */
    public static void show(Context context, User user) {
        Intent intent = new Intent(context, PrivateLetterActivity.class);
        intent.putExtra(USER, GsonUtil.toJson(user));
        context.startActivity(intent);
    }

    MyHandler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privateletter);
        mHandler = new MyHandler(this);
        // The letter extra is checked before the user extra. If the session user wrote the
        // summarized letter, the other party is its toUser; otherwise it is the author. For
        // example, an author uid equal to the session uid gives the toUser's nickname as the title
        // and the toUser's uid as userId.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(LETTER))) {
            letter = GsonUtil.fromJson(getIntent().getStringExtra(LETTER), PrivateLetterListModel.class);
            if (letter.getAuthorUser().getUid().equals(ApplicationConst.session.getUid())) {
                setTitle(letter.getToUser().getNickname());
                userId = letter.getToUser().getUid();
            } else {
                setTitle(letter.getAuthorUser().getNickname());
                userId = letter.getAuthorUser().getUid();
            }
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra(USER))) {
            user = GsonUtil.fromJson(getIntent().getStringExtra(USER), User.class);
            userId = user.getUid();
            setTitle(user.getNickname());
        }
        // Views are found before listeners are attached, and the first load is requested last, so
        // the reply has a ListView to fill.
        initViews();
        addListener();
        loadPrivateLetterData();
    }

    protected void initViews() {
        letterEt = findViewById(R.id.et_letter);
        sendBtn = findViewById(R.id.btn_send);
        refreshLayout = findViewById(R.id.sw_letter);
        letterLv = findViewById(R.id.list_letter);
        menuImg = findViewById(R.id.menu_img);
        linAlert = findViewById(R.id.lin_alert);
        linAlertText = findViewById(R.id.lin_alert_text);
        linAlertImage = findViewById(R.id.lin_alert_image);
    }

    protected void addListener() {
        letterEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables Send only while the field holds at least one character. Clearing the
                // field after sending therefore disables the button again.
                if (s != null && s.toString().length() > 0) {
                    sendBtn.setEnabled(true);
                } else {
                    sendBtn.setEnabled(false);
                }
            }
        });
        // Pulling down fetches the next older page rather than reloading. Either addLetter or the
        // -1 failure path stops the spinner.
        refreshLayout.setOnRefreshListener(() -> {
            loadMore(); //加载更多
        });
        // Posts the text and clears the field at once, before any reply arrives. The sent message
        // appears in the list only when the SENDTAG reply comes back.
        sendBtn.setOnClickListener(v -> {
            Map<String, String> map = new HashMap<>();
            map.put("message", letterEt.getText().toString());
            map.put("touid", userId);
            new OKHttpUtils("pm/send", SENDTAG, map)
                    .postRequest(mHandler);
            letterEt.clearFocus();
            letterEt.setText("");
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        });
        menuImg.setOnClickListener(v -> {
            createDelDialog();
        });
        linAlertImage.setOnClickListener(v -> {
            linAlert.setVisibility(View.GONE);
        });
    }

    /**
     * Shows the banner for non-empty text and hides it for null or empty text; tapping the
     * banner's image also hides it.
     */
    private void showWarnAlert(String content) {
        if (TextUtils.isEmpty(content)) {
            linAlert.setVisibility(View.GONE);
        } else {
            linAlert.setVisibility(View.VISIBLE);
            linAlertText.setText(content);
        }
    }

    /**
     * Builds the delete/report/cancel dialog from a freshly inflated view. Delete only posts
     * pm/del; the dialog is dismissed and the screen finished when the DELLETTER reply arrives.
     * Report opens PrivateReportActivity for userId and closes the dialog.
     */
    private void createDelDialog() {
        View view = View.inflate(this, R.layout.dialog_del_privateletter, null);
        view.findViewById(R.id.btn_del).setOnClickListener(v -> {
            Map<String, String> map = new HashMap<>();
            map.put("touid", userId);
            new OKHttpUtils("pm/del", DELLETTER, map).postRequest(mHandler);
        });
        view.findViewById(R.id.btn_report).setOnClickListener(v -> {
            PrivateReportActivity.show(this, userId);
            confirmDialog.dismiss();
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            confirmDialog.dismiss();
        });
        // The report and cancel handlers dismiss confirmDialog, so it is assigned here before any
        // button can be tapped.
        confirmDialog = DialogUtils.getInstance(this).customDialog(view);
    }

    protected void loadPrivateLetterData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("touid", userId);
        new OKHttpUtils("pm/view", LOADDATA, map)
                .postRequest(mHandler);
    }

    /**
     * Asks for the page after currentPage, e.g. page 3 when currentPage is 2. The reply is
     * prepended through addLetter.
     */
    protected void loadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("page", (currentPage + 1) + "");
        map.put("touid", userId);
        new OKHttpUtils("pm/view", LOADMORE, map)
                .postRequest(mHandler);
    }

    /**
     * Replaces the conversation with the first page. A null or empty page is ignored, and any list
     * already shown stays. The page is reversed in place, and the list then scrolls to its last
     * row, which matches addNewLetter appending sent messages at the end.
     */
    protected void setDataList(List<PrivateLetter> mLetters) {
        if (mLetters == null || mLetters.size() <= 0)
            return;
        this.mLetters = mLetters;
        currentPage = 1;
        Collections.reverse(this.mLetters);
        adapter = new PrivateLetterAdapter(this, this.mLetters);
        letterLv.setAdapter(adapter);
        letterLv.setSelection(this.mLetters.size() - 1);
    }

    /**
     * Prepends an older page. The spinner is stopped first, so it ends even for a null or empty
     * page. Each page is reversed before insertion at index 0: a page [c, b, a] becomes [a, b, c]
     * ahead of the existing rows. This relies on mLetters and adapter already being set.
     */
    protected void addLetter(List<PrivateLetter> letters) {
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        if (letters != null)
            Collections.reverse(letters);
        if (letters == null || letters.size() <= 0)
            return;
        mLetters.addAll(0, letters);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends a just-sent message and scrolls to it. If no conversation was loaded yet, it creates
     * the list and adapter, so the first message of an empty conversation can still be shown.
     */
    protected void addNewLetter(PrivateLetter letter) {
        if (mLetters == null) {
            mLetters = new ArrayList<>();
            mLetters.add(letter);
            adapter = new PrivateLetterAdapter(this, mLetters);
            letterLv.setAdapter(adapter);
            letterLv.setSelection(mLetters.size() - 1);
        } else {
            mLetters.add(letter);
            adapter.notifyDataSetChanged();
            letterLv.setSelection(mLetters.size() - 1);
        }
    }

    private class MyHandler extends Handler {

        WeakReference<PrivateLetterActivity> mActivity;

        private MyHandler(PrivateLetterActivity mActivity) {
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            PrivateLetterActivity activity = mActivity.get();

            switch (msg.what) {
                // -1 is the failure reply, with the request tag in arg1. A failed first load is
                // ignored silently. Other failures stop the refresh spinner and toast any
                // non-empty message text.
                case -1:
                    if (msg.arg1 == LOADDATA) {
                        return;
                    }
                    if (activity.refreshLayout.isRefreshing())
                        activity.refreshLayout.setRefreshing(false);
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case LOADDATA:
                    // The string payload passes through RSAUtil.segDecode and is parsed as a JSON
                    // map with a list and an announcement. An exception is only logged, leaving
                    // the screen unchanged.
                    BaseObject listObj = (BaseObject) msg.obj;
                    if (listObj.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) listObj.getData()), new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<PrivateLetter> letters = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<PrivateLetter>>() {
                            }.getType());
                            activity.setDataList(letters);
                            activity.showWarnAlert((String) map.get("announcement"));
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORE:
                    BaseObject moreLetter = (BaseObject) msg.obj;
                    if (moreLetter.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) moreLetter.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<PrivateLetter> letters = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<PrivateLetter>>() {
                            }.getType());
                            // The server's page value becomes currentPage, so the next pull asks
                            // for the page after it. Failures and non-string payloads still call
                            // addLetter(null) to stop the spinner.
                            activity.currentPage = Integer.parseInt((String) map.get("page"));
                            activity.addLetter(letters);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.addLetter(null);
                        }
                    } else {
                        activity.addLetter(null);
                    }
                    break;
                case SENDTAG:
                    BaseObject sendBase = (BaseObject) msg.obj;
                    if (sendBase.getData() instanceof String) {
                        try {
                            Map<String, String> map = GsonUtil.fromJson(RSAUtil.segDecode((String) sendBase.getData()), new TypeToken<Map<String, String>>() {
                            }.getType());
                            // The letter is built from the avatar and message in the reply,
                            // credited to the session user, and labelled 刚刚 (just now) instead of
                            // a server time.
                            PrivateLetter letter = new PrivateLetter();
                            letter.setAvatar(map.get("avatar"));
                            letter.setMessage(map.get("message"));
                            letter.setAuthorUid(ApplicationConst.session.getUid());
                            letter.setUpdateTime("刚刚");
                            activity.addNewLetter(letter);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case DELLETTER:
                    // A delete reply closes the dialog if it is showing, then this screen.
                    if (activity.confirmDialog != null && activity.confirmDialog.isShowing())
                        activity.confirmDialog.dismiss();
                    finish();
                    break;
            }
        }
    }
}
