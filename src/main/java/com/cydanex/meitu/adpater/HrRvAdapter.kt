/*
 * Lists ContentHr job entries, each showing position title, salary, company name and a
 * Glide-loaded company picture in rows inflated from rv_hr_item. Pressing a row's show button
 * reports the bound position and model to the single OnClickCallback registered via addListener.
 * With no callback registered, the press is ignored.
 */
package com.cydanex.meitu.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cydanex.meitu.R
import com.cydanex.meitu.model.ContentHr

class HrRvAdapter(private val ctx: Context, private val datas: List<ContentHr>) :
    RecyclerView.Adapter<HrRvAdapter.ViewHolder>() {
    inner class ViewHolder(contentView: View) :
        RecyclerView.ViewHolder(contentView) {
        private val vipIv: ImageView = contentView.findViewById(R.id.iv_vip)
        private val positionTv: TextView = contentView.findViewById(R.id.tv_position)
        private val salaryTv: TextView = contentView.findViewById(R.id.tv_salary)
        private val showBtn: Button = contentView.findViewById(R.id.btn_show)
        private val companyIv: ImageView = contentView.findViewById(R.id.iv_company)
        private val companyNameTv =
            contentView.findViewById<TextView>(R.id.tv_company_name)

        fun bind(position: Int, model: ContentHr) {
            positionTv.text = model.position
            salaryTv.text = model.money
            companyNameTv.text = model.name
            // The Glide request is tied to the image view, and head_placeholder stays visible
            // until the picture loads.
            Glide.with(companyIv)
                .load(model.pic)
                .placeholder(R.drawable.head_placeholder)
                .into(companyIv)
            // A fresh listener is set on every bind, so a recycled holder reports the position and
            // model it was most recently bound to.
            showBtn.setOnClickListener {
                mOnClickCallback?.onShowClick(
                    position ,model)

            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(ctx).inflate(
                R.layout.rv_hr_item, parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, datas[position])
    }

    private var mOnClickCallback: OnClickCallback? = null
    /**
     * Overwrites any earlier listener.
     */
    fun addListener(listener: OnClickCallback) {
        this.mOnClickCallback = listener
    }

    interface OnClickCallback {
        fun onShowClick(position: Int,model: ContentHr)
    }

}
