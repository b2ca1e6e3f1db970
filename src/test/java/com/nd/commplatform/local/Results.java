/*
 * Requests under test deliver their answers on the main looper, which Robolectric does not run by
 * itself. So await and waitUntil idle that looper in a polling loop until a condition holds, or
 * until 10 seconds have passed. startNext takes the next started-activity intent, checks its
 * target class, and builds that activity through setup() before idling again.
 */
package com.nd.commplatform.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A listener that records what it is handed, and a wait that runs the main looper meanwhile. */
public class Results<T> extends NdCallbackListener<T> {
	/**
	 * codes and values grow together, one entry per callback. Index 0 is the first answer, and
	 * later callbacks are appended rather than replacing it.
	 */
	public final List<Integer> codes = new ArrayList<Integer>();
	public final List<T> values = new ArrayList<T>();

	@Override
	public void callback(int code, T value) {
		codes.add(code);
		values.add(value);
	}

	public Results<T> await() {
		waitUntil(() -> !codes.isEmpty());
		return this;
	}

	/**
	 * Throws IndexOutOfBoundsException if no callback has arrived yet, so call await first.
	 */
	public int code() {
		return codes.get(0);
	}

	public T value() {
		return values.get(0);
	}

	public interface Condition {
		boolean met();
	}

	/**
	 * Runs every task already due on the main looper, such as posted callbacks and toast updates.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds and shows the activity whose start the code under test asked for last in line. */
	public static <A extends Activity> A startNext(Class<A> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		A activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Polls with 5 ms sleeps, idling the main looper each time so that callbacks posted from
	 * request threads run on the test thread.
	 */
	public static void waitUntil(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.met() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle and check after the loop. A condition met by this final idle still passes,
		// and a real timeout fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.met());
	}
}
