/*
 * Shows a list of recommended users fetched once from the "heat/talent" endpoint, below a header
 * row of contact and social-share entries and a search box. onCreateView creates the handler,
 * builds the views and starts the request. MyHandler decodes the reply and calls setDataList,
 * which swaps in a new adapter. Header clicks go through onClick either to ContactFriendsActivity
 * or to share, which sends a fixed web link through the Umeng share SDK and reports the outcome
 * through shareListener. onActivityResult forwards results to UMShareAPI so the SDK can finish
 * callbacks that return from other apps.
 */
package com.cydanex.meitu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ContactFriendsActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.activity.SearchActivity;
import com.cydanex.meitu.adpater.SearchPeopleAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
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

public class FindFriendsFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code passed to OKHttpUtils and matched in MyHandler. It is the only request this
     * fragment sends.
     */
    private static final int LOADDATA = 1000;

    ListView peopleLv;
    SearchPeopleAdapter adapter;
    List<User> mPeopleList;

    MyHandler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_friends, container, false);
        // Created before initViews and loadHotData so that the request has a handler to deliver
        // its reply to.
        mHandler = new MyHandler(this);
        initViews(view);
        loadHotData();
        return view;
    }

    protected void initViews(View view) {
        peopleLv = view.findViewById(R.id.lv_friends);
        adapter = new SearchPeopleAdapter(getActivity(), mPeopleList);
        peopleLv.setAdapter(adapter);
        peopleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带有头部视图，位置需减去头部数量
                int index = position - peopleLv.getHeaderViewsCount();
                // The header row sits at position 0. With one header, tapping position 1 gives
                // index 0, and a tap on the header gives a negative index, which is ignored here
                // because the header's child views handle their own clicks through onClick.
                if (index >= 0) {
                    MyHomePageActivity.show(getActivity(), mPeopleList.get(index).getUid());
                }
            }
        });

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.find_friend_top_layout, null);
        headerView.findViewById(R.id.layout_contact).setOnClickListener(this);
        headerView.findViewById(R.id.layout_wechat).setOnClickListener(this);
        headerView.findViewById(R.id.layout_qq).setOnClickListener(this);
        headerView.findViewById(R.id.layout_weibo).setOnClickListener(this);

        // The header shifts every row position by one, and the item click listener subtracts that
        // shift.
        peopleLv.addHeaderView(headerView);

        view.findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.show(getActivity(), false);
            }
        });
    }

    /**
     * 加载热门推荐
     */
    protected void loadHotData() {
        //推荐人
        new OKHttpUtils("heat/talent", LOADDATA).postRequest(mHandler);
    }

    /**
     * 刷新完成后加载
     *
     * @param list 列表数据
     */
    protected void setDataList(List<User> list) {
        // An empty reply leaves the current list and adapter in place, since this screen has no
        // empty view.
        if (list.size() > 0) {
            mPeopleList = list;
            adapter = new SearchPeopleAdapter(getActivity(), mPeopleList);
            peopleLv.setAdapter(adapter);
        }
    }


    @Override
    public void onClick(View view) {
        // Each header id leads either to the contacts screen or to a share on one platform.
        switch (view.getId()) {
            case R.id.layout_contact:
                ContactFriendsActivity.show(getActivity());
                break;
            case R.id.layout_wechat:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.layout_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.layout_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.layout_qqzone:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.layout_weibo:
                share(SHARE_MEDIA.SINA);
                break;
        }
    }

    /**
     * Builds the same link card for every platform, with the same title, description and app-icon
     * thumbnail; only the target platform changes.
     */
    protected void share(SHARE_MEDIA medial) {
        UMWeb web = new UMWeb("https://photos.example/app");
        web.setTitle("分享应用示例相册给你");
        web.setDescription("在这里有数万影楼从业者，坚持产出优质的作品……");
        web.setThumb(new UMImage(getActivity(), R.drawable.icon));

        // The title is also used as the text field, and shareListener reports the result with a
        // toast.
        new ShareAction(getActivity()).setPlatform(medial).setCallback(shareListener).withText(web.getTitle()).withMedia(web).share();
    }

    /**
     * The toasts call getActivity() at the moment the share finishes, not when it starts.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            HGToast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            HGToast.makeText(getActivity(), "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            HGToast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Umeng SDK can finish a share that opened another app, which
        // is what ends up calling shareListener.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    private static class MyHandler extends Handler {

        /**
         * The weak reference lets the fragment be released while a request is pending, and late
         * messages are dropped.
         */
        WeakReference<FindFriendsFragment> mFragment;

        private MyHandler(FindFriendsFragment feeds) {
            mFragment = new WeakReference<>(feeds);
        }

        @Override
        public void handleMessage(Message msg) {
            FindFriendsFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // A -1 message carries an error string. There is no refresh layout to reset on
                // this screen, so only the toast is shown.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LOADDATA:
                    BaseObject obj = (BaseObject) msg.obj;
                    if (obj.getData() instanceof String) {
                        try {
                            // Decodes the data string with RSAUtil.segDecode and parses it as a
                            // JSON object whose "list" entry is converted to users. A decode or
                            // parse failure is only logged.
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) obj.getData()), new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<User> list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            fragment.setDataList(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
