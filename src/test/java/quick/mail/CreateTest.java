/*
 * Drives the type editor Create through Robolectric, starting from Main's create button. A new
 * type that is typed in, styled in WidgetEdit and confirmed must land in the shared preferences at
 * the next free index and then show in Main's list. The address-book pick must copy a contact's
 * e-mail, or show a dialog when the contact has none. Each test starts a fresh Main with setup(),
 * which runs it through create, start and resume.
 */
package quick.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quick.mail.Ui.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateTest {
	ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
	Main main = controller.get();

	Create openCreate() {
		click(main, R.id.button_create);
		// next(main) takes the intent the create button queued, and Create is built from it so it
		// gets whatever extras Main sent.
		return Robolectric.buildActivity(Create.class, next(main)).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void createStoresANewTypeWithTheDraftsLookAndListsIt() {
		Create create = openCreate();
		type(create, R.id.text_type_name, "Club");
		type(create, R.id.address_text, "club@example.com");
		type(create, R.id.mail_title, "Tonight");
		type(create, R.id.mail_text, "See you there.");
		click(create, R.id.button_edit);
		WidgetEdit edit = Robolectric.buildActivity(WidgetEdit.class, next(create)).setup().get();
		((SeekBar) edit.findViewById(R.id.seek_red)).setProgress(255);
		((SeekBar) edit.findViewById(R.id.back_seek_clear)).setProgress(255);
		((SeekBar) edit.findViewById(R.id.back_seek_blue)).setProgress(255);
		// Saving in WidgetEdit needs the confirmation dialog's yes before the activity finishes.
		click(edit, R.id.button_create);
		yes();
		assertTrue(edit.isFinishing());

		click(create, R.id.button_create);
		assertEquals(create.getString(R.string.reg_check_q), yes().toString());
		assertTrue(create.isFinishing());
		// Two default types are seeded at first start, so the new type gets index 2 and the count
		// becomes 3; each key below ends in that index.
		assertEquals(3, prefs().getInt("type_count", 0));
		assertEquals("Club", prefs().getString("type_title_2", ""));
		assertEquals("club@example.com", prefs().getString("address_2_0", ""));
		assertEquals("Tonight", prefs().getString("mail_title_2", ""));
		assertEquals("See you there.", prefs().getString("mail_text_2", ""));
		assertEquals(255, prefs().getInt("back_C_2", 0));
		// Bars never moved store 0: back red and text blue were left untouched for this new type.
		assertEquals(0, prefs().getInt("back_R_2", 0));
		assertEquals(255, prefs().getInt("back_B_2", 0));
		assertEquals(255, prefs().getInt("text_R_2", 0));
		assertEquals(0, prefs().getInt("text_B_2", 0));
		// Main's list is checked only after a pause and resume of Main, and the new row then reads
		// " 2. Club".
		controller.pause().resume();
		assertEquals(" 2. Club", list(main).get(2));
	}

	@Test
	public void addressBookFillsTheContactsFirstMailOrSaysItIsMissing() {
		Robolectric.setupContentProvider(Host.class, "com.android.contacts");
		Create create = openCreate();
		EditText address = create.findViewById(R.id.address_text);
		click(create, R.id.button_book);
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A cancelled pick must change nothing and show no dialog.
		shadowOf(create).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("friend@example.com", address.getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Contact 8 yields an empty e-mail cursor, so the address_not_found dialog appears and the
		// address already filled from contact 7 stays.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/8")));
		assertEquals(create.getString(R.string.address_not_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("friend@example.com", address.getText().toString());
	}
}
