/*
 * Shows permission-setting guidance, stored as a JSON list under the "guidance" key of SPUtils.
 * When that key already holds data, the text shows at once. Otherwise the fragment registers a
 * preference listener, opens a loading dialog and starts CommonIntentService to fetch the
 * guidance. When the key is written, the listener renders the text. onDestroyView removes the
 * listener, so a later write does not touch a destroyed view.
 */
package com.priralio.tanshu.ui.dialog

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.priralio.tanshu.CommonIntentService
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseDialogFragment
import com.priralio.tanshu.bean.response.PermissionSettingRes
import com.priralio.tanshu.util.LoadDialogUtils

/**
 * 权限设置指引，内容为本地保存的guidance，没有时去服务端拉取
 */
class PermissionSettingDialogFragment : BaseDialogFragment() {

    /**
     * Null until onViewCreated. showGuidance writes through ?., so a call made without a view has
     * no effect.
     */
    private var tvContent: TextView? = null

    // SPUtils默认存在"spUtils"里，拉取完成后刷新内容
    private val mListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "guidance") showGuidance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_permission_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvContent = view.findViewById(R.id.tv_content)
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        // With guidance already stored, no listener is registered and no fetch starts.
        if (showGuidance()) return
        preferences().registerOnSharedPreferenceChangeListener(mListener)
        LoadDialogUtils.showLoadingDialog(requireActivity())
        CommonIntentService.startActionGetGuidance(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        preferences().unregisterOnSharedPreferenceChangeListener(mListener)
    }

    private fun preferences() = requireContext().getSharedPreferences("spUtils", Context.MODE_PRIVATE)

    /**
     * @return 是否有保存的指引
     */
    private fun showGuidance(): Boolean {
        val json = SPUtils.getInstance().getString("guidance")
        if (json.isNullOrEmpty()) return false
        // Each item becomes its title line followed by its content, with a blank line between
        // items. For example, two items give "A\nx\n\nB\ny".
        val list: List<PermissionSettingRes> =
            Gson().fromJson(json, object : TypeToken<List<PermissionSettingRes>>() {}.type)
        tvContent?.text = list.joinToString("\n\n") { "${it.title}\n${it.content}" }
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance() = PermissionSettingDialogFragment()
    }
}
