/*
 * Fills a banner with Lottie animations, one per `MoneyBannerBean`. It is tied to the `Banner` it
 * feeds so that it can move that banner. Each bind stops any animation still running and loads the
 * bean's animation file. Only position 0, on its first bind, plays the animation and gets an end
 * listener. That listener, 2 seconds after the animation ends, moves the banner to item 1.
 * `holderMap` records the last holder bound to each position, and it is what stops position 0 from
 * being set up twice.
 */
package com.priralio.tanshu.ui.adapter

import android.animation.Animator
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.priralio.tanshu.FindToolerApplication
import com.priralio.tanshu.R
import com.priralio.tanshu.bean.MoneyBannerBean
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

class MoneyBannerAdapter(
    data: MutableList<MoneyBannerBean>?,
    val banner: Banner<MoneyBannerBean, MoneyBannerAdapter>
) : BannerAdapter<MoneyBannerBean, MoneyBannerAdapter.LottieHolder>(data) {

    companion object {
        private const val TAG = "MoneyBannerAdapter"
    }

    /**
     * Sized from the starting data but filled in `onBindView`. A rebind of a position overwrites
     * its entry.
     */
    var holderMap = SparseArray<LottieHolder>(data?.size ?: 0)

    /**
     * Created lazily on the main looper, so delayed banner moves run on the UI thread.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): LottieHolder {
        // Inflates with the application instance rather than the parent's context.
        val view = LayoutInflater.from(FindToolerApplication.getInstance())
            .inflate(R.layout.layout_money_banner_lottie, parent, false)
        val animationView: LottieAnimationView =
            view.findViewById(R.id.lottie_view)
        // Replaces the inflated layout params so that the animation fills the page's
        // `FrameLayout`.
        animationView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        return LottieHolder(view, animationView)
    }

    override fun onBindView(holder: LottieHolder, data: MoneyBannerBean?, position: Int, size: Int) {
        Log.i(TAG, "onBindView, position:$position")
        val lottieView = holder.lottieView

        holder.mPosition = position

        // Reads the item through `getData(position)` instead of using the `data` parameter.
        val bannerData: MoneyBannerBean = getData(position)
        // 设置动画状态
        lottieView.apply {
            // A recycled holder may still be playing an earlier animation, so it is cancelled
            // before a new file is loaded.
            if (isAnimating) {
                cancelAnimation()
            }
            setAnimation(bannerData.lottieFileName)
            // `holderMap[0]` is still null only before position 0 is first recorded at the end of
            // this method. This keeps later binds of position 0 from adding more listeners.
            if (position == 0 && holderMap[0] == null) {
                holder.lottieView.addAnimatorListener(object: Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        this@MoneyBannerAdapter.handler.postDelayed({
                            // With only one real item there is nowhere to move, so the banner
                            // stays put.
                            if(realCount > 1){
                                banner.setCurrentItem(1)
                            }
                        },2000)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                playAnimation()
            }
        }

        holderMap.put(position, holder)
    }

    class LottieHolder(view: View, val lottieView: LottieAnimationView) :
        RecyclerView.ViewHolder(view) {

        /**
         * Starts at -1 until a position is bound.
         */
        var mPosition: Int = -1
    }

}
