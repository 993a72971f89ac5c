/*
 * Renders one page of a paged two-choice questionnaire hosted by ZzcsTestActivity. The host's
 * score map, keyed by question id, holds every answer. Each tick on a row writes the chosen
 * option's weight into that map through setScore, and updateBottomTip checks the page against the
 * map to decide whether moving on is allowed. onViewCreated runs updateBottomView, which builds
 * questionAdapter, before any click can reach updateBottomTip. The back and next buttons move the
 * host by pageNo ± 1, and next on the final page asks the host for the result instead.
 */
package com.priralio.tanshu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.priralio.tanshu.R
import com.priralio.tanshu.bean.response.Question
import com.priralio.tanshu.ui.activity.ZzcsTestActivity

/**
 * A simple [Fragment] subclass.
 * Use the [ZzcsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ZzcsFragment : Fragment() {
    /**
     * Questions for this page only, read back from the arguments and shown in order.
     */
    private var questions: ArrayList<Question>? = null
    /**
     * Zero-based page index. pageSize is the page count, so pageNo + 1 == pageSize marks the last
     * page.
     */
    private var pageNo = 0
    private var pageSize = 0
    /**
     * Assigned only in initQuestionAdapter; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var questionAdapter: BaseQuickAdapter<Question, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            questions = it.getParcelableArrayList("param1")
            pageNo = it.getInt("param2")
            pageSize = it.getInt("param3")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_zzcs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateBottomView()

        // updateBottomView hides this button on the first page, so a tap never asks for page -1.
        requireView().findViewById<TextView>(R.id.tv_last).setOnClickListener {
            (requireActivity() as ZzcsTestActivity).setCurrentItem(pageNo - 1)
        }
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Blocks moving on while any question on this page has no answer. Going back is never
            // blocked.
            if (updateBottomTip())
                return@setOnClickListener

            // With pageSize 5, page index 4 is the last one, so the tap opens the result rather
            // than asking for page 5.
            if (pageNo + 1 == pageSize) {
                (requireActivity() as ZzcsTestActivity).viewResult()
            } else {
                (requireActivity() as ZzcsTestActivity).setCurrentItem(pageNo + 1)
            }
        }
    }

    /**
     * Returns true if any question on this page has no entry in the host's score map. With
     * isShowToast false, an unanswered page leaves the warning as it was; only a fully answered
     * page changes it, by hiding it.
     */
    fun updateBottomTip(isShowToast: Boolean = true): Boolean {
        val score = (requireActivity() as ZzcsTestActivity).score
        val q = questionAdapter.data.firstOrNull {
            !score.containsKey(it.id)
        }
        if (q != null) {
            if (isShowToast) {
                ToastUtils.showShort(R.string.there_is_a_question_not_selected)
                requireView().findViewById<TextView>(R.id.tv_not_selected).visibility = View
                    .VISIBLE
            }
            return true
        }
        requireView().findViewById<TextView>(R.id.tv_not_selected).visibility = View
            .GONE
        return false
    }

    private fun updateBottomView() {
        // The first page hides back and keeps the layout's own next label. Later pages show back
        // and label next either as the result button, with a check tip, on the last page, or as
        // the next-page button.
        if (pageNo == 0) {
            requireView().findViewById<TextView>(R.id.tv_last).visibility = View.GONE

        } else {
            if (pageNo + 1 == pageSize) {
                requireView().findViewById<TextView>(R.id.tv_last).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_check_tip).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_next).text = "查看结果"
            } else {
                requireView().findViewById<TextView>(R.id.tv_last).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_next).setText(R.string.next_page)
            }
        }

        initQuestionAdapter()
    }

    private fun initQuestionAdapter() {
        questionAdapter =
            object : BaseQuickAdapter<Question, BaseViewHolder>(R.layout.item_zzcs, questions) {
                override fun convert(holder: BaseViewHolder, item: Question) {
                    holder.setText(R.id.rtv_num, item.id.toString())
                    holder.setText(R.id.tv_question, item.qText)
                    val rb1 = holder.getView<RadioButton>(R.id.rb_1)
                    val rb2 = holder.getView<RadioButton>(R.id.rb_2)
                    // A recycled row still shows the check of the question it held before: show this
                    // question's stored answer instead, without scoring it again.
                    val rg = holder.getView<RadioGroup>(R.id.rg_option)
                    rg.setOnCheckedChangeListener(null)
                    val weight = (requireActivity() as ZzcsTestActivity).score[item.id]
                    if (weight == null) rg.clearCheck() else rg.check(if (weight == item.options[0].weight) R.id.rb_1 else R.id.rb_2)

                    // Attached after the restore above, so only user taps reach setScore. The
                    // stored score is the option weight read back from the button tag.
                    holder.getView<RadioGroup>(R.id.rg_option).setOnCheckedChangeListener { _,
                                                                                            checkedId ->
                        when (checkedId) {
                            R.id.rb_1 -> (requireActivity() as ZzcsTestActivity).setScore(
                                item.id,
                                rb1.tag.toString().toInt()
                            )
                            R.id.rb_2 -> (requireActivity() as ZzcsTestActivity).setScore(
                                item.id,
                                rb2.tag.toString().toInt()
                            )
                        }
                        // Passing false hides the warning once the last open question is answered,
                        // with no toast on each tick.
                        updateBottomTip(false)
                    }
                    // Tags are written after the listener is attached; the listener reads them
                    // only when a check changes.
                    if (item.options.size == 2) {
                        rb1.text = item.options[0].aText
                        rb1.tag = item.options[0].weight
                        rb2.text = item.options[1].aText
                        rb2.tag = item.options[1].weight
                    }
                }

            }

        requireView().findViewById<RecyclerView>(R.id.rv_question).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            setHasFixedSize(false)
            adapter = questionAdapter
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(questions: List<Question>, pageNo: Int, pageSize: Int) = ZzcsFragment()
            .apply {
                arguments = Bundle().apply {
                    // Keys param1 to param3 are read back in onCreate. The list must be an
                    // ArrayList at runtime for this cast to succeed.
                    putParcelableArrayList("param1", questions as ArrayList<Question>)
                    putInt("param2", pageNo)
                    putInt("param3", pageSize)
                }
            }
    }
}
