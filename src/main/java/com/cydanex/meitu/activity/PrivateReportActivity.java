/*
 * Lets the user report another user from a private conversation. It fetches the available report
 * types, lets one be chosen, and posts that choice. onCreate reads the target uid from the wid
 * extra, sets up the list and requests report/get-pm-type. MyHandler fills the list when the types
 * arrive; after a report/add reply it shows a success toast and closes the screen. selectedReports
 * holds the current choice, and the submit button is enabled when a row is picked.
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

public class PrivateReportActivity extends BaseActivity {

    private static final String WID = "wid";
    List<Report> mReports;

    String wid;

    ReportListAdapter adapter;
    ListView reportLv;
    Button submitBtn;
    MyHandler mHandler;
    /**
     * Currently chosen report type, whose id is sent as type. It is null until a row is tapped.
     */
    Report selectedReports;

    private static final int REPORTTYPETAG = 1000;
    private static final int REPORTADDTAG = 1001;

    public static void show(Context context, String wid) {
        Intent intent = new Intent(context, PrivateReportActivity.class);
        intent.putExtra(WID, wid);
        context.startActivity(intent);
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

    protected void initViews() {
        reportLv = findViewById(R.id.list);
        // Tapping a different row marks it selected and clears the previous one, so at most one
        // row is flagged. Tapping the current choice again does nothing. Positions index into
        // mReports, so this relies on the types having loaded.
        reportLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Report report = mReports.get(position);
                if (report != selectedReports) {
                    report.setSelected(true);
                    if (selectedReports != null) {
                        selectedReports.setSelected(false);
                    }
                    selectedReports = report;
                    adapter.notifyDataSetChanged();
                    submitBtn.setEnabled(true);
                }
            }
        });
        // The list listener reads submitBtn only when a row is tapped, by which time this
        // assignment has run.
        submitBtn = findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    protected void loadReportType() {
        new OKHttpUtils("report/get-pm-type", REPORTTYPETAG)
                .postRequest(mHandler);
    }

    /**
     * Sends the target uid as to_uid, a fixed to value of 2, and the selected type's id. With no
     * selection it only shows a prompt toast.
     */
    protected void report() {
        if (selectedReports != null) {
            Map<String, String> map = new HashMap<>();
            map.put("to_uid", wid);
            map.put("to", "2");
            map.put("type", selectedReports.getId() + "");
            new OKHttpUtils("report/add", REPORTADDTAG, map).postRequest(mHandler);
        } else {
            HGToast.makeText(this, "请选择举报类型", Toast.LENGTH_SHORT).show();
        }
    }

    protected void setReports(List<Report> reports) {
        mReports = reports;
        adapter = new ReportListAdapter(this, mReports);
        reportLv.setAdapter(adapter);
    }

    /**
     * Reaches the activity through a WeakReference and returns early if it is gone.
     */
    private static class MyHandler extends Handler {

        WeakReference<PrivateReportActivity> mActivity;

        private MyHandler(PrivateReportActivity mActivity) {
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            PrivateReportActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case REPORTTYPETAG:
                    BaseObject typeObj = (BaseObject) msg.obj;
                    if (typeObj.getData() instanceof String) {
                        try {
                            // The string payload passes through RSAUtil.segDecode and is parsed as
                            // a JSON array of Report. On failure it is only logged, and the list
                            // stays unfilled.
                            List<Report> reports = GsonUtil.fromJson(RSAUtil.segDecode((String) typeObj.getData()), new TypeToken<ArrayList<Report>>() {
                            }.getType());
                            activity.setReports(reports);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Any successful report/add reply counts as success; its body is not read.
                case REPORTADDTAG:
                    HGToast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
            }
        }
    }
}
