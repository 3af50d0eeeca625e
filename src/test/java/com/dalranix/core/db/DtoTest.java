/*
 * Robolectric tests for the Dto persistence layer. They round-trip Region through text, Parcel and
 * the database, store and read a Test dto through DBInterface, and check DtoUtil's
 * reflection-based field handling. The Row fixture makes its abstract hooks trivial so that only
 * DtoUtil's field walk is under test. Its static field, its final field and its Long field are the
 * ones expected to be left out.
 */
package com.dalranix.core.db;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.os.Parcel;

import com.dalranix.core.dto.Region;
import com.dalranix.core.utils.DtoUtil;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DtoTest {

	public static class Row extends Dto {
		public static int shared = 1;
		public final int fixed = 2;
		public Integer count;
		public String text;
		public boolean flag;
		public Long skipped;
		public Row() {}
		@Override
		protected Dto cursorToDto() { return this; }
		@Override
		protected String getCreateSQL() { return null; }
		@Override
		protected ContentValues getContentValues() { return null; }
		/**
		 * Every field of type Long is excluded. That is why skipped comes back null from the
		 * Parcel and is missing from the ContentValues.
		 */
		@Override
		public List<Type> getExcludeStoreType() { return Arrays.<Type>asList(Long.class); }
	}

	public static class BadRow extends Row {
		/**
		 * java.util.Date is a field type the converter rejects, which the last test relies on.
		 */
		public java.util.Date when;
	}

	@org.junit.Test
	public void regionRoundTripsThroughDatabaseParcelAndText() {
		Region r = new Region();
		r.id = 5; r.pid = 1; r.title = "Beijing"; r.pinyin = "beijing"; r.category = 2;
		r.abb = "BJ"; r.code = "110000"; r.state = 1;
		String text = Region.ToString(r);
		// Fields are joined with '|' in the order id, pid, title, pinyin, category, abb, code,
		// state.
		assertEquals("5|1|Beijing|beijing|2|BJ|110000|1", text);
		assertEquals(text, Region.ToString(Region.ToRegion(text)));

		Parcel p = Parcel.obtain();
		r.writeToParcel(p, 0);
		// Rewinds the Parcel so the creator reads from the first byte written.
		p.setDataPosition(0);
		assertEquals(text, Region.ToString(Region.CREATOR.createFromParcel(p)));

		// The first insert is expected to create the Region table, which isTableExist then
		// confirms.
		DBInterface.insertWithoutEqualsMaxId(r);
		assertTrue(BaseDBInterface.isTableExist("Region"));
		assertEquals(text, Region.ToString((Region) DBInterface.readByMaxId(Region.class)));
	}

	@org.junit.Test
	public void testDtoStoresAndReadsBackThroughDBInterface() {
		Test t = new Test();
		t.test = "stored";
		DBInterface.insertWithoutEqualsMaxId(t);
		assertTrue(BaseDBInterface.isTableExist("Test"));
		List<Test> all = DBInterface.readAll(Test.class);
		assertEquals(1, all.size());
		assertEquals("stored", all.get(0).test);
		assertEquals(1, DBInterface.delete(Test.class, all.get(0).id));
		assertEquals(0, DBInterface.getRowCount(Test.class));
		// Once the last row is deleted, readAll returns null rather than an empty list.
		assertNull(DBInterface.readAll(Test.class));
	}

	@org.junit.Test
	public void dtoUtilSkipsStaticFinalAndExcludedAndWritesDefaults() {
		Row row = new Row();
		row.flag = true;
		row.skipped = 9L;
		Parcel p = Parcel.obtain();
		DtoUtil.writeToParcel(p, row);
		p.setDataPosition(0);
		Row back = DtoUtil.readFromParcel(p, Row.class);
		// count and text were never set, yet they read back as 0 and "". This means writing puts a
		// default in place of a null field.
		assertEquals(Integer.valueOf(0), back.count);
		assertEquals("", back.text);
		assertTrue(back.flag);
		assertNull(back.skipped);

		ContentValues cv = DtoUtil.convertToContentValues(row);
		// Only instance fields that are neither static, final nor excluded become keys. Booleans
		// are stored as the string "true".
		assertEquals(new HashSet<String>(Arrays.asList("count", "text", "flag")), cv.keySet());
		assertEquals("true", cv.getAsString("flag"));
		row.id = 3;
		// id is left out while it holds 0 and is added once it has been set, here to 3.
		assertEquals(Integer.valueOf(3), DtoUtil.convertToContentValues(row).getAsInteger("id"));
	}

	@org.junit.Test
	public void dtoUtilReadFromDataKeepsDefaultsAndParsesText() {
		HashMap<String, String> map = new HashMap<String, String>();
		// An empty string leaves count null instead of parsing it, and "TRUE" parses as true. The
		// id, absent from the map, keeps its default of 0.
		map.put("count", "");
		map.put("flag", "TRUE");
		Row row = DtoUtil.readFromData(map, Row.class);
		assertNull(row.count);
		assertTrue(row.flag);
		assertEquals(0, row.id);
		map.put("count", "12");
		// Any text other than a form of "true", such as "yes", gives false.
		map.put("flag", "yes");
		row = DtoUtil.readFromData(map, Row.class);
		assertEquals(Integer.valueOf(12), row.count);
		assertFalse(row.flag);
		try {
			DtoUtil.convertToContentValues(new BadRow());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("can't support for type java.util.Date"));
		}
	}
}
