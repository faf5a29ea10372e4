/*
 * Fills a RecyclerView with message rows, choosing one of three layouts per row from the item's
 * message type. getItemViewType turns each type into a code, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder recomputes the code to decide which holder to fill.
 * Conversation rows go through ViewHolder.bind. System rows go through ViewSysHolder.bindData.
 * Empty placeholder rows get no data. Click and long-press listeners are set from outside and
 * attached to each row while it is bound.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cydanex.meitu.HGinterface.OnItemClickListener;
import com.cydanex.meitu.HGinterface.OnItemLongClickListener;
import com.cydanex.meitu.R;
import com.cydanex.meitu.model.MessageList;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.view.UnReadView;
import com.cydanex.meitu.view.imageviewpager.ViewAction;

import java.util.List;

public class MessageRvAdapter extends RecyclerView.Adapter{
    private Context mCon;
    /**
     * The caller's list is stored as given and read directly, so getItemCount needs a non-null
     * list. Changes to the list appear only after the adapter is notified.
     */
    private List<MessageList> mList;
    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }
    /**
     * The long-press listener is attached only to rows whose message type is NORMAL (see
     * onBindViewHolder).
     */
    OnItemLongClickListener itemLongClickListener;
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    OnItemClickListener itemClickListener;
    public MessageRvAdapter(Context con,List<MessageList> list){
        this.mCon=con;
        this.mList=list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Maps the message type to a layout code: NULL gives 0 (empty placeholder), NORMAL gives 1
     * (conversation row), and any other type gives 2 (system row). For example, a SYSTEM or WORKS
     * item gives 2. A null or empty list also gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (mList != null && mList.size() > 0) {
            if (mList.get(position).getMessageType() == ViewAction.NULL) {
                return 0;
            }
            if (mList.get(position).getMessageType() == ViewAction.NORMAL) {
                return 1;
            }

            return 2;
        }
        return 0;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==0){//空数据
            ViewHolder viewHolder=new ViewHolder(LayoutInflater.from(mCon).inflate(R.layout.message_null,null));
            return viewHolder;
        }else  if(viewType==2){
            ViewSysHolder sysHolder=new ViewSysHolder(LayoutInflater.from(mCon).inflate(R.layout.message_system_notice,null));
            return sysHolder;
        }

        ViewHolder viewHolder=new ViewHolder(LayoutInflater.from(mCon).inflate(R.layout.message_rv_item,null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast depends on onCreateViewHolder having made the holder class that matches this
        // code. Code 0 rows get no data bound here.
        if (getItemViewType(position)==1) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bind(mList.get(position));
        }else if(getItemViewType(position)==2){
            ViewSysHolder sysHolder= (ViewSysHolder) holder;
            sysHolder.bindData(mList.get(position));
        }

        // The click listener gets the position and item as they were when the row was bound.
        if (itemClickListener!=null){
            holder.itemView.setOnClickListener(v -> itemClickListener.onClick(position,mList.get(position)));
        }
        if (itemLongClickListener!=null){
            // Only NORMAL messages get a long-press handler. Returning true marks the long press
            // as consumed.
            if (mList.get(position).getMessageType()==ViewAction.NORMAL) {
                holder.itemView.setOnLongClickListener(v -> {
                    itemLongClickListener.onClick(position, mList.get(position));
                    return true;
                });
            }
        }

    }

    /**
     * The id is the position itself, so it follows the slot in the list rather than a particular
     * message.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder for conversation rows (code 1), with icon, title, content, date and unread views.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView msgtitle;
        TextView msgContent;
        TextView msgDate;
        UnReadView unRead;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView =  itemView.findViewById(R.id.message_icon);
            msgtitle =  itemView.findViewById(R.id.message_title);
            msgContent =  itemView.findViewById(R.id.message_content);
            msgDate = itemView.findViewById(R.id.item_data);
            unRead = itemView.findViewById(R.id.item_unread);

        }

        /**
         * Chooses which user to show by comparing forUid with the author's uid. If they are equal
         * the author is shown, otherwise the recipient. For example, forUid "7" with author uid
         * "7" shows the author's nickname and avatar. A null forUid always shows the recipient.
         * Avatars get 20dp rounded corners, converted to pixels by PublicTools.dip2px.
         */
        private void bind(MessageList messageList) {
            unRead.setText(messageList.getNewNums());
            if (messageList.getForUid()!=null&& messageList.getForUid().equals(messageList.getAuthorUser().getUid())) {
                msgtitle.setText(messageList.getAuthorUser().getNickname());
                Glide.with(mCon).load(messageList.getAuthorUser().getAvatar()).apply(new RequestOptions().transform(new RoundedCorners(PublicTools.dip2px(mCon,20)))).placeholder(R.drawable.head_placeholder).into(imageView);
            }
            else {
                msgtitle.setText(messageList.getToUser().getNickname());
                Glide.with(mCon).load(messageList.getToUser().getAvatar()).apply(new RequestOptions().transform(new RoundedCorners(PublicTools.dip2px(mCon,20)))).placeholder(R.drawable.head_placeholder).into(imageView);
            }
            msgContent.setText(messageList.getMessage());
            msgDate.setText(messageList.getUpdateTime());

        }
    }

    /**
     * Holder for system rows (code 2). This layout has only an icon, a title and an unread badge.
     */
    class ViewSysHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView msgtitle;
        UnReadView unRead;
        public ViewSysHolder(@NonNull View itemView) {
            super(itemView);
            imageView =  itemView.findViewById(R.id.message_icon);
            msgtitle =  itemView.findViewById(R.id.message_title);
            unRead = itemView.findViewById(R.id.item_unread);

        }

        /**
         * Sets the title string and a bundled icon from the type: SYSTEM, NOTICE or WORKS. Any
         * other type leaves the title and icon unchanged, and only the unread count is updated.
         */
        public void bindData(MessageList messageList) {
            unRead.setText(messageList.getNewNums());
            if (ViewAction.SYSTEM==messageList.getMessageType()) {
                msgtitle.setText(mCon.getString(R.string.hg_system));
                Glide.with(mCon).load(R.drawable.message_official).placeholder(R.drawable.message_official).into(imageView);
            }else if (ViewAction.NOTICE==messageList.getMessageType()) {
                msgtitle.setText(mCon.getString(R.string.hg_announcement));
                Glide.with(mCon).load(R.drawable.message_notice).placeholder(R.drawable.message_notice).into(imageView);
            }else if (ViewAction.WORKS==messageList.getMessageType()) {
                msgtitle.setText(mCon.getString(R.string.hg_works));
                Glide.with(mCon).load(R.drawable.message_works).placeholder(R.drawable.message_works).into(imageView);
            }
        }
    }
}
