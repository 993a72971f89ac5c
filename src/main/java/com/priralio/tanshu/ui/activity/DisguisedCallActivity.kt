/*
 * Shows a simulated incoming call. It routes audio to the speaker in in-call mode and loops a
 * ringtone through MediaManager until the user answers or hangs up. Answering switches to earpiece
 * communication mode, enables the speaker toggle, starts a Chronometer from zero and loops a
 * second recording. After that, the toggle flips between earpiece and speaker based on
 * isHandsFree. Every handler shares the AudioManager fetched in onCreate, and back and destroy
 * return it to normal mode, while the remaining buttons just show a toast.
 */
package com.priralio.tanshu.ui.activity

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.util.MediaManager
import com.priralio.tanshu.util.StatusBarUtil
import com.priralio.tanshu.util.extension.registerOnClickListener

/**
 * 仿真的用来伪装的来电
 */
class DisguisedCallActivity : AppCompatActivity() {

    /**
     * Nullable, so every use goes through ?. and the audio routing is skipped if no service is
     * returned.
     */
    private var am: AudioManager? = null
    /**
     * Starts false even though onCreate turns the speaker on; after answering, the route is the
     * earpiece, which matches false.
     */
    private var isHandsFree: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this, false)
        setContentView(R.layout.activity_disguised_call)

        // The listeners read am only when tapped, which is after onCreate assigns it below.
        initEvent()

        am = (getSystemService(Context.AUDIO_SERVICE) as AudioManager?)
        am?.isSpeakerphoneOn = true
        am?.mode = AudioManager.MODE_IN_CALL
        // 播放响铃
        MediaManager.playSound("iphone_incall_ring.mp3", object : MediaPlayer.OnCompletionListener {
            // The first completion restarts the ring and sets looping, so it repeats until
            // MediaManager is paused or released.
            override fun onCompletion(mp: MediaPlayer) {
                mp.start()
                mp.isLooping = true
            }
        })
    }

    private fun initEvent() {
        registerOnClickListener(
            arrayOf<View>(
                findViewById<ImageView>(R.id.iv_hang_up),
                findViewById<ImageView>(R.id.iv_turn_on),
                findViewById<TextView>(R.id.tv_mute),
                findViewById<TextView>(R.id.tv_keyboard),
                findViewById<TextView>(R.id.tv_hands_free),
                findViewById<TextView>(R.id.tv_add),
                findViewById<TextView>(R.id.tv_facetime),
                findViewById<TextView>(R.id.tv_contact)
            )
        ) {
            // One lambda serves all eight views, dispatched by view id; any id without its own
            // branch falls through to the toast.
            when (it.id) {
                com.chuangao.shouji.R.id.iv_hang_up -> {
                    finish()
                }
                com.chuangao.shouji.R.id.iv_turn_on -> {
                    am?.isSpeakerphoneOn = false
                    am?.mode = AudioManager.MODE_IN_COMMUNICATION
                    // Enabled on answering; isHandsFree is still false here, which agrees with the
                    // earpiece route just set.
                    findViewById<TextView>(R.id.tv_hands_free).isEnabled = true
                    findViewById<ImageView>(R.id.iv_turn_on).visibility = View.GONE
                    findViewById<Chronometer>(R.id.chronometer).visibility = View.VISIBLE
                    setHandsFreeIcon(R.mipmap.ic_call_hands_free)
                    // Setting base to the current elapsed time makes the timer count from zero at
                    // the moment of answering.
                    findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
                    findViewById<Chronometer>(R.id.chronometer).start()
                    // 播放循环通话声音
                    MediaManager.playSound("disguised_call.mp3", object : MediaPlayer.OnCompletionListener {
                        override fun onCompletion(mp: MediaPlayer) {
                            mp.start()
                            mp.isLooping = true
                        }
                    })
                }
                com.chuangao.shouji.R.id.tv_hands_free -> {
                    // Example: the first tap after answering sees false, so it lights the icon and
                    // moves audio to the speaker in in-call mode; the next tap sees true and
                    // returns to the earpiece.
                    if (isHandsFree) {
                        setHandsFreeIcon(R.mipmap.ic_call_hands_free)
                        // 听筒模式
                        am?.isSpeakerphoneOn = false
                        am?.mode = AudioManager.MODE_IN_COMMUNICATION
                    } else {
                        setHandsFreeIcon(R.mipmap.ic_call_hands_free_light)
                        am?.isSpeakerphoneOn = true
                        am?.mode = AudioManager.MODE_IN_CALL
                    }
                    isHandsFree = !isHandsFree
                }
                else -> {
                    ToastUtils.showShort("这里仅用来伪装")
                }
            }
        }
    }

    // 设置扬声器的按钮图标
    private fun setHandsFreeIcon(iconRes: Int) {
        // The icon goes in the top slot; the zeros leave the other three sides without a drawable.
        findViewById<TextView>(R.id.tv_hands_free).setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
    }

    override fun onBackPressed() {
        // Only pauses here; releasing the player is left to onDestroy.
        MediaManager.pause()
        am?.mode = AudioManager.MODE_NORMAL
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Runs on every exit, including hang up through finish(), so normal audio is restored here too.
        MediaManager.release()
        // The speaker is switched off explicitly, since onCreate or the toggle may have left it
        // on.
        am?.isSpeakerphoneOn = false
        am?.mode = AudioManager.MODE_NORMAL
        super.onDestroy()
    }
}
