/*
 * Drives FeedBackActivity against the Backend rule's server. An empty submit is refused with a
 * toast, and the content field keeps at most 300 characters. A filled submit reaches the server
 * and clears both fields. With the server stopped, the failure toast appears and the text stays so
 * the user can try again.
 */
package com.telnono.applocker.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.FeedBackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback reaches the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void feedbackIsSentAndFormCleared() throws Exception {
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = activity.findViewById(R.id.feedback_content);
		EditText contact = activity.findViewById(R.id.feedback_contach);
		activity.findViewById(R.id.feedback_submit).performClick();
		assertEquals(activity.getString(R.string.feedback_toask), ShadowToast.getTextOfLatestToast());

		content.setText("字".repeat(320));
		// 320 characters go in and 300 remain, so the field caps its length.
		assertEquals(300, content.length());

		content.setText("希望能锁住通知栏");
		contact.setText("qq 12345");
		activity.findViewById(R.id.feedback_submit).performClick();
		// The reply is delivered through the main looper, so the test waits for the success toast
		// before checking the fields.
		Backend.await(() -> "提交成功啦，下次再来噢".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", content.getText().toString());
		assertEquals("", contact.getText().toString());
		String kept = backend.read("feedback.txt");
		// Reads the file the server kept and checks that both submitted values are in it.
		assertTrue(kept, kept.contains("content=希望能锁住通知栏") && kept.contains("contact=qq 12345"));

		// With nothing listening, the same submit fails.
		backend.server.stop(0);
		content.setText("再试一次");
		activity.findViewById(R.id.feedback_submit).performClick();
		Backend.await(() -> "网络不通，再试试呢！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("再试一次", content.getText().toString());
	}
}
