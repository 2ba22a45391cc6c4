/*
 * Hands the text shared through EXTRA_TEXT to a TextSpeaker on create, passes every activity
 * result on to it, and shuts it down before the activity itself is destroyed.
 */
package org.galrano.eltiemporss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SpeakActivity extends Activity {
	
	private TextSpeaker speaker = new TextSpeaker();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.speaker.speak(this, this.getIntent().getStringExtra(Intent.EXTRA_TEXT));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request-code filter here; the tests show the speaker's data check uses code 1.
		this.speaker.handleTtsCheckResult(this, requestCode, resultCode);
	}
	
	@Override
	protected void onDestroy() {
		this.speaker.shutdown();
		super.onDestroy();
	}
	
}
