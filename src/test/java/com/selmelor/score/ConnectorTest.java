/*
 * Robolectric tests that drive the score client Connector against a local ScoreServer, reached
 * through the score.server system property. The listener turns each answer into
 * "action,topList:output", or ":failed", and queues it. answer() checks that the call was
 * accepted, runs the main looper and waits for that entry. In these strings the action numbers are
 * 0 for getUID, 1 for submitScore, 2 for getRank and 3 for getPlayerData.
 */
package com.selmelor.score;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The score client as the game calls it, against the score server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private ScoreServer server;
	private Activity activity;
	private Connector connector;

	@Before
	public void start() throws Exception {
		server = new ScoreServer();
		System.setProperty("score.server", server.address());
		// Clears the Connector singleton so that init builds a new one bound to this test's
		// listener, not one left by an earlier test.
		ReflectionHelpers.setStaticField(Connector.class, "instance", null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		connector = Connector.init(activity, new ConnectResultListener() {
			@Override
			public void succeed(int action, boolean topList, String output) {
				results.add(action + "," + topList + ":" + output);
			}

			@Override
			public void failed(int action, boolean topList) {
				results.add(action + "," + topList + ":failed");
			}
		});
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("score.server");
	}

	/** The answer to one call, once the client's thread gives it. */
	private String answer(boolean sent) throws InterruptedException {
		assertTrue(sent);
		// Runs what the call queued on the main looper before the test blocks waiting for its
		// answer.
		shadowOf(Looper.getMainLooper()).idle();
		// Gives null if nothing arrives in ten seconds, which then fails the caller's check.
		String result = results.poll(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void getUidGivesNewIds() throws Exception {
		String first = answer(connector.getUID());
		assertTrue(first.startsWith("0,false:"));
		// The server counts up from 1 on each getUID, so a second call must give a different
		// answer.
		assertNotEquals(first, answer(connector.getUID()));
	}

	@Test
	public void callsSentTogetherEachSendTheirOwnRequest() throws Exception {
		// getUID is not waited on, so both requests are in flight together. The two answers are
		// compared as a set because their order is not fixed.
		assertTrue(connector.getUID());
		String first = answer(connector.submitScore(5, "bob", 4, 250));
		assertEquals(new HashSet<String>(Arrays.asList("0,false:1", "1,false:ok")),
				new HashSet<String>(Arrays.asList(first, results.poll(10, TimeUnit.SECONDS))));
	}

	@Test
	public void submittedScoresGiveRanksAndPlayerData() throws Exception {
		// Player 5 scores 100, then player 6 scores 250. Player 6 therefore ranks 1 and player 5
		// ranks 2. getPlayerData(0, 10) lists both, best first, with the non-ASCII name intact.
		// getPlayerData(1, 2) gives only the second row.
		assertEquals("1,false:ok", answer(connector.submitScore(5, "玩家 一", 3, 100)));
		assertEquals("1,false:ok", answer(connector.submitScore(6, "bob", 4, 250)));
		assertEquals("2,true:2", answer(connector.getRank(5, true)));
		assertEquals("2,false:1", answer(connector.getRank(6, false)));
		assertEquals("3,true:6,bob,4,250\n5,玩家 一,3,100\n", answer(connector.getPlayerData(0, 10, true)));
		assertEquals("3,false:5,玩家 一,3,100\n", answer(connector.getPlayerData(1, 2, false)));
	}

	@Test
	public void offlineFails() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the call is still accepted (answer asserts true) but reports
		// failed.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("2,true:failed", answer(connector.getRank(5, true)));
	}

	@Test
	public void httpErrorFails() throws Exception {
		// No context handles this path on the server, so the HTTP error must come back as failed.
		System.setProperty("score.server", server.address() + "/missing");
		assertEquals("0,false:failed", answer(connector.getUID()));
	}

	@Test
	public void secondCallWhileDialogShowsIsRefusedAndBrokenConnectionFails() throws Exception {
		// This socket accepts connections but never answers, so the first getRank stays open. A
		// second getRank is refused while it waits. Closing both sockets then makes the first one
		// fail.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("score.server", "http://127.0.0.1:" + silent.getLocalPort());
		assertTrue(connector.getRank(5, false));
		// Lets the first call's main-looper work run before the test blocks in accept for its
		// connection.
		shadowOf(Looper.getMainLooper()).idle();
		Socket held = silent.accept();
		assertFalse(connector.getRank(5, false));
		held.close();
		silent.close();
		assertEquals("2,false:failed", results.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void urlCodecEncodesAndDecodesNonAscii() throws Exception {
		byte[] name = "玩家 a-1".getBytes(StandardCharsets.UTF_8);
		String encoded = URLCodec.encode(name);
		// Each UTF-8 byte of the two Chinese characters and the space becomes %XX in upper-case
		// hex. "a", "-" and "1" pass through unchanged.
		assertEquals("%E7%8E%A9%E5%AE%B6%20a-1", encoded);
		assertArrayEquals(name, URLCodec.decode(encoded, "US-ASCII"));
		// A malformed escape decodes to null instead of throwing.
		assertNull(URLCodec.decode("%G1", "US-ASCII"));
	}
}
