/*
 * Checks, under Robolectric, that BCF_Activity saves the code query parameter of a viewed link
 * under URLScheme in its shared preferences, then starts com.prime31.UnityPlayerNativeActivity and
 * finishes itself. Each test goes through launch, which checks the handover, and savedCode, which
 * reads the stored value back.
 */
package elmeza.co.jp.bcf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BCF_ActivityTest {
	private BCF_Activity launch(Intent intent) {
		BCF_Activity activity = Robolectric.buildActivity(BCF_Activity.class, intent).create().get();
		// Runs main-looper work queued within 10 ms of creation, so anything the activity posts
		// there happens before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.prime31.UnityPlayerNativeActivity", next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		return activity;
	}

	private String savedCode(Context context) {
		return context.getSharedPreferences("elmeza.co.jp.bcf", Context.MODE_PRIVATE).getString("URLScheme", null);
	}

	@Test
	public void linkSavesCodeAndHandsOverToUnity() {
		BCF_Activity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bcf://open?code=abc123")));
		assertEquals("abc123", savedCode(activity));
	}

	@Test
	public void launchWithoutLinkSavesNothingAndHandsOver() {
		// ACTION_MAIN has no data URI, so no URLScheme entry should be written and getString
		// returns its null default.
		assertNull(savedCode(launch(new Intent(Intent.ACTION_MAIN))));
	}
}
