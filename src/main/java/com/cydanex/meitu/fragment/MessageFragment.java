/*
 * Builds the messages screen, which has four header entries with unread counters, an ad image, and
 * a list whose first three rows are fixed slots (system notices, announcements, works notices)
 * followed by paged private-letter conversations. Each load starts a request through OKHttpUtils
 * tagged with one of the message codes, and MyHandler receives the reply. MyHandler decodes the
 * data string with RSAUtil.segDecode, parses it with GsonUtil, and hands the result to a setter
 * that edits messageLists in place and notifies the adapter. onResume and pull-to-refresh both run
 * loadData, and load-more asks for the page after currentPage. The fields messageNum, currentPage
 * and delPosition carry state from one reply to the next.
 */
package com.cydanex.meitu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ActiveWebActivity;
import com.cydanex.meitu.activity.AtMeNotifyActivity;
import com.cydanex.meitu.activity.ChooseFriendsActivity;
import com.cydanex.meitu.activity.CommentNotifyActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.InteractionActivity;
import com.cydanex.meitu.activity.MessageContentActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.activity.NewFansActivity;
import com.cydanex.meitu.activity.PrivateLetterActivity;
import com.cydanex.meitu.activity.ProductNotifyActivity;
import com.cydanex.meitu.adpater.MessageRvAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.HasNewModel;
import com.cydanex.meitu.model.MessageList;
import com.cydanex.meitu.model.MessageNum;
import com.cydanex.meitu.model.NoticeModel;
import com.cydanex.meitu.model.ProductNotifyModel;
import com.cydanex.meitu.util.AdUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.MyAlertDialog;
import com.cydanex.meitu.view.UnReadView;
import com.cydanex.meitu.view.imageviewpager.ViewAction;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends Fragment {

    /**
     * Request codes shared by the calls below and the switch in MyHandler.handleMessage; each
     * request passes one code to OKHttpUtils, and the handler uses the same value to choose the
     * setter for the reply.
     */
    private static final int HASNEWTAG = 1000;
    private static final int GET_NUMS = 1001;
    private static final int LOADDATA = 1002;
    private static final int LOADDATANOTICE = 1008;
    private static final int LOADDATAWORKS = 1009;
    private static final int LOADAD = 1004;
    private static final int LOADDATAPROTECTED = 1005;
    private static final int LOADMOREPROTECTED = 1006;
    private static final int DELLETTER = 1007;
    SmartRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    String type;
    ImageView adImage;
    UnReadView mUnInteract;
    RelativeLayout mInteract;
    UnReadView mUnCommont;
    RelativeLayout mCommont;
    UnReadView mUnAtme;
    RelativeLayout mAtme;
    UnReadView mUnNewfans;
    RelativeLayout mNewfans;

    /**
     * Created in onCreateView before initViews, because the delete dialog built in initViewList
     * posts its request to this handler.
     */
    MyHandler mHandler;
    /**
     * Starts with all eight flags false and is replaced wholesale by setNewModel when a HASNEWTAG
     * reply is decoded.
     */
    HasNewModel mNewModel = new HasNewModel(false, false, false, false, false, false, false, false);
    /**
     * Stays null until the first GET_NUMS reply; the row setters check for null and write an empty
     * count string until then.
     */
    MessageNum messageNum;
    /**
     * Page number of the private letters loaded last. setDataListPrivateLetter resets it to 1, and
     * a load-more reply sets it from the server's "page" value. For example, after a refresh the
     * next load-more sends page "2".
     */
    int currentPage = 1;
    Dialog delDialog;
    /**
     * Adapter position of the conversation picked for deletion, or -1 when none is pending; set on
     * long-click and read and reset by delSuccess.
     */
    int delPosition = -1;

    /**
     * Puts the type into the arguments Bundle, which Android keeps across fragment recreation, so
     * onCreateView can read it back.
     */
    public static MessageFragment newInstance(String type) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // Expects the fragment to have been created through newInstance, since getArguments() is
        // only filled in there.
        type = getArguments().getString("type");
        // Needed for onCreateOptionsMenu to be called, so the add-message menu gets inflated into
        // the toolbar.
        setHasOptionsMenu(true);
        mHandler = new MyHandler(this);
        initToolBar(view);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Makes the fragment's toolbar the host's action bar, which requires the host to be an
     * AppCompatActivity. The default title is hidden because the title is shown in a separate
     * TextView.
     */
    protected void initToolBar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText("消息");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Only the add-message item opens the friend chooser, but returning true marks every item
        // click as handled.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_add_message) {
                ChooseFriendsActivity.show(getActivity());
            }

            return true;
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_message, menu);
    }

    /**
     * initViewList runs right after the refresh layout and recycler are found, because it wires
     * both. The four header entries share onClick, which dispatches by view id.
     */
    protected void initViews(View view) {
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        initViewList();
        mInteract = view.findViewById(R.id.message_interact);
        mCommont = view.findViewById(R.id.message_comment);
        mAtme = view.findViewById(R.id.message_atme);
        mNewfans = view.findViewById(R.id.message_newfans);
        mInteract.setOnClickListener(this::onClick);
        mCommont.setOnClickListener(this::onClick);
        mAtme.setOnClickListener(this::onClick);
        mNewfans.setOnClickListener(this::onClick);
        mUnInteract = view.findViewById(R.id.message_interact_num);
        mUnCommont = view.findViewById(R.id.message_comment_num);
        mUnAtme = view.findViewById(R.id.message_atme_num);
        mUnNewfans = view.findViewById(R.id.message_newfans_num);
        adImage = view.findViewById(R.id.ad_image);
        // INVISIBLE keeps the image's space in the layout until the ad reply chooses VISIBLE or
        // GONE in setAdModel.
        adImage.setVisibility(View.INVISIBLE);
    }

    private MessageRvAdapter messageRvAdapter;
    /**
     * Adapter's backing list, edited in place before each notifyDataSetChanged. Indexes 0, 1 and 2
     * always hold the fixed rows, and private letters start at index 3.
     */
    List<MessageList> messageLists = new ArrayList<>();

    @SuppressLint("NotifyDataSetChanged")
    private void initViewList() {
        // Pull-to-refresh repeats the full onResume load, while load-more fetches only the next
        // page of letters.
        mRefreshLayout.setOnRefreshListener(refreshlayout -> {
            loadData();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshlayout -> {
            loadMorePrivateLetter();
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The first three rows are fixed: system notices, announcements, works notices
        MessageList systemMessage = new MessageList();
        systemMessage.setMessageType(ViewAction.SYSTEM);
        MessageList noticeMessage = new MessageList();
        noticeMessage.setMessageType(ViewAction.NOTICE);
        MessageList worksMessage = new MessageList();
        worksMessage.setMessageType(ViewAction.WORKS);
        messageLists.add(systemMessage);
        messageLists.add(noticeMessage);
        messageLists.add(worksMessage);
        // The three placeholders are added before the adapter is set, so positions 0–2 exist
        // before any reply calls set(0..2) or get(0..2) on the list.
        messageRvAdapter = new MessageRvAdapter(getActivity(), messageLists);
        mRecyclerView.setAdapter(messageRvAdapter);
        // The row's message type picks the screen. For a private letter, an isNew of "1" is
        // cleared to "0" locally so the unread mark disappears, and the whole row is passed on as
        // JSON.
        messageRvAdapter.setItemClickListener((position, data) -> {
            MessageList messageList = (MessageList) data;
            if (messageList.getMessageType() == ViewAction.SYSTEM) {
                MessageContentActivity.show(getContext(), "系统通知", "TAGSYSTEM");
            } else if (messageList.getMessageType() == ViewAction.NOTICE) {
                MessageContentActivity.show(getContext(), "公告", "TAGNOTICE");
            } else if (messageList.getMessageType() == ViewAction.WORKS) {
                ProductNotifyActivity.show(getActivity());
            } else {
                if ("1".equals(messageList.getIsNew())) {
                    messageList.setIsNew("0");
                    messageRvAdapter.notifyDataSetChanged();
                }
                PrivateLetterActivity.show(getActivity(), GsonUtil.toJson(messageList));
            }
        });
        // Long-click remembers the position and asks for confirmation. Confirming posts pm/del
        // with the row's forUid, and the row is removed from the list only when the DELLETTER
        // reply arrives.
        messageRvAdapter.setItemLongClickListener((position, data) -> {
            MessageList messageList = (MessageList) data;
            delPosition = position;
            delDialog = new MyAlertDialog(getActivity(), "确认删除该会话？", new MyAlertDialog.MyAlertDialogListener() {
                @Override
                public void confirmOnClick() {
                    Map<String, String> params = new HashMap<>();
                    params.put("touid", messageList.getForUid());
                    new OKHttpUtils("pm/del", DELLETTER, params).postRequest(mHandler);
                }

                @Override
                public void cancelOnClick() {

                }
            }).showInstance();
        });
    }

    /**
     * The three requests are independent, so their replies can reach the handler in any order.
     */
    private void loadData() {
        loadPrivateLetterData();
        loadAdData();
        loadNewTag();
    }

    private void loadDataSystem() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        // The reply arrives as LOADDATA, and only its first entry is shown, in row 0.
        new OKHttpUtils("notify/system", LOADDATA, params).postRequest(mHandler);
    }

    private void loadAdData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "23");
        new OKHttpUtils("adv/adv-data", LOADAD, params).postRequest(mHandler);
    }

    /**
     * The reply arrives as LOADDATANOTICE, and only the newest announcement fills row 1.
     */
    public void loadDataNotice() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        new OKHttpUtils("announcement/list", LOADDATANOTICE, params).postRequest(mHandler);
    }

    /**
     * The reply arrives as LOADDATAWORKS, and only the first works notice fills row 2.
     */
    public void loadDataWorks() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        new OKHttpUtils("notify/works", LOADDATAWORKS, params).postRequest(mHandler);
    }

    /**
     * Always asks for page 1; the LOADDATAPROTECTED reply replaces every letter row.
     */
    protected void loadPrivateLetterData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        new OKHttpUtils("pm/list", LOADDATAPROTECTED, params).postRequest(mHandler);
    }

    protected void loadMorePrivateLetter() {
        Map<String, String> params = new HashMap<>();
        // Builds the page string from currentPage, so currentPage 3 sends "4".
        params.put("page", "" + (currentPage + 1));
        new OKHttpUtils("pm/list", LOADMOREPROTECTED, params).postRequest(mHandler);
    }

    protected void loadNewTag() {
        // No parameters; the GET_NUMS reply drives the header counters and the counts on rows 0–2.
        new OKHttpUtils("notify/get-nums", GET_NUMS).postRequest(mHandler);
    }

    /**
     * Ends whichever animation is running. The failure paths use this because no setter runs there
     * to stop the spinner, and other states are left alone.
     */
    private void finishLoad() {
        switch (mRefreshLayout.getState()) {
            case Refreshing:
                mRefreshLayout.finishRefresh();
                break;
            case Loading:
                mRefreshLayout.finishLoadMore();
                break;
            default:
                break;
        }
    }

    /**
     * Each header entry opens its own screen; ids that are not listed here do nothing.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_interact:
                InteractionActivity.show(getActivity());
                break;
            case R.id.message_comment:
                CommentNotifyActivity.show(getActivity());
                break;
            case R.id.message_atme:
                AtMeNotifyActivity.show(getActivity());
                break;
            case R.id.message_newfans:
                NewFansActivity.show(getActivity());
                break;
            default:
                break;
        }
    }

    protected void setNewModel(HasNewModel hasNewModel) {
        this.mNewModel = hasNewModel;
    }

    @SuppressLint("NotifyDataSetChanged")
    protected void setDataListSystem(List<MessageList> messageLists) {
        if (messageLists != null && messageLists.size() > 0) {
            MessageList messageList = messageLists.get(0);
            messageList.setMessageType(ViewAction.SYSTEM);
            // When the counts have not arrived yet this writes "", and setMessageNum fills it in
            // later from the same source.
            messageList.setNewNums(messageNum != null ? ("" + messageNum.getSystem()) : "");
            this.messageLists.set(0, messageList);
            messageRvAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    protected void setDataListNotice(List<NoticeModel> list) {
        if (list != null && list.size() > 0) {
            NoticeModel notice = list.get(0);
            MessageList messageList = new MessageList();
            messageList.setMessageType(ViewAction.NOTICE);
            messageList.setNewNums(messageNum != null ? ("" + messageNum.getAnnouncement()) : "");
            messageList.setId(notice.getId());
            messageList.setTitle(notice.getTitle());
            messageList.setCover(notice.getCover());
            String sendTim = notice.getSendTime();
            // Times longer than ten characters keep characters 5 to 9; for a "YYYY-MM-DD hh:mm:ss"
            // value that is "MM-DD". Shorter values are shown unchanged.
            if (sendTim.length() > 10) {
                messageList.setSend_time(sendTim.substring(5, 10));
            } else messageList.setSend_time(sendTim);
            messageList.setStatus(notice.getReadStatus());
            messageList.setMessage(notice.getShowUrl());
            messageLists.set(1, messageList);
            messageRvAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    protected void setDataListWorks(List<ProductNotifyModel> list) {
        if (list != null && list.size() > 0) {
            ProductNotifyModel notice = list.get(0);
            MessageList messageList = new MessageList();
            messageList.setMessageType(ViewAction.WORKS);
            messageList.setNewNums(messageNum != null ? ("" + messageNum.getWorks()) : "");
            messageList.setId(notice.getId());
            messageList.setUid(notice.getUid());
            messageList.setFrom_id(notice.getFromId());
            messageList.setTitle(notice.getWorksTitle());
            messageList.setCover(notice.getWorksCover());
            messageList.setSend_time(notice.getSendTime());
            messageList.setStatus(notice.getReadStatus());
            messageList.setMessage(notice.getNote());
            messageLists.set(2, messageList);
            messageRvAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    public void setMessageNum(MessageNum messageNum) {
        this.messageNum = messageNum;
        mUnInteract.setText("" + messageNum.getInteraction());
        mUnCommont.setText("" + messageNum.getComment());
        mUnAtme.setText("" + messageNum.getAt());
        mUnNewfans.setText("" + messageNum.getFans());
        // Writes the counts into whatever objects sit at 0–2 now. If a row setter later replaces a
        // row, it copies the same count again from messageNum, so the number survives either reply
        // order.
        messageLists.get(0).setNewNums("" + messageNum.getSystem());
        messageLists.get(1).setNewNums("" + messageNum.getAnnouncement());
        messageLists.get(2).setNewNums("" + messageNum.getWorks());
        messageRvAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    protected void setDataListPrivateLetter(List<MessageList> messageLists) {
        currentPage = 1;
        if (this.messageLists.size() > 3) {
            this.messageLists.subList(3, this.messageLists.size()).clear();
        }
        if (messageLists != null && messageLists.size() > 0) {
            this.messageLists.addAll(messageLists);
        }
        messageRvAdapter.notifyDataSetChanged();
        // Only a pull-to-refresh leaves the layout in Refreshing; loads from onResume have no
        // animation to stop.
        if (mRefreshLayout.getState() == RefreshState.Refreshing) {
            mRefreshLayout.finishRefresh();
        }
        // A first page with fewer than four letters turns off load-more. For example, 3 letters
        // sets no-more-data, while 4 or more re-enables it. A null list falls through to
        // resetNoMoreData.
        if (messageLists != null && messageLists.size() < 4) {
            mRefreshLayout.setNoMoreData(true);
        } else {
            mRefreshLayout.resetNoMoreData();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    protected void addLetterPrivateLetter(List<MessageList> letterlist) {
        if (letterlist != null && letterlist.size() > 0) {
            messageLists.addAll(letterlist);
            messageRvAdapter.notifyDataSetChanged();
            mRefreshLayout.finishLoadMore();
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    protected void delSuccess() {
        messageLists.remove(delPosition);
        messageRvAdapter.notifyDataSetChanged();
        delPosition = -1;
    }

    /**
     * A null model removes the ad with GONE so it takes no space. Otherwise the height scales with
     * screen width at 200/750 using integer math; for example, a 1080-pixel width gives
     * 1080*200/750 = 288.
     */
    private void setAdModel(AdModel adModel) {
        if (adModel == null) {
            adImage.setVisibility(View.GONE);
        } else {
            adImage.setVisibility(View.VISIBLE);
            int adHoite = (PublicTools.getScreenWidth(getActivity()) * 200) / 750;//屏幕宽度比例
            // Sets the height on the image's existing layout params object instead of creating new
            // ones.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
            params.height = adHoite;
            Glide.with(getContext()).load(adModel.getImg()).placeholder(R.drawable.slider_placeholder).into(adImage);
            // The ad's type string picks the target. "works" and "article" both open
            // ContentActivity but pass 1 and 2 as the third argument, and types not listed here
            // ignore the click.
            adImage.setOnClickListener(view -> {
                if ("user".equals(adModel.getType())) {//个人
                    MyHomePageActivity.show(getContext(), adModel.getId());
                } else if ("works".equals(adModel.getType())) {//作品
                    ContentActivity.show(getContext(), adModel.getId(), 1);
                } else if ("activity".equals(adModel.getType())) {//活动
                    ActiveDetailActivity.show(getContext(), adModel.getId(), adModel.getTitle());
                } else if ("h5".equals(adModel.getType())) {//h5
                    ActiveWebActivity.show(getContext(), adModel);
                } else if ("article".equals(adModel.getType())) {
                    ContentActivity.show(getContext(), adModel.getId(), 2);
                } else if ("browser".equals(adModel.getType())) {//浏览器
                    AdUtils.goToWebBrowser(adModel, getActivity());
                }
            });
        }
    }

    /**
     * Holds the fragment through a WeakReference and ignores every reply once the fragment is
     * collected or no longer added, so late replies never touch views of a detached fragment.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        WeakReference<MessageFragment> mFragment;

        private MyHandler(MessageFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageFragment fragment = mFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            // Except for -1 and DELLETTER, each case expects msg.obj to be a BaseObject whose data
            // is an encoded String. When decoding or parsing fails, the error is logged and the
            // screen is left as it was unless noted.
            switch (msg.what) {
                case HASNEWTAG:
                    BaseObject object = (BaseObject) msg.obj;
                    if (object.getData() instanceof String) {
                        try {
                            HasNewModel hasNewModel = GsonUtil.fromJson(RSAUtil.segDecode((String) object.getData()), HasNewModel.class);
                            fragment.setNewModel(hasNewModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Error path: msg.obj holds a String message, which is shown only if non-empty,
                // and any running refresh or load-more animation is stopped.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    fragment.finishLoad();
                    break;
                case GET_NUMS:
                    object = (BaseObject) msg.obj;
                    if (object.getData() instanceof String) {
                        try {
                            MessageNum messageNum = GsonUtil.fromJson(RSAUtil.segDecode((String) object.getData()), MessageNum.class);
                            fragment.setMessageNum(messageNum);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADDATA:
                    object = (BaseObject) msg.obj;
                    if (object.getData() instanceof String) {
                        try {
                            // List replies are first parsed as a map, and the "list" entry is then
                            // converted again into the typed list that the setter expects.
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) object.getData()),
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            List<MessageList> messageLists = GsonUtil.fromJson(map.get("list"),
                                    new TypeToken<ArrayList<MessageList>>() {
                                    }.getType());
                            fragment.setDataListSystem(messageLists);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADDATANOTICE:
                    object = (BaseObject) msg.obj;
                    if (object.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) object.getData()),
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            List<NoticeModel> noticeModels = GsonUtil.fromJson(map.get("list"),
                                    new TypeToken<ArrayList<NoticeModel>>() {
                                    }.getType());
                            fragment.setDataListNotice(noticeModels);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADDATAWORKS:
                    object = (BaseObject) msg.obj;
                    if (object.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) object.getData()),
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            List<ProductNotifyModel> productLists = GsonUtil.fromJson(map.get("list"),
                                    new TypeToken<ArrayList<ProductNotifyModel>>() {
                                    }.getType());
                            fragment.setDataListWorks(productLists);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADAD:
                    object = (BaseObject) msg.obj;
                    if (object.getData() instanceof String) {
                        try {
                            AdModel adModel = GsonUtil.fromJson(RSAUtil.segDecode((String) object.getData()), AdModel.class);
                            fragment.setAdModel(adModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // Any decode or parse failure for the ad also hides the image, as does
                            // data that is not a String.
                            fragment.setAdModel(null);
                        }
                    } else {
                        fragment.setAdModel(null);
                    }
                    break;
                case LOADDATAPROTECTED:
                    object = (BaseObject) msg.obj;
                    if (object.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) object.getData()),
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            List<MessageList> lists = GsonUtil.fromJson(map.get("list"),
                                    new TypeToken<ArrayList<MessageList>>() {
                                    }.getType());
                            fragment.setDataListPrivateLetter(lists);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // On a decode failure only the animation stops, so the rows already
                            // shown stay as they were.
                            fragment.finishLoad();
                        }
                    } else fragment.setDataListPrivateLetter(new ArrayList<>());
                    break;
                case LOADMOREPROTECTED:
                    object = (BaseObject) msg.obj;
                    if (object.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) object.getData()),
                                    new TypeToken<Map<String, Object>>() {
                                    }.getType());
                            List<MessageList> lists = GsonUtil.fromJson(map.get("list"),
                                    new TypeToken<ArrayList<MessageList>>() {
                                    }.getType());
                            // Takes the page number the server reports before appending, so the
                            // next load-more asks for the page after that one.
                            fragment.currentPage = Integer.parseInt((String) map.get("page"));
                            fragment.addLetterPrivateLetter(lists);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else fragment.addLetterPrivateLetter(null);
                    break;
                case DELLETTER:
                    // Removes the row without reading the reply; request failures come through the
                    // -1 case instead.
                    fragment.delSuccess();
                    break;
            }
        }
    }
}
