/*
 * Shows photos from PhotoBean paths in rows with a checkbox that mirrors each bean's selected
 * flag, and reports image taps and user checkbox changes by position to an OnItemClickListener.
 * The listener must be set before rows bind, because onBindViewHolder attaches click handling only
 * when one exists. The adapter never writes the selected flag itself, so a checkbox tap only
 * reports; each box shows the bean's stored flag again at its next bind.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.model.PhotoBean;

import java.util.List;

public class PhotoMultiChoiceAdapter extends RecyclerView.Adapter<PhotoMultiChoiceAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<PhotoBean> mDatas;
    private OnItemClickListener mItemClickListener;

    public PhotoMultiChoiceAdapter(Context context,List<PhotoBean> mDatas){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mDatas = mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void refreshDatas(List<PhotoBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_photo_multichoice,null));
    }

    @Override
    public void onBindViewHolder(PhotoMultiChoiceAdapter.ViewHolder holder, final int position) {
        PhotoBean photoBean = mDatas.get(position);
        // bindData runs before the new checkbox listener is set, so its setChecked call can reach
        // the listener left from the row's previous binding; the isPressed check below drops such
        // programmatic changes.
        holder.bindData(photoBean);
        if (mItemClickListener != null) {
            //添加点击监听
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index into mDatas at the time this row was bound.
                    mItemClickListener.onItemClick(position);
                }
            });
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        mItemClickListener.onItemCheckClick(position, isChecked);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // size() is called directly, so the list given to the constructor or to refreshDatas must
        // not be null.
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView iv;
        AppCompatCheckBox cb;

        private ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            cb = itemView.findViewById(R.id.cb);
        }

        protected void bindData(PhotoBean photoBean) {
            Glide.with(mContext).load(photoBean.getPath()).dontAnimate().into(iv);
            if (photoBean.isSelected()) {
                cb.setChecked(true);
            }else{
                cb.setChecked(false);
            }
        }
    }

    public interface OnItemClickListener {
        /**图片点击事件*/
        void onItemClick(int pos);
        /**图片选择按钮点击事件*/
        void onItemCheckClick(int pos, boolean isCheck);
    }
}
