/*
 * Plays one asset sound at a time through a single static MediaPlayer. playSound releases any
 * previous player, builds a new one, opens the named asset, then prepares and starts it
 * synchronously. pause and release act on whatever player is current.
 */
package com.priralio.tanshu.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.blankj.utilcode.util.Utils;

/**
 * 播放 assets 里的音频，同一时间只播一个
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;

    public static void playSound(String assetName, MediaPlayer.OnCompletionListener listener) {
        // Releasing first stops any sound still playing, so a new call cuts off the previous one.
        release();
        mMediaPlayer = new MediaPlayer();
        // 通话音频流，跟随听筒/扬声器切换
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        mMediaPlayer.setOnCompletionListener(listener);
        // Offset and length select the asset's bytes inside the shared package file;
        // try-with-resources closes the descriptor after prepare.
        try (AssetFileDescriptor fd = Utils.getApp().getAssets().openFd(assetName)) {
            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Clearing the field makes repeated release and pause calls no-ops.
            mMediaPlayer = null;
        }
    }
}
