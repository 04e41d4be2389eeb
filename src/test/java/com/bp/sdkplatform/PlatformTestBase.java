package com.bp.sdkplatform;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bp.standin.media.MediaProviderStandIn;
import com.bp.standin.server.StandInServer;
import com.tencent.connect.jsupdate.ZipHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test support: each test gets the platform stand-in server (as the JVM's HTTP proxy), the media
 * provider stand-in (authority "media") and a mounted external storage under a folder named
 * "sdcard" (the chat takes only such paths as local); waitFor runs the main looper while the
 * SDK's own threads answer through it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {

	/** One folder for the run, emptied before each test: BPPublicFile keeps the first path it is given. */
	private static File sdcard;

	protected StandInServer server;
	protected Application app;

	@Before
	public void startPlatform() throws Exception {
		app = RuntimeEnvironment.getApplication();
		if (sdcard == null) {
			sdcard = new File(Files.createTempDirectory("bp").toFile(), "sdcard");
		}
		// Removes whatever the previous test left in the folder; mkdirs follows so that the folder
		// exists again even if the delete removed it.
		ZipHelper.deleteDir(sdcard.getPath());
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ProviderInfo media = new ProviderInfo();
		media.authority = "media";
		Robolectric.buildContentProvider(MediaProviderStandIn.class).create(media);
		// The app's in-process broadcasts keep their receivers in a static: each test starts with none.
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		server = StandInServer.start();
	}

	@After
	public void stopPlatform() {
		server.stop();
	}

	/** Stops the stand-in server but keeps the proxy on its port: every request is refused. */
	protected void serverDown() {
		int port = server.port();
		server.stop();
		// The proxy is set again after stop, so it still names the old port; connections there
		// find no listener instead of reaching the network.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass first runs the queued main-looper tasks, so results the SDK's threads
			// posted back are handled before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// The deadline is checked after the condition, so a condition that holds at the
				// last moment still passes; fail throws, which ends the loop.
				fail("timed out waiting for " + what);
			}
			try {
				// The short sleep lets background threads make progress between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
