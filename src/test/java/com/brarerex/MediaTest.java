/*
 * Robolectric tests for the media helpers: a player and a sound pool that report through
 * listeners, WAV duration reading, the rate string from RecordRateUtil, installing an executable
 * and swapping bytes through ScreenCoreHandler, and saving a screenshot as JPEG. The player and
 * sound pool checks share one log list, which the player fills first and the sound pool then adds
 * to. Time moves through tick, which mixes the main looper's virtual clock with real sleeps so
 * work done off the main thread can post back before the looper runs again.
 */
package com.brarerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.*;
import android.os.Looper;
import com.brarerex.bakrec.ScreenCoreHandler;
import com.dalranix.core.app.ExApplication;
import com.dalranix.core.media.*;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Filled by the listeners in order; the sound pool entry is read at index 3 because the player
	 * has already added three entries.
	 */
	List<String> log = new ArrayList<>();

	/**
	 * Advances the main looper's clock by ms, then sleeps 250 ms of real time so threads outside
	 * the looper can post their callbacks, and idles once more to run what they posted; tick(0)
	 * does only that second half.
	 */
	void tick(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void players() throws Exception {
		// Registers a 1000 ms clip for the path so the shadow player can prepare it; the expected
		// log holds two position reports and then completion.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		RyanMediaPlayer mp = RyanMediaPlayer.create(ExApplication.Get(), "/a.mp3");
		mp.setRyanMediaPlayerListener(new RyanMediaPlayer.RyanMediaPlayerListener() {
			public void onPositionChanged(MediaPlayer m, int pos) { log.add("" + pos); }
			public void onCompleted(MediaPlayer m) { log.add("done"); }
		});
		mp.prepare();
		mp.start();
		// The four ticks add up to 1500 ms of looper time, past the 1000 ms length, and the log
		// must by then end with completion.
		tick(250);
		tick(0);
		tick(250);
		tick(1000);
		assertEquals(Arrays.asList("50", "100", "done"), log);
		mp.release();
		// A second player type writing to the same log; load returns the sound id that the load
		// callback must echo, with status 0 for the success that notifyPathLoaded simulates.
		RyanSoundPool sp = new RyanSoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sp.setRyanSoundPoolListener(new RyanSoundPool.RyanSoundPoolListener() {
			public void onPositionChanged(RyanSoundPool s, int p) {}
			public void onLoadCompleted(RyanSoundPool s, int id, int status) { log.add("loaded " + id + " " + status); }
			public void onCompleted(RyanSoundPool s) {}
		});
		int id = sp.load("/b.ogg", 1);
		shadowOf(sp).notifyPathLoaded("/b.ogg", true);
		tick(0);
		assertEquals("loaded " + id + " 0", log.get(3));
	}

	@Test
	public void files() throws Exception {
		File wav = new File(ExApplication.Get().getFilesDir(), "a.wav");
		// A bare 44-byte header whose set fields make readWavTime report 4.0 seconds; a missing
		// path returns 0 instead of throwing.
		byte[] h = new byte[44];
		h[28] = 0x44; h[29] = (byte) 0xAC;
		h[40] = 0x10; h[41] = (byte) 0xB1; h[42] = 0x02;
		Files.write(wav.toPath(), h);
		assertEquals(4.0f, WavUtil.readWavTime(wav.getPath()), 0);
		assertEquals(0f, WavUtil.readWavTime("/no/such.wav"), 0);
		// Each result is a numerator/denominator string, and the last case shows that some inputs
		// give an empty string instead of a ratio.
		assertEquals("3/1", RecordRateUtil.getRate(60, 20f, 0));
		assertEquals("7/3", RecordRateUtil.getRate(7, 3f, 0));
		assertEquals("5/2", RecordRateUtil.getRate(27, 10.4f, 1));
		assertEquals("", RecordRateUtil.getRate(5, 0.2f, 0));
		// install copies stubs/ffmpeg_a into app storage with execute permission and returns its
		// path; a second call returns the same path.
		String exe = ScreenCoreHandler.install(ExApplication.Get());
		File f = new File(exe);
		assertTrue(f.canExecute());
		assertArrayEquals(Files.readAllBytes(new File("stubs/ffmpeg_a").toPath()), Files.readAllBytes(f.toPath()));
		assertEquals(exe, ScreenCoreHandler.install(ExApplication.Get()));
		// Byte i holds i mod 256, so offset 1024 starts again at 0 and can be checked against the
		// same small pattern as offset 0.
		byte[] b = new byte[2500];
		for (int i = 0; i < b.length; i++) b[i] = (byte) i;
		Files.write(wav.toPath(), b);
		ScreenCoreHandler.swapBytes(wav);
		byte[] s = Files.readAllBytes(wav.toPath());
		// In each checked run, pairs of bytes trade places and byte 6 keeps its value; everything
		// from offset 2048 to the 2500-byte end is unchanged.
		assertArrayEquals(new byte[] {1, 0, 3, 2, 5, 4, 6}, Arrays.copyOf(s, 7));
		assertArrayEquals(new byte[] {1, 0, 3, 2, 5, 4}, Arrays.copyOfRange(s, 1024, 1030));
		assertArrayEquals(Arrays.copyOfRange(b, 2048, 2500), Arrays.copyOfRange(s, 2048, 2500));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshot() throws Exception {
		// Native graphics mode lets the activity's views render into the bitmap that both save
		// routes write.
		Activity a = Robolectric.setupActivity(Activity.class);
		Bitmap bmp = ShotScreenUtils.takeScreenShot(a);
		assertTrue(bmp.getWidth() > 0);
		File jpg = new File(a.getFilesDir(), "s.jpg");
		ShotScreenUtils.savePic(bmp, jpg.getPath());
		ShotScreenUtils.copyBitmapToPubliclyAccessibleFile(a, bmp, "p.jpg");
		// copyBitmapToPubliclyAccessibleFile is expected to write into the activity's files
		// directory under the given name; both files must begin with the JPEG start-of-image
		// marker, whose second byte is 0xD8.
		for (File f : new File[] {jpg, a.getFileStreamPath("p.jpg")}) {
			byte[] d = Files.readAllBytes(f.toPath());
			assertEquals(0xD8, d[1] & 0xff);
		}
	}
}
