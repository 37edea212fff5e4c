/*
 * Checks Main, the type list: seeding of the two default types on first start, sending the chosen
 * type's mail, editing a type in place and hiding deleted types. The radio ids passed to choose
 * are row positions, and rows read " index. title".
 */
package quick.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static quick.mail.Ui.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
	Main main = controller.get();

	@Test
	public void firstStartSeedsTheTwoDefaultTypesOnceAndListsThem() {
		assertEquals(Arrays.asList(" 0. " + main.getString(R.string.first_type_title_0),
				" 1. " + main.getString(R.string.first_type_title_1)), list(main));
		assertEquals(String.valueOf(R.drawable.b), prefs().getString("img_1", ""));
		// Main's first start also asks for MyService, and runService consumes and runs that start.
		runService();
		prefs().edit().putString("type_title_0", "Kept").commit();
		// A second Main shows the changed title, so seeding does not overwrite types that are
		// already stored.
		assertEquals(" 0. Kept", list(Robolectric.buildActivity(Main.class).setup().get()).get(0));
	}

	@Test
	public void sendAsksTheMailAppForTheChosenTypeAndCloses() {
		click(main, R.id.button_mail_send);
		// With no row chosen, the send button starts nothing and Main stays open.
		assertNull(next(main));
		assertFalse(main.isFinishing());

		choose(main, 1);
		click(main, R.id.button_mail_send);
		Intent mail = next(main);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + main.getString(R.string.first_address_1_0), mail.getDataString());
		assertEquals(main.getString(R.string.first_mail_title_1), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.first_mail_text_1), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(main.isFinishing());
	}

	@Test
	public void editStoresTheChangeUnderTheSameIndex() {
		// This image URI has an authority that no provider serves, and the edit screen must still
		// open with it stored.
		prefs().edit().putString("img_1", "content://gone/5").commit();
		choose(main, 1);
		click(main, R.id.button_edit);
		Create create = Robolectric.buildActivity(Create.class, next(main)).setup().get();
		EditText title = create.findViewById(R.id.text_type_name);
		assertEquals(main.getString(R.string.first_type_title_1), title.getText().toString());
		assertEquals(main.getString(R.string.first_address_1_0),
				((EditText) create.findViewById(R.id.address_text)).getText().toString());

		title.setText("Work");
		click(create, R.id.button_create);
		// The dialog names the stored index and the old title. Saving keeps type_count at 2
		// because the type is overwritten, not added.
		assertEquals("1. Office will be changed. Save?", yes().toString());
		assertTrue(create.isFinishing());
		assertEquals(2, prefs().getInt("type_count", 0));
		controller.pause().resume();
		assertEquals(" 1. Work", list(main).get(1));
	}

	@Test
	public void deleteHidesTheTypeAndTheListStillMapsToStoredTypes() {
		choose(main, 0);
		click(main, R.id.button_delete);
		yes();
		// Deleting only sets del_flag_0 to 1; the type stays stored, but its row leaves the list.
		assertEquals(1, prefs().getInt("del_flag_0", 0));
		assertEquals(Arrays.asList(" 0. " + main.getString(R.string.first_type_title_1)), list(main));

		// Row 0 now holds stored type 1, so sending from it must use type 1's address, not type
		// 0's.
		choose(main, 0);
		click(main, R.id.button_mail_send);
		assertEquals("mailto:" + main.getString(R.string.first_address_1_0), next(main).getDataString());
	}

	@Test
	public void backClosesMain() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
