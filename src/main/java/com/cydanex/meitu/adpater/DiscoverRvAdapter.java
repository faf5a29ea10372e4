/*
 * Feeds a RecyclerView of mixed sections from a list of Subscribe entries. Each entry's getType
 * picks one of nine view types, and its getObject carries that section's payload.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the payload to the
 * type that holder expects before calling its bindData. Most holders fill views and wire taps to
 * open other screens, while the category, people, organisation and essay sections nest their own
 * pager or horizontal list. The slider holder runs a Timer that posts page advances through a
 * Handler, and starts or stops it as its row attaches to or detaches from the window.
 */
package com.cydanex.meitu.adpater;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ActiveActivity;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ActiveWebActivity;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

public class DiscoverRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stored as passed, not copied. Each entry's type must be one of the constants below, and its
     * object must match what onBindViewHolder casts it to.
     */
    private List<Subscribe> mDatas;
    /**
     * The type codes returned by getItemViewType; each one selects a layout in onCreateViewHolder
     * and a branch in onBindViewHolder.
     */
    public static final int CATEGORY=0;
    public static final int REMENPEOPLE=1;
    public static final int RECOMMENTORG=2;
    public static final int ALLSEE=3;
    public static final int PHOTO=4;
    public static final int SLIDER=5;
    public static final int ACTIVE=6;
    public static final int AD=7;
    public static final int ESSAY=8;

    /**
     * The inflater is built once from the context and reused for every section and category page.
     * The slider, activity and ad holders cast this context to Activity, so it must be one.
     */
    public DiscoverRvAdapter(Context context, List<Subscribe> datas){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = datas;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Only the nine constants are handled; any other view type leaves this null.
        RecyclerView.ViewHolder viewHolder=null;
        switch (viewType){
            case CATEGORY:
                viewHolder=new CategoryViewHolder(mInflater.inflate(R.layout.discover_rv_category,null));
                break;
            case REMENPEOPLE:
                viewHolder=new PeopleViewHolder(mInflater.inflate(R.layout.remen_people_layout,null));
                break;
            case RECOMMENTORG:
                viewHolder=new OrgViewHolder(mInflater.inflate(R.layout.recommend_org_layout,null));
                break;
            case ALLSEE:
                viewHolder=new AllSeeViewHolder(mInflater.inflate(R.layout.allpeoplesee_layout,null));
                break;
            case PHOTO:
                viewHolder=new DiscoverRvViewHolder(mInflater.inflate(R.layout.discover_rv_item,null));
                break;
            case SLIDER:
                viewHolder=new SliderViewHolder(mInflater.inflate(R.layout.discover_rv_slider,null));
                break;
            case ACTIVE:
                viewHolder=new ActiveViewHolder(mInflater.inflate(R.layout.discover_active_item,null));
                break;
            case AD:
                viewHolder=new ADViewHolder(mInflater.inflate(R.layout.discover_ad_item,null));
                break;
            case ESSAY:
                viewHolder=new EssayViewHolder(mInflater.inflate(R.layout.discover_essay_item,null));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The casts below must agree with the object stored for that type; a SLIDER entry holding
        // anything other than a List of AdModel, for example, fails with ClassCastException.
        // ALLSEE has no branch because its holder has nothing to bind.
        int viewType = getItemViewType(i);
        if (viewType == SLIDER) {
            List<AdModel> databean = ((List<AdModel>) mDatas.get(i).getObject());
            ((SliderViewHolder) viewHolder).bindData(databean);
        } else if (viewType == CATEGORY) {
            List<Category> list = ((List<Category>) mDatas.get(i).getObject());
            ((CategoryViewHolder) viewHolder).bindData(list);
        } else if (viewType == REMENPEOPLE) {
            List<User> list = ((List<User>) mDatas.get(i).getObject());
            ((PeopleViewHolder) viewHolder).bindData(list);
        } else if (viewType == RECOMMENTORG) {
            List<User> list = ((List<User>) mDatas.get(i).getObject());
            ((OrgViewHolder) viewHolder).bindData(list);
        } else if (viewType == PHOTO) {
            Production production = ((Production) mDatas.get(i).getObject());
            ((DiscoverRvViewHolder) viewHolder).bindData(production);
        } else if (viewType == ACTIVE) {
            Active production = ((Active) mDatas.get(i).getObject());
            ((ActiveViewHolder) viewHolder).bindData(production);
        } else if (viewType == AD) {
            AdModel production = ((AdModel) mDatas.get(i).getObject());
            ((ADViewHolder) viewHolder).bindData(production);
        } else if (viewType == ESSAY) {
            List<EssayListModel> list = ((List<EssayListModel>) mDatas.get(i).getObject());
            ((EssayViewHolder) viewHolder).bindData(list);
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the adapter positions themselves, so an item's id changes whenever items before
        // it are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the data entry, so reordering mDatas changes which
        // holder each position needs.
        return mDatas.get(position).getType();
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one. It is read at bind
     * time, so only photo rows bound after it is set get a click handler.
     */
    private OnItemClickListener mClickListener;
    public void addListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Notified with the Production of a tapped photo row.
     */
    public interface OnItemClickListener {
        void onItemClick(Production info);
    }


    /**
     * Shows a static layout; onBindViewHolder has no branch for this type.
     */
    public class AllSeeViewHolder extends RecyclerView.ViewHolder {

        public AllSeeViewHolder(@NonNull View item) {
            super(item);
        }
    }

    public class DiscoverRvViewHolder extends RecyclerView.ViewHolder {

        MyCornerImageView thumbIv;
        ImageView logoIv;
        TextView nameTv;
        TextView authorNameTv;
        TextView numTv;


        public DiscoverRvViewHolder(@NonNull View item) {
            super(item);
            thumbIv = item.findViewById(R.id.iv);
            logoIv = item.findViewById(R.id.iv_active_logo);
            nameTv = item.findViewById(R.id.tv_name);
            authorNameTv = item.findViewById(R.id.tv_authorName);
            numTv = item.findViewById(R.id.tv_num);

        }

        public void bindData(final Production production) {
            thumbIv.setType(1);
            Glide.with(mContext).load(production.getCover()).placeholder(R.drawable.photo_placeholder).into(thumbIv);

            // The corner mark is shown only when the production has a non-empty mark URL. The else
            // branch hides it with GONE so a recycled row does not keep the previous item's mark.
            if (!TextUtils.isEmpty(production.getAppWorkCornerMark())) {
                logoIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(production.getAppWorkCornerMark()).into(logoIv);

            } else {
                logoIv.setVisibility(View.GONE);
            }
            nameTv.setText(production.getTitle());
            authorNameTv.setText(production.getUserInfo().getNickname());
            numTv.setText(production.getViewNum());

            // The Production is captured so the callback reports the item this row was bound to,
            // not whatever the holder showed before.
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

    private class CategoryViewHolder extends RecyclerView.ViewHolder{


        ViewPager viewPager;
        LinearLayout nodeLayout;

        /**
         * One dot view per page, rebuilt on each bind and read by the page-change listener to
         * highlight the current page.
         */
        List<View> nodeViews;


        public CategoryViewHolder(View item){
            super(item);
            viewPager=item.findViewById(R.id.vp_category);
            nodeLayout=item.findViewById(R.id.layout_node);

        }

        public void bindData(final List<Category> categoryList){
            // Six categories per page, rounded up: 14 categories give ceil(14/6f) = 3 pages, and 0
            // categories give 0 pages.
            int size=(int)Math.ceil(categoryList.size()/6f);
            List<View> pagerList=new ArrayList<>();
            nodeViews=new ArrayList<>();

            // Old dots are cleared first because the holder may be rebound with a different list.
            // The dot strip is hidden when there is at most one page.
            nodeLayout.removeAllViews();
            if(size<=1){
                nodeLayout.setVisibility(View.GONE);
            }else{
                nodeLayout.setVisibility(View.VISIBLE);
            }

            for(int i=0;i<size;i++){
                GridView gridView=(GridView)mInflater.inflate(R.layout.category_grid,null);

                List<Category> list;
                // The last page takes whatever remains. With 14 categories, page 2 gets
                // subList(12, 14), which holds two items, while earlier pages get exactly six
                // each.
                if(i==size-1){
                    list=categoryList.subList(i*6,categoryList.size());
                }else{
                    list=categoryList.subList(i*6,(i+1)*6);
                }
                CategoryGridAdapter gridAdapter=new CategoryGridAdapter(mContext,list);
                gridView.setAdapter(gridAdapter);

                // Dots are created only when there is more than one page, so for a single page
                // nodeViews stays empty and no listener is added below.
                if(size>1){
                    final ImageView node = new ImageView(mContext);
                    node.setImageResource(R.drawable.node_selector);
                    nodeViews.add(node);
                    node.setPadding(5,5,5,5);
                    nodeLayout.addView(node);
                }
                pagerList.add(gridView);
            }

            CategoryPagerAdapter pagerAdapter=new CategoryPagerAdapter(pagerList);
            viewPager.setAdapter(pagerAdapter);

            // The first dot is selected to match page 0 of the adapter just set.
            if (nodeViews != null && nodeViews.size()>0) {

                nodeViews.get(0).setSelected(true);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // All dots are cleared and then the one at the selected index is set, so
                        // exactly one is highlighted. nodeViews has one entry per page, so index i
                        // is in range.
                        for (View node : nodeViews
                        ) {
                            node.setSelected(false);
                        }
                        nodeViews.get(i).setSelected(true);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        }
    }

    private class PeopleViewHolder extends RecyclerView.ViewHolder{

        TextView moreTv;
        RecyclerView peopleRv;

        public PeopleViewHolder(View item){
            super(item);
            moreTv=item.findViewById(R.id.tv_more);
            peopleRv=item.findViewById(R.id.rv_people);

        }

        public void bindData(List<User> users){
            // A new horizontal layout manager and adapter are created on every bind, replacing
            // whatever the recycled holder showed.
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            peopleRv.setLayoutManager(linearLayoutManager);
            PeopleRvAdapter adapter=new PeopleRvAdapter(mContext,users);
            peopleRv.setAdapter(adapter);
            // The more link opens the full hot-people list and does not depend on the bound users.
            moreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotPeopleActivity.show(mContext);
                }
            });
        }
    }

    private class EssayViewHolder extends RecyclerView.ViewHolder{

        TextView moreTv;
        RecyclerView essayRv;

        private EssayViewHolder(View item){
            super(item);
            moreTv=item.findViewById(R.id.tv_more);
            essayRv=item.findViewById(R.id.rv_essay);
            // The layout manager and the 15dp spacing decoration are set once here rather than in
            // bindData, because adding an item decoration on every bind would stack the spacing
            // again each time.
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            essayRv.setLayoutManager(linearLayoutManager);
            essayRv.addItemDecoration(new DiscvoerEssaySpacingItemDecoration(PublicTools.dip2px(mContext,15)));

        }

        public void bindData(List<EssayListModel> list){
            // Each bind replaces the adapter. Tapping an essay opens its content with 2 as the
            // third argument, the same value the ad row uses for articles.
            DiscoverEssayRvAdapter adapter=new DiscoverEssayRvAdapter(mContext,list);
            essayRv.setAdapter(adapter);
            adapter.addListener(new DiscoverEssayRvAdapter.OnClickCallback() {
                @Override
                public void onClick(@NotNull EssayListModel model) {
                    ContentActivity.show(mContext,model.getId(), 2);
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

    private class OrgViewHolder extends RecyclerView.ViewHolder{
        TextView moreTv;
        RecyclerView orgRv;

        public OrgViewHolder(View item){
            super(item);
            moreTv=item.findViewById(R.id.tv_more);
            orgRv=item.findViewById(R.id.rv_org);
        }
        public void bindData(List<User> users){
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            orgRv.setLayoutManager(linearLayoutManager);
            OrgRvAdapter adapter=new OrgRvAdapter(mContext,users);
            orgRv.setAdapter(adapter);
            // More opens FindActivity with 2, whereas the slider's add-friends icon passes 0.
            moreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindActivity.show(mContext,2);
                }
            });
        }
    }

    private class SliderViewHolder extends RecyclerView.ViewHolder {


        ImageView searchIv;
        ImageView addFriendsIv;
        ViewPager sliderVp;
        /**
         * 当前轮播页
         */
        public int autoCurrIndex = 0;

        /**
         * 定时任务
         */
        Timer timer = null;
        /**
         * timer and timerTask are created together in startTimer and cleared together in
         * stopTimer; null means no auto-advance is running.
         */
        TimerTask timerTask;
        /**
         * Set by the drag listener on the UI thread and read on the Timer's thread before each
         * advance.
         */
        boolean isLoop = true; //循环变量

        public static final int UPTATE_VIEWPAGER = 1;
        /**
         * The Handler is created in the holder's constructor, so it binds to the looper of the
         * thread that builds holders. This lets the Timer thread hand page changes to that thread
         * instead of touching the ViewPager itself.
         */
        Handler mHandler = new MyHandler(this);




        public SliderViewHolder(View item){
            super(item);
            searchIv=item.findViewById(R.id.iv_search);
            addFriendsIv=item.findViewById(R.id.iv_addFriends);
            sliderVp=item.findViewById(R.id.vp_slider);
            // The slider height follows the screen width at a 750:458 ratio; a 1080-pixel-wide
            // screen gives 1080*458/750 = 659 after integer division. The pager's layout params
            // must be RelativeLayout params, or the cast fails.
            int i = PublicTools.getScreenWidth((Activity) mContext);
            int height=i*458/750;
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) sliderVp.getLayoutParams();
            layoutParams.height=height;
            sliderVp.setLayoutParams(layoutParams);
            // Attaching restarts the timer, stopping it first so two timers never run at once.
            // Detaching stops it, so a slider scrolled off screen stops posting page changes.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    stopTimer();
                    startTimer();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    stopTimer();
                }
            });
        }

        public void bindData(final List<AdModel> banners){
            DiscoverSliderPagerAdapter adapter=new DiscoverSliderPagerAdapter(mContext,banners);
            sliderVp.setAdapter(adapter);
            // Earlier listeners are removed first because this holder can be rebound; otherwise
            // each bind would add another listener capturing an older banner list.
            sliderVp.clearOnPageChangeListeners();


            sliderVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Keeps the auto-advance index in step with manual swipes, so the next tick
                    // continues from the page the user left.
                    autoCurrIndex = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    switch (i) {
                        // Dragging pauses auto-advance, and reaching idle resumes it.
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            isLoop = false;
                            break;
                        case ViewPager.SCROLL_STATE_IDLE:
                            isLoop = true;
                            // The wrap-around jumps treat the pager as banners.size() + 2 pages
                            // with a copy at each end. With 3 banners, settling on page 0 jumps
                            // without animation to page 3, and settling on page 4 jumps to page 1,
                            // so swiping appears endless.
                            int currentItem = sliderVp.getCurrentItem();
                            if (currentItem == 0) {
                                sliderVp.setCurrentItem(banners.size(), false);
                            } else if (currentItem == banners.size() + 2 - 1) {
                                sliderVp.setCurrentItem(1, false);
                            }
                            break;
                    }



                }
            });
            // The timer is restarted for the new banners; stopping first keeps only one timer
            // alive.
            stopTimer();
            startTimer();

            searchIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.show(mContext,true);
                }
            });
            addFriendsIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindActivity.show(mContext,0);
                }
            });
        }

        /**
         * Viewpager自动轮播
         */
        private void startTimer() {
            try {

                // Each call makes a fresh Timer thread, and callers stop the old one first.
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks during a drag are skipped rather than cancelled, so the schedule
                        // keeps running and resumes on the next tick after release.
                        if (!isLoop) {
                            return;
                        }
                        Message message = new Message();
                        message.what = UPTATE_VIEWPAGER;
                        // Asks for the page after the last one selected. After the last real
                        // banner this lands on the end copy, which the idle branch then swaps for
                        // page 1.
                        message.arg1 = autoCurrIndex + 1;
                        mHandler.sendMessage(message);

                    }
                };
                // The first advance comes after 5 seconds, and one follows every 5 seconds after
                // that.
                timer.schedule(timerTask, 5 * 1000, 5 * 1000);

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * 关闭轮播图自动轮播
         */
        private void stopTimer() {
            try {
                // Both the task and the Timer are cancelled and set to null, so calling this
                // twice, or before any start, does nothing further.
                if (timerTask !=null){
                    timerTask.cancel();
                    timerTask=null;
                }

                if (timer!=null){
                    timer.cancel();
                    timer=null;
                }


            }catch (Exception e){
                e.printStackTrace();
            }
        }

        private final class MyHandler extends Handler {
            /**
             * A weak reference, so queued messages do not by themselves keep the holder reachable.
             */
            WeakReference<SliderViewHolder> mHolder;


            MyHandler(SliderViewHolder holder){
                mHolder=new WeakReference<SliderViewHolder>(holder);
            }


            @Override
            public void handleMessage(Message msg) {
                SliderViewHolder holder=mHolder.get();
                if (msg.what == UPTATE_VIEWPAGER) {
                    // A non-zero target scrolls with animation; a zero target jumps without it.
                    if (msg.arg1 != 0) {
                        holder.sliderVp.setCurrentItem(msg.arg1);
                    } else {
                        holder.sliderVp.setCurrentItem(msg.arg1, false);
                    }
                }
            }
        }
    }

    private class ActiveViewHolder extends RecyclerView.ViewHolder {


        ImageView thumbIv;
        TextView titleTv;
        TextView remainTimeTv;
        TextView moreTv;

        private ActiveViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbIv=itemView.findViewById(R.id.iv_active);
            titleTv=itemView.findViewById(R.id.tv_name);
            remainTimeTv=itemView.findViewById(R.id.tv_time);
            moreTv=itemView.findViewById(R.id.tv_more);

            int i = PublicTools.getScreenWidth((Activity) mContext);
            // The activity image is scaled to the screen width at 750:352; a 1080-pixel-wide
            // screen gives 1080*352/750 = 506. Its params must be LinearLayout params.
            int height=i*352/750;
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) thumbIv.getLayoutParams();
            layoutParams.height=height;
            thumbIv.setLayoutParams(layoutParams);
        }

        public void bindData(final Active active){
            // Listeners are reassigned on every bind, so a recycled row opens the activity it now
            // shows rather than an earlier one.
            moreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActiveActivity.show(mContext);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActiveDetailActivity.show(mContext, active.getId(), active.getTitle());
                }
            });
            Glide.with(mContext).load(active.getAppCover()).placeholder(R.drawable.slider_placeholder).into(thumbIv);
            titleTv.setText(active.getTitle());
            remainTimeTv.setText(active.getStopName());
            // The more link is shown only when the entry's ismore flag is set, and is hidden with
            // GONE otherwise so recycled rows do not keep it.
            if (active.isIsmore()) {
                moreTv.setVisibility(View.VISIBLE);
            } else {
                moreTv.setVisibility(View.GONE);
            }
        }
    }

    private class ADViewHolder extends RecyclerView.ViewHolder {

        ImageView adIv;

        private ADViewHolder(@NonNull View itemView) {
            super(itemView);
            adIv=itemView.findViewById(R.id.iv_ad);
            int i = PublicTools.getScreenWidth((Activity) mContext);
            // Ad height uses a 690:200 ratio of the screen width; a 1080-pixel-wide screen gives
            // 1080*200/690 = 313.
            int height=i*200/690;
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) adIv.getLayoutParams();
            layoutParams.height=height;
            adIv.setLayoutParams(layoutParams);
        }


        public void bindData(final AdModel adInfo) {
            Glide.with(mContext).load(adInfo.getImg()).placeholder(R.drawable.slider_placeholder).into(adIv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad's type string chooses the destination: a user page, a work (third
                    // argument 1), an activity detail, an in-app web page, an article (third
                    // argument 2) or the system browser. Any other type, including null, makes the
                    // tap do nothing, since each equals call is made on the literal.
                    if ("user".equals(adInfo.getType())) {
                        MyHomePageActivity.show(mContext, adInfo.getId());
                    } else if ("works".equals(adInfo.getType())) {
                        ContentActivity.show(mContext, adInfo.getId(), 1);
                    } else if ("activity".equals(adInfo.getType())) {
                        ActiveDetailActivity.show(mContext, adInfo.getId(), adInfo.getTitle());
                    } else if ("h5".equals(adInfo.getType())) {
                        ActiveWebActivity.show(mContext, adInfo);
                    }else if ("article".equals(adInfo.getType())) {
                        ContentActivity.show(mContext, adInfo.getId(), 2);
                    }else if("browser".equals(adInfo.getType())){
                        AdUtils.goToWebBrowser(adInfo,mContext);
                    }
                }
            });
        }
    }
}
