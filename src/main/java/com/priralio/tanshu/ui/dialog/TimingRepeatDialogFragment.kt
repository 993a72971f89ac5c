/*
 * Shows a bottom sheet listing fixed repeat intervals, marks the row whose label equals the string
 * passed to newInstance, and lets the user move that mark by tapping rows. The selection is held
 * in two places that must stay in step: the isSelected flag on each TimingBean in timing, and the
 * index mSelectedPos. The adapter reads only the flag when it styles a row. The confirm button
 * only dismisses the sheet.
 */
package com.priralio.tanshu.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseBottomSheetDialogFragment
import com.priralio.tanshu.bean.TimingBean

/**
 * Bundle key shared by newInstance, which writes the option, and onCreate, which reads it back.
 */
private const val ARG_SELECTED_OPTION = "param1"

/**
 * A bottom sheet dialog for choosing a timing repeat option.
 * Use the [TimingRepeatDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TimingRepeatDialogFragment : BaseBottomSheetDialogFragment() {
    /**
     * Label to preselect. It stays empty when no arguments are set, which matches no row, so the
     * first row keeps its default mark.
     */
    private var mSelectedOption: String = ""
    /**
     * Index of the one row whose isSelected is true. It starts at 0 because the first bean is
     * built already selected.
     */
    var mSelectedPos = 0
    val timing = ArrayList<TimingBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mSelectedOption = it.getString(ARG_SELECTED_OPTION).orEmpty()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_timing_repeat_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        timing.add(TimingBean("不重复", true))
        timing.add(TimingBean("5分钟"))
        timing.add(TimingBean("10分钟"))
        timing.add(TimingBean("15分钟"))
        timing.add(TimingBean("20分钟"))

        // Moves the mark to the row whose label equals mSelectedOption. Clearing
        // timing[mSelectedPos] first keeps a single row selected: an option equal to the third
        // label clears row 0, sets mSelectedPos to 2 and marks row 2. With no match, nothing
        // changes.
        timing.withIndex().forEach {
            if (it.value.repeat == mSelectedOption) {
                timing[mSelectedPos].isSelected = false
                mSelectedPos = it.index
                it.value.isSelected = true
            }
        }

        val adapter = object :
            BaseQuickAdapter<TimingBean, BaseViewHolder>(R.layout.item_timing_repeat, timing) {
            // Both branches set color, background and size, so a recycled view never keeps the
            // style of the row it showed before.
            override fun convert(holder: BaseViewHolder, item: TimingBean) {
                val tvRepeat = holder.getView<TextView>(R.id.tv_repeat)
                tvRepeat.text = item.repeat
                tvRepeat.isSelected = item.isSelected
                if (item.isSelected) {
                    tvRepeat.setTextColor(ColorUtils.getColor(R.color.ff333333))
                    tvRepeat.setBackgroundColor(ColorUtils.getColor(R.color.fff5f5f5))
                    tvRepeat.textSize = 20f
                } else {
                    tvRepeat.setTextColor(ColorUtils.getColor(R.color.ff666666))
                    tvRepeat.textSize = 16f
                    tvRepeat.setBackgroundColor(ColorUtils.getColor(R.color.white))
                }
            }
        }
        // Tapping the row that is already marked does nothing. Otherwise the old row is unmarked
        // and both rows are redrawn through notifyItemChanged, which runs convert again for each.
        adapter.setOnItemClickListener { _, _, position ->
            if (mSelectedPos != position) {
                timing.get(mSelectedPos).isSelected = false
                adapter.notifyItemChanged(mSelectedPos)
                mSelectedPos = position
                timing.get(mSelectedPos).isSelected = true
                adapter.notifyItemChanged(mSelectedPos)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            setHasFixedSize(true)
            this.adapter = adapter
        }

        // The choice is not handed anywhere here; it stays readable through the public
        // mSelectedPos and timing.
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismissAllowingStateLoss()
        }

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param selectedOption The currently selected repeat option.
         * @return A new instance of fragment TimingRepeatDialogFragment.
         */
        @JvmStatic
        fun newInstance(selectedOption: String) =
            TimingRepeatDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SELECTED_OPTION, selectedOption)
                }
            }
    }
}
