/*
 * Exercises the log library under Robolectric: setUp initializes RentafenLog with the test
 * application before each test, and rows() reads the stored JSON contents back from the log table.
 * The tests check that each recorder stores one row with the right type and childType and returns
 * a full upload body, that config switches and URL black and white lists decide what is stored,
 * that bad config JSON falls back to defaults, and that batches of fifteen rows are listed and
 * deleted.
 */
package com.rentafen.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.log.entity.MultiLog;
import com.rentafen.android.log.util.LogSqliteUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The monitoring-log library, through RentafenLog and RentafenLogBg. */
@RunWith(RobolectricTestRunner.class)
public class RentafenLogTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		RentafenLog.init(app, "app-1", "channel-1", "uuid-1");
	}

	/** The contents of the stored rows, in insert order. */
	private List<JSONObject> rows() {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		// Ordering by the autoincrement _id gives insert order.
		Cursor cursor = LogSqliteUtils.getInstance(app).getDb().rawQuery("select content from log order by _id", null);
		while (cursor.moveToNext()) {
			rows.add(JSON.parseObject(cursor.getString(0)));
		}
		cursor.close();
		return rows;
	}

	@Test
	public void initTakesOnlyTheApplication() {
		// Passing an Activity instead of the Application is rejected.
		assertThrows(IllegalArgumentException.class,
				() -> RentafenLog.init(Robolectric.setupActivity(android.app.Activity.class), "a", "c", "u"));
		assertNotNull(RentafenLogBg.getRentafenLogConfig());
	}

	@Test
	public void eachRecorderStoresOneRowAndReturnsTheLog() {
		// This city shows up below in the returned crash log's device block.
		RentafenLog.setCity("11");
		String crash = RentafenLog.crash("boom");
		RentafenLog.excep(new IllegalStateException("bad state"));
		RentafenLog.excep("plain");
		RentafenLog.excep("pay", "declined");
		RentafenLog.excep("pay", new RuntimeException("timeout"));
		RentafenLog.excepHttp("http://api.example/a", 500, "server error");
		RentafenLog.excepHttp("http://api.example/b", 404, new RuntimeException("missing"));
		RentafenLog.perfHttp("http://api.example/c", 350);
		RentafenLog.perfAppStart(1200);
		RentafenLog.perfPageCreate("home", 120);
		RentafenLog.perf(80);
		RentafenLog.perf("scroll", 16);

		List<JSONObject> rows = rows();
		// Twelve recorder calls, one row each.
		assertEquals(12, rows.size());
		// The crash row has no childType; excep without a key files under "other", and both
		// excepHttp forms file under "http".
		String[] childTypes = { null, "other", "other", "pay", "pay", "http", "http", "http", "appStart", "pageCreate", "other", "scroll" };
		String[] types = { "crash", "exception", "exception", "exception", "exception", "exception", "exception",
				"performance", "performance", "performance", "performance", "performance" };
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(types[i], rows.get(i).getString("type"));
			assertEquals(childTypes[i], rows.get(i).getString("childType"));
		}
		assertTrue(rows.get(1).getString("content").contains("bad state"));
		assertEquals("404", rows.get(6).getString("responseCode"));
		// perfHttp's time is stored as a bare number.
		assertEquals(350, rows.get(7).getIntValue("content"));
		assertEquals("home", rows.get(9).getString("pageId"));
		assertEquals(16, rows.get(11).getIntValue("content"));

		JSONObject log = JSON.parseObject(crash);
		assertEquals("2", log.getString("logVersion"));
		assertEquals("android", log.getString("platform"));
		assertEquals("app-1", log.getJSONObject("app").getString("id"));
		assertEquals("com.brasavex", log.getJSONObject("app").getString("package"));
		assertEquals("11", log.getJSONObject("device").getString("city"));
		// The returned body carries exactly the stored row as its only log.
		assertEquals(rows.get(0), log.getJSONArray("logs").getJSONObject(0));
	}

	@Test
	public void switchesAndUrlListsFilterWhatIsStored() {
		// With open false, perf still returns its log but stores nothing.
		RentafenLogBg.setRentafenLogConfig("{\"open\":false}");
		assertFalse(RentafenLog.perf(1).isEmpty());
		assertEquals(0, rows().size());

		// Fields left out of a new config take their defaults, so open is true again; with these
		// two switches off, the app-start row is the only one stored.
		RentafenLogBg.setRentafenLogConfig("{\"crashSwich\":false,\"pageCreatePerfSwitch\":false}");
		assertTrue(RentafenLog.crash("c").contains("\"crash\""));
		RentafenLog.perfPageCreate("p", 1);
		RentafenLog.perfAppStart(2);
		assertEquals(1, rows().size());

		// The black list drops the URL containing "/private/", so the public error becomes row 1.
		RentafenLogBg.setRentafenLogConfig("{\"httpExceBL\":[\"/private/\"]}");
		RentafenLog.excepHttp("http://api.example/private/1", 500, "x");
		RentafenLog.excepHttp("http://api.example/public/1", 500, "x");
		// With blackList false the white list applies: only URLs matching "/list" or "/item" are
		// stored, so the cart timing is dropped.
		RentafenLogBg.setRentafenLogConfig("{\"blackList\":false,\"httpPerfWL\":[\"/list\",\"/item\"]}");
		RentafenLog.perfHttp("http://api.example/list", 10);
		RentafenLog.perfHttp("http://api.example/item", 10);
		RentafenLog.perfHttp("http://api.example/cart", 10);
		List<JSONObject> rows = rows();
		// Four rows: the app-start row from above, the public error and the two white-listed
		// timings.
		assertEquals(4, rows.size());
		assertEquals("http://api.example/public/1", rows.get(1).getString("url"));
		assertEquals("http://api.example/list", rows.get(2).getString("url"));
		assertEquals("http://api.example/item", rows.get(3).getString("url"));

		// excep rejects "crash" and an empty string as its key.
		assertThrows(RuntimeException.class, () -> RentafenLog.excep("crash", "x"));
		assertThrows(RuntimeException.class, () -> RentafenLog.excep("", "x"));
	}

	@Test
	public void configIsStoredAppliedAndFallsBackOnBadJson() {
		// setRentafenLogConfig returns the config it applied; with otherPerfSwitch off, perf
		// stores nothing.
		assertFalse(RentafenLogBg.setRentafenLogConfig("{\"otherPerfSwitch\":false,\"mobileUpload\":true}").isOtherPerfSwitch());
		assertTrue(RentafenLogBg.getRentafenLogConfig().isMobileUpload());
		RentafenLog.perf(5);
		assertEquals(0, rows().size());

		// Unparseable JSON gives the default config, where that switch is on and open is true.
		assertTrue(RentafenLogBg.setRentafenLogConfig("{not json").isOtherPerfSwitch());
		RentafenLog.perf(5);
		assertEquals(1, rows().size());
		assertTrue(RentafenLogBg.getRentafenLogConfig().isOpen());
	}

	@Test
	public void batchesOfFifteenAreListedAndDeleted() {
		for (int i = 0; i < 14; i++) {
			RentafenLog.perf(i);
		}
		// Fourteen rows are not yet a batch, so no list comes back.
		assertNull(RentafenLogBg.getLogList());
		RentafenLog.perf(14);
		RentafenLog.perf(15);

		MultiLog batch = RentafenLogBg.getLogList();
		// Sixteen rows give a batch of exactly fifteen and leave one row behind.
		assertEquals(15, batch.getLogs().size());
		// The batch's string is the upload body: one shared app and device block and a logs array.
		JSONObject body = JSON.parseObject(batch.toString());
		assertEquals("2", body.getString("logVersion"));
		assertEquals("android", body.getString("platform"));
		assertEquals("app-1", body.getJSONObject("app").getString("id"));
		assertNotNull(body.getJSONObject("device"));
		assertEquals(15, body.getJSONArray("logs").size());

		RentafenLogBg.deleteLogList(batch);
		Cursor left = LogSqliteUtils.getInstance(app).getDb().rawQuery("select _id from log", null);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		// The leftover row's id is not among the batch's keys, so only the listed rows were
		// deleted.
		assertFalse(batch.getLogs().containsKey(left.getInt(0)));
		left.close();
		// deleteAllLog clears what is left.
		RentafenLogBg.deleteAllLog();
		assertEquals(0, rows().size());
	}
}
