/*
 * A menu screen for the safety-help features. Each of its three entries starts AlarmActivity,
 * DisguisedCallActivity or RegularHelpActivity without extras. This screen is not finished, so it
 * stays in the back stack beneath them.
 */
package com.priralio.tanshu.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity

/** 安全求助：警报器、伪装来电、定时求助 */
class SOSActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sos)
        initToolBar(findViewById(R.id.toolbar), "安全求助")
        // None of these launches passes data, so each target screen must load everything it needs
        // by itself.
        findViewById<View>(R.id.tv_alarm).setOnClickListener {
            startActivity(Intent(mActivity, AlarmActivity::class.java))
        }
        findViewById<View>(R.id.tv_disguised_call).setOnClickListener {
            startActivity(Intent(mActivity, DisguisedCallActivity::class.java))
        }
        findViewById<View>(R.id.tv_regular_help).setOnClickListener {
            startActivity(Intent(mActivity, RegularHelpActivity::class.java))
        }
    }
}
