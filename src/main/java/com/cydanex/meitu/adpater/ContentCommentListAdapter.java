/*
 * Fills a ListView with comments on a piece of content: avatar, nickname, time, text in which each
 * @username is made red and clickable, a delete label on the signed-in user's own comments, and
 * the comment's replies as added TextViews. User actions go out through
 * CommentOptionClickListener: tapping a row asks for a reply, tapping delete asks for deletion of
 * that position, and tapping a mention passes the username. The listener must be set before rows
 * can be tapped, since every click calls it directly. refreshNewComment inserts into the same list
 * the adapter renders.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.model.AtUser;
import com.cydanex.meitu.model.ContentComment;
import com.cydanex.meitu.model.ContentReplyComment;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

public class ContentCommentListAdapter extends BaseAdapter {
    /**
     * Holds the row's child views in its tag, so recycled rows skip findViewById.
     */
    private class ViewHolder{
        MyCornerImageView headIv;
        TextView nameTv;
        TextView timeTv;
        TextView contentTv;
        LinearLayout replyLayout;
        TextView delTv;
    }
    List<ContentComment> mListDatas;
    LayoutInflater mInflater;

    Context mContext;

    /**
     * The caller's list is kept, and refreshNewComment changes it in place.
     */
    public ContentCommentListAdapter(Context context,List<ContentComment> listDatas){
        this.mContext=context;
        this.mInflater= LayoutInflater.from(this.mContext);
        this.mListDatas=listDatas;
    }

    /**
     * Puts the new comment first and redraws; on an empty list both branches give the same
     * one-item list.
     */
    public void refreshNewComment(ContentComment comment){
        if(this.mListDatas.size()>0){
            this.mListDatas.add(0,comment);
            notifyDataSetChanged();
        }else{
            this.mListDatas.add(comment);
            notifyDataSetChanged();
        }
    }

    private CommentOptionClickListener commentOptionClickListener;
    public void setCommentOptionClickListener(CommentOptionClickListener listener){
        this.commentOptionClickListener=listener;
    }
    public interface CommentOptionClickListener{
        void reply(int position);
        void del(int position);
        void nameToId(String username);
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        if (mListDatas != null && mListDatas.size() > 0) {
            return mListDatas.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mListDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when refreshNewComment inserts at the top.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.content_comment_list_item,null);
            holder.headIv=convertView.findViewById(R.id.iv_head);
            holder.nameTv=convertView.findViewById(R.id.tv_name);
            holder.timeTv=convertView.findViewById(R.id.tv_time);
            holder.contentTv=convertView.findViewById(R.id.tv_content);
            holder.replyLayout=convertView.findViewById(R.id.layout_reply);
            holder.delTv=convertView.findViewById(R.id.tv_del);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Final so the click listeners below can read it.
        final ContentComment commentModel= mListDatas.get(position);
        Glide.with(mContext).load(commentModel.getAvatar()).placeholder(R.drawable.head_placeholder).into(holder.headIv);
        holder.nameTv.setText(commentModel.getNickname());
        holder.timeTv.setText(commentModel.getAddTime());
		
		
            // Each AtUser's "@username" is marked at every place it occurs. Example: content "hi
            // @amy and @amy" with username amy: indexOf gives 3 and lastIndexOf 12; spans cover 3
            // to 7, the next search from 7 finds 12, spans cover 12 to 16, and the search from 16
            // returns -1.
            SpannableString ss = new SpannableString(commentModel.getContent());
            for (final AtUser model : commentModel.getAt()) {
                String usernameTmp = "@" + model.getUsername();
                int start = commentModel.getContent().indexOf(usernameTmp);
                int lastStart = commentModel.getContent().lastIndexOf(usernameTmp);
                // The -1 check is what ends the loop after the last match, because -1 is never
                // greater than lastStart.
                while (start <= lastStart) {
                    //对at的人可点击
                    ss.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // Passes the bare username, without the "@".
                            commentOptionClickListener.nameToId(model.getUsername());
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            //去掉下滑线
                            ds.setUnderlineText(false);
                        }
                    }, start, start + usernameTmp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    //字符颜色为letter_red
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.letter_red)), start, start + usernameTmp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    start = commentModel.getContent().indexOf(usernameTmp, start + usernameTmp.length());
                    if (start == -1) {
                        break;
                    }
                }
            }
            // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
            // highlight hides the press background.
            holder.contentTv.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentTv.setHighlightColor(ContextCompat.getColor(mContext, R.color.transparent));

            holder.contentTv.setText(ss);
        holder.headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHomePageActivity.show(mContext,commentModel.getUid());
            }
        });
        // The delete label is shown only when the comment's uid equals the session uid, and is set
        // both ways because rows are recycled.
        if(commentModel.getUid().equals(ApplicationConst.session.getUid())){
            holder.delTv.setVisibility(View.VISIBLE);
        }else{
            holder.delTv.setVisibility(View.GONE);
        }
        holder.delTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time.
                commentOptionClickListener.del(position);
            }
        });
        // A tap on the row outside the mentions and buttons asks for a reply to this comment.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentOptionClickListener.reply(position);
            }
        });
        if(commentModel.getReplyList()!=null&&commentModel.getReplyList().size()>0){
            holder.replyLayout.setVisibility(View.VISIBLE);
            // Clears first, because a recycled row may still hold another comment's replies.
            holder.replyLayout.removeAllViews();
            for(final ContentReplyComment replyCommentModel:commentModel.getReplyList()){
                TextView replyTextView=new TextView(mContext);
                replyTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                replyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                // 10dp of top padding, converted to pixels, separates consecutive replies.
                replyTextView.setPadding(0,PublicTools.dip2px(mContext,10f),0,0);
                replyTextView.setTextColor(ContextCompat.getColor(mContext, R.color.sixsixsix));
				
				// Reply text reads "nickname：content"; the first nickname.length() characters get
				// the ninefour colour, and mentions are searched in the whole string by the same
				// loop as above.
				String rplyStr=replyCommentModel.getNickname() + "："+replyCommentModel.getContent();
				SpannableString rplyss = new SpannableString(rplyStr);
				rplyss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.ninefour)), 0,replyCommentModel.getNickname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				for (final AtUser model : replyCommentModel.getAt()) {
                String usernameTmp = "@" + model.getUsername();
                int start = rplyStr.indexOf(usernameTmp);
                int lastStart = rplyStr.lastIndexOf(usernameTmp);
                while (start <= lastStart) {
                    //对at的人可点击
					rplyss.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            commentOptionClickListener.nameToId(model.getUsername());
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            //去掉下滑线
                            ds.setUnderlineText(false);
                        }
                    }, start, start + usernameTmp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    //字符颜色为letter_red
					rplyss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.letter_red)), start, start + usernameTmp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    start = rplyStr.indexOf(usernameTmp, start + usernameTmp.length());
                    if (start == -1) {
                        break;
                    }
                }
            }
            replyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            replyTextView.setHighlightColor(ContextCompat.getColor(mContext, R.color.transparent));
            replyTextView.setText(rplyss); 
			
                holder.replyLayout.addView(replyTextView);
            }
        }else{
            // A comment without replies hides the reply area.
            holder.replyLayout.setVisibility(View.GONE);
        }
        return convertView;
    }
}
