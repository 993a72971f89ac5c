/*
 * Shows a care list whose first row is always the signed-in user's own entry, followed by the
 * friends fetched from the server, with pull-to-refresh, an SOS button, a message bell, a
 * permission-settings link and an add button in the list footer. The views are built first, then
 * the list loads. Each load clears and refills one shared list with a fresh self entry plus the
 * friends, hands it to the adapter, and starts a worker thread. The worker reverse-geocodes each
 * row's coordinates, caches the results and refreshes the adapter on the UI thread. Bus events
 * swap the bell icon or trigger a reload, and the delete and edit calls reload the list once the
 * server answers.
 */
package com.priralio.tanshu.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.priralio.tanshu.CommonIntentService
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.EventBusBean
import com.priralio.tanshu.bean.UserActionReq
import com.priralio.tanshu.bean.response.FriendRes
import com.priralio.tanshu.bean.response.FriendsRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.ui.activity.AddFriendActivity
import com.priralio.tanshu.ui.activity.MyMessageActivity
import com.priralio.tanshu.ui.activity.SOSActivity
import com.priralio.tanshu.ui.adapter.GuanxinAdapter
import com.priralio.tanshu.ui.dialog.FriendSettingDialogFragment
import com.priralio.tanshu.ui.dialog.PermissionSettingDialogFragment
import com.priralio.tanshu.util.SpacesItemDecoration
import com.priralio.tanshu.util.UACollector
import com.priralio.tanshu.util.UserManager
import com.priralio.tanshu.window.CommonDialog
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EntranceGuanxinTab : Fragment() {


    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: GuanxinAdapter? = null
    /**
     * The list the adapter shows. After initData or updateData its first element is the self
     * entry, and updateData refills this same instance rather than replacing it.
     */
    private var mDatas: MutableList<FriendRes>? = null
    private var ivNewMsg: ImageView? = null
    private var mySelf: FriendRes? = null

    private var mActivity: Activity? = null
    private var mSoSBtn: Button? = null
    private var mRefreshLayout: SwipeRefreshLayout? = null
    private var tv_permission_setting:TextView? = null

    private var geocoderSearch: GeocodeSearch? = null
    /**
     * Maps a raw last_geo string to its geocoded address. Insertion order matters because
     * setLocationInfo trims by keeping the oldest entries.
     */
    private val mLocationMap = LinkedHashMap<String, String>()


    /**
     * Both attach overloads store the host; this one casts the context, so the host must be an
     * Activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.guanxin_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // Registered once the views are found and unregistered in onDestroyView, so events (a
        // sticky one arrives at once) find the views.
        EventBus.getDefault().register(this)
        getAllCareList()
    }

    override fun onResume() {
        super.onResume()

    }

    private var mHidden = false
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mHidden = hidden
    }


    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun getMySelf(): FriendRes? {
        return mySelf
    }

    /**
     * updateData calls initMyInfo, which replaces mySelf with a new object, so a value set here
     * lasts only until the next list load.
     */
    fun setMySelf(mySelf: FriendRes?) {
        this.mySelf = mySelf
    }

    fun getIvNewMsg(): ImageView? {
        return ivNewMsg
    }

    fun setIvNewMsg(ivNewMsg: ImageView?) {
        this.ivNewMsg = ivNewMsg
    }

    /**
     * initData runs before the adapter is built so the adapter starts with the self row. The
     * footer and click callback are set only when a host activity exists, because setFooterView
     * dereferences mAdapter.
     */
    private fun initView(view: View) {
        initData()
        mRecyclerView = view.findViewById(R.id.id_recyclerview)
        ivNewMsg = view.findViewById(R.id.lingdang_iv)
        mSoSBtn = view.findViewById(R.id.guanxin_sos)
        mRefreshLayout = view.findViewById(R.id.pull_refresh)
        tv_permission_setting = view.findViewById(R.id.tv_permission_setting)
        mRecyclerView?.layoutManager = LinearLayoutManager(mActivity)
        if (null != mActivity) {
            mAdapter = GuanxinAdapter(mActivity!!)
            mAdapter!!.setData(mDatas)
            mRecyclerView?.adapter = mAdapter
            setFooterView(mRecyclerView)
        }

        if (null != mAdapter) {
            mAdapter!!.setCallBack(object : GuanxinAdapter.CallBack {
                override fun onClickSet(res: FriendRes) {
                    FriendSettingDialogFragment.newInstance(res).show(childFragmentManager, "FriendSettingDialogFragment")
                }

            })
        }
        //添加分割线
        val itemDecoration = SpacesItemDecoration(SizeUtils.dp2px(15f))
        mRecyclerView?.addItemDecoration(itemDecoration)

        mRefreshLayout?.setOnRefreshListener {
            // A logged-out refresh makes no network call, so the spinner is stopped here.
            // getAllCareList then resets the list to the self row only.
            if (!UserManager.getInstance().isLogin) {
                mRefreshLayout?.isRefreshing = false
                ToastUtils.showShort("请先登录")
            }
            getAllCareList()
        }
        mRefreshLayout?.setColorSchemeColors(resources.getColor(R.color.colorPrimary))

        mSoSBtn?.setOnClickListener {
            MobclickAgent.onEvent(mActivity, "tab_one_sos")
            val intent = Intent(mActivity, SOSActivity::class.java)
            mActivity!!.startActivity(intent)

            UACollector.getInstance().sendUserAction(UserActionReq.Data(System.currentTimeMillis(), "sos_btn_click",
                    "sos_btn", "click", "care_list_tab"))
        }

        ivNewMsg?.setOnClickListener {
            MobclickAgent.onEvent(mActivity, "tab_one_msg")
            //判断是否登录
            if ((mActivity as BaseActivity).checkIsLogin(true)) {
                startActivity(Intent(activity, MyMessageActivity::class.java))
            }
            UACollector.getInstance().sendUserAction(UserActionReq.Data(System.currentTimeMillis(), "iv_msg_click",
                    "iv_msg", "click", "care_list_tab"))
        }

        tv_permission_setting?.setOnClickListener {
            PermissionSettingDialogFragment.newInstance().show(childFragmentManager , "ff")
            UACollector.getInstance().sendUserAction(UserActionReq.Data(System.currentTimeMillis(), "permission_setting_click",
                "permission_setting", "click", "care_list_tab"))
        }
    }

    /**
     * Sticky, so the last posted EventBusBean is delivered as soon as the fragment registers.
     * "noHasNews" and "hasNews" swap the bell icon, "guanxiList" reloads, and any other message is
     * ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventBus(eventBusBean: EventBusBean) {
        when (eventBusBean.message) {
            "noHasNews" -> ivNewMsg!!.setImageResource(R.mipmap.lingdang)
            "hasNews" -> ivNewMsg!!.setImageResource(R.mipmap.ic_msg_new)
            "guanxiList" -> getAllCareList()
            else -> {}
        }
    }

    /**
     * Tab切换到这个界面的时候设置状态
     * @param isSelect 是否选中
     */
    fun setMySelect(isSelect: Boolean) {
        // Selecting the tab reloads the list, and deselecting it does nothing.
        if (isSelect) {
            getAllCareList()
        }
    }

    private fun initData() {
        mDatas = ArrayList()
        initMyInfo()
        mySelf?.let { mDatas?.add(it) }
    }

    /**
     * Builds a new self entry on every call with a fixed name and relationship. With no user
     * config, the position falls back to the stored address or a placeholder text. With a config,
     * position, timestamp and photo are copied from it.
     */
    private fun initMyInfo() {
        val userConfigInfo = UserManager.getInstance().userConfigInfo
        mySelf = FriendRes()
        if (null == userConfigInfo) {
            mySelf!!.name = "我自己"
            mySelf!!.relationship = "我自己"
            mySelf!!.last_position = if (TextUtils.isEmpty(UserManager.getInstance().address)) "暂未获取到位置" else UserManager.getInstance().address
        } else {
            mySelf!!.name = "我自己"
            mySelf!!.relationship = "我自己"
            mySelf!!.last_position = userConfigInfo.last_position
            mySelf!!.last_timestamp = userConfigInfo.last_timestamp
            mySelf!!.photo_url = userConfigInfo.photo_url
        }

        //获取上次本地保存的位置
        if (TextUtils.isEmpty(mySelf!!.last_geo)) {
            // The saved value is expected as "geo#timestamp". For example, "120.1,30.2#1000" gives
            // last_geo "120.1,30.2" and last_timestamp 1000. A value that splits into any count
            // other than two parts is ignored.
            val lastLocat = SPUtils.getInstance().getString("last_locat")
            if (!TextUtils.isEmpty(lastLocat)) {
                val split = lastLocat.split("#".toRegex()).toTypedArray()
                if (split.size == 2) {
                    mySelf!!.last_geo = split[0]
                    mySelf!!.last_timestamp = split[1].toLong()
                }
            }
        }
    }

    /**
     * Rebuilds the list in order: the self entry first, then the friends. A null or empty friend
     * list leaves just the self row.
     */
    private fun updateData(friendResList: ArrayList<FriendRes>?) {
        if (null == mDatas) {
            mDatas = ArrayList()
        } else {
            mDatas!!.clear()
        }
        initMyInfo()
        mDatas!!.add(mySelf!!)
        if (null != friendResList && friendResList.size > 0) {
            mDatas!!.addAll(friendResList)
        }
        if (null != mAdapter) {
            // Geocoding fills in last_position on these same objects later and refreshes the
            // adapter again when it finishes. It walks a copy, as the list is refilled on the next
            // refresh.
            getAddresses(ArrayList(mDatas!!))
            mAdapter!!.setData(mDatas)
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Requires a login, and then a loaded user config. Without the config, it shows a toast,
     * starts the service action to fetch it again and stops; the user must tap again afterwards.
     */
    private fun showAddGuanxinWindow() {
        MobclickAgent.onEvent(mActivity, "tab_one_add_friend")
        val baseActivity = mActivity as BaseActivity

        if (baseActivity.checkIsLogin(true)) {
            val configInfo = UserManager.getInstance().userConfigInfo
            if (null == configInfo) {
                ToastUtils.showShort("未获取到用户信息，正在重新获取")
                CommonIntentService.startActionVIP(context)
                return
            }
            startActivity(Intent(activity, AddFriendActivity::class.java))
        }
    }


    /**
     * Logged out, the list becomes the self row only. Logged in, a success stops the spinner and
     * replaces the rows with the server's friends. A failure only stops the spinner and keeps the
     * current rows.
     */
    fun getAllCareList() {
        if (!UserManager.getInstance().isLogin) {
            updateData(null)
            return
        }
        HttpHelper.getApiService().friendList.enqueue(object : ApiCallBack<FriendsRes>() {
            override fun onSuccess(result: FriendsRes) {
                if (mRefreshLayout != null) {
                    mRefreshLayout!!.isRefreshing = false
                }
                updateData(result.friends)
            }

            override fun onFail(code: Int, msg: String) {
                super.onFail(code, msg)
                if (mRefreshLayout != null) {
                    mRefreshLayout!!.isRefreshing = false
                }
            }
        })
    }

    /**
     * 多线程去获取地址并更新reycyclerView的显示
     * @param friendsRes List<FriendRes>
     */
    private fun getAddresses(friendsRes: List<FriendRes>) {
        // A new GeocodeSearch is stored on every load, and excute reads this field. The listener
        // is left empty because excute uses the blocking getFromLocation call rather than the
        // async callbacks.
        geocoderSearch = GeocodeSearch(context)
        geocoderSearch!!.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            //解析地理编码结果
            override fun onGeocodeSearched(result: GeocodeResult, rCode: Int) {
            }

            //解析逆地址编码结果
            override fun onRegeocodeSearched(result: RegeocodeResult, rCode: Int) {
            }
        })

        // The lookups block, so they run off the main thread; getAddresses returns at once and the
        // adapter is refreshed later from excute.
        val workerThread: Thread = object : Thread() {
            override fun run() {
                excute(friendsRes)
            }
        }
        workerThread.start()
    }

    /**
     * Runs on the worker thread started by getAddresses, one worker at a time as they share
     * mLocationMap. Each item's last_geo is read as "first,second", and items that can't be
     * resolved keep their existing last_position.
     */
    @Synchronized
    private fun excute(friendRes: List<FriendRes>) {
        //解析逆地址
        val size = friendRes.size
        if (size == 0) return
        for (i in 0 until size) {
            try {
                val friend = friendRes[i]
                val lastGeo = friend.last_geo
                if (!lastGeo.isNullOrEmpty()) {
                    val splitIndex = lastGeo.indexOf(",")
                    // Skips values with no comma or with the comma first. For "120.1,30.2",
                    // splitIndex is 5, giving "120.1" and "30.2".
                    if (splitIndex < 1) {
                        continue
                    }
                    val location = mLocationMap[lastGeo]
                    // A cached address is reused only if it is longer than three characters;
                    // otherwise the point is looked up again.
                    if (null != location && location.length > 3) {
                        friend.last_position = location
                        continue
                    } else {
                        val lngText = lastGeo.substring(0, splitIndex)
                        val latText = lastGeo.substring(splitIndex + 1)
                        var lng: Double
                        var lat: Double
                        try {
                            lng = lngText.toDouble()
                            lat = latText.toDouble()
                            // A zero in either coordinate, or text that is not a number, skips the
                            // row.
                            if (lng == 0.toDouble() || lat == 0.toDouble()) {
                                continue
                            }
                        } catch (e: Exception) {
                            continue
                        }


                        // LatLonPoint takes latitude first, so the two parts of the string are
                        // passed in reverse order.
                        val latLonPoint = LatLonPoint(lat, lng)
                        //第二个参数表示范围多少米，GeocodeSearch.AMAP表示高德坐标系
                        val query = RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP)
                        val address = geocoderSearch!!.getFromLocation(query)
                        val formatAddress = address.formatAddress
                        friend.last_position = formatAddress
                        setLocationInfo(lastGeo, formatAddress)

                    }
                }
            } catch (e: Exception) {
                // A failure on one row is printed and the loop moves on to the next row.
                e.printStackTrace()
            }
        }
        // Passes mDatas, not the copy that was walked. The rows are the same objects, so the new
        // addresses show, as long as the list has not been refilled in the meantime.
        mActivity!!.runOnUiThread(Runnable {
            mAdapter!!.setData(mDatas)
            mAdapter!!.notifyDataSetChanged()
        })
    }

    /**
     * 给最后一个item设置footerView
     * @param mRecyclerView RecyclerView
     */
    private fun setFooterView(mRecyclerView: RecyclerView?) {
        // Inflated against the RecyclerView for its layout params but not attached; the adapter
        // owns the footer.
        val footerView = LayoutInflater.from(activity).inflate(R.layout.add_guanxin_button_layout, mRecyclerView, false)
        val btn = footerView.findViewById<Button>(R.id.add_guanxin_btn)
        btn.setOnClickListener(View.OnClickListener {
            showAddGuanxinWindow()
            UACollector.getInstance().sendUserAction(UserActionReq.Data(System.currentTimeMillis(), "add_care_about_btn_click",
                    "add_care_about_btn", "click", "care_list_tab"))
        })
        mAdapter!!.setFooterView(footerView)
    }

    /**
     * 设置已知的经纬度<->地址信息  这里做了限制大于30条时只保留前21条
     * @param latlong String
     * @param location String
     */
    private fun setLocationInfo(latlong: String, location: String) {
        // Trims once the map holds more than 30 entries, keeping the first 21 in insertion order.
        // For example, 31 entries drop to 21, and the new one makes 22.
        if (mLocationMap.size > 30) {
            var count = 0
            val iterator = mLocationMap.keys.iterator()
            while (iterator.hasNext()) {
                iterator.next()
                if (count > 20) {
                    iterator.remove()
                }
                count++
            }
        }
        mLocationMap[latlong] = location
    }

    /**
     * deleteCare runs only on the positive button; the negative button just closes the dialog.
     */
    fun showDeleteConfirmDialog(refId: String) {
        CommonDialog(mActivity).setMessage(getString(R.string.confirm_content))
                .setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                    override fun onPositiveClick() {
                        deleteCare(refId)
                    }

                    override fun onNegtiveClick() {

                    }
                })
                .setPositive("确认").show()
    }

    private fun deleteCare(refId: String) {
        // The reply is read as a string map, its "message" entry is shown as a toast, and the list
        // is reloaded.
        HttpHelper.getApiService().deleteCare(refId).enqueue(object : ApiCallBack<Any>() {
            override fun onSuccess(result: Any) {
                val response = result as Map<String, String>
                ToastUtils.showShort(response["message"])
                getAllCareList()
            }
        })
    }

    fun fixCare(refId: String,relationship:String) {
        // Sends the id and the new relationship as a FriendRes. On success it shows the server
        // message and reloads the list.
        HttpHelper.getApiService().fixCare(FriendRes(refId,relationship)).enqueue(object : ApiCallBack<Any>() {
            override fun onSuccess(result: Any) {
                val response = result as Map<String, String>
                ToastUtils.showShort(response["message"])
                getAllCareList()
            }
        })
    }

    companion object {
        private const val TAG = "EntranceGuanxinTab"
    }
}
