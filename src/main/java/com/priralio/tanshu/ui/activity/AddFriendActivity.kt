/*
 * Lets the user ask to follow someone, either by phone number or through a WeChat invite. Each
 * action shows a loading dialog and registers its call with addCall, so leaving the page cancels
 * it. The dialog closes on both success and failure, and ApiCallBack's own onFail runs first on
 * errors.
 */
package com.priralio.tanshu.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.response.BaseRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.util.LoadDialogUtils
import com.priralio.tanshu.util.WXUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/** 添加关注：按手机号申请，或微信邀请 */
class AddFriendActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)
        initToolBar(findViewById(R.id.toolbar), "添加关注")
        findViewById<View>(R.id.btn_add).setOnClickListener { addFriend() }
        findViewById<View>(R.id.btn_wx_invite).setOnClickListener { inviteByWX() }
    }

    private fun addFriend() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        // Only emptiness is checked; the number format is left to the server.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入对方手机号")
            return
        }
        LoadDialogUtils.showLoadingDialog(mActivity, "发送中")
        val map = HashMap<String, Any>()
        map["phone"] = phone
        // The relationship may be an empty string and is sent anyway.
        map["relationship"] = findViewById<EditText>(R.id.et_relation).text.toString().trim()
        val call = HttpHelper.getApiService().addFriend(map)
        addCall(call)
        call.enqueue(object : ApiCallBack<BaseRes>() {
            override fun onSuccess(result: BaseRes) {
                LoadDialogUtils.closeDialog()
                // Shows the server's message when there is one, otherwise a fixed confirmation.
                ToastUtils.showShort(if (TextUtils.isEmpty(result.message)) "已发送关注请求" else result.message)
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /** 邀请链接带上分享 token，对方打开后复制 token，进入 App 时 shareConfirm 互相关注 */
    private fun inviteByWX() {
        LoadDialogUtils.showLoadingDialog(mActivity)
        // The token request needs no parameters, so an empty map is sent.
        val call = HttpHelper.getApiService().getShareToken(HashMap())
        addCall(call)
        call.enqueue(object : ApiCallBack<Map<String, String>>() {
            override fun onSuccess(result: Map<String, String>) {
                LoadDialogUtils.closeDialog()
                // The link is shareUrl plus the token: "S" and token "t1" give "S?token=t1".
                // Without a stored invite_tips_text, a default line naming the app is used.
                WXUtils.shareToWX(
                    mActivity,
                    SPUtils.getInstance().getString("shareUrl") + "?token=" + result["token"],
                    SPUtils.getInstance().getString("invite_tips_text", "我在用${getString(R.string.app_name)}，快来和我互相关注，守护彼此安全"),
                    getString(R.string.app_name),
                    SendMessageToWX.Req.WXSceneSession
                )
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }
}
