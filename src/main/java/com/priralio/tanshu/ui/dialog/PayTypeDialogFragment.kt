/*
 * A bottom sheet that builds one radio button for each recognised entry in a comma-separated list
 * of pay types and preselects one. On confirm, it passes the chosen type to the host activity's
 * startPay. Each button's tag holds the raw type string, so startPay receives "alipay",
 * "wechatpay" or "weapp" rather than the label shown. The host is matched against five activity
 * types, and any other host just dismisses.
 */
package com.priralio.tanshu.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.blankj.utilcode.util.SizeUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseBottomSheetDialogFragment
import com.priralio.tanshu.ui.activity.FlbdActivity
import com.priralio.tanshu.ui.activity.FlbdCourseActivity
import com.priralio.tanshu.ui.activity.MoneyActivity
import com.priralio.tanshu.ui.activity.ZzcsActivity
import com.priralio.tanshu.ui.activity.ZzcsResultActivity

private const val ARG_PAY_TYPES = "pay_types"
private const val ARG_DEFAULT_PAY_TYPE = "default_pay_type"

/**
 * 选择支付方式，确认后交给宿主Activity的startPay
 */
class PayTypeDialogFragment : BaseBottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pay_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val payTypes = requireArguments().getString(ARG_PAY_TYPES).orEmpty()
        val defaultPayType = requireArguments().getString(ARG_DEFAULT_PAY_TYPE).orEmpty()
        val rgPayType = view.findViewById<RadioGroup>(R.id.rg_pay_type)

        // For example, "alipay, weapp,xyz" gives two buttons, and "xyz" is skipped.
        // "wechatpay,weapp" gives two buttons, both labelled "微信支付" but with different tags.
        payTypes.split(",").forEach {
            val type = it.trim()
            val name = when (type) {
                "alipay" -> "支付宝支付"
                //weapp 微信公众号 wechatpay 微信支付
                "wechatpay", "weapp" -> "微信支付"
                else -> return@forEach
            }
            val rb = RadioButton(requireContext())
            // Each button needs its own id, because RadioGroup.check and checkedRadioButtonId work
            // by id.
            rb.id = View.generateViewId()
            rb.tag = type
            rb.text = name
            rb.textSize = 16f
            rgPayType.addView(rb, RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f)))
            // If the default appears more than once, the last matching button ends up checked.
            if (type == defaultPayType) rgPayType.check(rb.id)
        }
        // 默认的支付方式不在列表里时选中第一个
        if (rgPayType.checkedRadioButtonId == View.NO_ID && rgPayType.childCount > 0) {
            // Runs only when at least one button was built; an empty list leaves nothing checked.
            rgPayType.check(rgPayType.getChildAt(0).id)
        }

        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            // With no button checked, which only happens when no type was recognised, confirm does
            // nothing and the sheet stays open.
            val payType = rgPayType.findViewById<View>(rgPayType.checkedRadioButtonId)?.tag as? String
                ?: return@setOnClickListener
            val host = requireActivity()
            // The sheet is dismissed before startPay runs, so it is already closing when payment
            // starts.
            dismiss()
            when (host) {
                is FlbdActivity -> host.startPay(payType)
                is FlbdCourseActivity -> host.startPay(payType)
                is ZzcsActivity -> host.startPay(payType)
                is ZzcsResultActivity -> host.startPay(payType)
                is MoneyActivity -> host.startPay(payType)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(payTypes: String, defaultPayType: String) =
            PayTypeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PAY_TYPES, payTypes)
                    putString(ARG_DEFAULT_PAY_TYPE, defaultPayType)
                }
            }
    }
}
