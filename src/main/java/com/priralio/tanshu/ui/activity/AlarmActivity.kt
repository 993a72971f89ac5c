/*
 * Plays a bundled alarm sound at full music-stream volume, and one button switches it on and off.
 * The lazily created MediaPlayer is shared by the click handler and onDestroy. The isPlaying flag
 * picks the branch a tap takes, and the button's text and colours follow it. Starting seeks to the
 * beginning, while stopping only pauses, so the same player serves every tap.
 */
package com.priralio.tanshu.ui.activity

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.VolumeUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity

/** 警报器 */
class AlarmActivity : BaseActivity() {

    /**
     * Created on first access, so if the button is never tapped, onDestroy creates it only to
     * release it.
     */
    private val player: MediaPlayer by lazy { MediaPlayer.create(this@AlarmActivity, R.raw.alarm) }

    // 标识是否正在播放铃声
    var isPlaying: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_alarm)
        initToolBar(findViewById<RelativeLayout>(R.id.toolbar), "警报器")

        findViewById<Button>(R.id.btn_alarm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A tap while playing pauses and restores the open look; otherwise it shows the
                // close look and starts the sound.
                if (isPlaying) {
                    findViewById<Button>(R.id.btn_alarm).text = getString(R.string.open_alarm)
                    findViewById<Button>(R.id.btn_alarm).setTextColor(ColorUtils.getColor(R.color.white))
                    findViewById<Button>(R.id.btn_alarm).setBackgroundResource(R.drawable.bg_r26_fe386b)
                    isPlaying = false
                    // 暂停播放
                    player.pause()
                } else {
                    findViewById<Button>(R.id.btn_alarm).text = getString(R.string.close_alarm)
                    findViewById<Button>(R.id.btn_alarm).setTextColor(ColorUtils.getColor(R.color.fffe386b))
                    findViewById<Button>(R.id.btn_alarm).setBackgroundResource(R.drawable.bg_r26_fe386b_stroke)
                    isPlaying = true
                    // 最大化音量播放
                    VolumeUtils.setVolume(
                        AudioManager.STREAM_MUSIC,
                        VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC),
                        AudioManager.FLAG_SHOW_UI
                    )
                    // 重头开始
                    player.seekTo(0)
                    // 播放
                    player.start()
                    // 设置循环
                    player.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                        // The first completion restarts playback and turns on looping, so later
                        // rounds repeat without this callback.
                        override fun onCompletion(mp: MediaPlayer?) {
                            player.start()
                            player.isLooping = true
                        }
                    })
                }
            }
        })
    }

    override fun onDestroy() {
        // 释放资源
        if (player.isPlaying) {
            // Release follows in every case, so the player must not be touched after this.
            player.stop()
        }
        player.release()
        super.onDestroy()
    }
}
