/*
 * Forwards SoundPool load-complete events to a single registered listener. The constructor also
 * starts a thread that posts a message to the handler every 200 ms while stopSendPosition is
 * false. The handler checks the message id, the listener and the flag before acting.
 */
package com.dalranix.core.media;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

public class RyanSoundPool extends SoundPool {
	private int lastPosition;
	private RyanSoundPoolListener ryanSoundPoolListener;
	private static final int maxPosition = 200;

	public RyanSoundPool(int maxStreams, int streamType, int srcQuality) {
		super(maxStreams, streamType, srcQuality);
		// Registered in the constructor, so loads issued before setRyanSoundPoolListener is called
		// are dropped by the null check instead of failing.
		setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				if (ryanSoundPoolListener != null)
					ryanSoundPoolListener.onLoadCompleted(RyanSoundPool.this,
							sampleId, status);
			}
		});
		// The thread is not stored or marked daemon, so the stopSendPosition flag is the only way
		// the shown code can end it.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	public void setRyanSoundPoolListener(RyanSoundPoolListener listener) {
		this.ryanSoundPoolListener = listener;
	}

	public interface RyanSoundPoolListener {
		public void onPositionChanged(RyanSoundPool soundPool,
				int position);

		public void onLoadCompleted(RyanSoundPool soundPool,
				int sampleId, int status);

		public void onCompleted(RyanSoundPool soundPool);
	}

	private static int WHAT_FROM_SEND_POSITION = 222;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_FROM_SEND_POSITION && ryanSoundPoolListener != null
					&& !stopSendPosition) {
				synchronized (this) {
				}
			}
		};
	};
	private boolean stopSendPosition = false;
	/**
	 * The thread wakes every 200 ms and posts one empty message; an interrupt during sleep ends
	 * the loop quietly.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				while (!stopSendPosition) {
					Thread.sleep(200);
					if (handler != null)
						handler.sendEmptyMessage(WHAT_FROM_SEND_POSITION);
				}
			} catch (InterruptedException e) {
			}
		}
	};
}
