package com.tencent.connect.jsupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bp.standin.server.Request;
import com.bp.standin.server.StandInServer;
import com.tencent.jsutil.JsConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsUpdateCheckerTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// A fresh server per test, stopped after, so the request log below holds this test's calls
		// only.
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void maybeUpdateThenInstallPendingUpdateUnpacksThePublishedJsIntoTheJsRoot() throws Exception {
		Map<String, String> js = new LinkedHashMap<String, String>();
		js.put("connect.js", "var version = 7;\n");
		js.put("lib/util.js", "function util() {}\n");
		// Version "7", check frequency 60, and two files, one in a subfolder, so unpacking must
		// create directories.
		server.jsUpdate().publish("7", 60, js);
		Context context = RuntimeEnvironment.getApplication();
		JsUpdateChecker checker = new JsUpdateChecker(context);

		checker.maybeUpdate();
		// True because maybeUpdate left a downloaded update pending.
		assertTrue(checker.installPendingUpdate());

		JsConfig config = JsConfig.getInstance(context);
		File root = new File(config.getDirJsRoot());
		assertEquals("var version = 7;\n", read(new File(root, "connect.js")));
		assertEquals("function util() {}\n", read(new File(root, "lib/util.js")));
		assertTrue(new File(root, "config.json").isFile());
		// The temporary zip folder is gone once unpacked.
		assertFalse(new File(config.getDirZipTemp()).exists());
		assertEquals("7", config.getJsVersion());
		assertEquals(60, config.getConfig().getLong("frequency"));
		// nothing was installed before, so the check asked with version 0
		List<Request> checks = server.requests("/pub/check_bizup");
		assertEquals(1, checks.size());
		assertEquals("0", checks.get(0).param("hver"));

		// within the new frequency no check is made, and there is nothing left to install
		checker.maybeUpdate();
		assertEquals(1, server.requests("/pub/check_bizup").size());
		assertFalse(checker.installPendingUpdate());
	}

	private static String read(File file) throws Exception {
		// Read as UTF-8 to compare with the published text exactly.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
