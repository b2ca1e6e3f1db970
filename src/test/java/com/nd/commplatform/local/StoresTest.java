/*
 * Checks three storage helpers that need no server. HexCodec is tested on record round trips and
 * bad input. UserRankFileStore is tested on merging scores per leaderboard and refusing a
 * hand-altered file. StatsReporter is tested on relaying a stored pay result. The rank test writes
 * to the app's private files. The relay test clears StatsReporter at the end, because its callback
 * and result are static.
 */
package com.nd.commplatform.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdUploadRankInfo;
import com.nd.commplatform.entry.NdVirtualPayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	/**
	 * The round trip must keep an int, an ASCII key, a non-ASCII value and signed bytes including
	 * -1, 127 and -128. Decoding three characters, an odd length, or the non-hex "zz" must throw
	 * IllegalArgumentException.
	 */
	@Test
	public void cacheRecordRoundTripsAndForeignTextIsRefused() {
		HexCodec.CacheRecord record = new HexCodec.CacheRecord();
		record.version = 3;
		record.key = "icon_100010";
		record.value = "图标";
		record.payload = new byte[] {0, 1, -1, 127, -128};

		HexCodec.CacheRecord back = HexCodec.decodeRecord(HexCodec.encodeRecord(record));
		assertEquals(3, back.version);
		assertEquals("icon_100010", back.key);
		assertEquals("图标", back.value);
		assertArrayEquals(record.payload, back.payload);

		assertThrows(IllegalArgumentException.class, () -> HexCodec.decodeRecord("odd".getBytes()));
		assertThrows(IllegalArgumentException.class, () -> HexCodec.decodeRecord("zz".getBytes()));
	}

	@Test
	public void leaderboardScoresAreKeptSavedAndChecked() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new UserRankFileStore(app, 50, "week", "fifty").save(app);
		new UserRankFileStore(app, -5, "week", "minus").save(app);
		new UserRankFileStore(app, 20, "week", "twenty").save(app);

		List<NdUploadRankInfo> infos = new UserRankFileStore(app).toRankInfos();
		assertEquals(1, infos.size());
		NdUploadRankInfo week = infos.get(0);
		assertEquals("week", week.getLeaderBoardId());
		assertEquals(50, week.getHighScore());
		assertEquals(-5, week.getLowScore());
		assertEquals(20, week.getCurrentScore());
		assertEquals("twenty", week.getDisplayText());

		// A single save gives equal high and low scores, and commas and a colon in the display
		// text survive storage.
		new UserRankFileStore(app, 30, "day", "a,b:c").save(app);
		NdUploadRankInfo day = new UserRankFileStore(app).toRankInfos().stream()
				.filter(info -> info.getLeaderBoardId().equals("day")).findFirst().get();
		assertEquals(30, day.getHighScore());
		assertEquals(30, day.getLowScore());
		assertEquals("a,b:c", day.getDisplayText());

		// Replaces ND_LEADERBOARD with a hand-written line. toRankInfos is then expected to return
		// null, not a list.
		FileOutputStream out = app.openFileOutput("ND_LEADERBOARD", Context.MODE_PRIVATE);
		out.write("week:999,-5,20,twenty\r\n".getBytes("utf-8"));
		out.close();
		assertNull(new UserRankFileStore(app).toRankInfos());
	}

	/**
	 * With the entry kind set to KIND_LOGIN, fireCallback delivers nothing. With KIND_BUY it
	 * delivers exactly once, passing the entry's number 7 as the code along with the stored
	 * result. A second fireCallback stays silent.
	 */
	@Test
	public void storedResultIsRelayedOnceAndOnlyWithKindTwo() {
		final int[] calls = {0, 0};
		final NdVirtualPayResult[] got = {null};
		NdCallbackListener<NdVirtualPayResult> listener = new NdCallbackListener<NdVirtualPayResult>() {
			@Override
			public void callback(int code, NdVirtualPayResult result) {
				calls[0]++;
				calls[1] = code;
				got[0] = result;
			}
		};
		NdVirtualPayResult result = new NdVirtualPayResult(-18003, "购买失败");
		StatsReporter.putEntry(StatsReporter.KIND_LOGIN, 3);
		StatsReporter.setCallback(listener);
		StatsReporter.setResult(result);
		StatsReporter.fireCallback();
		assertEquals(0, calls[0]);

		StatsReporter.putEntry(StatsReporter.KIND_BUY, 7);
		StatsReporter.setCallback(listener);
		StatsReporter.setResult(result);
		StatsReporter.fireCallback();
		StatsReporter.fireCallback();
		assertEquals(1, calls[0]);
		assertEquals(7, calls[1]);
		assertEquals(result, got[0]);
		// Resets the static callback, result and entry, so later tests start clean.
		StatsReporter.clear();
	}
}
