/*
 * Shows a vertical list of comment entries fetched from the evaluate-note/get-list endpoint, and
 * relays the results of other comment requests to a registered callback. onCreateView creates the
 * handler, sets up the RecyclerView and posts the page-1 request. The reply comes back through
 * MyHandler, which decodes the payload with RSAUtil.segDecode, parses it into a CommentList and
 * binds it in initAdapterData; that method also reports the item count to the host activity. The
 * same handler is given to CommentAdapter. Most of the other codes it handles are decoded and
 * passed to requestCallback, which stays null until initRequestCallback is called.
 */
package com.cydanex.meitu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.InviteCommentActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.adpater.CommentAdapter;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AtUserId;
import com.cydanex.meitu.model.CommentList;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.DiscvoerEssaySpacingItemDecoration;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精选贴
 */
public class CommnetNewsFragment extends BaseFragment {
    /**
     * Message codes carried in msg.what. A request is given one of these codes through
     * OKHttpUtils, and its reply is handled in MyHandler under the same code. The values must stay
     * distinct from each other and from -1, which the handler treats as an error message.
     */
    private static final int COMMENTMODELTAG = 4000;
    private static final int LOADMAINDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int LOADCOMMENTDATA = 1002;
    private static final int LOADMORECOMMENT = 1003;
    private static final int ADDCOMMENT = 1006;
    private static final int DELCOMMENT = 1007;
    private static final int NICKNAMETOID = 1008;

    private static final int LOADHIDE=1009;


    RecyclerView recyclerView;
    /**
     * Host used to update tab counts. It is set either by the one-argument constructor or in
     * onCreate, and initAdapterData dereferences it without a check.
     */
    InviteCommentActivity inviteCommentActivity;

    /**
     * Takes the host directly. Android uses the no-argument constructor when it recreates a
     * fragment, so onCreate fills this field again from getActivity().
     */
    public CommnetNewsFragment(InviteCommentActivity inviteCommentActivity) {
        this.inviteCommentActivity=inviteCommentActivity;
    }
    public CommnetNewsFragment() {
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an InviteCommentActivity host is stored. Under any other host the field keeps its
        // constructor value, which is null after the no-argument constructor.
        if (getActivity() instanceof InviteCommentActivity) {
            inviteCommentActivity=(InviteCommentActivity) getActivity();
        }
    }
    MyHandler mHandler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler must exist before loadMainData runs, because the request is handed mHandler
        // as its reply target. A new handler is created every time the view is created.
        mHandler = new MyHandler(this);
        View view = inflater.inflate(R.layout.fragment_comment_culling, container, false);
        initView(view);
        loadMainData();
        return view;
    }

    private void initView(View view) {
        recyclerView=view.findViewById(R.id.culling_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DiscvoerEssaySpacingItemDecoration(PublicTools.dip2px(getContext(), 10f)));

    }

    /**
     * 精选 请求精选列表
     */
    public void loadMainData() {
        Map<String,String> map =new HashMap<>();
        map.put("page","1");
        // Only page 1 is requested here, and the reply is delivered to MyHandler as LOADMAINDATA.
        new OKHttpUtils("evaluate-note/get-list", LOADMAINDATA,map).postRequest(mHandler);
    }
    private List<CommentList.ListALl>commentListList;

    /**
     * Replaces the list and the adapter on every call instead of appending, so each reply rebuilds
     * the whole view. It also registers an empty click listener. Example: a reply holding 12
     * entries sets tab 1 of the host to the string "12".
     */
    private void initAdapterData(CommentList list) {
        commentListList=list.getList();
        // The handler is shared with the adapter. Apart from LOADMAINDATA, no code in this class
        // posts any of the message codes handled below.
        commentAdapter=new CommentAdapter(commentListList,mHandler,this);
        recyclerView.setAdapter(commentAdapter);
        commentAdapter.addListener(new CommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CommentList.ListALl mProductionList) {
            }
        });
        inviteCommentActivity.changeTabsValues(1,commentListList.size()+"");
    }

    private CommentAdapter commentAdapter;
    /**
     * Created in onCreateView on the main thread, so handleMessage runs there too and can touch
     * views directly. It routes each reply by msg.what.
     */
    private class MyHandler extends Handler {
        WeakReference<CommnetNewsFragment> mFragment;
        private MyHandler(CommnetNewsFragment fragment) {
            mFragment = new WeakReference<CommnetNewsFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            CommnetNewsFragment fragment = mFragment.get();
            String result="";
            switch (msg.what) {
                case LOADMAINDATA:  //精选主数据
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Replies whose data is not a String are ignored. A decode or JSON failure is
                    // caught and logged, and the current list stays unchanged.
                    if (baseObject.getData() instanceof String) {
                        try {
                            result = RSAUtil.segDecode((String) baseObject.getData());
                            MyLog.Log("resultresultresult",result);

                            CommentList setModels = GsonUtil.fromJson(result, CommentList.class);
                            fragment.initAdapterData(setModels);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Handled exactly like the main load, so the parsed page replaces the adapter
                // rather than being added to it.
                case LOADMORE:
                    baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            result = RSAUtil.segDecode((String) baseObject.getData());
                            CommentList setModels = GsonUtil.fromJson(result, CommentList.class);
                            fragment.initAdapterData(setModels);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADCOMMENTDATA:
                    baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            result = RSAUtil.segDecode((String) baseObject.getData());
                            MyLog.Log("LOADCOMMENTDATA",result);
                            // The decoded text is forwarded raw. If no callback is registered, the
                            // result is dropped after decoding.
                            if (requestCallback!=null){
                                requestCallback.loadCommentData(result);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;

                case LOADMORECOMMENT:
                    baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            result = RSAUtil.segDecode((String) baseObject.getData());
                            MyLog.Log("LOADMORECOMMENT",result);
                            if (requestCallback!=null){
                                requestCallback.loadMoreComment(result);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;

                case ADDCOMMENT:
                    baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            result = RSAUtil.segDecode((String) baseObject.getData());
                            MyLog.Log("ADDCOMMENT",result);
                            if (requestCallback!=null){
                                requestCallback.addCommentCall(result);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;

                case COMMENTMODELTAG:

                    baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            result = RSAUtil.segDecode((String) baseObject.getData());
                            MyLog.Log("COMMENTMODELTAG",result);
                            if (requestCallback!=null){
                                requestCallback.commentModelTag(result);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;

                // No payload is read here; the callback is only notified.
                case DELCOMMENT:
                    if (requestCallback!=null){
                        requestCallback.delComment();
                    }
                    break;


                // Error path. msg.obj is a String message, shown as a toast unless it is null or
                // empty.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Parses the decoded reply as AtUserId and opens MyHomePageActivity for its uid.
                // The log tag here reuses "ADDCOMMENT".
                case NICKNAMETOID:
                    baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            result = RSAUtil.segDecode((String) baseObject.getData());
                            MyLog.Log("ADDCOMMENT",result);
                            AtUserId atUserId=GsonUtil.fromJson(result,AtUserId.class);
                            MyHomePageActivity.show(fragment.getContext(),atUserId.getUid());
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is a literal here and is separate from the message codes, even though
        // it equals LOADMAINDATA. A cancelled result or a missing intent is ignored; otherwise the
        // "name" extra is forwarded to the callback.
        if (requestCode==1000){
            if (resultCode==Activity.RESULT_OK&&data!=null){
                String nickName=data.getStringExtra("name");
                MyLog.Log(nickName);
                if (requestCallback!=null){
                    requestCallback.atNickName(nickName);
                }
            }
        }
    }
    /**
     * Set through initRequestCallback and null until then, so replies that depend on it are
     * skipped silently.
     */
    RequestCallback requestCallback;
    @Override
    public void initRequestCallback(RequestCallback requestCallback) {
        super.initRequestCallback(requestCallback);
        this.requestCallback=requestCallback;
    }
}
