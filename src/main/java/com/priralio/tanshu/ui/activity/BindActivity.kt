/*
 * Logs the user in with phone number and SMS code, and also offers one-key login. onCreate shows
 * optional welcome texts, wires the two buttons and listens for LOGIN_SUCCESS so a one-key login
 * closes this page. It also starts one-key login when the user is logged out. A sent code starts a
 * 60 s countdown on the code button. A successful code login stores the user, announces it,
 * refreshes VIP state and closes, opening MoneyActivity first when asked. onDestroy stops the
 * countdown and unregisters the receiver.
 */
package com.priralio.tanshu.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.priralio.tanshu.CommonIntentService
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.reqest.BindPhoneReq
import com.priralio.tanshu.bean.response.BindPhoneRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.BaseResponse
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.util.LoadDialogUtils
import com.priralio.tanshu.util.UserManager

/** 手机号验证码登录 */
class BindActivity : BaseActivity() {

    /**
     * Null until a code is sent; it is cancelled in onDestroy so ticks stop updating this page's
     * button.
     */
    private var timer: CountDownTimer? = null

    // 一键登录成功后 BaseActivity 发出 LOGIN_SUCCESS，本页随之关闭
    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind)
        initToolBar(findViewById(R.id.toolbar), "登录")
        showWelcome(R.id.tv_welcome_title, "login_welcome_title")
        showWelcome(R.id.tv_welcome_desc, "login_welcome_desc")
        findViewById<Button>(R.id.btn_get_code).setOnClickListener { getSMSCode() }
        findViewById<Button>(R.id.btn_login).setOnClickListener { bindPhone() }
        // Registered here and unregistered in onDestroy; the senders also set the package, which
        // keeps the broadcast inside the app.
        registerReceiver(loginReceiver, IntentFilter(MainActivity.LOGIN_SUCCESS), Context.RECEIVER_NOT_EXPORTED)
        // An already logged-in user gets only the code form.
        if (!UserManager.getInstance().isLogin) {
            oneKeyLoginSdkInit()
        }
    }

    private fun showWelcome(id: Int, key: String) {
        // A missing or empty key leaves the view as the layout defines it.
        val text = SPUtils.getInstance().getString(key)
        if (!TextUtils.isEmpty(text)) {
            val tv = findViewById<TextView>(id)
            tv.text = text
            tv.visibility = View.VISIBLE
        }
    }

    private fun getSMSCode() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        LoadDialogUtils.showLoadingDialog(mActivity)
        val call = HttpHelper.getApiService().getSMSCode(phone)
        addCall(call)
        call.enqueue(object : ApiCallBack<BaseResponse>() {
            override fun onSuccess(result: BaseResponse?) {
                LoadDialogUtils.closeDialog()
                ToastUtils.showShort("验证码已发送")
                // The countdown starts only after the server accepts, so a failed request leaves
                // the button usable.
                startCountDown()
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /** 60 秒内不能重复获取验证码 */
    private fun startCountDown() {
        val btn = findViewById<Button>(R.id.btn_get_code)
        btn.isEnabled = false
        timer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds rounded down: 45300 ms left shows "45s后重发".
                btn.text = "${millisUntilFinished / 1000}s后重发"
            }

            override fun onFinish() {
                btn.isEnabled = true
                btn.text = "获取验证码"
            }
        }.start()
    }

    private fun bindPhone() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        // The phone is checked first, so with both fields empty only the phone prompt shows.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("请输入验证码")
            return
        }
        LoadDialogUtils.showLoadingDialog(mActivity, "登录中")
        val call = HttpHelper.getApiService().bindPhone(BindPhoneReq(phone, code))
        addCall(call)
        call.enqueue(object : ApiCallBack<BindPhoneRes>() {
            override fun onSuccess(result: BindPhoneRes) {
                LoadDialogUtils.closeDialog()
                UserManager.getInstance().setBindInfo(result)
                // This page's own receiver also gets the broadcast and calls finish; the code
                // below still runs in this callback.
                sendBroadcast(Intent(MainActivity.LOGIN_SUCCESS).setPackage(packageName))
                // 登录后刷新用户信息（会员状态）
                CommonIntentService.startActionVIP(mActivity)
                // Set by the opener; without it the page just closes.
                if (intent.getBooleanExtra("isToPay", false)) {
                    startActivity(Intent(mActivity, MoneyActivity::class.java))
                }
                finish()
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    override fun onDestroy() {
        timer?.cancel()
        // Pairs with registerReceiver in onCreate; skipping it would leak the receiver.
        unregisterReceiver(loginReceiver)
        super.onDestroy()
    }
}
