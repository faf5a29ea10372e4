/*
 * Renders a mixed discover feed in a RecyclerView, where each Subscribe entry carries a type code
 * and a payload object. getItemViewType reads the entry's type, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the payload to the type that holder
 * expects before calling its bindData. Section holders (categories, people, organisations,
 * activities, essays, samples) each fill a nested RecyclerView with its own child adapter and open
 * other screens on click. Banner and ad holders size their images from the screen width and route
 * clicks by the ad's type string. The listener registered through addListener is used only by
 * single-work (PHOTO) rows.
 */
package com.cydanex.meitu.adpater;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ActiveActivity;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ActiveWebActivity;
import com.cydanex.meitu.activity.CategoryListActivity;
import com.cydanex.meitu.activity.CategorySampleListActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.EssayCategoryListActivity;
import com.cydanex.meitu.activity.FindActivity;
import com.cydanex.meitu.activity.HotPeopleActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.activity.SearchActivity;
import com.cydanex.meitu.model.Active;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.Category;
import com.cydanex.meitu.model.EssayListModel;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.model.Subscribe;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.AdUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.view.DiscvoerEssaySpacingItemDecoration;
import com.cydanex.meitu.view.MyCornerImageView;
import com.lzj.gallery.library.views.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DiscoverRvAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created once from mContext in the constructor and reused for every inflation.
     */
    private LayoutInflater mInflater;
    /**
     * Must be an Activity: the slider and ad holders cast it to Activity to read the screen width.
     */
    private Context mContext;
    /**
     * Kept as passed, not copied, so item count and view types always reflect the caller's list;
     * changes to it need the matching notify calls.
     */
    private List<Subscribe> mDatas;

    /**
     * View-type codes that Subscribe.getType must return; each one selects both the layout in
     * onCreateViewHolder and the payload cast in onBindViewHolder.
     */
    public static final int CATEGORY = 0;
    public static final int REMENPEOPLE = 1;
    public static final int RECOMMENTORG = 2;
    public static final int ALLSEE = 3;
    public static final int PHOTO = 4;
    public static final int SLIDER = 5;
    public static final int ACTIVE = 6;
    public static final int AD = 7;
    public static final int ESSAY = 8;
    public static final int SAMPLE = 9;


    public DiscoverRvAdapterNew(Context mContext, List<Subscribe> mDatas) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
    }

    /**
     * Read only when a PHOTO row is bound, so it must be set through addListener before those rows
     * bind to make them clickable.
     */
    private OnItemClickListener mClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null if viewType matches none of the ten codes.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case CATEGORY:
                // Inflated with a null parent, so the root's layout_ attributes from XML are not
                // applied and RecyclerView assigns default layout params.
                holder = new CategoryViewHolder(mInflater.inflate(R.layout.discover_rv_category_new, null));
                break;
            case REMENPEOPLE:
                holder = new PeopleViewHolder(mInflater.inflate(R.layout.remen_people_layout_new, null));
                break;
            case RECOMMENTORG:
                holder = new OrgViewHolder(mInflater.inflate(R.layout.recommend_org_layout_new, null));
                break;
            case ALLSEE:
                holder = new AllSeeViewHolder(mInflater.inflate(R.layout.allpeoplesee_layout_new, null));
                break;
            case PHOTO:
                holder = new DiscoverRvViewHolder(mInflater.inflate(R.layout.discover_rv_item_new, null));
                break;
            case SLIDER:
                holder = new SliderViewHolder(mInflater.inflate(R.layout.discover_rv_slider_new, null));
                break;
            case ACTIVE:
                holder = new ActiveViewHolder(mInflater.inflate(R.layout.discover_active_item_new, null));
                break;
            case AD:
                holder = new ADViewHolder(mInflater.inflate(R.layout.discover_ad_item_new, null));
                break;
            case ESSAY:
                holder = new EssayViewHolder(mInflater.inflate(R.layout.discover_essay_item_new, null));
                break;
            case SAMPLE:
                holder = new SampleViewHolder(mInflater.inflate(R.layout.discover_sample_item, null));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The payload cast below must agree with the type code; a mismatch throws
        // ClassCastException, and for List payloads only the raw List type is checked here, so a
        // wrong element type fails later when an element is read.
        int type = getItemViewType(position);
        if (type == SLIDER) {
            ((SliderViewHolder) holder).bindData((List<AdModel>) mDatas.get(position).getObject());
        } else if (type == CATEGORY) {
            ((CategoryViewHolder) holder).bindData((List<Category>) mDatas.get(position).getObject());
        } else if (type == REMENPEOPLE) {
            ((PeopleViewHolder) holder).bindData((List<User>) mDatas.get(position).getObject());
        } else if (type == RECOMMENTORG) {
            ((OrgViewHolder) holder).bindData((List<User>) mDatas.get(position).getObject());
        } else if (type == PHOTO) {
            ((DiscoverRvViewHolder) holder).bindData((Production) mDatas.get(position).getObject());
        } else if (type == ACTIVE) {
            ((ActiveViewHolder) holder).bindData((List<Active>) mDatas.get(position).getObject());
        } else if (type == AD) {
            ((ADViewHolder) holder).bindData((AdModel) mDatas.get(position).getObject());
        } else if (type == ESSAY) {
            ((EssayViewHolder) holder).bindData((List<EssayListModel>) mDatas.get(position).getObject());
        } else if (type == SAMPLE) {
            ((SampleViewHolder) holder).bindData((List<Production>) mDatas.get(position).getObject());
        } else if (type == ALLSEE) {
            ((AllSeeViewHolder) holder).bindData((String) mDatas.get(position).getObject());
        }
    }

    @Override
    public int getItemCount() {
        // One row per Subscribe entry, with no header or footer rows added.
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own code is returned as-is, so any value outside CATEGORY..SAMPLE reaches
        // onCreateViewHolder unmatched.
        return mDatas.get(position).getType();
    }

    /**
     * Holder for one work card: cover, optional corner badge, title, author nickname and view
     * count.
     */
    public class DiscoverRvViewHolder extends RecyclerView.ViewHolder {

        MyCornerImageView thumbIv;
        ImageView logoIv;
        TextView nameTv;
        TextView authorNameTv;
        TextView numTv;

        public DiscoverRvViewHolder(View view) {
            super(view);
            thumbIv = view.findViewById(R.id.iv);
            logoIv = view.findViewById(R.id.iv_active_logo);
            nameTv = view.findViewById(R.id.tv_name);
            authorNameTv = view.findViewById(R.id.tv_authorName);
            numTv = view.findViewById(R.id.tv_num);
        }

        public void bindData(Production production) {
            thumbIv.setType(1);
            Glide.with(mContext)
                    .load(production.getCover())
                    .placeholder(R.drawable.photo_placeholder)
                    .into(thumbIv);
            // The badge view is hidden when no badge URL is present, so a recycled holder does not
            // keep the previous work's badge.
            if (!TextUtils.isEmpty(production.getAppWorkCornerMark())) {
                logoIv.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(production.getAppWorkCornerMark())
                        .into(logoIv);
            } else {
                logoIv.setVisibility(View.GONE);
            }
            nameTv.setText(production.getTitle());
            // getUserInfo must not return null, or binding throws.
            authorNameTv.setText(production.getUserInfo().getNickname());
            numTv.setText(production.getViewNum());
            // Rows bound before addListener is called get no click handler until they are bound
            // again.
            if (mClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onItemClick(production);
                    }
                });
            }
        }
    }

    /**
     * Holder for a plain title row whose payload is a String.
     */
    public class AllSeeViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public AllSeeViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_title);
        }

        public void bindData(String s) {
            // On a null or empty string the text is left unchanged, so a recycled holder keeps its
            // previous title.
            if (!TextUtils.isEmpty(s)) {
                textView.setText(s);
            }
        }
    }

    /**
     * Holder for the category section: five fixed icon slots for the first five categories plus a
     * horizontal list of the whole list.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView cateImg1;
        ImageView cateImg2;
        ImageView cateImg3;
        ImageView cateImg4;
        ImageView cateImg5;
        RecyclerView allRv;

        public CategoryViewHolder(View view) {
            super(view);
            cateImg1 = view.findViewById(R.id.cate_img1);
            cateImg2 = view.findViewById(R.id.cate_img2);
            cateImg3 = view.findViewById(R.id.cate_img3);
            cateImg4 = view.findViewById(R.id.cate_img4);
            cateImg5 = view.findViewById(R.id.cate_img5);
            allRv = view.findViewById(R.id.rv_all);
        }

        public void bindData(List<Category> list) {
            // A null list binds nothing, leaving the slots and the nested list as they were.
            if (list != null) {
                // Each slot is filled only if its index exists; with three categories, slots 4 and
                // 5 keep their earlier image and click handler.
                if (list.size() > 0) {
                    // Held in a local so each click handler opens the category for its own slot
                    // rather than a shared variable.
                    Category category = list.get(0);
                    Glide.with(mContext)
                            .load(category.getIcon())
                            .placeholder(R.drawable.photo_placeholder)
                            .dontAnimate()
                            .into(cateImg1);
                    cateImg1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CategoryListActivity.show(mContext, category);
                        }
                    });
                }
                if (list.size() > 1) {
                    Category category = list.get(1);
                    Glide.with(mContext)
                            .load(category.getIcon())
                            .placeholder(R.drawable.photo_placeholder)
                            .dontAnimate()
                            .into(cateImg2);
                    cateImg2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CategoryListActivity.show(mContext, category);
                        }
                    });
                }
                if (list.size() > 2) {
                    Category category = list.get(2);
                    Glide.with(mContext)
                            .load(category.getIcon())
                            .placeholder(R.drawable.photo_placeholder)
                            .dontAnimate()
                            .into(cateImg3);
                    cateImg3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CategoryListActivity.show(mContext, category);
                        }
                    });
                }
                if (list.size() > 3) {
                    Category category = list.get(3);
                    Glide.with(mContext)
                            .load(category.getIcon())
                            .placeholder(R.drawable.photo_placeholder)
                            .dontAnimate()
                            .into(cateImg4);
                    cateImg4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CategoryListActivity.show(mContext, category);
                        }
                    });
                }
                if (list.size() > 4) {
                    Category category = list.get(4);
                    Glide.with(mContext)
                            .load(category.getIcon())
                            .placeholder(R.drawable.photo_placeholder)
                            .dontAnimate()
                            .into(cateImg5);
                    cateImg5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CategoryListActivity.show(mContext, category);
                        }
                    });
                }

                // A new layout manager and AllRvAdapter are made on every bind; the adapter
                // receives the full list, including the five categories already shown in the
                // slots.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                allRv.setLayoutManager(layoutManager);
                AllRvAdapter arvAdapter = new AllRvAdapter(mContext, list);
                allRv.setAdapter(arvAdapter);
            }
        }
    }

    /**
     * Holder for a horizontal list of users, with a "more" control that opens HotPeopleActivity.
     */
    private class PeopleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout moreTv;
        RecyclerView peopleRv;

        public PeopleViewHolder(View view) {
            super(view);
            moreTv = view.findViewById(R.id.tv_more);
            peopleRv = view.findViewById(R.id.rv_people);
        }

        public void bindData(List<User> list) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            peopleRv.setLayoutManager(layoutManager);
            // The list is passed on without a null check, so null handling is left to
            // PeopleRvAdapterNew.
            PeopleRvAdapterNew peopleRvAdapter = new PeopleRvAdapterNew(mContext, list);
            peopleRv.setAdapter(peopleRvAdapter);

            moreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotPeopleActivity.show(mContext);
                }
            });
        }
    }

    /**
     * Holder for a horizontal list of organisation users; its "more" control opens FindActivity
     * with argument 2, while the slider's add-friends button passes 0.
     */
    private class OrgViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout moreTv;
        RecyclerView orgRv;

        public OrgViewHolder(View view) {
            super(view);
            moreTv = view.findViewById(R.id.tv_more);
            orgRv = view.findViewById(R.id.rv_org);
        }

        public void bindData(List<User> list) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            orgRv.setLayoutManager(layoutManager);
            OrgRvAdapterNew orgRvAdapter = new OrgRvAdapterNew(mContext, list);
            orgRv.setAdapter(orgRvAdapter);

            moreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindActivity.show(mContext, 2);
                }
            });
        }
    }

    /**
     * Holder for the top banner carousel with search and add-friends buttons.
     */
    private class SliderViewHolder extends RecyclerView.ViewHolder {
        BannerViewPager banner;
        public static final int UPTATE_VIEWPAGER = 1;
        ImageView searchIv;
        ImageView addFriendsIv;

        public SliderViewHolder( View view) {
            super(view);
            banner = view.findViewById(R.id.banner);
            searchIv = view.findViewById(R.id.iv_search);
            addFriendsIv = view.findViewById(R.id.iv_addFriends);

            // Height is (screen width − 36dp) × 360 / 682 in integer math, multiplied before
            // dividing: for a 1080px width where 36dp comes to 108px, 972 × 360 = 349920, and
            // 349920 / 682 = 513px.
            int width = PublicTools.getScreenWidth((Activity) mContext);
            int height = (width - PublicTools.dip2px(mContext, 36)) * 360 / 682;
            // This cast requires the banner's parent in discover_rv_slider_new to be a
            // LinearLayout.
            LinearLayout.LayoutParams bannerLp = (LinearLayout.LayoutParams) banner.getLayoutParams();
            bannerLp.height = height;
            banner.setLayoutParams(bannerLp);

        }

        public void bindData(List<AdModel> banners) {
            // Image URLs are collected in the same order as banners, so the page position passed
            // to the click listener indexes banners directly.
            List<String> list = new ArrayList<>();
            if (banners != null && banners.size() > 0) {
                for (AdModel model : banners) {
                    list.add(model.getImg());
                }
            }
            // the banner is configured only once, while it still has no images
            if (banners != null && banners.size() > 0 && banner.getmList().size() == 0) {
                // Because of the empty-list guard, later binds with different banners keep the
                // first images, and clicks still resolve against the banners list captured here.
                banner.initBanner(list, false)
                        .addPageMargin(9, 17)
                        .addStartTimer(3)
                        .addRoundCorners(20)
                        .finishConfig()
                        .addBannerListener(new BannerViewPager.OnClickBannerListener() {
                            @Override
                            public void onBannerClick(int position) {
                                // Types other than the six strings below are ignored, so the click
                                // does nothing for them.
                                AdModel model = banners.get(position);
                                if ("user".equals(model.getType())) {
                                    MyHomePageActivity.show(mContext, model.getId());
                                } else if ("works".equals(model.getType())) {
                                    ContentActivity.show(mContext, model.getId(), 1);
                                } else if ("activity".equals(model.getType())) {
                                    ActiveDetailActivity.show(mContext, model.getId(), model.getTitle());
                                } else if ("h5".equals(model.getType())) {
                                    ActiveWebActivity.show(mContext, model);
                                } else if ("article".equals(model.getType())) {
                                    ContentActivity.show(mContext, model.getId(), 2);
                                } else if ("browser".equals(model.getType())) {
                                    AdUtils.goToWebBrowser(model, mContext);
                                }
                            }
                        });
            }
            // The search and add-friends handlers are set again on every bind, unlike the one-time
            // banner setup.
            searchIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.show(mContext, true);
                }
            });
            addFriendsIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindActivity.show(mContext, 0);
                }
            });
        }
    }

    /**
     * Holder for a horizontal list of activities with a "more" control that opens ActiveActivity.
     */
    private class ActiveViewHolder extends RecyclerView.ViewHolder {
        RecyclerView essayRv;
        RelativeLayout tvMore;

        private ActiveViewHolder(@NonNull View view) {
            super(view);
            essayRv = view.findViewById(R.id.rv_active);
            tvMore = view.findViewById(R.id.tv_more);

            // The layout manager and 15dp spacing decoration are set once per holder in the
            // constructor; adding the decoration in bindData would stack another one on each
            // rebind and widen the gaps.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            essayRv.setLayoutManager(layoutManager);
            essayRv.addItemDecoration(new DiscvoerEssaySpacingItemDecoration(PublicTools.dip2px(mContext, 15)));
        }

        public void bindData(List<Active> list) {
            // A fresh child adapter is made on every bind, and its click callback is registered
            // right after it is attached.
            DiscoverActiveRvAdapterNew arvAdapter = new DiscoverActiveRvAdapterNew(mContext, list);
            essayRv.setAdapter(arvAdapter);
            arvAdapter.addListener(new DiscoverActiveRvAdapterNew.OnClickCallback() {
                @Override
                public void onClick(@NotNull Active model) {
                    ActiveDetailActivity.show(mContext, model.getId(), model.getTitle());
                }
            });
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActiveActivity.show(mContext);
                }
            });
        }
    }

    /**
     * Holder for a single full-width ad image whose click target depends on the ad's type.
     */
    private class ADViewHolder extends RecyclerView.ViewHolder {
        MyCornerImageView adIv;
        private ADViewHolder(View view) {
            super(view);
            adIv = view.findViewById(R.id.iv_ad);
            adIv.setType(1);
            int width = PublicTools.getScreenWidth((Activity) mContext);
            // Height is (screen width − 30dp) × 200 / 690: for a 1080px width where 30dp comes to
            // 90px, 990 × 200 = 198000, and 198000 / 690 truncates to 286px.
            int height = (width - PublicTools.dip2px(mContext, 30)) * 200 / 690;
            LinearLayout.LayoutParams adIvLp = (LinearLayout.LayoutParams) adIv.getLayoutParams();
            adIvLp.height = height;
            adIv.setLayoutParams(adIvLp);
        }

        public void bindData(AdModel adInfo) {
            Glide.with(mContext)
                    .load(adInfo.getImg())
                    .placeholder(R.drawable.slider_placeholder)
                    .into(adIv);
            // The click routing below uses the same type strings and targets as the banner
            // listener; an unrecognised type does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("user".equals(adInfo.getType())) {
                        MyHomePageActivity.show(mContext, adInfo.getId());
                    } else if ("works".equals(adInfo.getType())) {
                        ContentActivity.show(mContext, adInfo.getId(), 1);
                    } else if ("activity".equals(adInfo.getType())) {
                        ActiveDetailActivity.show(mContext, adInfo.getId(), adInfo.getTitle());
                    } else if ("h5".equals(adInfo.getType())) {
                        ActiveWebActivity.show(mContext, adInfo);
                    } else if ("article".equals(adInfo.getType())) {
                        ContentActivity.show(mContext, adInfo.getId(), 2);
                    } else if ("browser".equals(adInfo.getType())) {
                        AdUtils.goToWebBrowser(adInfo, mContext);
                    }
                }
            });
        }
    }

    /**
     * Holder for a vertical list of essays with a "more" control that opens
     * EssayCategoryListActivity.
     */
    private class EssayViewHolder extends RecyclerView.ViewHolder {
        RecyclerView essayRv;
        RelativeLayout moreTv;

        private EssayViewHolder(@NonNull View view) {
            super(view);
            moreTv = view.findViewById(R.id.tv_more);
            essayRv = view.findViewById(R.id.rv_essay);

            // Unlike the activity and sample holders, no spacing decoration is added here.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            essayRv.setLayoutManager(layoutManager);
        }

        public void bindData(List<EssayListModel> list) {
            DiscoverEssayRvAdapterNew deran = new DiscoverEssayRvAdapterNew(mContext, list);
            essayRv.setAdapter(deran);
            deran.addListener(new DiscoverEssayRvAdapterNew.OnClickCallback() {
                @Override
                public void onClick(@NotNull EssayListModel essayListModel) {
                    // Essays open ContentActivity with 2, the same value used for "article" ads,
                    // while works and samples pass 1.
                    ContentActivity.show(mContext, essayListModel.getId(), 2);
                }
            });
            moreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EssayCategoryListActivity.show(mContext);
                }
            });
        }
    }

    /**
     * Holder for a horizontal list of sample works; it reuses the rv_active id and the same
     * layout-manager and spacing setup as ActiveViewHolder.
     */
    private class SampleViewHolder extends RecyclerView.ViewHolder {
        RecyclerView essayRv;
        RelativeLayout tvMore;

        private SampleViewHolder(@NonNull View view) {
            super(view);
            essayRv = view.findViewById(R.id.rv_active);
            tvMore = view.findViewById(R.id.tv_more);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            essayRv.setLayoutManager(layoutManager);
            essayRv.addItemDecoration(new DiscvoerEssaySpacingItemDecoration(PublicTools.dip2px(mContext, 15)));
        }

        /**
         * A new child adapter is made on every bind; clicking an item opens the work in
         * ContentActivity with 1.
         */
        public void bindData(List<Production> list) {
            DiscoverSampleRvAdapterNew arvAdapter = new DiscoverSampleRvAdapterNew(mContext, list);
            essayRv.setAdapter(arvAdapter);
            arvAdapter.addListener(new DiscoverSampleRvAdapterNew.OnClickCallback() {
                @Override
                public void onClick(@NotNull Production model) {
                    ContentActivity.show(mContext, model.getId(), 1);
                }
            });
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No category comes with the payload, so the "more" target is built here from
                    // a fixed name and the id "12".
                    Category category = new Category();
                    category.setName("样片展商");
                    category.setId("12");
                    CategorySampleListActivity.show(mContext, category);
                }
            });
        }
    }

    /**
     * Ids equal positions, so they change whenever items move; RecyclerView uses them only when
     * stable ids are turned on.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Holds a single listener; each call replaces the previous one, and passing null stops new
     * PHOTO binds from attaching click handlers.
     */
    public void addListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Callback for taps on PHOTO rows; it receives the bound Production.
     */
    public interface OnItemClickListener {
        void onItemClick(Production production);
    }
}
