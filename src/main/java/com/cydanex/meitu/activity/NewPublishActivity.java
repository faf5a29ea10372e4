package com.cydanex.meitu.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.PublishCategoryAdapter;
import com.cydanex.meitu.adpater.PublishCopyRightAdapter;
import com.cydanex.meitu.adpater.PublishInfoListAdapter;
import com.cydanex.meitu.adpater.PublishRvOldAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.PhotoBean;
import com.cydanex.meitu.model.PublicEditInfo;
import com.cydanex.meitu.model.PublishCategory;
import com.cydanex.meitu.model.PublishCopyRight;
import com.cydanex.meitu.model.PublishInfos;
import com.cydanex.meitu.model.PublishProduct;
import com.cydanex.meitu.model.SubscribeTag;
import com.cydanex.meitu.model.WorksData;
import com.cydanex.meitu.util.DialogUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.GridSpacingItemDecoration;
import com.cydanex.meitu.view.MyListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Publishes a work. The form lives in PublishFragment (the sort, tag and text screens answer a
 * fragment). This newer form lists the chosen photos one per row, each with its caption, paragraph,
 * cover mark and delete/add actions, and can reorder them; OldPublishActivity shows the photos as a
 * grid under a separate cover. Every photo is uploaded as soon as it is added (works/upload-image);
 * publishing sends the form with the uploaded image URLs (works/publish, or works/edit for an
 * existing work). On success the screen closes with RESULT_OK.
 */
public class NewPublishActivity extends BaseActivity {
    static final String ACTIVE_ID = "activeId";
    static final String GROUP_ID = "groupId";
    static final String PHOTOS = "photos";
    static final String CHOOSE = "choose";
    static final String EVALUATE = "evaluate";
    static final String EDIT = "edit";
    static final String GRID = "grid";
    private static final int PERMISSION_STORAGE_CODE = 1001;
    private int pickCode;
    private int pickNum;
    private PublishFragment form;

    /**
     * A contest entry with the photos already chosen, in the contest group groupId.
     */
    public static void show(Activity activity, String activeId, String groupId, ArrayList<PhotoBean> photos, int requestCode) {
        Intent intent = new Intent(activity, NewPublishActivity.class);
        intent.putExtra(ACTIVE_ID, activeId);
        intent.putExtra(GROUP_ID, groupId);
        intent.putParcelableArrayListExtra(PHOTOS, photos);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void show(Activity activity, String activeId, ArrayList<PhotoBean> photos, int requestCode) {
        show(activity, activeId, null, photos, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_publish);
        setTitle(getIntent().hasExtra(EDIT) ? "编辑作品" : "发布作品");
        if (savedInstanceState == null) {
            Bundle args = new Bundle(getIntent().getExtras());
            args.putBoolean(GRID, isGrid());
            form = new PublishFragment();
            form.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.layout_container, form).commit();
        } else {
            form = (PublishFragment) getSupportFragmentManager().findFragmentById(R.id.layout_container);
        }
    }

    /**
     * Whether the photos are shown as a grid under a separate cover (OldPublishActivity).
     */
    protected boolean isGrid() {
        return false;
    }

    /**
     * Opens the photo picker once reading photos is allowed; num photos are already in the work.
     */
    void choosePhotos(int requestCode, int num) {
        pickCode = requestCode;
        pickNum = num;
        pickPhotos();
    }

    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    private void pickPhotos() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoMultiChoiceActivity.show(this, pickCode, pickNum);
        } else {
            EasyPermissions.requestPermissions(this, "发布作品需要读取相册中的照片", PERMISSION_STORAGE_CODE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers this activity; its choice belongs to the form.
        if ((requestCode == PublishFragment.REQ_PHOTOS || requestCode == PublishFragment.REQ_COVER)
                && resultCode == RESULT_OK && data != null) {
            ArrayList<PhotoBean> photos = data.getParcelableArrayListExtra("data");
            form.photosChosen(requestCode, photos);
        }
    }

    /**
     * The publish form.
     */
    public static class PublishFragment extends BaseFragment {
        static final int REQ_PHOTOS = 3000;
        static final int REQ_COVER = 3001;
        private static final int REQ_DESC = 3002;
        private static final int REQ_TAG = 3003;
        private static final int REQ_SORT = 3004;
        private static final int REQ_IMG_TITLE = 3005;
        private static final int REQ_IMG_CONTENT = 3006;
        private static final int INFOTAG = 1000;
        private static final int TAGSTAG = 1001;
        private static final int UPLOADTAG = 1002;
        private static final int COVERTAG = 1003;
        private static final int PUBLISHTAG = 1004;
        private static final int MAXNUM = 15;

        boolean grid;
        String activeId;
        String groupId;
        String evaluate;
        String worksId;
        List<PublishProduct> products = new ArrayList<>();
        String thumbUrl;
        String description;
        String categoryId;
        String copyrightId;
        List<String> tags = new ArrayList<>();
        List<String> allTags = new ArrayList<>();
        List<PublishCategory> categorys;
        List<PublishCopyRight> copyrights;
        int insertPosition;
        int editPosition;
        /** Local path of the photo being uploaded; photos go up one at a time. */
        String uploadingPath;
        Handler mHandler = new MyHandler(this);

        TextView activeTv;
        EditText titleEt;
        TextView descTv;
        RecyclerView photoRv;
        MyListView photoLv;
        TextView categoryTv;
        TextView copyrightTv;
        TextView tagTv;
        Dialog chooseDialog;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_new_publish, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Bundle args = getArguments();
            grid = args.getBoolean(GRID);
            activeId = args.getString(ACTIVE_ID);
            groupId = args.getString(GROUP_ID);
            evaluate = args.getString(EVALUATE);
            initViews(view);
            String edit = args.getString(EDIT);
            if (edit != null) {
                setEditInfo(GsonUtil.fromJson(edit, PublicEditInfo.class));
            } else {
                Map<String, String> params = new HashMap<>();
                if (activeId != null) {
                    params.put("cid", activeId);
                    if (groupId != null) params.put("group_id", groupId);
                }
                new OKHttpUtils("user/get-addw-infos", INFOTAG, params).postRequest(mHandler);
            }
            // The tag picker offers every tag users can subscribe to.
            new OKHttpUtils("subscribe/get", TAGSTAG).postRequest(mHandler);
            ArrayList<PhotoBean> photos = args.getParcelableArrayList(PHOTOS);
            if (photos != null && photos.size() > 0) {
                addPhotos(photos, 0);
            } else {
                refreshPhotos();
                if (args.getBoolean(CHOOSE)) {
                    choosePhotos(REQ_PHOTOS, 0);
                }
            }
        }

        protected void initViews(View view) {
            activeTv = view.findViewById(R.id.tv_active);
            titleEt = view.findViewById(R.id.et_title);
            descTv = view.findViewById(R.id.tv_desc);
            photoRv = view.findViewById(R.id.rv_photo);
            photoLv = view.findViewById(R.id.lv_photo);
            categoryTv = view.findViewById(R.id.tv_category);
            copyrightTv = view.findViewById(R.id.tv_copyright);
            tagTv = view.findViewById(R.id.tv_tag);
            TextView sortTv = view.findViewById(R.id.tv_sort);
            TextView addTv = view.findViewById(R.id.tv_add);
            if (grid) {
                photoRv.setVisibility(View.VISIBLE);
                photoRv.setNestedScrollingEnabled(false);
                photoRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                photoRv.addItemDecoration(new GridSpacingItemDecoration(2, PublicTools.dip2px(getActivity(), 5), false, 0));
            } else {
                photoLv.setVisibility(View.VISIBLE);
                sortTv.setVisibility(View.VISIBLE);
                addTv.setVisibility(View.VISIBLE);
                sortTv.setOnClickListener(v -> {
                    if (products.size() > 1) {
                        PublishPhotoSortActivity.show(this, REQ_SORT, products);
                    }
                });
                addTv.setOnClickListener(v -> {
                    insertPosition = products.size();
                    choosePhotos(REQ_PHOTOS, products.size());
                });
            }
            view.findViewById(R.id.layout_desc).setOnClickListener(v ->
                    PublishDescActivity.show(this, description, REQ_DESC, 0));
            view.findViewById(R.id.layout_category).setOnClickListener(v -> showCategoryDialog());
            view.findViewById(R.id.layout_copyright).setOnClickListener(v -> showCopyRightDialog());
            view.findViewById(R.id.layout_tag).setOnClickListener(v ->
                    PublishTagActivity.show(this, tags, allTags, REQ_TAG));
            view.findViewById(R.id.tv_question).setOnClickListener(v ->
                    PublishIdeaBackActivity.show(getActivity()));
            view.findViewById(R.id.btn_publish).setOnClickListener(v -> publish());
        }

        private void choosePhotos(int requestCode, int num) {
            ((NewPublishActivity) getActivity()).choosePhotos(requestCode, num);
        }

        /**
         * Fills the form with the work being edited.
         */
        protected void setEditInfo(PublicEditInfo info) {
            categorys = info.getCategorys();
            copyrights = info.getCopyrights();
            WorksData works = info.getWorksData();
            worksId = works.getId();
            titleEt.setText(works.getTitle());
            setDescription(works.getDescription());
            categoryId = works.getCategory_id();
            copyrightId = works.getCopyright_id();
            showCategory();
            showCopyRight();
            if (works.getTag() != null) tags = works.getTag();
            showTags();
            thumbUrl = works.getCover();
            if (works.getImage_data() != null) products.addAll(works.getImage_data());
        }

        protected void setInfos(PublishInfos infos) {
            categorys = infos.getCategorys();
            copyrights = infos.getCopyrights();
            showCategory();
            showCopyRight();
            // A contest entry names the contest and its note.
            if (!TextUtils.isEmpty(infos.getCi_title())) {
                activeTv.setVisibility(View.VISIBLE);
                activeTv.setText("投稿活动：" + infos.getCi_title()
                        + (TextUtils.isEmpty(infos.getCi_msg()) ? "" : "\n" + infos.getCi_msg()));
            }
        }

        protected void refreshPhotos() {
            if (grid) {
                PublishRvOldAdapter adapter = new PublishRvOldAdapter(getActivity(), thumbUrl, products);
                adapter.setOnItemClickListener(new PublishRvOldAdapter.OnItemClickListener() {
                    @Override
                    public void insertCover() {
                        // Only one more photo can be picked: the cover.
                        choosePhotos(REQ_COVER, MAXNUM - 1);
                    }

                    @Override
                    public void insertPhoto() {
                        insertPosition = products.size();
                        choosePhotos(REQ_PHOTOS, products.size());
                    }

                    @Override
                    public void delPhoto(int position) {
                        if (position == 0) {
                            thumbUrl = null;
                        } else {
                            products.remove(position - 1);
                        }
                        refreshPhotos();
                    }
                });
                photoRv.setAdapter(adapter);
            } else {
                PublishInfoListAdapter adapter = new PublishInfoListAdapter(getActivity(), products);
                adapter.setClickListener(new PublishInfoListAdapter.ClickListener() {
                    @Override
                    public void delItemClick(int position) {
                        products.remove(position);
                        refreshPhotos();
                    }

                    @Override
                    public void coverItemClick(int position) {
                        for (int i = 0; i < products.size(); i++) {
                            products.get(i).setIsCover(i == position ? 1 : 0);
                        }
                        refreshPhotos();
                    }

                    @Override
                    public void descItemClick(int position) {
                        editPosition = position;
                        PublishDescActivity.show(PublishFragment.this, products.get(position).getImgTitle(), REQ_IMG_TITLE, 1);
                    }

                    @Override
                    public void contentItemClick(int position) {
                        editPosition = position;
                        PublishDescActivity.show(PublishFragment.this, products.get(position).getImgContent(), REQ_IMG_CONTENT, 2);
                    }

                    @Override
                    public void addItemClick(int position) {
                        insertPosition = position + 1;
                        choosePhotos(REQ_PHOTOS, products.size());
                    }
                });
                photoLv.setAdapter(adapter);
            }
        }

        /**
         * The picker's answer: the cover (grid form) or photos to insert at insertPosition.
         */
        void photosChosen(int requestCode, ArrayList<PhotoBean> photos) {
            if (photos == null || photos.isEmpty()) return;
            if (requestCode == REQ_COVER) {
                showProgressDialog();
                new OKHttpUtils("works/upload-image", COVERTAG).uploadFile("files", new File(photos.get(0).getPath()), mHandler);
            } else {
                addPhotos(photos, Math.min(insertPosition, products.size()));
            }
        }

        protected void addPhotos(List<PhotoBean> photos, int position) {
            List<PublishProduct> added = new ArrayList<>();
            for (PhotoBean bean : photos) {
                PublishProduct product = new PublishProduct();
                product.setFilePath(bean.getPath());
                product.setLoading(true);
                added.add(product);
            }
            products.addAll(position, added);
            refreshPhotos();
            uploadNext();
        }

        /**
         * Uploads the first photo that has no URL yet, unless an upload is running.
         */
        protected void uploadNext() {
            if (uploadingPath != null) return;
            for (PublishProduct product : products) {
                if (product.getImgeFile() == null && product.getFilePath() != null) {
                    uploadingPath = product.getFilePath();
                    new OKHttpUtils("works/upload-image", UPLOADTAG).uploadFile("files", new File(uploadingPath), mHandler);
                    return;
                }
            }
        }

        /**
         * url null: the upload failed and the photo is dropped. Photos are matched by path, since
         * sorting hands back new objects.
         */
        protected void uploaded(String url) {
            for (int i = products.size() - 1; i >= 0; i--) {
                PublishProduct product = products.get(i);
                if (uploadingPath.equals(product.getFilePath())) {
                    if (url == null) {
                        products.remove(i);
                    } else {
                        product.setImgeFile(url);
                        product.setLoading(false);
                    }
                }
            }
            if (url == null) {
                HGToast.makeText(getActivity(), "图片上传失败", Toast.LENGTH_SHORT).show();
            }
            uploadingPath = null;
            refreshPhotos();
            uploadNext();
        }

        protected void setDescription(String desc) {
            description = desc;
            descTv.setText(desc);
        }

        protected void showCategory() {
            if (categorys == null) return;
            for (PublishCategory category : categorys) {
                if (String.valueOf(category.getId()).equals(categoryId)) categoryTv.setText(category.getName());
            }
        }

        protected void showCopyRight() {
            if (copyrights == null) return;
            for (PublishCopyRight copyRight : copyrights) {
                if (String.valueOf(copyRight.getId()).equals(copyrightId)) copyrightTv.setText(copyRight.getTitle());
            }
        }

        protected void showTags() {
            tagTv.setText(TextUtils.join("  ", tags));
        }

        protected void showCategoryDialog() {
            showChooseDialog(new PublishCategoryAdapter(getActivity(), categorys), (parent, v, position, id) -> {
                categoryId = String.valueOf(categorys.get(position).getId());
                showCategory();
                chooseDialog.dismiss();
            });
        }

        protected void showCopyRightDialog() {
            showChooseDialog(new PublishCopyRightAdapter(getActivity(), copyrights), (parent, v, position, id) -> {
                copyrightId = String.valueOf(copyrights.get(position).getId());
                showCopyRight();
                chooseDialog.dismiss();
            });
        }

        /**
         * The list dialog the contest groups use too (publish_info_layout); a tap outside the list
         * closes it.
         */
        private void showChooseDialog(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
            View view = View.inflate(getActivity(), R.layout.publish_info_layout, null);
            ListView infoLv = view.findViewById(R.id.list_info);
            infoLv.setAdapter(adapter);
            infoLv.setOnItemClickListener(listener);
            view.setOnClickListener(v -> chooseDialog.dismiss());
            chooseDialog = DialogUtils.getInstance(getActivity()).customDialog(view);
            chooseDialog.show();
        }

        protected void publish() {
            String title = titleEt.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                HGToast.makeText(getActivity(), "请填写作品标题", Toast.LENGTH_SHORT).show();
            } else if (products.isEmpty()) {
                HGToast.makeText(getActivity(), "请添加图片", Toast.LENGTH_SHORT).show();
            } else if (uploadingPath != null) {
                HGToast.makeText(getActivity(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
            } else if (categoryId == null) {
                HGToast.makeText(getActivity(), "请选择分类", Toast.LENGTH_SHORT).show();
            } else if (copyrightId == null) {
                HGToast.makeText(getActivity(), "请选择版权", Toast.LENGTH_SHORT).show();
            } else if (tags.isEmpty()) {
                HGToast.makeText(getActivity(), "请选择标签", Toast.LENGTH_SHORT).show();
            } else {
                String cover = grid ? thumbUrl : null;
                List<Map<String, Object>> imageData = new ArrayList<>();
                for (PublishProduct product : products) {
                    Map<String, Object> image = new LinkedHashMap<>();
                    image.put("imgeFile", product.getImgeFile());
                    image.put("imgTitle", product.getImgTitle());
                    image.put("imgContent", product.getImgContent());
                    image.put("isCover", product.getIsCover());
                    imageData.add(image);
                    if (!grid && product.getIsCover() == 1) cover = product.getImgeFile();
                }
                // Without a chosen cover the first photo is the cover.
                if (cover == null) cover = products.get(0).getImgeFile();
                Map<String, String> params = new HashMap<>();
                params.put("title", title);
                params.put("description", description == null ? "" : description);
                params.put("category_id", categoryId);
                params.put("copyright_id", copyrightId);
                params.put("tag", GsonUtil.toJson(tags));
                params.put("cover", cover);
                params.put("image_data", GsonUtil.toJson(imageData));
                String method = "works/publish";
                if (worksId != null) {
                    method = "works/edit";
                    params.put("id", worksId);
                } else {
                    if (activeId != null) params.put("cid", activeId);
                    if (groupId != null) params.put("group_id", groupId);
                    if (evaluate != null) params.put("is_evaluate", evaluate);
                }
                showProgressDialog();
                new OKHttpUtils(method, PUBLISHTAG, params).postRequest(mHandler);
            }
        }

        protected void published() {
            hideProgressDialog();
            HGToast.makeText(getActivity(), worksId == null ? "发布成功" : "修改成功", Toast.LENGTH_SHORT).show();
            getActivity().setResult(RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode != RESULT_OK || data == null) return;
            switch (requestCode) {
                case REQ_DESC:
                    setDescription(data.getStringExtra("desc"));
                    break;
                case REQ_IMG_TITLE:
                    products.get(editPosition).setImgTitle(data.getStringExtra("desc"));
                    refreshPhotos();
                    break;
                case REQ_IMG_CONTENT:
                    products.get(editPosition).setImgContent(data.getStringExtra("desc"));
                    refreshPhotos();
                    break;
                case REQ_TAG:
                    tags = GsonUtil.fromJson(data.getStringExtra("selected"), new TypeToken<ArrayList<String>>() {
                    }.getType());
                    showTags();
                    break;
                case REQ_SORT:
                    List<PublishProduct> sorted = GsonUtil.fromJson(data.getStringExtra("content"), new TypeToken<ArrayList<PublishProduct>>() {
                    }.getType());
                    products.clear();
                    products.addAll(sorted);
                    refreshPhotos();
                    break;
            }
        }

        @Override
        public void onDestroy() {
            if (chooseDialog != null) chooseDialog.dismiss();
            super.onDestroy();
        }

        private static class MyHandler extends Handler {
            WeakReference<PublishFragment> mFragment;

            private MyHandler(PublishFragment fragment) {
                mFragment = new WeakReference<>(fragment);
            }

            @Override
            public void handleMessage(Message msg) {
                PublishFragment fragment = mFragment.get();
                if (fragment == null || fragment.getActivity() == null) return;
                switch (msg.what) {
                    case INFOTAG:
                        String infos = decode(msg);
                        if (infos != null) fragment.setInfos(GsonUtil.fromJson(infos, PublishInfos.class));
                        break;
                    case TAGSTAG:
                        String tags = decode(msg);
                        if (tags != null) {
                            SubscribeTag subscribeTag = GsonUtil.fromJson(tags, SubscribeTag.class);
                            if (subscribeTag.getTags() != null) fragment.allTags = subscribeTag.getTags();
                        }
                        break;
                    case UPLOADTAG:
                        fragment.uploaded(url(msg));
                        break;
                    case COVERTAG:
                        fragment.hideProgressDialog();
                        fragment.thumbUrl = url(msg);
                        fragment.refreshPhotos();
                        break;
                    case PUBLISHTAG:
                        fragment.published();
                        break;
                    case -1:
                        fragment.hideProgressDialog();
                        if (msg.arg1 == UPLOADTAG) {
                            fragment.uploaded(null);
                        } else if (!TextUtils.isEmpty((String) msg.obj)) {
                            HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

            private String decode(Message msg) {
                BaseObject baseObject = (BaseObject) msg.obj;
                if (baseObject.getData() instanceof String) {
                    try {
                        return RSAUtil.segDecode((String) baseObject.getData());
                    } catch (Exception e) {
                        MyLog.e("解密失败", e.getMessage());
                    }
                }
                return null;
            }

            private String url(Message msg) {
                String json = decode(msg);
                if (json == null) return null;
                Map<String, String> result = GsonUtil.fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
                return result.get("url");
            }
        }
    }
}
