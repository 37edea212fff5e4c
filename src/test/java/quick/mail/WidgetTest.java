/*
 * Checks the widget side. TypeSelect links a widget id to a type when the widget is configured,
 * and MyService draws each linked widget with its type's text, colors and image, plus a click that
 * sends the type's mail. Widgets come from Robolectric's AppWidgetManager shadow, and every start
 * of MyService must be consumed with runService in the order the app made them.
 */
package quick.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quick.mail.Ui.*;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/**
	 * Builds TypeSelect as the launcher would when configuring the widget numbered widgetId.
	 */
	TypeSelect configure(int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(TypeSelect.class, intent).setup().get();
	}

	/**
	 * Calls the provider's onUpdate directly, as the system would. It then runs the MyService
	 * start that onUpdate made, so the widget is redrawn from the current preferences.
	 */
	void update(int widgetId) {
		new Widget().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { widgetId });
		runService();
	}

	@Test
	public void configureLinksTheWidgetToTheChosenType() {
		TypeSelect select = configure(42);
		assertEquals(Arrays.asList(" 0. " + app.getString(R.string.first_type_title_0),
				" 1. " + app.getString(R.string.first_type_title_1)), list(select));
		// Starting TypeSelect also asks for MyService.
		runService();
		choose(select, 1);
		click(select, R.id.button_mail_send);
		yes();
		// Confirming stores the chosen type index under "widget_" plus the widget id. It also
		// returns RESULT_OK with the widget id, as configuring requires.
		assertEquals("1", prefs().getString("widget_42", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(42, shadowOf(select).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Linking the widget starts MyService a second time.
		runService();
		assertTrue(select.isFinishing());
	}

	@Test
	public void backOnTypeSelectAsksBeforeClosing() {
		TypeSelect select = configure(42);
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(select.isFinishing());
		assertEquals(app.getString(R.string.finish_question), yes().toString());
		assertTrue(select.isFinishing());
		// Closing with back cancels the configuration, so no widget is linked.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
	}

	@Test
	public void linkedWidgetIsDrawnWithItsTypesLookAndOpensItsMail() {
		// Starting Main seeds the default types that the widget will draw.
		Robolectric.buildActivity(Main.class).setup();
		runService();
		// Text red 255 gives opaque Color.RED text. Clear 255 with blue 255 gives a Color.BLUE
		// background, since the other channels stay 0.
		prefs().edit().putString("widget_text_1", "Late").putInt("text_R_1", 255).putInt("back_C_1", 255)
				.putInt("back_B_1", 255).commit();
		// Creating the widgets calls onUpdate. Its MyService start runs only after the link below
		// is written, so widget ids[0] is drawn as type 1.
		int[] ids = widgets.createWidgets(Widget.class, R.layout.widget, 2);
		prefs().edit().putString("widget_" + ids[0], "1").commit();
		runService();

		View view = widgets.getViewFor(ids[0]);
		TextView text = view.findViewById(R.id.text);
		assertEquals("Late", text.getText().toString());
		assertEquals(Color.RED, text.getCurrentTextColor());
		assertEquals(Color.BLUE, ((ColorDrawable) view.findViewById(R.id.LinearLayout).getBackground()).getColor());
		ImageView image = view.findViewById(R.id.imageWidget);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(R.drawable.b, shadowOf(image.getDrawable()).getCreatedFromResId());
		// ids[1] has no "widget_" link and gets no background.
		assertNull(widgets.getViewFor(ids[1]).findViewById(R.id.LinearLayout).getBackground());

		// Clicking the widget's text opens the same SENDTO mail that Main sends for type 1.
		text.performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + app.getString(R.string.first_address_1_0), mail.getDataString());
		assertEquals(app.getString(R.string.first_mail_title_1), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Bitmap thumbnail = mediaThumbnail();
		prefs().edit().putString("img_1", "content://media/external/images/media/5").putString("mail_title_1", "New")
				.commit();
		// The mail title and the image are read again on each update. The media URI gives the
		// stubbed thumbnail, the query cursor is closed afterwards, and the click now carries the
		// new subject.
		update(ids[0]);
		image = widgets.getViewFor(ids[0]).findViewById(R.id.imageWidget);
		assertSame(thumbnail, ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertTrue(Host.last.isClosed());
		widgets.getViewFor(ids[0]).findViewById(R.id.text).performClick();
		assertEquals("New", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		// An image URI that no provider serves makes the image invisible.
		prefs().edit().putString("img_1", "content://gone/5").commit();
		update(ids[0]);
		assertEquals(View.INVISIBLE, widgets.getViewFor(ids[0]).findViewById(R.id.imageWidget).getVisibility());

		// Once type 1 is marked deleted, the widget keeps showing "Late" rather than the new
		// "Gone".
		prefs().edit().putInt("del_flag_1", 1).putString("widget_text_1", "Gone").commit();
		update(ids[0]);
		assertEquals("Late", ((TextView) widgets.getViewFor(ids[0]).findViewById(R.id.text)).getText().toString());
	}
}
