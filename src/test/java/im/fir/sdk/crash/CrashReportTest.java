package im.fir.sdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obberel.mrbee.AppTestCase;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CrashReportTest extends AppTestCase {

	@Test
	public void crashIsSavedThenUploadedAndDeletedAtNextStart() throws Exception {
		File report = crash();
		RuntimeEnvironment.getApplication().onCreate();
		waitFor("upload", () -> !report.exists());
		assertTrue(server.store.crashes.getJSONObject(report.getName()).getJSONObject("crash")
				.getString("exception").contains("boom"));
	}

	@Test
	public void failedUploadKeepsTheFile() throws Exception {
		File report = crash();
		String endpoint = System.getProperty("mrbee.crash");
		System.setProperty("mrbee.crash", server.host() + "/gone/");
		try {
			RuntimeEnvironment.getApplication().onCreate();
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setProperty("mrbee.crash", endpoint);
		}
		assertTrue(report.exists());
		assertEquals(0, server.store.crashes.length());
		RuntimeEnvironment.getApplication().onCreate();
		waitFor("upload", () -> !report.exists());
		assertTrue(server.store.crashes.has(report.getName()));
	}

	/** An uncaught exception in a thread of the app; returns the report it left. */
	private static File crash() throws InterruptedException {
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		Application app = RuntimeEnvironment.getApplication();
		File[] saved = new File(app.getFilesDir(), "crashLog").listFiles();
		assertEquals(1, saved.length);
		return saved[0];
	}
}
