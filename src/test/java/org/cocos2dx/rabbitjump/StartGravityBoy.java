/*
 * Asserts nothing: it prints the start of the activity, the service intent it started with its
 * pMessage, and every action of every registered receiver.
 */
package org.cocos2dx.rabbitjump;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2dx.lib.NodifyServiceGBSG;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Iterator;

/** Starts the launcher GravityBoy under Robolectric and prints what it did (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartGravityBoy {

	@Test
	public void start() {
		GravityBoy activity = Robolectric.setupActivity(GravityBoy.class);
		System.out.println("GravityBoy started");
		Intent service = shadowOf(activity).getNextStartedService();
		System.out.println("started service " + service.getComponent().getClassName() + " with pMessage " + service.getStringExtra("pMessage"));
		// The service is created and given a start command from the recorded intent, so that it
		// has registered its receivers before the listing below.
		Robolectric.buildService(NodifyServiceGBSG.class, service).create().startCommand(0, 1);
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			for (Iterator<String> actions = wrapper.getIntentFilter().actionsIterator(); actions.hasNext();) {
				System.out.println("registered receiver " + wrapper.getBroadcastReceiver().getClass().getName() + " for " + actions.next());
			}
		}
	}
}
