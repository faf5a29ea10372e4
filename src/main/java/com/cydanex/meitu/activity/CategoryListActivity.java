/*
 * Shows one category's works as tabbed pages, plus a horizontal list of people. The Category
 * arrives as a JSON string extra and its id drives one works/index request. The reply on mHandler
 * is decoded with RSAUtil.segDecode and parsed into a CategoryListModel. setCategoryListModel then
 * builds the pager, the tab views and the people adapter, and the pager stays empty until that
 * happens.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.CategoryListPagerAdapter;
import com.cydanex.meitu.adpater.PeopleRvAdapterNew;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.fragment.CategoryListFragment;
import com.cydanex.meitu.model.Category;
import com.cydanex.meitu.model.CategoryListModel;
import com.cydanex.meitu.model.TagModel;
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

public class CategoryListActivity extends BaseActivity {

    private static final String CATEGORY = "category";
    Category mCategory;
    MyHandler mHandler;

    public static void show(Context context, Category category) {
        Intent intent = new Intent(context, CategoryListActivity.class);
        // The Category is serialised to JSON so it can travel as a String extra, and onCreate
        // parses it back with the same GsonUtil.
        intent.putExtra(CATEGORY, GsonUtil.toJson(category));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorylist);
        mCategory = GsonUtil.fromJson(getIntent().getStringExtra(CATEGORY), Category.class);
        mHandler = new MyHandler(this);
        // mCategory must be parsed before setTitle and loadCategoryData, because both read it.
        setTitle(mCategory.getName());
        initViews();
        loadCategoryData();
    }

    TabLayout tabs;
    ViewPager vp;
    RecyclerView peopleRv;

    protected void initViews() {
        tabs = findViewById(R.id.tabs);
        vp = findViewById(R.id.vp);
        peopleRv = findViewById(R.id.rv_people);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Horizontal orientation lays the people out in one scrolling row.
        manager.setOrientation(RecyclerView.HORIZONTAL);
        peopleRv.setLayoutManager(manager);
    }

    CategoryListModel mCategoryListModel;
    private static final int LOADCATEGORYDATA = 1000;
    private static final int LOADPEOPLEDATA = 10001;

    protected void loadCategoryData() {
        Map<String, String> map = new HashMap<>();
        map.put("category_id", mCategory.getId());
        // Only page "0" is requested, and this reply supplies both the tags and the people for the
        // screen.
        map.put("page", "0");
        new OKHttpUtils("works/index", LOADCATEGORYDATA, map).postRequest(mHandler);
    }

    protected void setCategoryListModel(CategoryListModel mCategoryListModel) {
        this.mCategoryListModel = mCategoryListModel;
        TagModel allCategoryTag = new TagModel();
        allCategoryTag.setName("全部");
        allCategoryTag.setId("-1");
        // Prepends a tag with id "-1" to the model's own tag list, so the pager gets one page more
        // than the server sent. For example, 3 server tags give 4 pages, and page 0 is the added
        // tag.
        this.mCategoryListModel.getCtags().add(0, allCategoryTag);
        List<Fragment> fragmentList = new ArrayList<>();
        // Builds one fragment per tag, in the same order as the tag list given to the adapter for
        // the tab titles.
        for (int i = 0; i < this.mCategoryListModel.getCtags().size(); i++) {
            fragmentList.add(CategoryListFragment.newInstance(mCategory.getId(), mCategory.getName(), this
                    .mCategoryListModel
                    .getCtags().get(i)));
        }
        CategoryListPagerAdapter adapter = new CategoryListPagerAdapter(this, fragmentList, mCategoryListModel
                .getCtags());
        vp.setAdapter(adapter);
        tabs.setupWithViewPager(vp);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tabView = adapter.getTabView(i);
            // Tab 0 is styled as selected by hand because it is already selected before the
            // listener is added below, so onTabSelected never runs for it at first.
            if (i == 0) {
                TextView textView = tabView.findViewById(R.id.tv_tab_title);
                textView.setTextColor(ContextCompat.getColor(this, R.color.black));
                textView.setTextSize(15);
            }
            tabs.getTabAt(i).setCustomView(tabView);
        }
        // The listener is added after the custom views are set, because it reads tv_tab_title from
        // each tab's custom view.
        tabs.addOnTabSelectedListener(new MyTabSelectedListener());
        PeopleRvAdapterNew peopleRvAdapterNew = new PeopleRvAdapterNew(this, this.mCategoryListModel
                .getTalentPosition());
        peopleRv.setAdapter(peopleRvAdapterNew);
    }

    private class MyHandler extends Handler {

        WeakReference<CategoryListActivity> mActivity;

        private MyHandler(CategoryListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CategoryListActivity activity = mActivity.get();
            switch (msg.what) {
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LOADCATEGORYDATA:
                    BaseObject object = (BaseObject) msg.obj;
                    String json;
                    // Only a String payload is decoded, and any other data type leaves the screen
                    // unbuilt.
                    if (object.getData() instanceof String) {
                        try {
                            json = RSAUtil.segDecode((String) object.getData());
                            MyLog.Log("LOADCATEGORYDATA", json);
                            activity.setCategoryListModel(GsonUtil.fromJson(json, CategoryListModel.class));
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
            }
        }
    }

    class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tab.getPosition();
            // A selected tab gets black text at size 15 and an unselected one gets colour
            // sixsixsix at size 13, matching the manual styling of tab 0.
            TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_title);
            textView.setTextColor(ContextCompat.getColor(CategoryListActivity.this, R.color.black));
            textView.setTextSize(15);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_title);
            textView.setTextColor(ContextCompat.getColor(CategoryListActivity.this, R.color.sixsixsix));
            textView.setTextSize(13);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

}
