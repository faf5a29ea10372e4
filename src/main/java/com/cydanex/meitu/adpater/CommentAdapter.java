/*
 * Lists comment posts, each pairing an author's post (avatar, text and an image banner) with a
 * reviewer's note and a comment-count bar. The constructor used decides the host. Only the
 * InviteCommentActivity constructor sets isShow and baseActivity, and only the BaseFragment
 * constructor sets commentFragment. Together these choose whether the publish button appears and
 * which host the bottom comment window opens for. onBindViewHolder passes each ListALl to
 * ViewHolder.bind, which fills the views, picks one of three note states and then refreshes the
 * banner through bindData.
 */
package com.cydanex.meitu.adpater;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.InviteCommentActivity;
import com.cydanex.meitu.activity.InviteCommentPublishActivity;
import com.cydanex.meitu.activity.ScanActivity;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.model.CommentList;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.view.MyCornerImageView;
import com.cydanex.meitu.view.ShowBottmWindow;
import com.lzj.gallery.library.views.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private List<CommentList.ListALl> mDatas;
    /**
     * Set only by the InviteCommentActivity constructor; when true and a post has an enid, the
     * note area is replaced by the publish button.
     */
    boolean isShow=false;
    BaseFragment commentFragment;
    InviteCommentActivity baseActivity;
    /**
     * Passed on to ShowBottmWindow; the first constructor leaves it null.
     */
    Handler handler;

    public CommentAdapter(Activity activity, List<CommentList.ListALl> mDatas) {
        this.activity = activity;
        this.mDatas = mDatas;
        this.mInflater = LayoutInflater.from(activity);
    }
    public CommentAdapter(Activity activity, List<CommentList.ListALl> mDatas, Handler handler) {
        this.activity = activity;
        this.mDatas = mDatas;
        this.mInflater = LayoutInflater.from(activity);
        this.handler = handler;

    }
    public CommentAdapter(List<CommentList.ListALl> mDatas, Handler handler, InviteCommentActivity activity,boolean isShow) {
        this.activity = activity;
        this.mDatas = mDatas;
        this.mInflater = LayoutInflater.from(activity);
        this.handler = handler;
        this.baseActivity=activity;
        this.isShow=isShow;

    }

    public CommentAdapter(List<CommentList.ListALl> mDatas, Handler handler, BaseFragment commentFragment) {
        // The fragment has to be attached already, because its activity is taken here for
        // inflating and for launching screens.
        this.activity = commentFragment.getActivity();
        this.mDatas = mDatas;
        this.mInflater = LayoutInflater.from(activity);
        this.handler = handler;
        this.commentFragment=commentFragment;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = mInflater.inflate(R.layout.comment_recyclerview_item,parent,false);
        ViewHolder myViewHolder = new ViewHolder(mView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position,mDatas.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; 0 is returned only when there is no list, and then getItemCount
        // is also 0.
        if(mDatas != null){
            return position;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDatas != null?mDatas.size():0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 左边 作者布局
         **/
        private MyCornerImageView iv_head_author;//头像
        private TextView tv_authorName;//名称
        private TextView tv_authorOccupation;//职位
        private TextView tv_author_content;//内容
        private ImageView iv_author_image;//图片
        private TextView tv_author_image_num, tv_author_image_comment_count;//图片数量 评论数
        private RelativeLayout rel_comment_count;//底部 弹出评论列表 框

        /**
         * 右边 点评布局
         **/
        private MyCornerImageView iv_head_comment;//头像
        private ImageView go_comment;//评论入口
        private TextView tv_commentName;//名称
        private LinearLayout lin_comment_all;//点评布局 (全部显示 需要)
        private TextView tv_commentOccupation;//说明
        private TextView tv_comment_content;//内容
        private LinearLayout lin_content;
        private RelativeLayout rel_content;
        private ImageView iv_status_wait;//等待状态


        private TextView tv_author_content_title;//标题


        BannerViewPager banner;//轮播图

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_head_author =  itemView.findViewById(R.id.iv_head_author);
            tv_authorName = itemView.findViewById(R.id.tv_authorName);//名称
            tv_authorOccupation = itemView.findViewById(R.id.tv_authorOccupation);//职位
            tv_author_content = itemView.findViewById(R.id.tv_author_content);//内容
            iv_author_image = itemView.findViewById(R.id.iv_author_image);//图片
            tv_author_image_num = itemView.findViewById(R.id.tv_author_image_num);//图片数量
            tv_author_image_comment_count = itemView.findViewById(R.id.tv_author_image_comment_count);//评论数
            rel_comment_count = itemView.findViewById(R.id.rel_comment_count);//底部评论框

            iv_head_comment = itemView.findViewById(R.id.iv_head_comment);//头像
            tv_commentName =  itemView.findViewById(R.id.tv_commentName);//名称
            tv_commentOccupation = itemView.findViewById(R.id.tv_commentOccupation);//说明
            tv_comment_content = itemView.findViewById(R.id.tv_comment_content);//内容
            go_comment = itemView.findViewById(R.id.go_comment);//评论按钮
            lin_comment_all = itemView.findViewById(R.id.lin_comment_all);//点评all
            banner =  itemView.findViewById(R.id.banner);//轮播图

            lin_content = itemView.findViewById(R.id.lin_content);
            rel_content = itemView.findViewById(R.id.rel_content);
            iv_status_wait =itemView.findViewById(R.id.iv_status_wait);

            tv_author_content_title=itemView.findViewById(R.id.tv_author_content_title);

        }
        public void bind(final int position, final CommentList.ListALl production ){

            Glide.with((Activity) activity).load(production.getAvatar()).placeholder(R.drawable.photo_placeholder).into(iv_head_author);//作者头像
            tv_author_content.setText(production.getDescription());//作者说明
            tv_authorName.setText(production.getNickname());//作者名称

            tv_authorOccupation.setText(production.getOccupation_name());//作者职位
            // The count is followed by a space and the word for comments, so 5 shows as "5 评论".
            tv_author_image_comment_count.setText(production.getComment_num()+" 评论");//评论数


            // The reviewer's avatar, name, description and note are filled in only when the post
            // has a note.
            if (production.getNote() != null) {
            Glide.with((Activity) activity).load(production.getNote().getAvatar()).placeholder(R.drawable.photo_placeholder).into(iv_head_comment);
            tv_commentName.setText(production.getNote().getNickname());//评论人名称
            tv_commentOccupation.setText(production.getNote().getDescription());
            // The label and a full-width colon are put before the note text. The bold StyleSpan
            // covers characters 0 to 2, which is the two-character label, so the colon and the
            // note stay plain.
            String comment_content = "分析："+production.getNote().getNote();
            SpannableString spannableStr = new SpannableString(comment_content);

            StyleSpan titleSpanStyle = new StyleSpan(Typeface.BOLD);
            spannableStr.setSpan(titleSpanStyle, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//分析： 加粗
            tv_comment_content.setText(spannableStr);//评论内容
            }

            // A null title hides the header line; an empty string still shows it.
            if(production.getTitle() != null ) {
                tv_author_content_title.setText(production.getTitle());//标题
                tv_author_content_title.setVisibility(View.VISIBLE);
            }else{
                tv_author_content_title.setVisibility(View.GONE);
            }

            if (production!=null){
                // There are three states. The publish button shows when the post has an enid and
                // isShow is set. The waiting icon shows in place of the note content when the
                // note's status is "0". Otherwise the full note content shows.
                if(production.getEnid()!=null&&isShow) {
                    lin_comment_all.setVisibility(View.GONE);
                    go_comment.setVisibility(View.VISIBLE);
                    go_comment.setOnClickListener(v -> {
                        // The publish screen gets the post's enid as "id" and its image file URLs
                        // as "images" (an empty list when there are none). Request code 0 sends
                        // the result back to the host activity's onActivityResult.
                        Intent intent=new Intent(activity, InviteCommentPublishActivity.class);
                        intent.putExtra("id",production.getEnid());
                        ArrayList<String> list=new ArrayList<>();
                        if(production.getImage_data()!=null){
                            for(CommentList.Image_data image:production.getImage_data()){
                                list.add(image.getImgeFile());
                            }
                        }
                        intent.putStringArrayListExtra("images",list);
                        activity.startActivityForResult(intent,0);

                    });
                }else if(production.getNote()!=null&&"0".equals(production.getNote().getStatus())) {
                    go_comment.setVisibility(View.GONE);
                    lin_comment_all.setVisibility(View.VISIBLE);
                    lin_content.setVisibility(View.GONE);
                    rel_content.setVisibility(View.GONE);
                    iv_status_wait.setVisibility(View.VISIBLE);

                }  else {
                    go_comment.setVisibility(View.GONE);
                    lin_comment_all.setVisibility(View.VISIBLE);
                    lin_content.setVisibility(View.VISIBLE);
                    rel_content.setVisibility(View.VISIBLE);
                    iv_status_wait.setVisibility(View.GONE);
                }
            }


            // The author image is wired to the listener only when addListener has run before this
            // row was bound.
            if (mClickListener != null) {
                iv_author_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onItemClick(position,production);
                    }
                });

            }
            // The bottom window opens for the fragment host or the invite activity host, whichever
            // was given. With the first two constructors neither is set, so a tap does nothing.
            // The confirmBack callbacks are empty, so nothing further happens here once the window
            // returns.
            rel_comment_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentFragment!=null){
                        ShowBottmWindow showBottmWindow=new ShowBottmWindow(production.getId(),production.getComment_num(),handler,commentFragment);
                        showBottmWindow.BottomDialog(new ShowBottmWindow.PopupCallback() {
                            @Override
                            public void confirmBack(String mark) {

                            }
                        });
                    }
                    if (baseActivity!=null){
                        ShowBottmWindow showBottmWindow=new ShowBottmWindow(production.getId(),production.getComment_num(),handler,baseActivity);
                        showBottmWindow.BottomDialog(new ShowBottmWindow.PopupCallback() {
                            @Override
                            public void confirmBack(String mark) {

                            }
                        });
                    }
                }
            });
            //轮播图
            bindData(production.getImage_data());

        }

        /**
         * Collects the image file URLs for the banner; a null list gives an empty one.
         */
        public void bindData(  List<CommentList.Image_data> list){
            //展示图
            List<String> imgs=new ArrayList<>();
            if (list!=null){
                for(CommentList.Image_data image:list){
                    imgs.add(image.getImgeFile());
                }
            }

            // The counter starts at "1/N", for example "1/3" for three images; with no images it
            // reads "1/0" and the banner is left as it was.
            tv_author_image_num.setText("1/" + imgs.size());//图片数量
            if (imgs.size() > 0) {
                // The banner is configured again only when its images change, as when a recycled
                // row shows another post, so the pages and the counter follow this post.
                if (!banner.getmList().equals(imgs)) {
                    banner.initBanner(imgs, false)
                            .addPageMargin(0, 0)
                            .setScaleType(ImageView.ScaleType.CENTER)
                            .addRoundCorners(20)
                            .finishConfig().addBannerListener(new BannerViewPager.OnClickBannerListener() {

                        @Override
                        public void onBannerClick(int position) {
                            List<String> listData = new ArrayList<>();
                            // A tap opens ScanActivity with the whole image list and the tapped
                            // index.
                            ScanActivity.show(activity, imgs, position);
                        }
                    }).addPageChageListener(new BannerViewPager.OnPageChageListener() {
                        @Override
                        public void onPageChage(int position) {
                            MyLog.Log("" + position);
                            // Banner positions start at 0, so position 1 of three images shows
                            // "2/3".
                            tv_author_image_num.setText((position + 1) + "/" + imgs.size());
                        }
                    });
                }
            }

        }


    }


    /**
     * Replaces any earlier listener; only rows bound afterwards use it.
     */
    public void addListener(CommentAdapter.OnItemClickListener listener){
        this.mClickListener = listener;
    }

    public  interface OnItemClickListener{
        void onItemClick(int position, CommentList.ListALl commentListALl);
    }
}
