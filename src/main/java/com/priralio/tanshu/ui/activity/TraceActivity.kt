/*
 * Draws on an AMap view the positions recorded for the current user, or for a followed person,
 * within a chosen time range. onCreate reads the extras, centres the map on the last known
 * position, fills both time fields with the past hour and runs query once. After that, the pickers
 * edit the fields and the query button runs query again. query parses both fields, sends the range
 * to one of two endpoints and passes the decoded points to drawTrace, which redraws the line, the
 * markers and the camera. The two TextViews are the only store of the range. The MapView is
 * forwarded every lifecycle callback through the overrides below.
 */
package com.priralio.tanshu.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.response.LocationInfoRes
import com.priralio.tanshu.datepicker.TimePickerManager
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.util.LoadDialogUtils
import com.priralio.tanshu.util.UserManager
import kotlinx.android.synthetic.main.activity_trace.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * 轨迹页面: positions of oneself or a friend between two times
 */
class TraceActivity : BaseActivity() {

    /**
     * The refId extra of the person whose trace is shown. When it is null or empty, the trace is
     * the user's own.
     */
    private var mRefId: String? = null
    /**
     * Decides both the toolbar title and which endpoint query calls.
     */
    private var isSelf = true
    private lateinit var aMap: AMap
    private lateinit var mTimePickerManager: TimePickerManager
    /**
     * Used to display the time fields, to seed the picker and to parse the range in query, so all
     * three depend on this one pattern. Its minute precision is why query pads the end time.
     */
    private val mFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trace)

        mRefId = intent.getStringExtra("refId")
        // A missing refId, or one equal to the logged-in user's refId, both count as oneself. So
        // opening one's own row from a list still uses the own-position endpoint.
        isSelf = mRefId.isNullOrEmpty() || mRefId == UserManager.getInstance().refId
        val name = intent.getStringExtra("name")
        // For another person, the title uses the name extra, or "TA" when the name is missing or
        // empty.
        initToolBar(toolbar, if (isSelf) "我的轨迹" else "${if (name.isNullOrEmpty()) "TA" else name}的轨迹")

        mapView.onCreate(savedInstanceState)
        aMap = mapView.map
        // 最后位置 "lon,lat"
        toLatLng(intent.getStringExtra("geo"))?.let {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 16f))
        }

        // 默认查询最近一小时
        val now = System.currentTimeMillis()
        // The default range is the past hour. For example, at 14:30 the fields read 13:30 and
        // 14:30.
        tv_start_time.text = mFormat.format(Date(now - 60 * 60 * 1000))
        tv_end_time.text = mFormat.format(Date(now))

        mTimePickerManager = TimePickerManager(this)
        mTimePickerManager.setListener(object : TimePickerManager.TimePickerInterface {
            // Both the final pick and each live wheel change write into the field the picker was
            // opened for, so that field always shows the latest wheel value.
            override fun setTime(date: String, viewId: Int) {
                timeView(viewId).text = date
            }

            override fun setTimeSelectChangeListener(date: String, viewId: Int) {
                timeView(viewId).text = date
            }
        })
        tv_start_time.setOnClickListener { showTimePicker(1) }
        tv_end_time.setOnClickListener { showTimePicker(2) }
        btn_query.setOnClickListener { query() }
        query()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }

    /**
     * viewId 1 = 开始时间, 2 = 结束时间
     */
    private fun timeView(viewId: Int): TextView = if (viewId == 1) tv_start_time else tv_end_time

    private fun showTimePicker(viewId: Int) {
        val calendar = Calendar.getInstance()
        // Seeds the picker from the text currently shown, so it opens on the time the field
        // displays.
        calendar.time = mFormat.parse(timeView(viewId).text.toString())!!
        mTimePickerManager.show(viewId, calendar)
    }

    /**
     * 查询轨迹
     */
    private fun query() {
        val start = mFormat.parse(tv_start_time.text.toString())!!.time
        val end = mFormat.parse(tv_end_time.text.toString())!!.time
        // Equal minutes are rejected too. This check compares the unpadded times, before 59_999 is
        // added below.
        if (end <= start) {
            ToastUtils.showShort("结束时间需晚于开始时间")
            return
        }
        val map = HashMap<String, Any>()
        map["start_time"] = start
        // 结束时间只显示到分钟: 这一整分钟都算在内, 刚上报的位置也能查到
        map["end_time"] = end + 59_999
        val api = HttpHelper.getApiService()
        // mRefId is sent only to the friend endpoint; the own-position endpoint gets just the time
        // map.
        val call = if (isSelf) api.getMyLocationInfos(map) else api.getCarePersonPosition(mRefId, map)
        addCall(call)
        LoadDialogUtils.showLoadingDialog(mActivity, "加载中")
        call.enqueue(object : ApiCallBack<LocationInfoRes>() {
            override fun onSuccess(res: LocationInfoRes) {
                LoadDialogUtils.closeDialog()
                // mapNotNull drops every position whose geo toLatLng cannot read. The count shown
                // can therefore be lower than the number of positions returned.
                drawTrace(res.positions.mapNotNull { toLatLng(it.geo) })
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    private fun drawTrace(points: List<LatLng>) {
        // Clearing runs before the empty check, so an empty result leaves a blank map instead of
        // the previous trace.
        aMap.clear()
        tv_count.text = "共${points.size}个位置点"
        if (points.isEmpty()) {
            ToastUtils.showShort("该时间段暂无轨迹")
            return
        }
        aMap.addPolyline(PolylineOptions().addAll(points).width(12f).color(ColorUtils.getColor(R.color.fffe386b)))
        aMap.addMarker(MarkerOptions().position(points.first()).title("起点"))
        aMap.addMarker(MarkerOptions().position(points.last()).title("终点"))
        // One point has no extent for bounds to frame, so it is centred at zoom 16, the same zoom
        // onCreate uses for the last position.
        if (points.size == 1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points[0], 16f))
        } else {
            val builder = LatLngBounds.Builder()
            points.forEach { builder.include(it) }
            // The 100 is padding around the bounds, so the start and end markers do not sit on the
            // map's edge.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
        }
    }

    /**
     * geo is "lon,lat"; null when it can't be read
     */
    private fun toLatLng(geo: String?): LatLng? {
        // Longitude comes first. For example, "116.4, 39.9" gives LatLng(39.9, 116.4). Any fields
        // after the second are ignored.
        val split = geo?.split(",") ?: return null
        if (split.size < 2) return null
        val lon = split[0].trim().toDoubleOrNull() ?: return null
        val lat = split[1].trim().toDoubleOrNull() ?: return null
        return LatLng(lat, lon)
    }
}
