/*
 * Builds the "mine" tab. onViewCreated caches four views and wires taps to activity launches.
 * updateStatus fills the phone label, the VIP line and the visibility of two entries from
 * UserManager and the SPUtils store. It runs on onResume and whenever the tab is unhidden, so
 * changes made on other screens show when the tab returns. It can also be called from outside and
 * returns early until the view exists. The three agreement links go through openWeb, which prefers
 * a URL stored under a key and falls back to a HttpConfig constant.
 */
package com.priralio.tanshu.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.SPUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.datepicker.DateFormatUtils
import com.priralio.tanshu.http.HttpConfig
import com.priralio.tanshu.ui.activity.BindActivity
import com.priralio.tanshu.ui.activity.FlbdActivity
import com.priralio.tanshu.ui.activity.MoneyActivity
import com.priralio.tanshu.ui.activity.WebViewActivity
import com.priralio.tanshu.ui.activity.ZzcsActivity
import com.priralio.tanshu.util.UserManager

/**
 * 我的：登录状态、会员状态、防绿宝典/忠诚度测试入口、协议
 */
class EntranceMineTab : Fragment() {

    /**
     * These stay null until onViewCreated runs; the !! uses below rely on that order, which is why
     * updateStatus checks view first.
     */
    private var tv_phone: TextView? = null
    private var tv_vip_status: TextView? = null
    private var tv_flbd: View? = null
    private var tv_zzcs: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_phone = view.findViewById(R.id.tv_phone)
        tv_vip_status = view.findViewById(R.id.tv_vip_status)
        tv_flbd = view.findViewById(R.id.tv_flbd)
        tv_zzcs = view.findViewById(R.id.tv_zzcs)

        // The bind screen opens only while no phone is stored; once logged in, the label shows the
        // number and a tap does nothing.
        tv_phone!!.setOnClickListener {
            if (UserManager.getInstance().phone.isNullOrEmpty()) {
                startActivity(Intent(activity, BindActivity::class.java))
            }
        }
        // The whole VIP row opens MoneyActivity whether or not the user is already a member.
        view.findViewById<View>(R.id.ll_vip).setOnClickListener {
            startActivity(Intent(activity, MoneyActivity::class.java))
        }
        tv_flbd!!.setOnClickListener { startActivity(Intent(activity, FlbdActivity::class.java)) }
        tv_zzcs!!.setOnClickListener { startActivity(Intent(activity, ZzcsActivity::class.java)) }
        // Each agreement link passes its SPUtils key, the fallback URL and the page title to
        // openWeb.
        view.findViewById<View>(R.id.tv_private_protocal).setOnClickListener {
            openWeb("url_private_protocal", HttpConfig.URL_PRIVATE_PROTOCAL, "用户协议")
        }
        view.findViewById<View>(R.id.tv_privacy_agreement).setOnClickListener {
            openWeb("url_privacy_agreement", HttpConfig.URL_PRIVACY_AGREEMENT, "隐私政策")
        }
        view.findViewById<View>(R.id.tv_membership_protocal).setOnClickListener {
            openWeb("url_membership_protocal", HttpConfig.URL_MEMBERSHIP_PROTOCAL, "会员服务协议")
        }
    }

    override fun onResume() {
        super.onResume()
        updateStatus()
    }

    /**
     * Tabs switched by hide/show do not get onResume when they reappear, so the refresh also runs
     * here; hidden=true is ignored.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateStatus()
        }
    }

    /**
     * 刷新登录和会员状态，登录成功后MainActivity也会调用
     */
    fun updateStatus() {
        // 广播可能在布局创建之前到达
        if (view == null) return
        // A null or empty phone shows "点击登录", the same text the login test taps to open the bind
        // screen.
        val phone = UserManager.getInstance().phone
        tv_phone!!.text = if (phone.isNullOrEmpty()) "点击登录" else phone

        val userConfigInfo = UserManager.getInstance().userConfigInfo
        // A member needs a non-null config and vip_level above zero; vip_expired_at is formatted
        // as yyyy-MM-dd. A config not yet loaded, or level 0, shows "开通会员".
        tv_vip_status!!.text = if (userConfigInfo != null && userConfigInfo.vip_level > 0) {
            "会员 " + DateFormatUtils.long2Str(userConfigInfo.vip_expired_at, "yyyy-MM-dd") + "到期"
        } else {
            "开通会员"
        }

        // Both entries share one flag: only the stored string "1" shows them. A missing key or any
        // other value hides them with GONE, so they take no space.
        val visibility = if (SPUtils.getInstance().getString("show_strategy_test") == "1") View.VISIBLE else View.GONE
        tv_flbd!!.visibility = visibility
        tv_zzcs!!.visibility = visibility
    }

    /**
     * A missing or empty stored value falls back to defaultUrl; the title is passed unchanged as
     * extra_title.
     */
    private fun openWeb(key: String, defaultUrl: String, title: String) {
        val url = SPUtils.getInstance().getString(key)
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("extra_url", if (url.isNullOrEmpty()) defaultUrl else url)
        intent.putExtra("extra_title", title)
        startActivity(intent)
    }
}
