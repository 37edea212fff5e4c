/*
 * Checks WidgetEdit, the look editor for one type. Seek bars must set zero-padded labels, color
 * previews and stored values; the icon grid in ImgList and an image picked from the gallery must
 * be stored and shown. The edited type's index is read from the "edit_type" preference, so each
 * test writes it first. "X" is used as that index here, so the keys become img_X and so on.
 */
package quick.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quick.mail.Ui.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WidgetEditTest {
	ActivityController<WidgetEdit> controller;
	WidgetEdit edit;

	/**
	 * edit_type must be committed before the build, since the labels read right after setup
	 * already show that type's stored values.
	 */
	void open(String type) {
		prefs().edit().putString("edit_type", type).commit();
		controller = Robolectric.buildActivity(WidgetEdit.class).setup();
		edit = controller.get();
	}

	String label(int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	@Test
	public void seekBarsSetLabelsAndPreviewsAndAreStoredForTheType() {
		prefs().edit().putInt("back_B_1", 9).putInt("text_R_1", 200).commit();
		open("1");
		// A stored 9 shows as "009" and 200 as "200": labels are three digits, zero-padded.
		assertEquals("009", label(R.id.back_blue));
		assertEquals("200", label(R.id.text_red));

		((SeekBar) edit.findViewById(R.id.back_seek_clear)).setProgress(128);
		((SeekBar) edit.findViewById(R.id.back_seek_red)).setProgress(255);
		((SeekBar) edit.findViewById(R.id.seek_green)).setProgress(7);
		assertEquals("128", label(R.id.back_clear));
		assertEquals("007", label(R.id.text_green));
		// The preview background is argb(clear, red, green, blue) taken from the bars: 128 and 255
		// were just set, green is 0 because it was never set, and blue is the stored 9. The text
		// preview below is rgb(200, 7, 0), since seek_green is a text bar.
		assertEquals(Color.argb(128, 255, 0, 9),
				((ColorDrawable) edit.findViewById(R.id.back_color2).getBackground()).getColor());
		assertEquals(Color.rgb(200, 7, 0), ((TextView) edit.findViewById(R.id.text_color1)).getCurrentTextColor());

		((TextView) edit.findViewById(R.id.widget_text)).setText("Go");
		// Saving needs the yes. It stores every bar under the type's suffix and starts MyService,
		// which runService then consumes.
		click(edit, R.id.button_create);
		yes();
		assertEquals(128, prefs().getInt("back_C_1", 0));
		assertEquals(255, prefs().getInt("back_R_1", 0));
		assertEquals(9, prefs().getInt("back_B_1", 0));
		assertEquals(7, prefs().getInt("text_G_1", 0));
		assertEquals("Go", prefs().getString("widget_text_1", ""));
		runService();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void iconGridStoresTheTappedIconAndWidgetEditShowsIt() {
		// The starting image URI is one that no provider serves; the tap below replaces it.
		prefs().edit().putString("img_X", "content://gone/5").commit();
		open("X");
		click(edit, R.id.button_icon);
		ImgList imgList = Robolectric.buildActivity(ImgList.class, next(edit)).setup().get();
		GridView grid = imgList.findViewById(R.id.gridView1);
		assertEquals(2, grid.getCount());
		// Grid item ids are drawable ids, so tapping position 1 stores R.drawable.b as a string
		// and closes the grid.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getItemIdAtPosition(1));
		assertEquals(String.valueOf(R.drawable.b), prefs().getString("img_X", ""));
		assertTrue(imgList.isFinishing());

		// WidgetEdit shows the icon just stored only after it is paused and resumed.
		controller.pause().resume();
		ImageView img = edit.findViewById(R.id.image_edit);
		assertEquals(R.drawable.b, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void galleryPickStoresTheImageUriAndShowsItsThumbnail() {
		Bitmap thumbnail = mediaThumbnail();
		open("X");
		click(edit, R.id.button_data);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		String image = "content://media/external/images/media/5";
		// The result arrives while WidgetEdit is paused, as when returning from the picker, and
		// resume then redraws the image.
		controller.pause();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(image)));
		controller.resume();
		assertEquals(image, prefs().getString("img_X", ""));
		ImageView img = edit.findViewById(R.id.image_edit);
		// The thumbnail comes from MediaStore's stub and is the same bitmap mediaThumbnail
		// returned.
		assertSame(thumbnail, ((BitmapDrawable) img.getDrawable()).getBitmap());

		// A cancelled pick leaves the stored URI alone.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(image, prefs().getString("img_X", ""));
	}
}
