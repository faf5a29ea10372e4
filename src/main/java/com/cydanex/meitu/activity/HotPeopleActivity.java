/*
 * Lists popular users fetched from "heat/talent" and opens a user's home page when one is tapped.
 * onCreate creates the handler, sets an adapter over the list field, then posts the request. The
 * reply reaches MyHandler, which decrypts the string data with RSAUtil.segDecode, parses the JSON
 * into a map, reads its "list" entry as users and passes them to setDataList. setDataList replaces
 * the list and the adapter together, so tap positions always index the list being shown.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.SearchPeopleAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotPeopleActivity extends BaseActivity{
     ListView peopleLv;
     /**
      * Stays unassigned until the first non-empty reply; setDataList swaps in the new list.
      */
     List<User> mPeopleList;
     SearchPeopleAdapter adapter;
    MyHandler mHandler;

    private static final int LOADDATA = 1000;

    public static void show(Context context){
        Intent intent = new Intent(context,HotPeopleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotpeople);
        setTitle("热门达人");
        mHandler = new MyHandler(this);
        initViews();
        loadHotData();
    }

    protected void initViews(){
        peopleLv = findViewById(R.id.list);
        // mPeopleList has not been assigned yet at this point; the real rows arrive through
        // setDataList.
        adapter = new SearchPeopleAdapter(this,mPeopleList);
        peopleLv.setAdapter(adapter);
        peopleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos indexes mPeopleList, which is the same list the current adapter was built
                // from.
                MyHomePageActivity.show(HotPeopleActivity.this,mPeopleList.get(pos).getUid());
            }
        });
    }

    protected void loadHotData(){
        // Sends no parameters; the reply is matched by the LOADDATA tag.
        new OKHttpUtils("heat/talent",LOADDATA).postRequest(mHandler);
    }

    protected void setDataList(List<User> dataList){
        // An empty result keeps the current list and adapter, so the screen is left unchanged.
        if(dataList .size()> 0){
            mPeopleList = dataList;
            // A new adapter is built instead of updating the old one, which keeps list and adapter
            // in step.
            adapter = new SearchPeopleAdapter(this,mPeopleList);
            peopleLv.setAdapter(adapter);
        }
    }
    private static class MyHandler extends Handler {
        WeakReference<HotPeopleActivity> mActivity;

        private MyHandler(HotPeopleActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HotPeopleActivity activity = mActivity.get();
            switch (msg.what) {
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case LOADDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Only encrypted string data is handled; any other data type is ignored.
                    if(baseObject.getData() instanceof String){
                        try {
                            String decodeStr = RSAUtil.segDecode((String)baseObject.getData());
                            // A two-step parse: the decoded text becomes a map, and its "list"
                            // value is then converted to an ArrayList of User.
                            Map<String,Object> mRequest = (Map<String, Object>) GsonUtil.fromJson(decodeStr, new TypeToken<HashMap<String, Object>>(){}.getType());
                            List<User> dataList = (List<User>) GsonUtil.fromJson(mRequest.get("list"),new TypeToken<ArrayList<User>>(){}.getType());
                            activity.setDataList(dataList);
                        }catch (Exception e){
                            // A decryption or parse failure is only logged, and the list shown
                            // stays as it was.
                            MyLog.e("解密失败",e.getMessage());
                        }
                    }
            }
        }
    }
}
