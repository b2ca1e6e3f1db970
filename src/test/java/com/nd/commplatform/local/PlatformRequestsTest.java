/*
 * Sends icon and platform-info requests to the in-process PlatformServer under Robolectric. Each
 * test checks the result code that a Results listener receives, and what the server recorded.
 * setUp resets the server singleton, logs out and registers one app with a 4-pixel PNG icon, so
 * every test starts from the same server state. PlatformServer, AccountManager and SessionState
 * are shared static state, so without that reset one test's leftovers would leak into the next.
 */
package com.nd.commplatform.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.nd.commplatform.entry.NdIcon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PlatformRequestsTest {
	private Application app;
	private PlatformServer platform;

	/**
	 * Encodes a size-by-size RGB image as PNG bytes in memory. The pixels are left at their
	 * default, so only the dimensions matter. ExampleScreensTest also uses it for app icons.
	 */
	public static byte[] png(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		platform = PlatformServer.getInstance();
		// Both objects are singletons that keep accounts, apps and recorded requests between
		// tests, so they are cleared before anything is registered.
		platform.reset();
		AccountManager.getInstance().logout();
		PlatformServer.App game = new PlatformServer.App(100010, "封神争霸");
		// A 4x4 image, so the icon test can check that the returned bitmap is 4 pixels wide.
		game.icon = png(4);
		platform.apps.put(game.appId, game);
	}

	/**
	 * Covers three cases in turn. An empty checksum fetches the image. Sending back the checksum
	 * just received gives code 0 with no image. An unregistered id gives CODE_UNKNOWN_APP with a
	 * null image.
	 */
	@Test
	public void iconIsFetchedOnceAndNotAgainWhileCurrent() {
		Results<NdIcon> first = new Results<NdIcon>();
		new IconRequest().requestIcon("100010", "", app, first);
		assertEquals(0, first.await().code());
		NdIcon icon = first.value();
		assertEquals("100010", icon.getId());
		assertEquals(4, icon.getImg().getWidth());
		// The checksum is expected to be 32 characters long, and it is passed unchanged into the
		// second request as the client's current copy.
		assertEquals(32, icon.getCheckSum().length());

		Results<NdIcon> again = new Results<NdIcon>();
		new IconRequest().requestIcon("100010", icon.getCheckSum(), app, again);
		assertEquals(0, again.await().code());
		assertNull(again.value().getImg());

		Results<NdIcon> unknown = new Results<NdIcon>();
		new IconRequest().requestIcon("7", "", app, unknown);
		assertEquals(PlatformServer.CODE_UNKNOWN_APP, unknown.await().code());
		assertNull(unknown.value().getImg());
	}

	/**
	 * A listener destroyed right after its request must get no callback, even though the server
	 * still answers the request. Pointing the URL setting at a closed port must yield code -2 and
	 * a null value.
	 */
	@Test
	public void unreachablePlatformGivesMinusTwoAndDestroyedListenerHearsNothing() {
		Results<NdIcon> destroyed = new Results<NdIcon>();
		new IconRequest().requestIcon("100010", "", app, destroyed);
		destroyed.destroy();
		Results<NdIcon> live = new Results<NdIcon>();
		new IconRequest().requestIcon("100010", "", app, live);
		live.await();
		// Waits until the server has seen both requests, so the destroyed listener's answer has
		// been processed before the test checks that it heard nothing.
		Results.waitUntil(() -> platform.requests.size() == 2);
		assertTrue(destroyed.codes.isEmpty());

		// Port 1 on loopback is expected to have no listener, so the connection fails before any
		// response arrives.
		System.setProperty(ProtocolConfig.URL_SETTING, "http://127.0.0.1:1");
		Results<NdIcon> offline = new Results<NdIcon>();
		new IconRequest().requestIcon("100010", "", app, offline);
		assertEquals(-2, offline.await().code());
		assertNull(offline.value());
	}

	@Test
	public void platformInfoSendsDeviceAndClearsAnExpiredSession() {
		// Grants the permission and sets a device id on the shadow TelephonyManager, so the
		// request can read the id and send it as the IMEI field.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Results<Object> info = new Results<Object>();
		new PlatformInfoRequest().request(app, info);
		assertEquals(0, info.await().code());
		// Holds the form fields of the most recent request the server received.
		Map<String, String> sent = platform.lastRequest();
		assertEquals("97", sent.get("ServiceId"));
		assertEquals("860000000000001", sent.get("IMEI"));
		assertEquals("8", sent.get("Platform"));
		assertEquals("3.2.3", sent.get("PlatformVersion"));
		assertNotNull(sent.get("ChannelId"));

		// Fakes a logged-in session. The test expects the server to answer code 2, and the request
		// to clear both session fields in response.
		SessionState.sessionValid = true;
		SessionState.sessionId = "expired";
		Results<Object> expired = new Results<Object>();
		new PlatformInfoRequest().request(app, expired);
		assertEquals(2, expired.await().code());
		assertFalse(SessionState.sessionValid);
		assertNull(SessionState.sessionId);
	}
}
