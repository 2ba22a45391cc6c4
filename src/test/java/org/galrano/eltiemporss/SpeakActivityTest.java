/*
 * Runs SpeakActivity and TextSpeaker under Robolectric, answering the voice-data check and firing
 * the engine's init callback by hand, then reads what the shadow engine was told to speak. share
 * sends the text, confirms that a data check went out under request code 1, and answers it; engine
 * fires the newest engine's init listener; speak chains both on the passing path.
 */
package org.galrano.eltiemporss;

import static android.speech.tts.TextToSpeech.*;
import static android.speech.tts.TextToSpeech.Engine.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SpeakActivityTest {
	
	/**
	 * Each is 300 letters with no space or punctuation, so any cut inside them can come only from
	 * the length limit.
	 */
	private static final String A = "a".repeat(300), B = "b".repeat(300);
	
	private ActivityController<SpeakActivity> share(String text, int checkResult) {
		ActivityController<SpeakActivity> controller = Robolectric.buildActivity(SpeakActivity.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).setup();
		IntentForResult check = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(1, check.requestCode);
		shadowOf(controller.get()).receiveResult(check.intent, checkResult, null);
		return controller;
	}
	
	private ShadowTextToSpeech engine(int status) {
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(status);
		// Idling lets anything the speaker posted during init run before the caller reads the
		// spoken list.
		ShadowLooper.idleMainLooper();
		return engine;
	}
	
	private ShadowTextToSpeech speak(String text) {
		this.share(text, CHECK_VOICE_DATA_PASS);
		return this.engine(SUCCESS);
	}
	
	@Test
	public void speaksSharedTextInSpanishChunkByChunk() {
		ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
		// 603 characters split at the middle space into two 300-letter chunks; the outer spaces
		// and the split space are dropped.
		ShadowTextToSpeech engine = this.speak(" " + A + " " + B + " ");
		assertEquals(Arrays.asList(A, B), engine.getSpokenTextList());
		assertEquals("es", engine.getCurrentLanguage().getLanguage());
		assertTrue(engine.isStopped());
	}
	
	@Test
	public void chunkRules() {
		ShadowTextToSpeech engine = this.speak(" \n ");
		assertTrue(engine.getSpokenTextList().isEmpty());
		assertNull(engine.getCurrentLanguage());
		// 601 characters with no break: the first chunk is the first 500, dot included, and the
		// second is the remaining 101 letters.
		assertEquals(Arrays.asList("." + A + B.substring(101), B.substring(0, 101)), this.speak("." + A + B).getSpokenTextList());
		// 605 characters: the cut falls before the semicolon at index 304 rather than at the
		// earlier space or comma, and the semicolon opens the second chunk.
		assertEquals(Arrays.asList(A + " a,a", ";" + B), this.speak(A + " a,a;" + B).getSpokenTextList());
	}
	
	@Test
	public void noVoiceDataSendsToInstall() {
		ActivityController<SpeakActivity> controller = this.share("hola", CHECK_VOICE_DATA_FAIL);
		assertEquals(ACTION_INSTALL_TTS_DATA, shadowOf(controller.get()).getNextStartedActivity().getAction());
		// A passing result under request code 2, not the check's code 1, starts no engine.
		controller.get().onActivityResult(2, CHECK_VOICE_DATA_PASS, null);
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		controller.destroy();
	}
	
	@Test
	public void speaksAgainWhileReadyUntilShutdown() {
		SpeakActivity activity = Robolectric.setupActivity(SpeakActivity.class);
		TextSpeaker speaker = new TextSpeaker();
		speaker.speak(activity, "hola");
		speaker.handleTtsCheckResult(activity, 1, CHECK_VOICE_DATA_PASS);
		ShadowTextToSpeech engine = this.engine(SUCCESS);
		// Cleared so the later null check proves that speaking while ready starts no new data
		// check.
		shadowOf(activity).clearNextStartedActivities();
		speaker.speak(activity, A + " " + B);
		speaker.speak(activity, "hola");
		ShadowLooper.idleMainLooper();
		// The later call's text is joined onto the earlier call's last chunk, giving B plus "
		// hola", 305 characters.
		assertEquals(Arrays.asList("hola", A, B + " hola"), engine.getSpokenTextList());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		speaker.shutdown();
		speaker.speak(activity, "hola");
		// After shutdown, a new call starts the data check again.
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
	}
	
	@Test
	public void destroyShutsTheEngineDown() {
		ActivityController<SpeakActivity> controller = this.share("hola", CHECK_VOICE_DATA_PASS);
		ShadowTextToSpeech engine = this.engine(SUCCESS);
		controller.destroy();
		assertTrue(engine.isShutdown());
	}
	
	@Test
	public void engineErrorIsLogged() {
		this.share("hola", CHECK_VOICE_DATA_PASS);
		assertTrue(this.engine(ERROR).getSpokenTextList().isEmpty());
		// The stub Logger logs under the tag "Logger".
		assertEquals("Error occurred while initializing Text-To-Speech engine", ShadowLog.getLogsForTag("Logger").get(0).msg);
	}
	
}
