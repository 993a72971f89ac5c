/*
 * Loads the extra_url page in a WebView with JavaScript enabled, and uses extra_title as the
 * toolbar title. When is_show_loading is true or absent, a loading dialog opens before loadUrl and
 * closes in onPageFinished. onDestroy closes the dialog in every case, which covers leaving before
 * the page finishes.
 */
package com.priralio.tanshu.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.util.LoadDialogUtils

/** 网页：extra_url、extra_title，is_show_loading 控制加载框 */
class WebViewActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initToolBar(findViewById(R.id.toolbar), intent.getStringExtra("extra_title") ?: "")
        // Defaults to true, so a caller must pass false explicitly to load without the dialog.
        val showLoading = intent.getBooleanExtra("is_show_loading", true)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // The client is attached before loadUrl, so the first page's finish event reaches it.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Checks the same flag that opened the dialog, so a page loaded without the dialog
                // never closes one opened by another screen.
                if (showLoading) {
                    LoadDialogUtils.closeDialog()
                }
            }
        }
        if (showLoading) {
            LoadDialogUtils.showLoadingDialog(mActivity)
        }
        webView.loadUrl(intent.getStringExtra("extra_url") ?: "")
    }

    override fun onDestroy() {
        // 页面未加载完就退出时关闭加载框
        LoadDialogUtils.closeDialog()
        super.onDestroy()
    }
}
