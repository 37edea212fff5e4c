/*
 * Helpers shared by the Robolectric tests: they read the app's "mail_type" preferences, tap views,
 * check radio rows, read the list, answer the latest dialog, take started intents and run
 * MyService starts. Host is a content provider that plays the device's contacts and media.
 */
package quick.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;

/** What the tests do as a user and as the host: taps, dialog answers, started services. */
final class Ui {
	/**
	 * Mode 0 is private; the tests read and seed the same file the app stores its types in.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mail_type", 0);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Radio ids are the row positions the app gave its rows, so 0 is the first row shown, not
	 * necessarily stored type 0.
	 */
	static void choose(Activity a, int radioId) {
		((RadioGroup) a.findViewById(R.id.radioGroup1)).check(radioId);
	}

	/**
	 * Returns each row's text in order, such as " 0. " followed by the title.
	 */
	static List<String> list(Activity a) {
		ViewGroup group = a.findViewById(R.id.radioGroup1);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			rows.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return rows;
	}

	/**
	 * Reads the message of the dialog being answered and clicks its positive button. It then idles
	 * the main looper so that work the click posted is done before the caller's asserts.
	 */
	static CharSequence yes() {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog.getMessage();
	}

	/**
	 * Removes and returns the next queued activity intent, or null if there is none.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Runs the MyService start that the app asked for, as Android would. */
	static void runService() {
		// Robolectric records a started service without running it. Each call consumes one
		// recorded start, checks that it targets MyService, and runs create and onStartCommand
		// with flags 0 and start id 1. A test must call it once per start the app made, in order.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
	}

	/** The host's media provider and the thumbnail it gives every image. */
	static Bitmap mediaThumbnail() {
		Robolectric.setupContentProvider(Host.class, "media");
		// The 4x4 bitmap is returned so callers can check by identity that a view shows the
		// stubbed thumbnail.
		Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
		return thumbnail;
	}

	/** The host's contacts and media providers: contact 7 has one e-mail. */
	public static class Host extends ContentProvider {
		/**
		 * Holds the last cursor handed out, so a test can check that the caller closed it.
		 */
		static Cursor last;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Without a selection the query asks for a contact id, answered with the URI's last
			// segment, such as "7" for contacts/7. With a selection it asks for e-mails, and only
			// first argument "7" gets a row, so contact 8 gets an empty cursor.
			MatrixCursor c = new MatrixCursor(new String[] { selection == null ? "_id" : "data1" });
			if (selection == null) {
				c.addRow(new Object[] { uri.getLastPathSegment() });
			} else if (args[0].equals("7")) {
				c.addRow(new Object[] { "friend@example.com" });
			}
			return last = c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
