/*
 * A dialog with one phone field. Confirm trims the input and rejects empty or blank input with a
 * toast. Otherwise it passes the number to the hosting RegularHelpActivity's uploadContact and
 * dismisses. The close icon dismisses without submitting. No check beyond non-emptiness is made
 * here.
 */
package com.priralio.tanshu.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseDialogFragment
import com.priralio.tanshu.ui.activity.RegularHelpActivity

/**
 * 添加紧急联系人，提交交给RegularHelpActivity.uploadContact
 */
class AddContactDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_add_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val etPhone = view.findViewById<EditText>(R.id.et_phone)
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtils.showShort("请输入手机号")
                return@setOnClickListener
            }
            (requireActivity() as RegularHelpActivity).uploadContact(phone)
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = AddContactDialogFragment()
    }
}
