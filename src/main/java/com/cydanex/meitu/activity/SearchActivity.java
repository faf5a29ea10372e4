/*
 * Runs a search screen with a text field, a saved search-history list, a horizontal row of hot
 * keywords, an optional ad banner, and a result fragment that stays hidden until a keyword is
 * searched. At startup it requests the ad. The handler decodes the reply and passes it to
 * setAdModel, which then requests the hot keywords, so the two network calls run one after the
 * other. The history lives in mHistoryList and is written to SharedPreferences as JSON after each
 * change. A clear-all footer row is shown only while the history has entries. A keyboard search, a
 * tap on a history row, or a call to search hands the keyword to the fragment and shows it;
 * tapping or clearing the field hides it again.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.HotSearchRvAdapter;
import com.cydanex.meitu.adpater.SearchHistoryAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.fragment.SearchResultFragment;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.util.AdUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.util.SharedPreferencesHelper;
import com.cydanex.meitu.view.MyAlertDialog;
import com.cydanex.meitu.view.MyCornerImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {

    TextView cancelTv;
    EditText searchEt;

    ImageView clearIv;
    MyCornerImageView adIv;
    SearchResultFragment resultFragment;
    FragmentManager fragmentManager;

    ListView searchList;
    List<String> mHistoryList;
    SearchHistoryAdapter historyAdapter;
    View footView;
    Dialog delHistoryDialog;
    Dialog clearHistoryDialog;

    RecyclerView hotSearchRv;

    /**
     * Read from the launch intent, defaulting to true, and passed to
     * SearchResultFragment.newInstance.
     */
    boolean showProduct = true;
    AdModel mAdModel;

    /**
     * Request tags given to OKHttpUtils and matched against message.what in MyHandler to route
     * each reply.
     */
    private static final int HOTKEYTAG = 1000;
    private static final int ADTAG = 1001;

    /**
     * Preferences key whose value is either a JSON array of strings or an empty string, which
     * initViews treats as no history.
     */
    private static final String SEARCHHISTORY = "searchHistory";
    private static final String SHOW = "show";

    MyHandler mHandler;

    public static void show(Context context, boolean show) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(SHOW, show);
        context.startActivity(intent);
    }

    /**
     * Holds the activity only through a WeakReference, so a network reply that is still pending
     * does not keep a finished activity alive; replies that arrive after it is collected are
     * dropped by the null check.
     */
    private static class MyHandler extends Handler {

        WeakReference<SearchActivity> mActivity;

        private MyHandler(SearchActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            SearchActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                // Code -1 carries a message string in obj, which is shown as a toast; a null or
                // empty string shows nothing.
                case -1:
                    if (!TextUtils.isEmpty((String) message.obj))
                        HGToast.makeText(activity, (String) message.obj, Toast.LENGTH_SHORT).show();
                    break;
                case HOTKEYTAG:
                    BaseObject hotObject = (BaseObject) message.obj;
                    // Reply data must be an encoded string: it is decoded with RSAUtil.segDecode
                    // and parsed as a JSON string array. If either step throws, the error is only
                    // logged and the hot-keyword row keeps no adapter.
                    if (hotObject.getData() instanceof String) {
                        try {
                            String decode = RSAUtil.segDecode(((String) hotObject.getData()));
                            List<String> hotKeys = GsonUtil.fromJson(decode,
                                    new TypeToken<ArrayList<String>>() {
                                    }.getType());
                            activity.setHotKeys(hotKeys);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;

                case ADTAG:
                    BaseObject object = (BaseObject) message.obj;
                    if (object.getData() instanceof String) {
                        try {
                            String decode = RSAUtil.segDecode(((String) object.getData()));
                            // The decoded JSON is read as a map, and its advData entry is parsed
                            // again into an AdModel. Every path, including a failure or non-string
                            // data, ends in setAdModel. This matters because setAdModel is what
                            // starts the hot-keyword request.
                            Map<String, Object> fromJson = GsonUtil.fromJson(decode, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            if (fromJson.get("advData") != null) {
                                AdModel adModel = GsonUtil.fromJson(fromJson.get("advData"), AdModel.class);

                                activity.setAdModel(adModel);
                            } else
                                activity.setAdModel(null);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.setAdModel(null);
                        }

                    } else activity.setAdModel(null);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The fragment manager, list and handler are created before initViews and addListener,
        // because both use them.
        fragmentManager = getSupportFragmentManager();
        mHistoryList = new ArrayList<>();
        mHandler = new MyHandler(this);

        showProduct = getIntent().getBooleanExtra(SHOW, true);
        initViews();
        addListener();

        // The ad is requested last, so its reply can only reach the handler after the views it
        // touches have been found.
        loadAd();
    }

    protected void initViews() {

        cancelTv = findViewById(R.id.tv_cancel);

        searchEt = findViewById(R.id.et_search);

        clearIv = findViewById(R.id.iv_clear);
        clearIv.setVisibility(View.INVISIBLE);

        adIv = findViewById(R.id.iv_ad);
        adIv.setType(1);

        resultFragment = SearchResultFragment.newInstance(showProduct);
        // The fragment is added and then hidden in two separate commits, so it already exists when
        // later show and hide transactions target it.
        fragmentManager.beginTransaction().add(R.id.layout_container, resultFragment).commit();
        fragmentManager.beginTransaction().hide(resultFragment).commit();

        searchList = findViewById(R.id.list_searchhistory);
        // The footer view is inflated once and reused. It is attached only while history exists,
        // so its list position always equals mHistoryList.size().
        footView = LayoutInflater.from(this).inflate(R.layout.search_lv_footer, null);
        String lvStr = SharedPreferencesHelper.getInstance(this).getStringValue(SEARCHHISTORY);
        if (!TextUtils.isEmpty(lvStr)) {
            // Stored JSON replaces the empty list built in onCreate. The adapter and footer are
            // created only when a stored value exists, so historyAdapter stays null when there is
            // no saved history.
            mHistoryList = GsonUtil.fromJson(lvStr, new TypeToken<List<String>>() {
            }.getType());

            historyAdapter = new SearchHistoryAdapter(this, mHistoryList);
            searchList.setAdapter(historyAdapter);
            searchList.addFooterView(footView);
        }

        hotSearchRv = findViewById(R.id.rv_hotsearch);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotSearchRv.setLayoutManager(layoutManager);
    }

    protected void addListener() {
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field hides the results and brings the history and hot keywords back
                // into view.
                fragmentManager.beginTransaction().hide(resultFragment).commit();
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Keeps the clear icon visible only while the field has text.
                if (TextUtils.isEmpty(editable.toString()))
                    clearIv.setVisibility(View.INVISIBLE);
                else
                    clearIv.setVisibility(View.VISIBLE);
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is trimmed, so input made only of spaces counts as empty and shows
                    // the toast.
                    String keyWord = searchEt.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        HGToast.makeText(SearchActivity.this, "输入内容为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // The keyword is appended without a duplicate check, so searching the same
                        // word twice lists it twice.
                        mHistoryList.add(keyWord);
                        // A size of 1 means the list was empty before this search, so there is no
                        // adapter and no footer yet and both are created. For example, with two
                        // saved entries the size becomes 3 and only notifyDataSetChanged is
                        // needed.
                        if (mHistoryList.size() == 1) {
                            historyAdapter = new SearchHistoryAdapter(SearchActivity.this, mHistoryList);
                            searchList.setAdapter(historyAdapter);
                            searchList.addFooterView(footView);
                        } else
                            historyAdapter.notifyDataSetChanged();

                        // The whole list is written back as JSON after each search.
                        SharedPreferencesHelper.getInstance(SearchActivity.this).putStringValue(SEARCHHISTORY, GsonUtil.toJson(mHistoryList));
                        //隐藏软键盘
                        InputMethodManager inputMethodManager = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        resultFragment.setKeyWord(keyWord);
                        fragmentManager.beginTransaction().show(resultFragment).commit();
                    }
                    // Returning true consumes the search action; any other IME action returns
                    // false and gets the default handling.
                    return true;
                }
                return false;
            }
        });

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //隐藏软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The footer sits just after the last entry. With 3 entries at positions 0–2,
                // position 3 is the clear-all footer, which opens the confirm dialog instead of
                // searching.
                if (i == mHistoryList.size()) {
                    clearHistoryDialog = new MyAlertDialog(SearchActivity.this, "是否清空历史记录？",
                            new MyAlertDialog.MyAlertDialogListener() {
                                @Override
                                public void cancelOnClick() {
                                }

                                @Override
                                public void confirmOnClick() {
                                    // Confirming builds a new empty list, removes the footer and
                                    // attaches a new adapter. It also stores an empty string,
                                    // which returns the screen to the same state as a first launch
                                    // with no history.
                                    mHistoryList = new ArrayList<>();
                                    searchList.removeFooterView(footView);
                                    historyAdapter = new SearchHistoryAdapter(SearchActivity.this, mHistoryList);
                                    searchList.setAdapter(historyAdapter);
                                    SharedPreferencesHelper.getInstance(SearchActivity.this).putStringValue(SEARCHHISTORY, "");
                                }
                            }).showInstance();
                } else {
                    // Re-runs a saved keyword with the cursor at the end of the text, without
                    // adding it to the history again.
                    searchEt.setText(mHistoryList.get(i));
                    // 设置光标的位置
                    searchEt.setSelection(searchEt.getText().toString().length());
                    resultFragment.setKeyWord(mHistoryList.get(i));
                    fragmentManager.beginTransaction().show(resultFragment).commit();
                }
            }
        });

        searchList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // the footer (clear-all row) has no history entry to delete
                if (i >= mHistoryList.size()) {
                    return false;
                }
                delHistoryDialog = new MyAlertDialog(SearchActivity.this, "是否删除该条搜索历史？",
                        new MyAlertDialog.MyAlertDialogListener() {
                            @Override
                            public void cancelOnClick() {
                            }

                            @Override
                            public void confirmOnClick() {
                                // The position i is fixed when the item is long-pressed.
                                // remove(Object) deletes the first entry equal to that text.
                                mHistoryList.remove(mHistoryList.get(i));
                                // When the last entry goes, the footer is removed, an empty
                                // adapter is attached and an empty string is stored, matching the
                                // clear-all path. Otherwise the remaining list is saved as JSON.
                                if (mHistoryList.size() > 0) {
                                    historyAdapter.notifyDataSetChanged();
                                    SharedPreferencesHelper.getInstance(SearchActivity.this).putStringValue(SEARCHHISTORY, GsonUtil.toJson(mHistoryList));
                                } else {
                                    searchList.removeFooterView(footView);
                                    historyAdapter = new SearchHistoryAdapter(SearchActivity.this, mHistoryList);
                                    searchList.setAdapter(historyAdapter);
                                    SharedPreferencesHelper.getInstance(SearchActivity.this).putStringValue(SEARCHHISTORY, "");
                                }

                            }
                        }).showInstance();

                return true;
            }
        });

        clearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which hides the clear icon. The
                // results are then hidden and the keyboard is shown again for new input.
                searchEt.setText("");
                searchEt.requestFocus();
                InputMethodManager imm = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEt, InputMethodManager.SHOW_IMPLICIT);
                fragmentManager.beginTransaction().hide(resultFragment).commit();
            }
        });
    }

    protected void loadHotKeyData() {
        // The HOTKEYTAG tag routes this reply to the hot-keyword branch of MyHandler.
        OKHttpUtils okHttpUtils = new OKHttpUtils("search/heat-wd", HOTKEYTAG);
        okHttpUtils.postRequest(mHandler);
    }

    protected void loadAd() {
        OKHttpUtils okHttpUtils = new OKHttpUtils("search/get-adv", ADTAG);
        okHttpUtils.postRequest(mHandler);
    }

    /**
     * Stores the model for the click listener and starts the hot-keyword request, whether or not
     * an ad was found.
     */
    protected void setAdModel(AdModel adModel) {
        this.mAdModel = adModel;
        loadHotKeyData();
        if (adModel != null) {
            adIv.setVisibility(View.VISIBLE);
            // The banner height keeps a 700:120 ratio to the screen width minus 30dp. For example,
            // with a width of 1080 and dip2px giving 90: (1080 − 90) × 120 / 700 = 118800 / 700 =
            // 169 after integer division.
            int height = (PublicTools.getScreenWidth(this) - PublicTools.dip2px(this, 30)) * 120 / 700;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adIv.getLayoutParams();
            layoutParams.height = height;
            Glide.with(this)
                    .load(adModel.getImg())
                    .placeholder(R.drawable.slider_placeholder)
                    .into(adIv);
        } else {
            adIv.setVisibility(View.GONE);
        }

        // Reads mAdModel when the banner is clicked and opens a screen chosen by its type string;
        // a type not matched here does nothing.
        adIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("user".equals(mAdModel.getType())) {
                    MyHomePageActivity.show(SearchActivity.this, mAdModel.getId());
                } else if ("works".equals(mAdModel.getType())) {
                    ContentActivity.show(SearchActivity.this, mAdModel.getId(), 1);
                } else if ("activity".equals(mAdModel.getType())) {
                    ActiveDetailActivity.show(SearchActivity.this, mAdModel.getId(), mAdModel.getTitle());
                } else if ("h5".equals(mAdModel.getType())) {
                    ActiveWebActivity.show(SearchActivity.this, mAdModel);
                } else if ("article".equals(mAdModel.getType())) {
                    ContentActivity.show(SearchActivity.this, mAdModel.getId(), 2);
                } else if ("browser".equals(mAdModel.getType())) {
                    AdUtils.goToWebBrowser(mAdModel, SearchActivity.this);
                }
            }
        });
    }

    /**
     * Each reply builds a new adapter over the given list.
     */
    protected void setHotKeys(List<String> hotKeys) {
        HotSearchRvAdapter hotSearchRvAdapter = new HotSearchRvAdapter(this, hotKeys);
        hotSearchRv.setAdapter(hotSearchRvAdapter);
    }

    /**
     * Runs the same steps as a history-row tap: fills the field, moves the cursor to the end and
     * shows the results. The keyword is not added to the history.
     */
    public void search(String keyWord) {
        //隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        searchEt.setText(keyWord);
        //设置光标的位置
        searchEt.setSelection(searchEt.getText().toString().length());
        resultFragment.setKeyWord(keyWord);
        fragmentManager.beginTransaction().show(resultFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any confirm dialog still open, so no dialog window outlives the activity.
        if (null != delHistoryDialog) {
            delHistoryDialog.dismiss();
            delHistoryDialog = null;
        }
        if (null != clearHistoryDialog) {
            clearHistoryDialog.dismiss();
            clearHistoryDialog = null;
        }
    }
}
