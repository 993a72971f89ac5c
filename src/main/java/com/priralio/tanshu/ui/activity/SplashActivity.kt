/*
 * Launch screen that sets up the server host and then sends the user on to MainActivity. On the
 * first launch the domain is fetched here directly; on later launches both the domain and meta
 * work go to CommonIntentService. One second after creation it checks whether the user agreement
 * has been accepted. If it has not, a non-cancelable dialog must be confirmed first. Acceptance is
 * stored under "show_agreement_dialog", which also gates the one-key login setup. Every path to
 * the main screen runs checkVisitorLogin, then showSplashAds, then goMain.
 */
package com.priralio.tanshu.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log

import com.blankj.utilcode.util.SPUtils
import com.priralio.tanshu.CommonIntentService
import com.priralio.tanshu.FindToolerApplication
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.http.HttpConfig
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.util.UserManager
import com.priralio.tanshu.window.AgreementDialog
import com.umeng.analytics.MobclickAgent

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Locale

class SplashActivity : BaseActivity() {
    var agreementDialog: AgreementDialog? = null
    /**
     * Holds the delayed agreement check so onDestroy can cancel it.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        MobclickAgent.onEvent(mActivity, "splash")
        // A missing key reads as true, so only the very first launch takes this branch. The flag
        // is cleared before the request, so it is not retried here even if getDomain fails.
        if (SPUtils.getInstance().getBoolean("isFirst", true)) {
            SPUtils.getInstance().put("isFirst", false)
            getDomain()
            CommonIntentService.startActionMeta(mActivity)
        } else {
            CommonIntentService.startActionDomain(this)
            CommonIntentService.startActionMeta(this)
        }

        // The agreement check runs one second after creation, unless the splash is gone by then.
        handler.postDelayed(object : Runnable {
            override fun run() {
                showAgreementDialog()
            }
        }, 1000)
        // On a first launch this does nothing, because the agreement flag is not yet set; the
        // commit listener calls it again after acceptance.
        initOneKeyLogin()
    }

    /**
     * 初始化 OneKeyLogin
     */
    private fun initOneKeyLogin() {
        // The flag defaults to false, so setup runs only for a user who is not logged in and has
        // already accepted the agreement.
        if (!UserManager.getInstance().isLogin && SPUtils.getInstance()
                .getBoolean("show_agreement_dialog")
        ) {
            oneKeyLoginSdkInit()
        }
    }

    private fun getDomain() {
        HttpHelper.getApiService().getDomain(HttpConfig.getDomain())
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    // The host changes only on HTTP 200 with a JSON body and a non-empty "portal".
                    // Otherwise, including on failure, the current HttpConfig is kept.
                    if (response.code() == 200) {
                        val body = response.body()
                        if (body != null) {
                            val portal = try {
                                // body.string() reads the body once; a JSON error goes to the same
                                // keep-current-host path.
                                JSONObject(body.string()).optString("portal")
                            } catch (e: JSONException) {
                                ""
                            }
                            if (!TextUtils.isEmpty(portal)) {
                                // The stored "domain" is what showAgreementDialog later reads to
                                // build the default agreement address.
                                SPUtils.getInstance().put("domain", portal)
                                HttpConfig.APP_HOST = portal
                                // A portal of X gives an API base of "X/rest/".
                                HttpConfig.HOST =
                                    String.format(Locale.CHINA, "%s/rest/", HttpConfig.APP_HOST)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {}
            })
    }

    private fun checkVisitorLogin() {
        showSplashAds()
    }

    /**
     * 显示闪屏广告，目前直接跳转主页
     */
    private fun showSplashAds() {
        goMain()
    }

    /**
     * 跳转主页
     */
    private fun goMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    /**
     * 显示用户协议等弹窗
     */
    private fun showAgreementDialog() {
        // The flag is set only by the commit listener below, so the dialog shows until the user
        // accepts.
        if (!SPUtils.getInstance().getBoolean("show_agreement_dialog")) {
            //未设置时使用默认的协议地址
            if (TextUtils.isEmpty(
                    SPUtils.getInstance().getString(
                        "toast_tips2_htmlUrl",
                        null
                    )
                )
            ) {
                // The part of the domain from its first dot onward is joined to a fixed prefix and
                // path, and stored so the dialog has an address to show.
                val domain = SPUtils.getInstance().getString("domain", HttpConfig.getDefaultDomain())
                val dotIndex = domain.indexOf('.')
                val defaultHtmlUrl = "https://download-prod" + domain.substring(dotIndex) + "/agreements/toast_tips_privacy_policy_ca.html"
                Log.i(TAG, "defaultHtmlUrl: $defaultHtmlUrl")
                SPUtils.getInstance()
                    .put(
                        "toast_tips2_htmlUrl",
                        defaultHtmlUrl
                    )
            }
            agreementDialog = AgreementDialog(mActivity,
                object : AgreementDialog.OnAgreementCommitClickListener{
                    // Order: persist acceptance first, so initOneKeyLogin passes its check, then
                    // run the app config, then leave for the main screen.
                    override fun onAgreementCommitClick() {
                        agreementDialog!!.dismiss()
                        SPUtils.getInstance()
                            .put("show_agreement_dialog", true)
                        initOneKeyLogin()
                        FindToolerApplication.getInstance().initConfig()
                        checkVisitorLogin()
                    }
                })
            agreementDialog!!.setCancelable(false)
            // If the activity is already finishing, the dialog is not shown and navigation goes on
            // without acceptance being stored, so the dialog shows again on the next launch.
            if (isLiving()) {
                agreementDialog!!.show()
            } else {
                checkVisitorLogin()
            }
        } else {
            checkVisitorLogin()
        }
    }

    override fun onDestroy() {
        // Drops the pending agreement check so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * A null activity reference counts as not living.
     */
    private fun isLiving(): Boolean {
        return if (mActivity == null) {
            false
        } else !mActivity?.isFinishing!!
    }

    companion object {
        private const val TAG = "SplashActivity"
    }
}
