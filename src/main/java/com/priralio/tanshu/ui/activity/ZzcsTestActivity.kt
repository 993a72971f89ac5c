/*
 * Runs a paged quiz: the `ZzcsRes` passed in through the intent has its questions split into pages
 * of three, and each page is shown as a `ZzcsFragment` in a `ViewPager2`. Swiping is turned off,
 * so pages change only through `setCurrentItem`. Answers are stored through `setScore` in a shared
 * map keyed by position. `viewResult` sums that map, opens `ZzcsResultActivity` with the total and
 * finishes this screen.
 */
package com.priralio.tanshu.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ColorUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.response.ZzcsRes
import com.priralio.tanshu.ui.fragment.ZzcsFragment
import kotlinx.android.synthetic.main.activity_zzcs_test.*

class ZzcsTestActivity : BaseActivity() {

    // Set in `initViewPager` and read again by `viewResult`, so `viewResult` must not run before
    // `onCreate`.
    private lateinit var zzcs: ZzcsRes
    // Writing the same position again replaces its weight, so each position counts only once in
    // the total.
    private val scoreMap = HashMap<Int, Int>()

    val score: HashMap<Int, Int>
        get() = scoreMap

    companion object {

        /**
         * This is the only shown place that adds the "zzcs" extra. `initViewPager` uses `!!` on
         * that extra, so starting this activity any other way throws.
         */
        @JvmStatic
        fun start(context: Context, zzcs: ZzcsRes) {
            val intent = Intent(context, ZzcsTestActivity::class.java).apply {
                putExtra("zzcs", zzcs)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zzcs_test)

        // This fixed title stays until the page callback writes "page/total" into `tv_title`.
        initToolBar(toolbar, "1/5")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.statusBarColor = ColorUtils.getColor(R.color.ffc8c3ff)
        }

        initViewPager()
    }

    private fun initViewPager() {
        zzcs = intent.getParcelableExtra<ZzcsRes>("zzcs")!!
        val questionList = zzcs.test.questions
        // Three questions per page; leftover questions are not shown
        val pageSize = questionList.size / 3

        val fragmentList = ArrayList<Fragment>(pageSize)
        for (index in 0 until pageSize) {
            val subList = questionList.subList(index * 3, index * 3 + 3).toList()
            fragmentList.add(ZzcsFragment.newInstance(subList, index, pageSize))
        }

        viewpager2.apply {
            // -1 is ViewPager2's default limit, so pages outside the screen are not kept built
            // ahead of time.
            offscreenPageLimit = -1
            adapter = object: FragmentStateAdapter(supportFragmentManager, lifecycle) {
                override fun createFragment(position: Int): Fragment {
                    // Returns the fragments built up front, rather than new ones per call.
                    return fragmentList[position]
                }

                override fun getItemCount(): Int {
                    return pageSize
                }
            }
            isUserInputEnabled = false
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    tv_title.text = "${position + 1}/$pageSize"
                }
            })
            currentItem = 0
        }
    }

   // With user input off, this is the only way pages change.
   fun setCurrentItem(position: Int) {
        viewpager2.setCurrentItem(position)
    }

    fun viewResult() {
        val score: Int = scoreMap.entries.sumBy { it.value }

        ZzcsResultActivity.start(this, score, zzcs)
        finish()
    }

    fun setScore(position: Int, weight: Int) {
        scoreMap[position] = weight
    }
}
