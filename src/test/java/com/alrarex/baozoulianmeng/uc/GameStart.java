/*
 * Drives the game activity from a text script. play reads the lines and parses each into a method
 * name and comma-separated arguments. It then finds the activity method with that name and
 * argument count, converts the arguments to its parameter types and invokes it. After the start
 * and after every call, settle runs the main looper until the game and the server go quiet. It
 * carries forward the count of messages already seen, so each wait looks only for new ones.
 */
package com.alrarex.baozoulianmeng.uc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bp.sdkplatform.PlatformTestBase;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The README's start command (not a test of the default run): starts the game app under Robolectric
 * with the platform stand-in server and plays the Unity game's part from a script of calls, one a line,
 * "Method arg, arg, ..." ('#' starts a comment). Each call reaches the activity's method by name, as
 * Unity's AndroidJavaObject.Call does; the main looper runs between calls until things settle.
 *
 *     mvn -q test -Dtest=GameStart [-Dscript=path]
 *
 * Without -Dscript it plays src/test/resources/gamestart.txt.
 */
@Config(shadows = ShadowNativeActivity.class)
public class GameStart extends PlatformTestBase {

	@Test
	public void play() throws Exception {
		// An empty or missing property selects the bundled script.
		String script = System.getProperty("script", "");
		List<String> lines;
		if (script.isEmpty()) {
			try (InputStream in = GameStart.class.getResourceAsStream("/gamestart.txt")) {
				// Lines are split on "\n" only; a trailing "\r" from Windows line ends is removed
				// by the trim below.
				lines = List.of(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
			}
		} else {
			lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
		}
		UnityPlayerNativeActivity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		// The message list keeps messages from earlier runs in the same JVM, so counting starts
		// from its current size rather than from zero.
		int seen = settle(UnityPlayer.getSentMessages().size());
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// Everything before the first space is the method name; the rest is split on commas
			// and each piece trimmed. An argument can therefore hold spaces but no comma. For
			// example, "Pay 600, order-7" gives the name Pay and the args [600, order-7].
			int space = line.indexOf(' ');
			String name = space < 0 ? line : line.substring(0, space);
			List<String> args = new ArrayList<String>();
			if (space >= 0) {
				for (String arg : line.substring(space + 1).split(",")) {
					args.add(arg.trim());
				}
			}
			// The argument count is what chooses between overloads.
			Method method = find(name, args.size());
			Object[] values = new Object[args.size()];
			for (int i = 0; i < values.length; i++) {
				Class<?> type = method.getParameterTypes()[i];
				String arg = args.get(i);
				// Only int and long parameters are converted; every other parameter receives the
				// String as it is. A parameter of any other type makes invoke throw
				// IllegalArgumentException, and a non-numeric int argument throws
				// NumberFormatException.
				values[i] = type == int.class ? Integer.valueOf(arg) : type == long.class ? Long.valueOf(arg) : arg;
			}
			// Lets the script reach non-public methods as well.
			method.setAccessible(true);
			System.out.println("call: " + name + args);
			Object result = method.invoke(game, values);
			if (method.getReturnType() != void.class) {
				System.out.println("  returned: " + result);
			}
			seen = settle(seen);
		}
	}

	private static Method find(String name, int count) {
		// Only methods declared on the activity class itself are searched, not inherited ones. If
		// two overloads have the same count, the first in reflection order wins, and that order is
		// not specified.
		for (Method m : UnityPlayerNativeActivity.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == count) {
				return m;
			}
		}
		throw new IllegalArgumentException("no method " + name + " with " + count + " arguments");
	}

	/**
	 * Runs the main looper until nothing new reached the game or the server for half a second (at most 10 s).
	 * The Unity stand-in prints each message the game receives ("UnitySendMessage: object method message").
	 */
	private int settle(int seen) {
		// Two limits apply: quietSince moves forward whenever something new happens, and end caps
		// the whole wait at 10 s even if the game keeps talking.
		long end = System.currentTimeMillis() + 10000;
		long quietSince = System.currentTimeMillis();
		int requests = server.requests().size();
		while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			int sent = UnityPlayer.getSentMessages().size();
			// A new message or request resets the quiet window. The request count is local only,
			// so each settle starts from the current number of requests.
			if (sent > seen || server.requests().size() > requests) {
				seen = sent;
				requests = server.requests().size();
				quietSince = System.currentTimeMillis();
			}
			try {
				// Sleeping between passes gives work on other threads time to post to the looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return seen;
	}
}
