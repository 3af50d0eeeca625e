/*
 * Extends MediaPlayer to report playback progress on a scale from 0 to 200. start() runs a daemon
 * thread that posts a message to the handler every 100 ms. The handler reads the position and
 * duration and calls the listener only when the scaled value changes. The shared stopSendPosition
 * flag ends the polling loop. Completion sets it; stop(), reset() and release() set it and also
 * drop the listener, so the listener must be registered again after them.
 */
package com.dalranix.core.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class RyanMediaPlayer extends MediaPlayer {
	private static int WHAT_FROM_SEND_POSITION = 222;
	private int lastPosition;
	private RyanMediaPlayerListener listener;
	private Thread thread;
	private static final int maxPosition = 200;

	/**
	 * Only sets the data source, so the caller still has to prepare the player before start(). An
	 * IOException is rethrown unchecked, keeping only its message.
	 */
	public static RyanMediaPlayer create(Context context, String uri) {
		try {
			RyanMediaPlayer mediaPlayer = new RyanMediaPlayer();
			mediaPlayer.setDataSource(uri);
			return mediaPlayer;
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}

	}

	public interface RyanMediaPlayerListener {
		public void onPositionChanged(MediaPlayer mediaPlayer,
				int position);

		public void onCompleted(MediaPlayer mediaPlayer);
	}

	public void setRyanMediaPlayerListener(RyanMediaPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
		// Cleared first so that a thread kept alive from an earlier start() keeps polling, and a
		// new thread does not exit at once.
		stopSendPosition = false;
		// A polling thread still running, as after pause(), is kept; otherwise start() spawns a
		// new one, which runs until stopSendPosition is set.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(runnable);
			thread.setDaemon(true);
			thread.setPriority(Thread.NORM_PRIORITY - 2);
			thread.start();
		}
		// Set again on every start(), replacing any OnCompletionListener registered earlier.
		setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stopSendPosition = true;
				if (listener != null)
					listener.onCompleted(RyanMediaPlayer.this);
			}
		});
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the player, and
	 * progress callbacks run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_FROM_SEND_POSITION && listener != null
					&& !stopSendPosition) {
				synchronized (this) {
					int currentPosition = getCurrentPosition();
					float duration = getDuration();
					// Scales the elapsed fraction to maxPosition: 30000 ms of 60000 ms gives 0.5 *
					// 200 = 100.
					int position = (int) ((float) currentPosition / duration * maxPosition);

					if (position < 0)
						position = 0;
					if (position > maxPosition)
						position = maxPosition;
					// lastPosition persists across start() calls, so resuming at the same scaled
					// point sends no repeat callback.
					if (lastPosition != position) {
						lastPosition = position;
						listener.onPositionChanged(RyanMediaPlayer.this,
								position);
					}
				}
			}
		};
	};
	private boolean stopSendPosition = false;
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Once the flag is set, the loop ends and the thread dies, so the next start()
				// creates a fresh thread.
				while (!stopSendPosition) {
					Thread.sleep(100);
					if (handler != null)
						handler.sendEmptyMessage(WHAT_FROM_SEND_POSITION);
				}
			} catch (InterruptedException e) {
			}
		}
	};

	private void stopSendPosition() {
		stopSendPosition = true;
		listener = null;
	}

	@Override
	public void reset() {
		super.reset();
		stopSendPosition();
	}

	@Override
	public void stop() throws IllegalStateException {
		super.stop();
		stopSendPosition();
	}

	@Override
	public void release() {
		super.release();
		stopSendPosition();
	}

}
