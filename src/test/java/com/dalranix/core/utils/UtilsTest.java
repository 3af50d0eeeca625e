package com.dalranix.core.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import com.dalranix.core.app.ExApplication;
import com.dalranix.core.dto.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	List<String> log = new ArrayList<>();

	void idleAfter(int ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pinyin() {
		assertEquals("a", PinyinUtil.toPinyin('A'));
		assertEquals("ling", PinyinUtil.toPinyin('〇'));
		assertEquals("qi", PinyinUtil.toPinyin('齐'));
		assertNull(PinyinUtil.toPinyin('!'));
		assertEquals("abzhong guo ling lv", PinyinUtil.toPinyin("aB中国!〇绿"));
		assertEquals("yi    ding  ", RawUtil.GetString(RUtils.getRRawID("tn_pinyin"), "US-ASCII").substring(0, 12));
	}

	@Test
	public void timedHandlers() throws Exception {
		ActionUtil.execute("k", 200, new ActionUtil.Action() {
			protected void onExecute() { log.add("first"); }
		});
		ActionUtil.execute("k", 50, new ActionUtil.Action() {
			protected void onExecute() { log.add("second"); }
		});
		DoubleClickHandler d = new DoubleClickHandler(new DoubleClickHandler.ClickListener() {
			public void onSingleClick() { log.add("single"); }
			public void onDoubleClick() { log.add("double"); }
		});
		d.onClicked();
		d.onClicked();
		idleAfter(400);
		assertEquals(Arrays.asList("double", "second"), log.subList(0, 2).stream().sorted().toList());
		assertEquals(2, log.size());
		d.onClicked();
		idleAfter(600);
		assertEquals("single", log.get(2));
	}

	@Test
	public void smallUtils() {
		assertEquals(true, ComputeExpUtil.compute("4>3&&5>=5"));
		assertEquals(false, ComputeExpUtil.compute("2>3||2>1&&3>4"));
		assertEquals(true, ComputeExpUtil.compute("1<=0||2==2"));
		assertThrows(RuntimeException.class, () -> ComputeExpUtil.compute("a"));
		assertEquals("1:02", DateUtil.formatToTime(61000));
		assertEquals("", DateUtil.format("yyyy", null));
		assertEquals("2001", DateUtil.format("yyyy", 1000040000000L));
		long now = System.currentTimeMillis(), min = 60000L;
		assertEquals("5分钟前", DateUtil.getMessageTimeStamp(now - 4 * min));
		assertEquals("2小时前", DateUtil.getMessageTimeStamp(now - 90 * min));
		assertEquals("刚刚", DateUtil.getMessageRelativeTimeStamp(ExApplication.Get(), now));
		assertEquals("很久很久前", FriendDateTimeUtils.format(0));
		assertEquals("2分钟前", FriendDateTimeUtils.format(now - 150000));
		assertEquals("3天前", FriendDateTimeUtils.format(now - 3 * 1440 * min));
		assertEquals("2001年09月09日", FriendDateTimeUtils.format(1000040000000L));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.MD5("abc"));
		assertNull(MD5Utils.MD5(null));
		assertEquals(1, PackageManagerUtil.contains(ExApplication.Get().getPackageManager(), ExApplication.Get().getPackageName()));
		assertEquals(-1, PackageManagerUtil.contains(ExApplication.Get().getPackageManager(), "no.such"));
		assertEquals("2:a", InnerMethodUtil.execute(p -> p.length + ":" + p[0], "a", "b"));
	}

	@Test
	public void dtos() {
		PlayAudio a = PlayAudio.LocalPlayAudio("Song", "/s.mp3");
		a.setLrcContent("headline|t\na|b\nc|d|e\nbad");
		assertEquals(2, a.getLrcSentences().size());
		Parcel p = Parcel.obtain();
		a.writeToParcel(p, 0);
		p.setDataPosition(0);
		PlayAudio b = PlayAudio.CREATOR.createFromParcel(p);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertEquals(2, b.getLrcSentences().size());
		assertNotEquals(a, PlayAudio.RemotePlayAudio("Song", "/s.mp3"));
		assertEquals("on", a.subSequence(1, 3));
		assertEquals('S', a.charAt(0));
		assertEquals(0, PlayAudio.RemotePlayAudio(null, "u").length());
		Region r = Region.ToRegion("3|0|Beijing|beijing|1|null|010|1");
		Region c = r.copy();
		assertNotSame(r, c);
		assertEquals(Region.ToString(r), Region.ToString(c));
		assertFalse(c.isLast());
		c.pid = 3;
		assertTrue(c.isLast());
		assertEquals(Integer.valueOf(0), r.pid);
	}
}
