/*
 * A result screen with the toolbar title "支付结果". Its only button finishes the activity and returns
 * to the screen beneath it.
 */
package com.priralio.tanshu.ui.activity

import android.os.Bundle
import android.view.View
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity

/** 支付成功 */
class PaySuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)
        initToolBar(findViewById(R.id.toolbar), "支付结果")
        findViewById<View>(R.id.btn_finish).setOnClickListener { finish() }
    }
}
