/*
 * Shows the requests other users have sent to follow the current user, and lets each pending
 * request be accepted or refused. onCreate attaches the adapter and calls getMessages, which fills
 * the list from the server and shows or hides the empty view. The row buttons call handleRequest.
 * When that call succeeds, it reloads the list through getMessages and posts a sticky "guanxiList"
 * event so that the follow list can refresh. Each call is registered with addCall before it is
 * enqueued. Every request opens the loading dialog, and both its success and failure paths close
 * it.
 */
package com.priralio.tanshu.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.EventBusBean
import com.priralio.tanshu.bean.response.AllMessageRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.util.LoadDialogUtils
import org.greenrobot.eventbus.EventBus

/** 我的消息：关注我的申请，同意/拒绝 */
class MyMessageActivity : BaseActivity() {

    /**
     * Status 0 counts as pending: both buttons show and the status text is hidden. Any other
     * status hides the buttons, and only 1 reads "已同意", so every value other than 1 shows as
     * refused.
     */
    private val mAdapter = object : BaseQuickAdapter<AllMessageRes.Request, BaseViewHolder>(R.layout.item_my_message) {
        override fun convert(holder: BaseViewHolder, item: AllMessageRes.Request) {
            val pending = item.status == 0
            holder.setText(R.id.tv_phone, "${item.phone} 申请关注你")
                .setText(R.id.tv_relation, "关系：${item.relationship}")
                .setText(R.id.tv_status, if (item.status == 1) "已同意" else "已拒绝")
                .setGone(R.id.tv_status, pending)
                .setGone(R.id.btn_agree, !pending)
                .setGone(R.id.btn_refuse, !pending)
            // The listeners are set again on every bind, because a recycled holder would otherwise
            // keep the refid of the row it showed before.
            holder.getView<View>(R.id.btn_agree).setOnClickListener { handleRequest(item.refid, 1) }
            holder.getView<View>(R.id.btn_refuse).setOnClickListener { handleRequest(item.refid, 2) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_message)
        initToolBar(findViewById(R.id.toolbar), "我的消息")
        val recyclerView = findViewById<RecyclerView>(R.id.rv_message)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = mAdapter
        getMessages()
    }

    private fun getMessages() {
        LoadDialogUtils.showLoadingDialog(mActivity)
        val call = HttpHelper.getApiService().getAllCareMeRequest()
        addCall(call)
        call.enqueue(object : ApiCallBack<AllMessageRes>() {
            override fun onSuccess(result: AllMessageRes) {
                LoadDialogUtils.closeDialog()
                // setList replaces the whole list, so after handling a request the row shows the
                // status the server now reports instead of one patched locally.
                mAdapter.setList(result.requests)
                findViewById<TextView>(R.id.tv_empty).visibility =
                    if (result.requests.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFail(code: Int, msg: String?) {
                // The base class handles the failure first; this override only adds closing the
                // dialog opened in getMessages.
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /** status: 1 同意, 2 拒绝 */
    private fun handleRequest(refid: String, status: Int) {
        LoadDialogUtils.showLoadingDialog(mActivity)
        val map = HashMap<String, Any>()
        map["refid"] = refid
        map["status"] = status
        val call = HttpHelper.getApiService().handleCareMeRequest(map)
        addCall(call)
        call.enqueue(object : ApiCallBack<Void>() {
            // Call<Void> 的 body 为 null
            override fun onSuccess(result: Void?) {
                LoadDialogUtils.closeDialog()
                // The list is fetched again rather than edited in place. That second fetch opens
                // its own loading dialog right after this one closes.
                getMessages()
                // 关注列表刷新
                EventBus.getDefault().postSticky(EventBusBean("guanxiList"))
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }
}
