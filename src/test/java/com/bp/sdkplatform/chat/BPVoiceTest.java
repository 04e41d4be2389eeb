/*
 * Checks BPVoice's record-and-play cycle without a microphone. After startRecordVoice creates a
 * file in the audio folder, the test writes bytes into it in place of a recording. It then reads
 * the path and size from stopRecordVoice and plays the file through Robolectric's shadow media
 * player.
 */
package com.bp.sdkplatform.chat;

import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;

import com.bp.sdkplatform.PlatformTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** BPVoice: records a clip into the audio folder (its path and size), plays a clip. */
public class BPVoiceTest extends PlatformTestBase {

	/** The clip being recorded, with what the microphone would have written into it. */
	private static File recordedClip(int bytes) throws IOException {
		// startRecordVoice must have created exactly one file, so the audio folder has to start
		// empty.
		File[] clips = BPChatHelper.getAudioDirFile().listFiles();
		assertEquals(1, clips.length);
		try (FileOutputStream out = new FileOutputStream(clips[0])) {
			// Only the length matters for the size check, so zeros are written.
			out.write(new byte[bytes]);
		}
		return clips[0];
	}

	@Test
	public void recordsAClipAndPlaysIt() throws Exception {
		BPVoice voice = BPVoice.getInstance();
		voice.startRecordVoice();
		File clip = recordedClip(2048);

		BPVoiceResult result = voice.stopRecordVoice();

		assertEquals(clip.getAbsolutePath(), result.getFilePath());
		// 2048 bytes / 1024 = 2, shown with two decimals and a K suffix.
		assertEquals("2.00K", result.getFileSize());

		// The shadow player needs media info for this path before it can prepare: a duration of
		// 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new MediaInfo(1000, 0));
		final AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
		// Captures the shadow of the player BPVoice creates, so its state and source can be
		// checked after playVoice.
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer shadow) -> player.set(shadow));
		voice.playVoice(clip.getAbsolutePath());

		assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
		assertEquals(DataSource.toDataSource(clip.getAbsolutePath()), player.get().getDataSource());
	}
}
