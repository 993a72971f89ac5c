/*
 * Runs a timed help request against the server and shows its countdown. On open, getTiming asks
 * whether a timer is already running. If the first notice has a positive wait, the countdown
 * starts at once. The single button toggles on the shared isTiming flag. When it is false,
 * getContact fetches the SOS contacts and postTiming sends the target time with the first
 * contact's phone. When it is true, deleteTiming cancels the timer on the server. updateTimingBtn
 * redraws the button, countdown and time picker from isTiming, so each change to the flag is
 * followed by a call to it.
 */
package com.priralio.tanshu.ui.activity

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.RadioGroup
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.response.BaseRes
import com.priralio.tanshu.bean.response.ContactRes
import com.priralio.tanshu.bean.response.TimingRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.ui.dialog.AddContactDialogFragment
import com.priralio.tanshu.util.LoadDialogUtils

import okhttp3.ResponseBody

class RegularHelpActivity : BaseActivity() {
    /**
     * Placeholder strings; onCreate replaces both with the clock time one hour ahead, and
     * postTiming replaces them again before each request.
     */
    var mHour = 18.toString()
    var mMin = 18.toString()
    private var isTiming = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regular_help)
        initToolBar(findViewById(R.id.toolbar), "定时求助")
        // HH:mm gives two-digit parts, so at 23:40 the text is "00:40", with mHour "00" and mMin
        // "40"; the hour wraps past midnight with no date kept.
        val nowTimeStr = TimeUtils.millis2String(
            TimeUtils.getNowMills() + 60 * 60 * 1000, TimeUtils.getSafeDateFormat("HH:mm")
        )
        val split = nowTimeStr.split(":")
        mHour = split[0]
        mMin = split[1]
        findViewById<Button>(R.id.btn_timing).setOnClickListener {
            if (isTiming) {
                deleteTiming()
            } else {
                getContact()
            }
        }
        getTiming()
    }

    private fun deleteTiming() {
        LoadDialogUtils.showLoadingDialog(mActivity, "关闭中")
        // isTiming and the button change only on success; after a failure the screen still shows
        // the timer as running.
        HttpHelper.getApiService().deleteTiming().enqueue(object : ApiCallBack<ResponseBody>() {
            override fun onSuccess(result: ResponseBody) {
                LoadDialogUtils.closeDialog()
                isTiming = false
                updateTimingBtn()
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /**
     * Both states set all three button properties and all three views' visibility, so calling this
     * twice in a row leaves the same screen.
     */
    private fun updateTimingBtn() {
        if (isTiming) {
            findViewById<Button>(R.id.btn_timing).setBackgroundResource(R.drawable.bg_r26_fe386b_stroke)
            findViewById<Button>(R.id.btn_timing).text = getString(R.string.turn_off_timing)
            findViewById<Button>(R.id.btn_timing).setTextColor(ColorUtils.getColor(R.color.fffe386b))
            findViewById<Chronometer>(R.id.chronometer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_timing_tip).visibility = View.VISIBLE
            findViewById<RadioGroup>(R.id.rg_time).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btn_timing).setBackgroundResource(R.drawable.bg_r26_fe386b)
            findViewById<Button>(R.id.btn_timing).text = getString(R.string.turn_on_timing)
            findViewById<Button>(R.id.btn_timing).setTextColor(ColorUtils.getColor(R.color.white))
            findViewById<Chronometer>(R.id.chronometer).visibility = View.GONE
            findViewById<TextView>(R.id.tv_timing_tip).visibility = View.GONE
            findViewById<RadioGroup>(R.id.rg_time).visibility = View.VISIBLE
        }
    }

    /**
     * The loading dialog opened here stays up through postTiming when a contact exists, and one of
     * postTiming's callbacks closes it.
     */
    private fun getContact() {
        LoadDialogUtils.showLoadingDialog(mActivity, "设置中")
        HttpHelper.getApiService().getSOSContact().enqueue(object : ApiCallBack<List<ContactRes>>() {
            override fun onSuccess(result: List<ContactRes>) {
                if (result.isNotEmpty()) {
                    // Only the first contact returned is used as the recipient.
                    postTiming(result[0].phone)
                } else {
                    LoadDialogUtils.closeDialog()
                    showNoContactDialog()
                }

            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })


    }

    private fun postTiming(phone: String) {
        // Any other id, including -1 when no button is checked, falls back to 30 minutes.
        var minute = when (findViewById<RadioGroup>(R.id.rg_time).checkedRadioButtonId) {
            R.id.rb_60 -> 60
            R.id.rb_90 -> 90
            else -> 30
        }

        // The target clock time is now plus the chosen duration; at 14:50 with 90 minutes this
        // gives "16:20", so hour "16" and min "20" are sent, with no date.
        val nowTimeStr = TimeUtils.millis2String(
            TimeUtils.getNowMills() + minute * 60 * 1000, TimeUtils.getSafeDateFormat("HH:mm")
        )
        val split = nowTimeStr.split(":")
        mHour = split[0]
        mMin = split[1]

        val map = HashMap<String, Any>()
        map["hour"] = mHour
        map["min"] = mMin
        map["to"] = phone
        HttpHelper.getApiService().postTiming(map).enqueue(object : ApiCallBack<ResponseBody>() {
            override fun onSuccess(result: ResponseBody) {
                LoadDialogUtils.closeDialog()
                //定时时长转ms
                startChronometer(minute * 60 * 1000L)
                isTiming = true
                updateTimingBtn()
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    private fun showNoContactDialog() {
        val alert = AlertDialog.Builder(mActivity, R.style.MyDialogStyle).create()
        // The content view is inflated with no parent; the dialog takes it through setView below.
        val contentView = layoutInflater.inflate(R.layout.dialog_no_contact, null)
        contentView.findViewById<View>(R.id.iv_close).setOnClickListener {
            alert.dismiss()
        }
        contentView.findViewById<View>(R.id.btn_add).setOnClickListener {
            alert.dismiss()
            AddContactDialogFragment.newInstance()
                .show(supportFragmentManager, "AddContactDialogFragment")
        }
        alert.setView(contentView)
        alert.show()
    }

    /**
     * Only sends the number and toasts the server message; it does not start a timer, so the next
     * tap on the button runs getContact again.
     */
    fun uploadContact(phone: String) {
        LoadDialogUtils.showLoadingDialog(mActivity, "提交中")
        val map = HashMap<String, String>()
        map["phone"] = phone
        HttpHelper.getApiService().uploadSOSContact(map).enqueue(object : ApiCallBack<BaseRes>() {
            override fun onSuccess(result: BaseRes) {
                LoadDialogUtils.closeDialog()
                ToastUtils.showShort(result.message)
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    private fun getTiming() {
        LoadDialogUtils.showLoadingDialog(this)
        HttpHelper.getApiService().getTiming().enqueue(object : ApiCallBack<TimingRes>() {
            override fun onSuccess(result: TimingRes) {
                LoadDialogUtils.closeDialog()
                if (result.notice.isNotEmpty()) {
                    // Only the first notice is read, and its wait goes straight to
                    // startChronometer as milliseconds remaining; a wait of zero or less leaves
                    // the idle screen unchanged.
                    val wait = result.notice[0].wait
                    if (wait > 0) {
                        isTiming = true
                        updateTimingBtn()
                        startChronometer(wait)
                    }
                }
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }

        })

    }

    /**
     * The base is set countTime ms into the future, so the time between now and the base is what
     * remains; 30 minutes gives a base 1,800,000 ms ahead.
     */
    private fun startChronometer(countTime: Long) {
        findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime() + countTime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<Chronometer>(R.id.chronometer).setCountDown(true)
        }
        findViewById<Chronometer>(R.id.chronometer).setOnChronometerTickListener {
            val text = findViewById<Chronometer>(R.id.chronometer).text.toString()
            // On N and later the chronometer counts down, and the timer is over when it shows
            // "00:00" or a value led by the "−" sign.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (text == "00:00" || text.startsWith("−")) {
                    isTiming = false
                    updateTimingBtn()
                    findViewById<Chronometer>(R.id.chronometer).stop()
                }
            } else {
                // Before N the chronometer counts up from the base, so while time remains it shows
                // a negative value led by "-". Stripping that sign shows the remaining time
                // instead, and the first tick without it means the target has passed.
                if (text.startsWith("-")) {
                    findViewById<Chronometer>(R.id.chronometer).text =
                        text.substringAfter("-")
                } else {
                    // At the end the state resets to idle and the picker shows again; nothing is
                    // sent to the server here.
                    isTiming = false
                    updateTimingBtn()
                    findViewById<Chronometer>(R.id.chronometer).stop()
                }
            }
        }
        findViewById<Chronometer>(R.id.chronometer).start()
    }
}
