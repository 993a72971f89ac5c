/*
 * Binds the follow list: one row per FriendRes, then an optional footer view. getItemCount counts
 * the footer only when it is set, and getItemViewType treats the position equal to the data size
 * as the footer. Tapping a row opens TraceActivity for VIP users and an unlock dialog for everyone
 * else. The settings link on a row reports that row to the registered CallBack. setData only
 * stores the list; redrawing depends on a later notify call, such as the one in setFooterView.
 */
package com.priralio.tanshu.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.priralio.tanshu.R
import com.priralio.tanshu.bean.response.FriendRes
import com.priralio.tanshu.datepicker.DateFormatUtils
import com.priralio.tanshu.ui.activity.TraceActivity
import com.priralio.tanshu.ui.dialog.UnlockVipDialogFragment
import com.priralio.tanshu.util.UserManager

/**
 * 关心列表：第一条是自己，最后一条是footerView(添加关注按钮)
 */
class GuanxinAdapter(private val mActivity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the friend whose settings link was tapped. Row 0 hides that link, so it never
     * reports that row.
     */
    interface CallBack {
        fun onClickSet(res: FriendRes)
    }

    private var mDatas: MutableList<FriendRes>? = null
    private var mFooterView: View? = null
    private var callBack: CallBack? = null

    fun setData(list: MutableList<FriendRes>?) {
        mDatas = list
    }

    fun setFooterView(view: View) {
        mFooterView = view
        notifyDataSetChanged()
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    /**
     * For example, 3 friends plus a footer give 4 items, and the footer sits at position 3.
     */
    override fun getItemCount(): Int = (mDatas?.size ?: 0) + (if (mFooterView == null) 0 else 1)

    override fun getItemViewType(position: Int): Int =
        if (position == (mDatas?.size ?: 0)) TYPE_FOOTER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_FOOTER) {
            // Wraps the one shared footer view. This path is only reached at the position just
            // after the last friend.
            return object : RecyclerView.ViewHolder(mFooterView!!) {}
        }
        return ItemHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_guanxin, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer holder has nothing to bind.
        if (holder !is ItemHolder) return
        val friend = mDatas!![position]
        // A non-empty relationship label takes the place of the name.
        holder.tv_name.text = if (friend.relationship.isNullOrEmpty()) friend.name else friend.relationship
        holder.tv_address.text = if (friend.last_position.isNullOrEmpty()) "暂未获取到位置" else friend.last_position
        holder.tv_time.text =
            if (friend.last_timestamp > 0) DateFormatUtils.long2Str(friend.last_timestamp, "yyyy-MM-dd HH:mm") else ""
        Glide.with(holder.itemView).load(friend.photo_url).placeholder(R.drawable.bg_avatar_placeholder)
            .circleCrop().into(holder.iv_avatar)

        // 自己那一行没有设置
        holder.tv_setting.visibility = if (position == 0) View.GONE else View.VISIBLE
        holder.tv_setting.setOnClickListener { callBack?.onClickSet(friend) }

        holder.itemView.setOnClickListener {
            // VIP status is checked at tap time, not at bind time, so a change applies without
            // rebinding.
            if (UserManager.getInstance().isVip) {
                val intent = Intent(mActivity, TraceActivity::class.java)
                // refId, name and geo are the extras TraceActivity reads to pick the person, build
                // the title and centre the map.
                intent.putExtra("refId", friend.refid)
                intent.putExtra("name", friend.name)
                intent.putExtra("geo", friend.last_geo)
                mActivity.startActivity(intent)
            } else {
                // Row 0 is the user, so the dialog gets the user's own phone from UserManager
                // instead of the row's.
                val phone = if (position == 0) UserManager.getInstance().phone else friend.phone
                UnlockVipDialogFragment.newInstance(phone)
                    .show((mActivity as FragmentActivity).supportFragmentManager, "UnlockVipDialogFragment")
            }
        }
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_avatar: ImageView = view.findViewById(R.id.iv_avatar)
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        val tv_address: TextView = view.findViewById(R.id.tv_address)
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val tv_setting: TextView = view.findViewById(R.id.tv_setting)
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_FOOTER = 1
    }
}
