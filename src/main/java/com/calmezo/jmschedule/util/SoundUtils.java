/*
 * Plays raw-resource sounds and starts vibration. playSoundByMedia builds a fresh MediaPlayer on
 * every call and frees it when playback ends or setup fails. playSignSound goes through a
 * SoundPool that each call replaces, so only the newest pool stays alive. The do-not-disturb flag
 * in SharedPre, together with DateUtil.isInDisturbTime, mutes the R.raw.ok sound and all
 * vibration.
 */
package com.calmezo.jmschedule.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;

import java.io.IOException;

public class SoundUtils {

	/**
	 * Releases a player once playback finishes; nothing plays it again.
	 */
	private static final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.release();
		}
	};

	/**
	 * The pool of the last short sound; the next sound releases it.
	 */
	private static SoundPool lastSoundPool;

	/**
	 * 播放声音
	 *
	 * @param context 上下文
	 * @param raw     音频
	 */
	public static void playSoundByMedia(Context context, int raw) {
		// The outer catch handles failures outside the inner I/O block, such as runtime exceptions
		// from the player setup calls.
		try {
			MediaPlayer mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(beepListener);

			try {
				AssetFileDescriptor file = context.getResources().openRawResourceFd(raw);
				mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// This halves the output level on both the left and right channels.
				mMediaPlayer.setVolume(0.5f, 0.5f);
				// prepare is synchronous, so the calling thread blocks until the player is ready.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IOException e) {
				// If setup fails, playback never starts and the completion listener never fires,
				// so the player has to be released here.
				mMediaPlayer.release();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * 播放声音
	 *
	 * @param context 上下文
	 * @param raw     音频
	 */
	public static void playSignSound(Context context, int raw) {
		playShotSound(context, raw, false);
	}

	public static void playSignSound(Context context, int raw, boolean isLoop) {
		playShotSound(context, raw, isLoop);
	}

	private static void playShotSound(final Context context,
									  final int raw,
									  final boolean isLoop) {

		// 勿扰模式
		boolean noDisturb = SharedPre.instance().getBoolean("set_no_disturb_open");
		// Only R.raw.ok is muted during do-not-disturb time; every other resource plays no matter
		// what the setting is.
		if (raw == R.raw.ok && noDisturb && DateUtil.isInDisturbTime()) {
			return;
		}

		// Releasing the previous pool stops any sound it is still playing, including a loop
		// started by an earlier call.
		if (lastSoundPool != null) {
			lastSoundPool.release();
		}
		SoundPool soundPool;
		// API 21 and later use the builder with music-stream attributes. Older versions use the
		// legacy constructor on the system stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setMaxStreams(2);

			AudioAttributes.Builder audioAttrBuilder = new AudioAttributes.Builder();
			audioAttrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
			builder.setAudioAttributes(audioAttrBuilder.build());

			soundPool = builder.build();
		} else {
			soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		}

		// The pool is stored before loading, so the next call can release it even if this load has
		// not finished.
		lastSoundPool = soundPool;
		soundPool.load(context, raw, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// The pool loads exactly one sample, so the code plays sample id 1, the first id a
				// fresh pool hands out. A loop count of -1 repeats until the pool is released; 0
				// plays the sound once.
				soundPool.play(1, 1, 1, 0, isLoop ? -1 : 0, 1);
			}
		});
	}


	/**
	 * 震动
	 *
	 * @param context
	 * @param milliseconds 毫秒数
	 */
	public static void vibrator(Context context, long milliseconds) {
		// 执行震动前，先判断勿扰时间
		if (SharedPre.instance().getBoolean("set_no_disturb_open") && DateUtil.isInDisturbTime()) {
			return;
		}

		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
