/*
 * Lets the user edit how one widget type looks: background color with transparency, text color,
 * widget text and an icon image. All of it is kept in the "mail_type" shared preferences under
 * keys built from a prefix plus the type stored under "edit_type". onCreate loads the saved values
 * into the seek bars and labels, then wires listeners that redraw the two color previews on each
 * change. The create button asks for confirmation in a dialog carrying a banner ad, then saves,
 * starts MyService and closes. The image is chosen through ImgList or the gallery picker, and
 * onResume redraws it from preferences each time the screen returns.
 */
package quick.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.regex.Pattern;

import jp.maru.mrd.IconLoader;

public class WidgetEdit extends Activity {

	TextView back_red;
	TextView back_green;
	TextView back_blue;
	TextView back_clear;
	TextView widget_text;
	TextView back_color1;
	TextView back_color2;

	TextView text_red;
	TextView text_green;
	TextView text_blue;
	TextView text_color1;
	TextView text_color2;

	SeekBar back_seek_red;
	SeekBar back_seek_green;
	SeekBar back_seek_blue;
	SeekBar back_seek_clear;

	SeekBar seek_red;
	SeekBar seek_green;
	SeekBar seek_blue;

	Button button_create;
	Button button_icon;
	Button button_data;

	ImageView img;

	/**
	 * Preference file name and key prefixes; each per-type key is a prefix plus the edit_type
	 * value, so back_R_ with type "X" gives the key "back_R_X".
	 */
	String pre_mail_type = "mail_type";
	String type_count = "type_count";
	String type_title_ = "type_title_";
	String widget_text_ = "widget_text_";
	String img_ = "img_";
	String mail_title_ = "mail_title_";
	String mail_text_ = "mail_text_";
	String address_ = "address_";
	String text_R_ = "text_R_";
	String text_G_ = "text_G_";
	String text_B_ = "text_B_";
	String back_C_ = "back_C_";
	String back_R_ = "back_R_";
	String back_G_ = "back_G_";
	String back_B_ = "back_B_";
	String del_flag_ = "del_flag_";
	String pre_edit_type = "edit_type";
	String pre_edit_no = "edit_no";

	Pattern num_p = Pattern.compile("^[0-9]*$");
	
	/**
	 * Request code sent with the gallery pick and checked again in onActivityResult to recognise
	 * its result.
	 */
	int REQUEST_PICK_IMAGE = 99;
	IconLoader<Integer> myIconLoader;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_edit);

		// 広告を作成します。
		adView = new AdView(this);
		// 広告ユニットIDを設定します。
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// 広告サイズを設定します。
		adView.setAdSize(AdSize.BANNER);
		// 広告を配置します。
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutAd);
		layout.addView(adView);

		// 広告リクエストを発行します。
		AdRequest ad_request = new AdRequest.Builder().build();
		adView.loadAd(ad_request);

		// Once the banner is in the ad row, the four placeholder cells from the layout are taken
		// out of that row.
		layout.removeView(findViewById(R.id.myCell1));
		layout.removeView(findViewById(R.id.myCell2));
		layout.removeView(findViewById(R.id.myCell3));
		layout.removeView(findViewById(R.id.myCell4));

		img = (ImageView) findViewById(R.id.image_edit);

		button_create = (Button) findViewById(R.id.button_create);
		button_icon = (Button) findViewById(R.id.button_icon);
		button_data = (Button) findViewById(R.id.button_data);
		back_seek_red = (SeekBar) findViewById(R.id.back_seek_red);
		back_seek_green = (SeekBar) findViewById(R.id.back_seek_green);
		back_seek_blue = (SeekBar) findViewById(R.id.back_seek_blue);
		back_seek_clear = (SeekBar) findViewById(R.id.back_seek_clear);

		seek_red = (SeekBar) findViewById(R.id.seek_red);
		seek_green = (SeekBar) findViewById(R.id.seek_green);
		seek_blue = (SeekBar) findViewById(R.id.seek_blue);

		back_red = (TextView) findViewById(R.id.back_red);
		back_green = (TextView) findViewById(R.id.back_green);
		back_blue = (TextView) findViewById(R.id.back_blue);
		back_clear = (TextView) findViewById(R.id.back_clear);
		back_color1 = (TextView) findViewById(R.id.back_color1);
		back_color2 = (TextView) findViewById(R.id.back_color2);
		widget_text = (TextView) findViewById(R.id.widget_text);

		text_red = (TextView) findViewById(R.id.text_red);
		text_green = (TextView) findViewById(R.id.text_green);
		text_blue = (TextView) findViewById(R.id.text_blue);
		text_color1 = (TextView) findViewById(R.id.text_color1);
		text_color2 = (TextView) findViewById(R.id.text_color2);

		// ################# 読み込み #####################################

		// 共有プリファレンスにアクセスする
		SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);
		// "X" is the fallback type when no type has been chosen, so every key read below then ends
		// in "X".
		String edit_type = pref_type.getString(pre_edit_type, "X");

		// Missing keys read as 0, so a new type starts with a fully transparent black background
		// and black text.
		back_seek_clear.setProgress(
				pref_type.getInt(back_C_ + edit_type, 0)
				);
		back_seek_red.setProgress(
				pref_type.getInt(back_R_ + edit_type, 0)
				);
		back_seek_green.setProgress(
				pref_type.getInt(back_G_ + edit_type, 0)
				);
		back_seek_blue.setProgress(
				pref_type.getInt(back_B_ + edit_type, 0)
				);

		// The change listeners are attached only further down, so these setProgress calls don't
		// update the labels; the labels are filled here instead. %03d pads to three digits,
		// turning 7 into "007".
		back_red.setText(String.format("%1$03d", back_seek_red.getProgress()));
		back_green.setText(String.format("%1$03d", back_seek_green.getProgress()));
		back_blue.setText(String.format("%1$03d", back_seek_blue.getProgress()));
		back_clear.setText(String.format("%1$03d", back_seek_clear.getProgress()));

		widget_text.setText(
				pref_type.getString(widget_text_ + edit_type, "")
				);

		seek_red.setProgress(
				pref_type.getInt(text_R_ + edit_type, 0)
				);
		seek_green.setProgress(
				pref_type.getInt(text_G_ + edit_type, 0)
				);
		seek_blue.setProgress(
				pref_type.getInt(text_B_ + edit_type, 0)
				);

		text_red.setText(String.format("%1$03d", seek_red.getProgress()));
		text_green.setText(String.format("%1$03d", seek_green.getProgress()));
		text_blue.setText(String.format("%1$03d", seek_blue.getProgress()));

		// The previews are drawn once by hand for the same reason: no listener exists yet to draw
		// them.
		back_color_set();
		text_color_set();

		// ################# バー #####################################

		back_seek_red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Each bar listener follows the same two steps: refresh its own three-digit label,
			// then redraw the whole preview from all four bars.
			public void onProgressChanged(SeekBar bar, int progress, boolean bFromUser) {
				back_red.setText(String.format("%1$03d", back_seek_red.getProgress()));
				back_color_set();
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		back_seek_green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean bFromUser) {
				back_green.setText(String.format("%1$03d", back_seek_green.getProgress()));
				back_color_set();
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		back_seek_blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean bFromUser) {
				back_blue.setText(String.format("%1$03d", back_seek_blue.getProgress()));
				back_color_set();
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		back_seek_clear.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean bFromUser) {
				back_clear.setText(String.format("%1$03d", back_seek_clear.getProgress()));
				back_color_set();
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		// The text color bars work the same way but redraw only the text preview, which has no
		// alpha bar.
		seek_red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean bFromUser) {
				text_red.setText(String.format("%1$03d", seek_red.getProgress()));
				text_color_set();
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		seek_green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean bFromUser) {
				text_green.setText(String.format("%1$03d", seek_green.getProgress()));
				text_color_set();
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		seek_blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean bFromUser) {
				text_blue.setText(String.format("%1$03d", seek_blue.getProgress()));
				text_color_set();
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		// ###################### ボタン #################################

		button_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_button_icon(v);
			}
		});

		button_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_button_data(v);
			}
		});

		button_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_button_create(v);
			}
		});
	}

	/**
	 * Saving happens only in the dialog's Yes handler, so leaving the screen any other way throws
	 * away the slider and text changes.
	 */
	private void onClick_button_create(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.reg_check));
		alert.setMessage(getString(R.string.change_check_q2));
		// Must run before show(), since it installs the dialog's custom view with its own banner.
		AdAlertDialog(alert);

		// YESボタンと処理
		alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);
				// The type is read again at click time, so the values are saved under whatever
				// type is current when Yes is pressed.
				String edit_type = pref_type.getString(pre_edit_type, "X");

				// 共有プリファレンスを編集する
				SharedPreferences.Editor editor_type = pref_type.edit();
				editor_type.putInt(back_C_ + edit_type, back_seek_clear.getProgress());
				editor_type.putInt(back_R_ + edit_type, back_seek_red.getProgress());
				editor_type.putInt(back_G_ + edit_type, back_seek_green.getProgress());
				editor_type.putInt(back_B_ + edit_type, back_seek_blue.getProgress());

				editor_type.putString(widget_text_ + edit_type, widget_text.getText().toString());

				editor_type.putInt(text_R_ + edit_type, seek_red.getProgress());
				editor_type.putInt(text_G_ + edit_type, seek_green.getProgress());
				editor_type.putInt(text_B_ + edit_type, seek_blue.getProgress());

				// commit writes synchronously, so the values are already stored before MyService
				// is started and the activity finishes.
				editor_type.commit();

				startService(new Intent(getApplicationContext(),MyService.class));

				finish();
			}
		});

		// キャンセルボタンと処理
		alert.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			// No action is needed here; pressing the button just closes the dialog and keeps the
			// edits on screen.
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		// ダイアログ表示
		alert.show();
	}

	// 広告を定義します。
	AdView adView;
	InterstitialAd interstitial;

	// 画面が表示される時に広告リクエストを発行します。
	@Override
	public void onResume() {
		super.onResume();
		// The banner is resumed and a fresh ad requested each time the screen becomes visible.
		adView.resume();

		AdRequest adRequest = new AdRequest.Builder().build();

		// 広告リクエストを発行します。
		adView.loadAd(adRequest);

		// 共有プリファレンスにアクセスする
		SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);
		String edit_type = pref_type.getString(pre_edit_type, "X");

		// The image is reloaded on every resume, so an image saved while this screen was hidden,
		// for example from the gallery result that arrives just before onResume, appears on
		// return. An empty value leaves the view unchanged.
		String edit_img = pref_type.getString(img_ + edit_type, "");
		if (edit_img.equals("")) {
			;
		} else {
			// A gallery image that was not found left the view transparent.
			img.setAlpha(255);
			// A value of digits only is a resource ID; anything else is treated as a content URI
			// string.
			if (num_p.matcher(edit_img).find()) {
				img.setImageResource(Integer.valueOf(edit_img));
			} else {
				setUriImage(img,edit_img);
			}
		}
	}

	// 画面がバックグラウンドになった時にAdViewを一時停止させます。
	@Override
	public void onPause() {
		// The banner is paused before the superclass call and destroyed in onDestroy, matching its
		// lifecycle to the activity.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Queries the URI through an activity-managed cursor and uses the first row's _ID to fetch a
	 * small MINI_KIND thumbnail from MediaStore. When the query returns null or no rows, the image
	 * is hidden by setting alpha 0 rather than cleared.
	 */
	public void setUriImage(ImageView img, String img_source) {
		Bitmap bmp;

		long id;
		ContentResolver cr = getContentResolver();
		Cursor c = managedQuery(Uri.parse(img_source), null, null, null, null);

		if (c != null && c.moveToFirst()) {
			id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			// _IDからMINI_KINDのサムネイルを取得する
			bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			img.setImageBitmap(bmp);
		} else {
			img.setAlpha(0);
		}

	}

	/**
	 * Both background previews get the same ARGB color with alpha taken from the clear bar; for
	 * example clear 128, red 255, green 0, blue 0 gives a half-transparent red.
	 */
	private void back_color_set() {
		back_color1.setBackgroundColor(Color.argb(back_seek_clear.getProgress(),
				back_seek_red.getProgress(),
				back_seek_green.getProgress(),
				back_seek_blue.getProgress()));
		back_color2.setBackgroundColor(Color.argb(back_seek_clear.getProgress(),
				back_seek_red.getProgress(),
				back_seek_green.getProgress(),
				back_seek_blue.getProgress()));
	}
	
	/**
	 * Color.rgb always yields an opaque color, so text previews have no transparency.
	 */
	private void text_color_set() {
		text_color1.setTextColor(Color.rgb(seek_red.getProgress(),seek_green.getProgress(),seek_blue.getProgress()));
		text_color2.setTextColor(Color.rgb(seek_red.getProgress(),seek_green.getProgress(),seek_blue.getProgress()));
	}
	
	/**
	 * Opens ImgList by explicit class name; any icon picked there reaches this screen only through
	 * preferences, read again in onResume.
	 */
	private void onClick_button_icon(View v) {
		Intent intent = new Intent();
		intent.setClassName("quick.mail","quick.mail.ImgList");
		startActivity(intent);
	}

	private void onClick_button_data(View v) {
		// Asks any app that handles ACTION_PICK for image types; the result comes back to
		// onActivityResult with REQUEST_PICK_IMAGE.
		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The URI is stored only when the request code matches and an intent came back; its string
		// form is what onResume later reads as a content URI.
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (data != null) {

				SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);
				String edit_type = pref_type.getString(pre_edit_type, "X");

				// 共有プリファレンスを編集する
				SharedPreferences.Editor editor_type = pref_type.edit();
				editor_type.putString(img_ + edit_type, data.getData().toString());
				editor_type.commit();
			}
		}
	}

	/**
	 * Inflates the shared dialog layout, sets it as the builder's view, then places a banner ad in
	 * it. As on the main screen, the placeholder cells are removed after the banner is added.
	 */
	public void AdAlertDialog(AlertDialog.Builder alert) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View layoutDialog = inflater.inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.dialog_root));
		alert.setView(layoutDialog);

		// 広告を作成します。

		AdView adViewDialog = new AdView(this);
		// 広告ユニットIDを設定します。
		adViewDialog.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// 広告サイズを設定します。
		adViewDialog.setAdSize(AdSize.BANNER);
		// 広告を配置します。
		LinearLayout layoutAdDialog = (LinearLayout) layoutDialog.findViewById(R.id.linearLayoutAd_dialog);
		layoutAdDialog.addView(adViewDialog);

		// 広告リクエストを発行します。
		AdRequest ad_request = new AdRequest.Builder().build();
		adViewDialog.loadAd(ad_request);
		layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell1_dialog));
		layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell2_dialog));
		layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell3_dialog));
		layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell4_dialog));
	}
}
