/*
 * Reads text aloud through Android's TextToSpeech engine, in Spanish when that voice is available,
 * split into pieces of at most 500 characters. The first speak call starts a voice-data check
 * activity, and the caller must pass its result to handleTtsCheckResult, which builds the engine.
 * onInit then creates the chunker from the pending text and speaks the first piece. Each finished
 * utterance sends the next piece, and later speak calls append to the queue.
 */
package org.galrano.eltiemporss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class TextSpeaker implements
	TextToSpeech.OnInitListener,
	TextToSpeech.OnUtteranceCompletedListener {
	
	private TextToSpeech tts = null;
	private boolean ready = false;
	private boolean speaking = false;
	private TextChunker chunker;
	private String pendingText;
	
	private void speakNextChunk() {
		// The speaking flag follows whether text remains, so speak starts a new chain only after
		// the last one ran dry.
		this.speaking = this.chunker.hasRemaining();
		if (this.chunker.hasRemaining()) {
			HashMap<String, String> params = new HashMap<String, String>();
			// onUtteranceCompleted matches this fixed id to continue the chain.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "2012");
			// Flushing is harmless because each piece is sent only after the previous one
			// completes.
			this.tts.speak(this.chunker.nextChunk(), TextToSpeech.QUEUE_FLUSH, params);
		} else
			this.tts.stop();
				
	}
	
	public void handleTtsCheckResult (Context context, int requestCode, int resultCode) {
		// Request code 1 is the one speak uses for the check activity.
		if (requestCode == 1) {
	        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
	        	this.initEngine(context, this.pendingText);
	        else {
	        	Intent installData = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	        	context.startActivity(installData);
	        }
		}
	}
	
	
	public void speak(Activity activity, String text) {
		this.pendingText = text;
		if (this.ready) {
			// Trimming drops the leading space when nothing was queued.
			this.chunker.remaining = (this.chunker.remaining + " " + text).trim();
			if (!this.speaking)
				this.speakNextChunk();
		} else {
			Intent checkData = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			activity.startActivityForResult(checkData, 1);
		}
	}

	public void initEngine(Context context, String text) {
		this.shutdown();
		this.tts = new TextToSpeech(context, this);
	}
	

	public void shutdown() {
		if (this.tts != null) {
			this.tts.stop();
			this.tts.shutdown();
			this.ready = false;
		}
	}
		
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			Locale locale = new Locale("es");
            if(this.tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE)
                this.tts.setLanguage(locale);
            
            this.ready = true;
            this.chunker = new TextChunker(this.pendingText, 500);
            this.tts.setOnUtteranceCompletedListener(this);
            
            this.speakNextChunk();
        } else if (status == TextToSpeech.ERROR) {
            common.android.base.logging.Logger.error("Error occurred while initializing Text-To-Speech engine");
        }
	}

	@Override
	public void onUtteranceCompleted(String uttId) {
		if (uttId.equals("2012")) {
			this.speakNextChunk();
		}
	}

	// Splits text into pieces of at most maxLength characters, breaking at a space or punctuation where possible.
	private static class TextChunker {
		
		private int maxLength;
		private String remaining;
		
		public TextChunker(String text, int maxLength) {
			this.remaining = text.trim();
			// Lengths below 50 are raised to 50, so 20 becomes 50.
			this.maxLength = Math.max(maxLength, 50);
		}
		
		public String nextChunk() {
			String chunk = "";
			if (this.remaining.length() <= this.maxLength) {
				chunk = this.remaining.trim();
				this.remaining = "";
			} else {
				chunk = this.remaining.substring(0, this.maxLength);
				// Example: if the last space in a 500-character window is at index 480, the piece
				// is the first 480 characters. A period or comma at that index begins the next
				// piece.
				int lastIndex = Math.max(
						chunk.lastIndexOf(' '),
						Math.max(chunk.lastIndexOf('.'),
								Math.max(
										chunk.lastIndexOf(','), chunk.lastIndexOf(';')
								)
						)
				);
				// Without a break after index 0, the text is cut at exactly maxLength.
				if (lastIndex > 0)
					chunk = chunk.substring(0, lastIndex);
				
				this.remaining = this.remaining.substring(chunk.length()).trim();
				
			}
			
			return chunk.trim();
		}
		
		public boolean hasRemaining() {
			return !TextUtils.isEmpty(this.remaining);
		}
		
	}
	
}
