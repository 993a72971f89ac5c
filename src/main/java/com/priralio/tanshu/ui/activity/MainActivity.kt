/*
 * Hosts the app's three-tab home screen and runs the startup, resume and push-driven flows around
 * it. onCreate binds the tab bar, opens the first tab and registers a receiver for in-app actions.
 * Each onStart checks for an app update, logs the install once, and may explain and request
 * location permission. Each onResume refreshes the unread-notice flag, checks the clipboard for a
 * share token, and prompts about an expired VIP, GPS being off or notifications being blocked. Tab
 * fragments are created on first selection and kept afterward, so the broadcast receiver and
 * mySelf reach them only once they exist.
 */
package com.priralio.tanshu.ui.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.Utils
import com.priralio.tanshu.CommonIntentService
import com.priralio.tanshu.FindToolerApplication
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.EventBusBean
import com.priralio.tanshu.bean.UserActionReq
import com.priralio.tanshu.bean.response.FriendRes
import com.priralio.tanshu.bean.response.UpdateVersionRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.ui.dialog.VipExpiredDialogFragment
import com.priralio.tanshu.ui.fragment.EntranceGuanxinTab
import com.priralio.tanshu.ui.fragment.EntranceLocationTab
import com.priralio.tanshu.ui.fragment.EntranceMineTab
import com.priralio.tanshu.util.LoadDialogUtils
import com.priralio.tanshu.util.NotificationSetUtil
import com.priralio.tanshu.util.PermissionSettingUtils
import com.priralio.tanshu.util.ProjectUtils
import com.priralio.tanshu.util.StatusBarUtil
import com.priralio.tanshu.util.UACollector
import com.priralio.tanshu.util.UserManager
import com.priralio.tanshu.window.AppUpdataDialog
import com.priralio.tanshu.window.CommonDialog
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Tab bar views, bound in initView; select reads them, so initView must run before any select
     * call.
     */
    private lateinit var tvMine: TextView
    private lateinit var tvGuanXin: TextView
    private lateinit var tabImageView1: ImageView
    private lateinit var tabImageView2: ImageView
    private lateinit var tabImageView3: ImageView
    private lateinit var tabLayout1: LinearLayout
    private lateinit var tabLayout2: LinearLayout
    private lateinit var tabLayout3: LinearLayout
    /**
     * Request code 15; no method in this class uses it.
     */
    private val REQUEST_PHONE_STATE = 15
    /**
     * Each dialog field below caches one CommonDialog so repeated triggers reuse an instance
     * instead of stacking new ones; notificationDialogTip is the exception and is rebuilt in
     * setNotification.
     */
    private var gpsCommonDialog: CommonDialog? = null
    private var commonDialog: CommonDialog? = null
    private var appUpdataDialog: AppUpdataDialog? = null
    private var notificationDialogTip: CommonDialog? = null
    /**
     * The three tab fragments stay null until their tab is first selected in select; after that
     * they are only hidden and shown, never removed.
     */
    private var mLocationTab: EntranceLocationTab? = null
    private var mMineTab: EntranceMineTab? = null
    private var mMyCareTab: EntranceGuanxinTab? = null
    /**
     * Time of the last back press that showed the exit toast, in milliseconds; 0 means no press
     * yet, so the first press always shows the toast.
     */
    private var lastBackPressedTime: Long = 0
    /**
     * Built once in registBroadcast and reused if that method runs again.
     */
    private var mBroadCastFilter: IntentFilter? = null
    private var mDeniedCommonDialog: CommonDialog? = null
    /**
     * Set after the first pass through getLocationPermission, whatever the user answers, so the
     * consent dialog appears once per activity instance unless the always_show_geo_permission
     * preference is true.
     */
    private var hasRequestedGeoPermission = false

    /**
     * Not calling super leaves the bundle without the fragment manager's state, so a recreated
     * activity starts with fresh tab fragments instead of restored copies that the null tab fields
     * would not point to.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this, true)
        setContentView(R.layout.findtooler_layout)
        MobclickAgent.onEvent(mActivity, "main")
        // initView has to run before select(0), because select writes to the lateinit tab views
        // and would throw if they were not yet bound.
        initView()
        select(0)
        registBroadcast()
        // Registration comes before the service start, so in-app actions sent from then on reach
        // mBC.
        CommonIntentService.startActionMeta(this)
    }

    override fun onNewIntent(intent: Intent) {
        // Replacing the stored intent means later reads of intent see this push's extras rather
        // than the launch intent.
        this.intent = intent
        super.onNewIntent(intent)
        val refId = intent.getStringExtra("friend_refid")
        // pushType 9 opens the trace screen for the friend in friend_refid; the friend lookup runs
        // even when refId is null.
        if (intent.getIntExtra("pushType", 0) == 9) {
            goTraceActivity(refId)
        }
        val userManager = UserManager.getInstance()
        if (!userManager.isLogin) {
            oneKeyLoginSdkInit()
        }
    }

    override fun onStart() {
        super.onStart()
        // All three steps run on every onStart, including each return from background, so the
        // update check and the location consent check repeat.
        updateVersion()
        CommonIntentService.startActionDomain(this)
        firstStartApp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 is the only result handled here; any other result goes only to the base
        // class.
        if (requestCode == 2) {
            FindToolerApplication.getInstance().keeplive()
        }
    }

    /**
     * 获取定位权限
     */
    private fun getLocationPermission() {
        // A true value for always_show_geo_permission overrides hasRequestedGeoPermission and
        // brings the consent dialog back on every call while permission is missing.
        val isForceShowLocationPermission = SPUtils.getInstance().getBoolean("always_show_geo_permission", false)
        if (!hasRequestedGeoPermission || isForceShowLocationPermission) {
            // From Android 10 (Q), background location is a separate runtime permission, so this
            // branch also requires ACCESS_BACKGROUND_LOCATION; below Q, fine and coarse are
            // enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // 同意权限说明
                    if (commonDialog == null) {
                        // The consent message comes from preferences when stored there and falls
                        // back to the string resource otherwise.
                        commonDialog = CommonDialog(mActivity)
                            .setTitle("温馨提示")
                            .setNegtive("取消")
                            .setPositive("同意")
                            .setMessage(SPUtils.getInstance().getString("geo_permission_consent_text", getString(R.string.geo_permission_consent_text)))
                            .setPositiveBnColor(ContextCompat.getColor(this, R.color.locationPermissionDialogNegBtn))
                            .setNegtiveBnColor(ContextCompat.getColor(this, R.color.locationPermissionDialogPosBtn))
                            .setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                                override fun onPositiveClick() {
                                    // Only the positive button goes on to the real permission
                                    // request; the negative one just records the click.
                                    checkLocationPermission()
                                    UACollector.getInstance()
                                        .sendUserAction(UserActionReq.Data(System.currentTimeMillis(), "location_permission_dialog_btnPositive_click", "location_permission_dialog_btnPositive", "click", "location_permission_dialog"))
                                }

                                override fun onNegtiveClick() {
                                    UACollector.getInstance()
                                        .sendUserAction(UserActionReq.Data(System.currentTimeMillis(), "location_permission_dialog_btnNegative_click", "location_permission_dialog_btnNegative", "click", "location_permission_dialog"))
                                }
                            })
                    }
                    // The isShowing check stops a second show on an already visible cached dialog
                    // when onStart runs again.
                    if (!commonDialog!!.isShowing) {
                        commonDialog!!.show()
                    }
                }
            } else {
                if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // 同意权限说明
                    if (commonDialog == null) {
                        commonDialog = CommonDialog(mActivity)
                            .setTitle("温馨提示")
                            .setNegtive("取消")
                            .setPositive("同意")
                            .setMessage(SPUtils.getInstance().getString("geo_permission_consent_text", getString(R.string.geo_permission_consent_text)))
                            .setPositiveBnColor(ContextCompat.getColor(this, R.color.locationPermissionDialogNegBtn))
                            .setNegtiveBnColor(ContextCompat.getColor(this, R.color.locationPermissionDialogPosBtn))
                            .setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                                override fun onPositiveClick() {
                                    checkLocationPermission()
                                    UACollector.getInstance()
                                        .sendUserAction(UserActionReq.Data(System.currentTimeMillis(), "location_permission_dialog_btnPositive_click", "location_permission_dialog_btnPositive", "click", "location_permission_dialog"))
                                }

                                override fun onNegtiveClick() {
                                    UACollector.getInstance()
                                        .sendUserAction(UserActionReq.Data(System.currentTimeMillis(), "location_permission_dialog_btnNegative_click", "location_permission_dialog_btnNegative", "click", "location_permission_dialog"))
                                }
                            })
                    }
                    if (!commonDialog!!.isShowing) {
                        commonDialog!!.show()
                    }
                }
            }
            // Set even when permissions were already granted and no dialog was shown.
            hasRequestedGeoPermission = true
        }
    }

    private fun firstStartApp() {
        // Both callbacks do the same thing, so startLog and the location step run whatever the
        // phone-permission answer is; the request only has to finish first.
        PermissionUtils.permission("PHONE").callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                startLog()
                getLocationPermission()
            }

            override fun onDenied() {
                startLog()
                getLocationPermission()
            }
        }).request()
    }

    override fun onResume() {
        super.onResume()
        getNotifyMessage()
        // The short delay lets the window take focus before the read; from Android 10, only the
        // app with focus can read the clipboard.
        window.decorView.postDelayed({ getPasteString() }, 100)
        val userManager = UserManager.getInstance()
        if (userManager.isLogin) {
            val userConfigInfo = userManager.userConfigInfo
            // Expiry is compared with currentTimeMillis, so vip_expired_at is treated as epoch
            // milliseconds. Example: vip_level 1, expired_at 1000, now 2000 shows the dialog and
            // starts the VIP action; vip_level 0 never does.
            if (userConfigInfo != null && userConfigInfo.vip_level > 0 && userConfigInfo.getVip_expired_at() < System.currentTimeMillis()) {
                val vipExpiredDialogFragment = VipExpiredDialogFragment.newInstance()
                vipExpiredDialogFragment.show(supportFragmentManager, "VipExpiredDialogFragment")
                CommonIntentService.startActionVIP(this)
            }
            // The GPS prompt is checked only for logged-in users and shows again on every resume
            // while location services stay off.
            if (!PermissionSettingUtils.isGpsOpen()) {
                if (gpsCommonDialog == null) {
                    gpsCommonDialog = CommonDialog(mActivity)
                        .setTitle("定位服务未开启")
                        .setNegtive("取消")
                        .setPositive("去设置")
                        .setMessage("请在系统设置中开启定位服务")
                        .setPositiveBnColor(ContextCompat.getColor(mActivity, R.color.colorPrimary))
                        .setNegtiveBnColor(ContextCompat.getColor(mActivity, R.color.ff999999))
                        .setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                            override fun onNegtiveClick() {}
                            override fun onPositiveClick() {
                                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                            }
                        })
                }
                gpsCommonDialog!!.show()
            }
        }
        // Runs for every resume; setNotification checks login itself.
        setNotification()
    }

    override fun onBackPressed() {
        // Example: first press at time 10000 with last 0 gives a gap of 10000, more than 3000, so
        // the toast shows and last becomes 10000; a press at 11500 gives 1500, so the activity
        // closes.
        if (System.currentTimeMillis() - lastBackPressedTime > DOUBLE_CLICK_EXIT_TIME) {
            ToastUtils.showShort(R.string.double_click_exit_app)
            lastBackPressedTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Receives the four actions registered in registBroadcast; each branch works only with
     * fragments that already exist, since no tab is created here.
     */
    private val mBC: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // After login, the care list reloads and the mine tab refreshes its status, each
                // only if that tab has been opened.
                LOGIN_SUCCESS -> {
                    if (mMyCareTab != null) {
                        mMyCareTab!!.getAllCareList()
                    }
                    if (mMineTab != null) {
                        mMineTab!!.updateStatus()
                    }
                }
                LOCATION_CHANGE_ACTION -> {
                    mMyCareTab?.getAllCareList()
                }
                UMENG_PUSH_MSG -> getNotifyMessage()
                // Builds a new dialog for each broadcast rather than reusing one; both buttons
                // start the VIP action, and the positive one also copies the stored contact number
                // to the clipboard.
                CONTACT_SERVICE -> CommonDialog(mActivity)
                    .setMessage(SPUtils.getInstance().getString("payment_callback_issue_text"))
                    .setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                        override fun onPositiveClick() {
                            CommonIntentService.startActionVIP(mActivity)
                            ProjectUtils.clipTextData(Utils.getApp(), "qq", SPUtils.getInstance().getString("payment_callback_issue_qq"))
                            ToastUtils.showLong("复制成功，打开QQ粘贴搜索")
                        }

                        override fun onNegtiveClick() {
                            CommonIntentService.startActionVIP(mActivity)
                        }
                    })
                    .setPositive("复制QQ号")
                    .setNegtive("取消")
                    .show()
            }
        }
    }

    private fun initView() {
        tabImageView1 = findViewById(R.id.tab_guanxin_iv)
        tabImageView2 = findViewById(R.id.tab_location_iv)
        tabImageView3 = findViewById(R.id.tab_mine_iv)
        tvGuanXin = findViewById(R.id.tab_guanxin_tv)
        tvMine = findViewById(R.id.tab_mine_tv)
        tabLayout1 = findViewById(R.id.find_tab_1)
        tabLayout2 = findViewById(R.id.find_tab_2)
        tabLayout3 = findViewById(R.id.find_tab_3)
        tabLayout1.setOnClickListener(this)
        tabLayout2.setOnClickListener(this)
        tabLayout3.setOnClickListener(this)
    }

    /**
     * Expects 0, 1 or 2, the same indexes as the three tab layouts. Every existing fragment is
     * hidden first, then the chosen one is shown or, on first use, created and added into
     * id_framelayout, and the transaction is committed. The analytics id picked in the branch is
     * sent with the suffix _click after the when.
     */
    fun select(item: Int) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        hideFragments(transaction)
        var umengId = ""
        when (item) {
            0 -> {
                umengId = "tab_care_about_list"
                MobclickAgent.onEvent(mActivity, "tab_one")
                tabImageView1.isSelected = true
                tabImageView2.isSelected = false
                tabImageView3.isSelected = false
                tvGuanXin.isSelected = true
                tvMine.isSelected = false
                if (mMyCareTab != null) {
                    // The care tab is the only fragment told whether it is selected: true here,
                    // false from the other two branches.
                    transaction.show(mMyCareTab!!)
                } else {
                    mMyCareTab = EntranceGuanxinTab()
                    transaction.add(R.id.id_framelayout, mMyCareTab!!)
                }
                transaction.commit()
                mMyCareTab!!.setMySelect(true)
            }
            1 -> {
                umengId = "tab_location"
                MobclickAgent.onEvent(mActivity, "tab_two")
                tabImageView1.isSelected = false
                tabImageView2.isSelected = true
                tabImageView3.isSelected = false
                tvGuanXin.isSelected = false
                tvMine.isSelected = false
                if (mLocationTab != null) {
                    transaction.show(mLocationTab!!)
                    // Coming back to an existing location tab asks it to refresh; a new one is
                    // only given the application context before it is added.
                    mLocationTab!!.locationChange()
                } else {
                    mLocationTab = EntranceLocationTab()
                    mLocationTab!!.setContext(applicationContext)
                    transaction.add(R.id.id_framelayout, mLocationTab!!)
                }
                transaction.commit()
                // Safe call because the care tab may not exist yet if the user opens this tab
                // first.
                mMyCareTab?.setMySelect(false)
            }
            2 -> {
                umengId = "tab_mine"
                MobclickAgent.onEvent(mActivity, "tab_three")
                tabImageView1.isSelected = false
                tabImageView2.isSelected = false
                tabImageView3.isSelected = true
                tvGuanXin.isSelected = false
                tvMine.isSelected = true
                if (mMineTab != null) {
                    transaction.show(mMineTab!!)
                } else {
                    mMineTab = EntranceMineTab()
                    transaction.add(R.id.id_framelayout, mMineTab!!)
                }
                transaction.commit()
                mMyCareTab?.setMySelect(false)
            }
        }
        UACollector.getInstance()
            .sendUserAction(UserActionReq.Data(System.currentTimeMillis(), umengId + "_click", umengId, "click", "home_activity"))
    }

    /**
     * Hides each fragment created so far; fragments still null are skipped.
     */
    fun hideFragments(ft: FragmentTransaction) {
        mMyCareTab?.let { ft.hide(it) }
        mLocationTab?.let { ft.hide(it) }
        mMineTab?.let { ft.hide(it) }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.find_tab_1 -> select(0)
            R.id.find_tab_2 -> select(1)
            R.id.find_tab_3 -> select(2)
            else -> {}
        }
    }

    /**
     * Null until the care tab has been created; otherwise whatever that tab returns.
     */
    val mySelf: FriendRes?
        get() = mMyCareTab?.getMySelf()

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unregistering, such as the receiver not being registered, is
        // swallowed so destruction goes on.
        try {
            unregisterReceiver(mBC)
        } catch (e: Exception) {
        }
    }

    private fun registBroadcast() {
        if (mBroadCastFilter == null) {
            mBroadCastFilter = IntentFilter()
            mBroadCastFilter!!.addAction(LOGIN_SUCCESS)
            mBroadCastFilter!!.addAction(UMENG_PUSH_MSG)
            mBroadCastFilter!!.addAction(LOCATION_CHANGE_ACTION)
            mBroadCastFilter!!.addAction(CONTACT_SERVICE)
        }
        // A receiver registered at runtime for non-system actions must declare its export state on
        // Android 14 and later. Platforms older than Android 13 ignore the flag.
        registerReceiver(mBC, mBroadCastFilter!!, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Fetches the friend first so the trace screen can open at their last known geo; on failure it
     * still opens, with a null geo. The loading dialog is closed on both paths before navigating.
     */
    private fun goTraceActivity(refId: String?) {
        LoadDialogUtils.showLoadingDialog(mActivity)
        val call = HttpHelper.getApiService().getFriend(refId)
        call.enqueue(object : ApiCallBack<FriendRes>() {
            override fun onSuccess(friendRes: FriendRes) {
                LoadDialogUtils.closeDialog()
                goTraceActivity(refId, friendRes.last_geo)
            }

            override fun onFail(code: Int, msg: String) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
                goTraceActivity(refId, null)
            }
        })
    }

    /**
     * Overload that only builds and starts the intent; both extras may be null.
     */
    private fun goTraceActivity(refId: String?, geo: String?) {
        val intent = Intent(mActivity, TraceActivity::class.java)
        intent.putExtra("refId", refId)
        intent.putExtra("geo", geo)
        startActivity(intent)
    }

    /**
     * Asks for the LOCATION permission group. When the system reports a rationale, a toast names
     * the choice to make and the request is repeated after 1.5 seconds. Grant calls keeplive;
     * denial goes on to the follow-up steps below.
     */
    private fun checkLocationPermission() {
        PermissionUtils.permissionGroup("LOCATION")
            .rationale(object : PermissionUtils.OnRationaleListener {
                override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ToastUtils.showLong("位置权限请选择->始终允许")
                    } else {
                        ToastUtils.showLong("位置权限请选择->允许")
                    }
                    // Posted on a tab view only to get a delay on the main thread; again(true)
                    // repeats the request.
                    tabImageView1.postDelayed({ shouldRequest.again(true) }, 1500)
                }
            })
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    FindToolerApplication.getInstance().keeplive()
                }

                override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                    // On Q and later, only background location is inspected: a plain denial
                    // re-requests coarse plus background with code 101, a permanent denial opens
                    // the settings dialog, and a denial that does not include background location
                    // triggers neither.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        for (permission in permissionsDenied) {
                            if (TextUtils.equals(permission, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                ToastUtils.showLong("位置权限请选择->始终允许")
                                ActivityCompat.requestPermissions(mActivity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), 101)
                                break
                            }
                        }
                        for (permission in permissionsDeniedForever) {
                            if (TextUtils.equals(permission, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                launchAppDetailSettings()
                                break
                            }
                        }
                    } else {
                        // Below Q, any denial, plain or permanent, goes straight to the settings
                        // dialog.
                        launchAppDetailSettings()
                    }
                }
            })
            .request()
    }

    /**
     * 跳转app设置页面
     */
    private fun launchAppDetailSettings() {
        // The message is picked from the SDK level once, when the dialog is first built; later
        // calls reuse the cached dialog.
        if (mDeniedCommonDialog == null) {
            mDeniedCommonDialog = CommonDialog(mActivity)
                .setTitle("温馨提示")
                .setNegtive("取消")
                .setPositive("设置")
                .setMessage(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) "请点击设置跳转到应用信息页面，允许所有权限，而且位置信息权限请选择始终允许"
                    else "请点击设置跳转到应用信息页面，允许所有权限"
                )
                .setPositiveBnColor(ContextCompat.getColor(mActivity, R.color.colorPrimary))
                .setNegtiveBnColor(ContextCompat.getColor(mActivity, R.color.ff666666))
                .setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                    override fun onNegtiveClick() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ToastUtils.showLong("位置权限请选择->始终允许")
                        }
                    }

                    override fun onPositiveClick() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ToastUtils.showLong("位置权限请选择->始终允许")
                        }
                        // Opens this app's system details page, where permissions can be changed
                        // by hand.
                        PermissionUtils.launchAppDetailsSettings()
                    }
                })
        }
        if (!mDeniedCommonDialog!!.isShowing) {
            mDeniedCommonDialog!!.show()
        }
    }

    /**
     * Sends device details to the start-log endpoint once per install: isExtension is set on any
     * server response, while a network failure leaves it unset so the next onStart tries again.
     */
    private fun startLog() {
        if (SPUtils.getInstance().getBoolean("isExtension")) {
            return
        }
        val userManager = UserManager.getInstance()
        val channel = userManager.channel
        val params = HashMap<String, Any?>()
        params["channel"] = channel
        // Null device values are sent as empty strings; channel and oaid are sent as read, without
        // that fallback.
        params["imei"] = ProjectUtils.getIMEI(applicationContext) ?: ""
        params["mac"] = ProjectUtils.macAddress() ?: ""
        params["ip"] = ProjectUtils.getIPAddress(applicationContext) ?: ""
        params["ua"] = ProjectUtils.getUserAgent(applicationContext) ?: ""
        params["androidid"] = ProjectUtils.getAndroidId(applicationContext) ?: ""
        params["oaid"] = SPUtils.getInstance().getString("oaid")
        params["default_imei"] = ProjectUtils.getDefaultIMEI(applicationContext) ?: ""
        val call = HttpHelper.getApiService().requestStartLog(params)
        // Handed to the base class through addCall before enqueueing.
        addCall(call)
        call.enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                SPUtils.getInstance().put("isExtension", true)
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {}
        })
    }

    /**
     * Does nothing when logged out. Otherwise asks for notices with status 0 and posts hasNews
     * when the returned count is above 0, else noHasNews.
     */
    fun getNotifyMessage() {
        val userManager = UserManager.getInstance()
        if (!userManager.isLogin) {
            return
        }
        val params = HashMap<String, String>()
        params["status"] = "0"
        val call = HttpHelper.getApiService().getNotify(params)
        call.enqueue(object : ApiCallBack<Map<String, Int>>() {
            override fun onSuccess(map: Map<String, Int>) {
                val count = map["count"]
                if (count!! > 0) {
                    // Sticky posts keep the latest value, so subscribers that register later still
                    // get the current flag.
                    EventBus.getDefault().postSticky(EventBusBean("hasNews"))
                } else {
                    EventBus.getDefault().postSticky(EventBusBean("noHasNews"))
                }
            }
        })
    }

    /**
     * Only the first clip item is read. Text holding the marker tanshu-wechat- is stored whole as
     * flag_token, and the clipboard is cleared so the same text is not taken again. The stored
     * token is confirmed on every call, so a token that failed earlier is retried on each resume
     * until a success removes it.
     */
    private fun getPasteString() {
        val clip = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = clip.primaryClip
        if (clipData != null) {
            val clipDataItem = clipData.getItemAt(0)
            if (!TextUtils.isEmpty(clipDataItem.text)) {
                val clipDataText = clipDataItem.text.toString()
                if (clipDataText.contains("tanshu-wechat-")) {
                    SPUtils.getInstance().put("flag_token", clipDataText)
                    clearClipboard()
                }
            }
        }
        val shareToken = SPUtils.getInstance().getString("flag_token")
        shareConfirm(shareToken)
    }

    /**
     * Returns early on an empty token. On success the care list is asked to reload through a
     * sticky guanxiList event, and the token is removed; on failure it stays for the next attempt.
     */
    private fun shareConfirm(shareToken: String) {
        if (TextUtils.isEmpty(shareToken)) {
            return
        }
        val params = HashMap<String, String>()
        params["token"] = shareToken
        HttpHelper.getApiService().shareConfirm(params).enqueue(object : ApiCallBack<Void>() {
            override fun onSuccess(result: Void?) {
                EventBus.getDefault().postSticky(EventBusBean("guanxiList"))
                SPUtils.getInstance().remove("flag_token")
            }
        })
    }

    fun clearClipboard() {
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Any exception, including the NullPointerException from !! when there is no clip, is
        // swallowed.
        try {
            val data = cm.primaryClip!!
            cm.setPrimaryClip(data)
            cm.text = null
        } catch (e: Exception) {
        }
    }

    /**
     * 检查版本更新
     */
    private fun updateVersion() {
        // A failed request is left to ApiCallBack's default handling, and no dialog is shown.
        HttpHelper.getApiService().updateVersion().enqueue(object : ApiCallBack<UpdateVersionRes>() {
            override fun onSuccess(result: UpdateVersionRes) {
                updateVersion(result)
            }
        })
    }

    private fun updateVersion(extraBean: UpdateVersionRes) {

        //判断是否新版本
        val newVersion = extraBean.newVersion
        //url
        val url = extraBean.url
        //判断是否强制更新
        val mandatory = extraBean.isForceUpdate
        //是否直接弹出
        val toast = extraBean.isToast
        //弹框显示的消息内容
        val des = extraBean.text
        // The dialog shows only when the server asks for it, and then when this version has not
        // been dismissed with the box checked, or when the update is mandatory. Example:
        // non-mandatory, and the user earlier cancelled with the box checked, so the stored value
        // under newVersion is true and nothing shows.
        if (toast) {
            if (!SPUtils.getInstance().getBoolean(newVersion) || mandatory) {
                // The new dialog replaces the reference held in appUpdataDialog, which
                // onCancelClick then dismisses.
                appUpdataDialog = AppUpdataDialog(this, des, mandatory, object : AppUpdataDialog.OnAppUpdataClickListener {
                    override fun onAppUpdataClick() {
                        // Opens the download url in whatever app handles a browsable VIEW intent.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        startActivity(intent)
                    }

                    override fun onCancelClick(isChecked: Boolean) {
                        // The preference key is the version string itself, so the choice applies
                        // only to that version; unchecked stores false and the prompt returns next
                        // time.
                        SPUtils.getInstance().put(newVersion, isChecked)
                        appUpdataDialog!!.dismiss()
                    }
                })
                // Not cancellable, so the dialog closes only through its own buttons.
                appUpdataDialog!!.setCancelable(false)
                appUpdataDialog!!.show()
            }
        }
    }

    /**
     * A new dialog is built on a resume while the user is logged in, notifications are off and the
     * earlier prompt is not showing. Both buttons call keeplive.
     */
    private fun setNotification() {
        val userManager = UserManager.getInstance()
        if (userManager.isLogin && !NotificationUtils.areNotificationsEnabled() && notificationDialogTip?.isShowing != true) {
            notificationDialogTip = CommonDialog(mActivity)
                .setTitle("温馨提示")
                .setNegtive("取消")
                .setPositive("去设置")
                .setMessage("设置允许通知权限,才能收到好友位置变化等提醒")
                .setPositiveBnColor(ContextCompat.getColor(mActivity, R.color.colorPrimary))
                .setNegtiveBnColor(ContextCompat.getColor(mActivity, R.color.ff999999))
                .setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                    override fun onNegtiveClick() {
                        FindToolerApplication.getInstance().keeplive()
                    }

                    override fun onPositiveClick() {
                        NotificationSetUtil.gotoSet(this@MainActivity)
                        FindToolerApplication.getInstance().keeplive()
                    }
                })
            if (!notificationDialogTip!!.isShowing) {
                notificationDialogTip!!.show()
            }
        }
    }

    companion object {
        const val CONTACT_SERVICE = "contactService"
        private const val TAG = "MainActivity"
        /**
         * Back-press window in milliseconds used by onBackPressed.
         */
        private const val DOUBLE_CLICK_EXIT_TIME = 3000 //double click exit app limit time
        /**
         * The four action strings below serve both as IntentFilter actions in registBroadcast and
         * as the branches in mBC.
         */
        const val LOGIN_SUCCESS = "tan.login.login"
        const val UMENG_PUSH_MSG = "umeng_push_msg"
        const val LOCATION_CHANGE_ACTION = "location_change_action"
        const val REQUEST_CODE_SETTING = 0x1
        const val REQUEST_CODE_LOCATION = 0xa
    }
}
