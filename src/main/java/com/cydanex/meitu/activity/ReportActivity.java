/*
 * Lets the user report an item, identified by the "wid" extra, by picking exactly one report type
 * from a list loaded from the server. onCreate starts the type request, and responses come back
 * through MyHandler, which uses msg.what to tell the type list, the submit result and error
 * messages apart. Picking a row marks it as the single selected Report and enables the submit
 * button; submit posts the wid and the type id. A successful submit shows a toast and closes the
 * screen.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.ReportListAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.Report;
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

public class ReportActivity extends BaseActivity{
    private static final String WID="wid";

    /**
     * Request tags passed to OKHttpUtils; they come back as msg.what, and that is how MyHandler
     * tells the two responses apart.
     */
    private static final int REPORTTYPETAG = 1000;
    private static final int REPORTADDTAG = 1001;

    ListView reportLv;
    Button submitBtn;
    ReportListAdapter adapter;
    Report selectedReports;
    String wid;
    List<Report> mReports;

    MyHandler mHandler;

    public static void show(Context mContext,String wid){
        Intent intent = new Intent(mContext,ReportActivity.class);
        intent.putExtra(WID,wid);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        wid = getIntent().getStringExtra(WID);
        setTitle("举报");
        mHandler = new MyHandler(this);
        initViews();
        loadReportType();
    }

    /**
     * init views
     */
    protected void initViews(){
        reportLv = findViewById(R.id.list);
        reportLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps a single selection: the newly clicked report is marked, the previous one
                // is unmarked, and the adapter is refreshed to redraw both rows. Clicking the row
                // that is already selected does nothing.
                Report report = mReports.get(position);
                if(report!=selectedReports){
                    report.setSelected(true);
                    if(selectedReports!=null)
                        selectedReports.setSelected(false);
                    selectedReports = report;
                    adapter.notifyDataSetChanged();
                    submitBtn.setEnabled(true);
                }
            }
        });

        submitBtn = findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });

    }

    /**
     * 从服务器得到举报类型
     */
    protected void loadReportType(){
        OKHttpUtils loadTypeUtil = new OKHttpUtils("report/get-type",REPORTTYPETAG);
        loadTypeUtil.postRequest(mHandler);
    }

    /**
     * 提交举报
     */
    protected void report(){
        // Submitting without a selection only shows a toast and sends no request.
        if(selectedReports!=null){
            Map<String,String> postDatas = new HashMap<>();
            postDatas.put("wid",wid);
            // The type id is sent as its decimal string form, next to the wid this screen was
            // opened with.
            postDatas.put("type",selectedReports.getId()+"");
            OKHttpUtils requestUtil = new OKHttpUtils("report/add",REPORTADDTAG,postDatas);
            requestUtil.postRequest(mHandler);
        }else {
            HGToast.makeText(this,"请选择举报类型",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示举报信息
     */
    protected void setReports(List<Report> reports){
        // The list and adapter are replaced as a whole. The click listener reads mReports, so rows
        // keep their positions in the same list the adapter shows.
        mReports = reports;
        adapter = new ReportListAdapter(this,mReports);
        reportLv.setAdapter(adapter);
    }

    /**
     * A static class holding only a WeakReference, so a pending response does not keep a closed
     * activity alive; messages that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler{
        WeakReference<ReportActivity> mActivity;

        private MyHandler(ReportActivity activity){
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReportActivity activity = mActivity.get();
            if(activity==null){
                return;
            }
            switch (msg.what){
                // A message with what -1 carries a text in obj, which is shown as a toast when it
                // is not empty.
                case -1:
                    if(!TextUtils.isEmpty((String)msg.obj)){
                        HGToast.makeText(activity,(String)msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REPORTTYPETAG:
                    BaseObject object = (BaseObject)msg.obj;
                    // The type list arrives as an encrypted string. It is decoded with
                    // RSAUtil.segDecode and then parsed into Report objects. A failure is only
                    // logged, so the list stays empty and submit cannot be used.
                    if(object.getData() instanceof String){
                        try {
                            String encodeData = (String)object.getData();
                            String decodeData = RSAUtil.segDecode(encodeData);
                            List<Report> reports = GsonUtil.fromJson(decodeData,new TypeToken<ArrayList<Report>>(){}.getType());
                            activity.setReports(reports);
                        }catch (Exception e){
                            MyLog.e("解密失败",e.getMessage());
                        }
                    }
                    break;
                case REPORTADDTAG:
                    // Any REPORTADDTAG message counts as success; the payload is not checked
                    // before the toast is shown and the screen is closed.
                    HGToast.makeText(activity,"举报成功",Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
            }
        }
    }
}
