/*
 * A dialog for one followed person. It shows the name, lets the relationship be edited and saved,
 * or starts deletion. newInstance stores refid, relationship and name as arguments, so they
 * survive recreation, and onViewCreated reads them back. Both actions forward to the parent
 * EntranceGuanxinTab and then dismiss. The casts to that parent mean any other parent throws
 * ClassCastException.
 */
package com.priralio.tanshu.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseDialogFragment
import com.priralio.tanshu.bean.response.FriendRes
import com.priralio.tanshu.ui.fragment.EntranceGuanxinTab

/**
 * Argument keys shared by newInstance, which writes them, and onViewCreated, which reads them.
 */
private const val ARG_REFID = "refid"
private const val ARG_RELATIONSHIP = "relationship"
private const val ARG_NAME = "name"

/**
 * 关注人设置：修改关系、删除关注，由EntranceGuanxinTab的childFragmentManager弹出
 */
class FriendSettingDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_friend_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // orEmpty keeps refid non-null for the String parameters of fixCare and
        // showDeleteConfirmDialog.
        val refid = requireArguments().getString(ARG_REFID).orEmpty()
        val etRelationship = view.findViewById<EditText>(R.id.et_relationship)
        view.findViewById<TextView>(R.id.tv_name).text = requireArguments().getString(ARG_NAME)
        etRelationship.setText(requireArguments().getString(ARG_RELATIONSHIP))

        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btn_save).setOnClickListener {
            val relationship = etRelationship.text.toString().trim()
            // The check runs after trim, so whitespace-only input is rejected too.
            if (relationship.isEmpty()) {
                ToastUtils.showShort("请输入关系")
                return@setOnClickListener
            }
            (parentFragment as EntranceGuanxinTab).fixCare(refid, relationship)
            dismiss()
        }
        view.findViewById<View>(R.id.btn_delete).setOnClickListener {
            (parentFragment as EntranceGuanxinTab).showDeleteConfirmDialog(refid)
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(res: FriendRes) =
            FriendSettingDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_REFID, res.refid)
                    putString(ARG_RELATIONSHIP, res.relationship)
                    putString(ARG_NAME, res.name)
                }
            }
    }
}
