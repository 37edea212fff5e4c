/*
 * Screen for creating a new mail type or editing an existing one, all stored in the "mail_type"
 * SharedPreferences under key prefixes followed by a type index. The "edit_type" entry picks the
 * target: "X" means a new type, whose style and image values are staged under "X"-suffixed keys,
 * while any other value is the index being edited. ImgList writes the chosen image under the same
 * suffix, and onResume redraws that image each time this screen comes back to the front.
 * Confirming the create dialog writes the values under the final index, starts MyService and
 * closes the screen.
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
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.regex.Pattern;

import jp.maru.mrd.IconLoader;

public class Create extends Activity {
	InterstitialAd interstitial;
	AdView adView;
	TextView address_text;
	TextView text_type_name;
	ImageView img;
	TextView mail_title;
	TextView mail_text;
	Button button_edit;
	Button button_book;
	Button button_create;
	IconLoader<Integer> myIconLoader;

	/**
	 * Name of the SharedPreferences file shared by these screens; the string fields below are key
	 * prefixes that get a type index or "X" appended, e.g. mail_title_ + "2" gives "mail_title_2".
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

	/**
	 * Matches strings made only of digits, and also the empty string, which onResume filters out
	 * first; it tells a stored resource ID apart from an image URI.
	 */
	Pattern num_p = Pattern.compile("^[0-9]*$");

	/* アクティビティが構築された時に呼び出される */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトル表示無し
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create);

		// 選択された画像
		img = (ImageView) findViewById(R.id.image_edit);
		// タイトル
		text_type_name = (TextView) findViewById(R.id.text_type_name);
		// 編集
		button_edit = (Button) findViewById(R.id.button_edit);
		// アドレス
		address_text = (TextView) findViewById(R.id.address_text);
		// アドレス帳
		button_book = (Button) findViewById(R.id.button_book);
		// メールタイトル
		mail_title = (TextView) findViewById(R.id.mail_title);
		// メール本文
		mail_text = (TextView) findViewById(R.id.mail_text);
		// 作成
		button_create = (Button) findViewById(R.id.button_create);

		// 本文入力で絵文字を許可
		Bundle b1 = mail_text.getInputExtras(true);
		if (b1 != null) {
			b1.putBoolean("allowEmoji", true);
		}

		// 広告の作成
		adView = new AdView(this);
		adView.setAdUnitId(Constants.ad_mob_banner);
		adView.setAdSize(AdSize.BANNER);
		// 広告をセットする
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutAd);
		layout.addView(adView);
		// 広告リクエストの発行
		AdRequest adRequest = new AdRequest.Builder().build();
		// 広告のリクエスト
		adView.loadAd(adRequest);

		// 無駄なマージンをクリア
		layout.removeView(findViewById(R.id.myCell1));
		layout.removeView(findViewById(R.id.myCell2));
		layout.removeView(findViewById(R.id.myCell3));
		layout.removeView(findViewById(R.id.myCell4));

		/** Shared-Preferences 定義 */
		SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);
		// A missing "edit_type" entry falls back to "X", so the screen then behaves as if creating
		// a new type.
		String edit_type = pref_type.getString(pre_edit_type, "X");

		// 編集の場合
		if (!edit_type.equals("X")) {
			// Only these four text fields are filled when editing; the image is drawn later in
			// onResume and the colours are not shown on this screen.
			text_type_name.setText(pref_type.getString(type_title_ + edit_type,
					""));
			// Addresses carry a "_0" suffix, e.g. address_2_0 for type 2; only that first slot is
			// read and written here.
			address_text.setText(pref_type.getString(address_ + edit_type
					+ "_0", ""));
			mail_title.setText(pref_type.getString(mail_title_ + edit_type, ""));
			mail_text.setText(pref_type.getString(mail_text_ + edit_type, ""));
		}
		// 新規の場合
		else {
			// Shared_Preferences データ
			SharedPreferences.Editor editor_type = pref_type.edit();
			// 編集用に登録
			editor_type.putString(widget_text_ + "X", "");
			// Resets the "X" draft so values left by an earlier unfinished new type do not carry
			// over: the text and image keys become empty and each colour component becomes 0.
			editor_type.putString(img_ + "X", "");
			editor_type.putInt(text_R_ + "X", 0);
			editor_type.putInt(text_G_ + "X", 0);
			editor_type.putInt(text_B_ + "X", 0);
			editor_type.putInt(back_C_ + "X", 0);
			editor_type.putInt(back_R_ + "X", 0);
			editor_type.putInt(back_G_ + "X", 0);
			editor_type.putInt(back_B_ + "X", 0);
			// commit writes synchronously, so the cleared img_X is already empty when onResume
			// runs and no image is drawn for a fresh type.
			editor_type.commit();
		}

		/* ボタンにOnClickListenerを登録する */
		// 編集
		button_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_button_edit(v);
			}
		});
		// アドレス帳
		button_book.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_button_book(v);
			}
		});
		// 作成
		button_create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_button_create(v);
			}
		});

	}

	/* アクティビティが再開された時に呼び出される */
	@Override
	public void onResume() {
		super.onResume();
		// The banner is resumed and a fresh ad is requested on every return to the front,
		// including right after onCreate.
		adView.resume();

		// 広告リクエストの発行
		AdRequest adRequest = new AdRequest.Builder().build();
		// 広告のリクエスト
		adView.loadAd(adRequest);

		/** Shared-Preferences定義 */
		SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);
		String edit_type = pref_type.getString(pre_edit_type, "X");

		// For a new type this reads img_X, which stays empty until ImgList stores a pick, so the
		// view keeps its layout default.
		String edit_img = pref_type.getString(img_ + edit_type, "");
		if (!edit_img.equals("")) {
			// A gallery image that was not found left the view transparent.
			img.setAlpha(255);
			// リソースIDの場合
			if (num_p.matcher(edit_img).find()) {
				// Example: a stored "123" goes to setImageResource(123); the digits must fit in an
				// int or Integer.valueOf throws.
				img.setImageResource(Integer.valueOf(edit_img));
			}
			// ギャラリーの場合
			else {
				// Any string containing a non-digit character is taken as a content URI and drawn
				// as a thumbnail.
				setUriImage(img, edit_img);
			}
		}
	}

	/* アクティビティが停止した時に呼び出される */
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	/* ギャラリーの画像をセット */
	public void setUriImage(ImageView img, String img_source) {
		ContentResolver cr = getContentResolver();
		/** ContentResolver からの結果を返す */
		Cursor c = managedQuery(Uri.parse(img_source), null, null, null, null);
		// Only the first row's _ID is used, to fetch the small MINI_KIND thumbnail of that image
		// rather than decoding the full picture; managedQuery leaves closing the cursor to the
		// activity.
		if (c != null && c.moveToFirst()) {
			// サムネイルIDの取得
			long id = c
					.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			// サムネイル画像を取得
			Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			// 画像を設定
			img.setImageBitmap(bmp);
		} else
			img.setAlpha(0); // 画像が見つからない場合は非表示にする
	}

	/********************
	 * 
	 * イベントリスナー
	 * 
	 ********************/

	/* 編集 */
	private void onClick_button_edit(View view) {
		Intent intent = new Intent();
		// Started without a request code, so its return never reaches onActivityResult; afterwards
		// onResume rereads only the image key.
		intent.setClassName("quick.mail", "quick.mail.WidgetEdit");
		startActivity(intent);
	}

	/* アドレス帳 */
	int REQUEST_PICK_CONTACT = 99;
	/**
	 * Request code matched in onActivityResult; any other code or a non-OK result is ignored.
	 */
	int REQUEST_PICK_CONTACT_BOOK = 1;
	private void onClick_button_book(View view) {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// The contact picker returns the URI of the chosen contact, which onActivityResult queries
		// for its _ID.
		startActivityForResult(pickIntent, REQUEST_PICK_CONTACT_BOOK);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 連絡帳
		if (requestCode == REQUEST_PICK_CONTACT_BOOK && resultCode == RESULT_OK) {
			Uri contactData = data.getData();
			if (contactData != null) {
				// The loop keeps the _ID of the last row, normally the one chosen contact; if the
				// cursor has no rows idIndex stays 0.
				Cursor c = managedQuery(contactData, null, null, null, null);
				int idIndex = 0;
				while (c.moveToNext()) {
					idIndex = c.getInt(c.getColumnIndex(ContactsContract.Contacts._ID));
				}

				// メールアドレスを取得
				ContentResolver CR = getContentResolver();
				// Looks up email rows for that contact ID; the first row fills the address field
				// and any further addresses are ignored.
				Cursor c_mail = CR.query(Email.CONTENT_URI, null,
						"contact_id = ? ",
						new String[] { Integer.toString(idIndex) }, null);
				String strMailAddres = "";
				if (c_mail.moveToNext()) {
					strMailAddres = c_mail.getString(c_mail
							.getColumnIndex(Email.DATA));
					// 取得したアドレスを表示
					address_text.setText(strMailAddres);
				}
				c_mail.close();

				// When no email is found the address field keeps its previous text and a dialog
				// reports it.
				if (strMailAddres.length() <= 0) {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					AdAlertDialog(alert);
					// メッセージ
					alert.setMessage(getString(R.string.address_not_found));
					// ボタン
					alert.setPositiveButton("OK", null);
					// 表示
					alert.show();
				}
			}
		}
	}

	/* 作成 */
	private void onClick_button_create(View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Runs before the title and message are set so the ad layout becomes the dialog's custom
		// view.
		AdAlertDialog(alert);
		/** Shared-Preferences 定義 */
		SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);

		// Chooses the prompt: a new type gets the plain reg_check_q text, while an edit prompt
		// joins the stored edit_no, the saved title and change_check_q, e.g. "2" and "Work" give
		// "2Work" followed by that text.
		String edit_type = pref_type.getString(pre_edit_type, "X");

		// タイトル
		alert.setTitle(getString(R.string.reg_check));
		// メッセージ
		if (edit_type.equals("X"))
			alert.setMessage(getString(R.string.reg_check_q));
		else
			alert.setMessage(pref_type.getString(pre_edit_no, "")
					+ pref_type.getString(type_title_ + edit_type, "")
					+ getString(R.string.change_check_q));

		// 「はい」ボタン（表示名、リスナー）
		alert.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						/** Shared-Preferences 定義 */
						SharedPreferences pref_type = getSharedPreferences(
								pre_mail_type, MODE_PRIVATE);
						SharedPreferences.Editor editor_type = pref_type
								.edit();

						// Preferences are read again inside the listener because the click happens
						// later, after the dialog is shown.
						String edit_type = pref_type.getString(pre_edit_type,
								"X");

						/** Shared-Preferences にデータ保存 */
						if (edit_type.equals("X")) {
							/** 登録件数＋１を行う */
							edit_type = String.valueOf(pref_type.getInt(
									type_count, 0));
							// Example: a type_count of 3 makes the new type "3" and stores 4, so
							// new types get indexes 0, 1, 2, … in creation order.
							editor_type.putInt(type_count,
									pref_type.getInt(type_count, 0) + 1);
							// Copies each staged "X" colour, widget text and image value to the
							// new index; the draft keys stay as they are until the next new type
							// resets them in onCreate.
							editor_type.putInt(back_C_ + edit_type,
									pref_type.getInt(back_C_ + "X", 0));
							editor_type.putInt(back_R_ + edit_type,
									pref_type.getInt(back_R_ + "X", 0));
							editor_type.putInt(back_G_ + edit_type,
									pref_type.getInt(back_G_ + "X", 0));
							editor_type.putInt(back_B_ + edit_type,
									pref_type.getInt(back_B_ + "X", 0));
							editor_type.putString(widget_text_ + edit_type,
									pref_type.getString(widget_text_ + "X", ""));
							editor_type.putInt(text_R_ + edit_type,
									pref_type.getInt(text_R_ + "X", 0));
							editor_type.putInt(text_G_ + edit_type,
									pref_type.getInt(text_G_ + "X", 0));
							editor_type.putInt(text_B_ + edit_type,
									pref_type.getInt(text_B_ + "X", 0));
							editor_type.putString(img_ + edit_type,
									pref_type.getString(img_ + "X", ""));
						}
						// These four values come from the views for both new and edited types, so
						// they replace whatever was stored for that index.
						editor_type.putString(type_title_ + edit_type,
								text_type_name.getText().toString());
						editor_type.putString(address_ + edit_type + "_0",
								address_text.getText().toString());
						editor_type.putString(mail_title_ + edit_type,
								mail_title.getText().toString());
						editor_type.putString(mail_text_ + edit_type,
								mail_text.getText().toString());
						// commit is synchronous, so the values are saved before MyService starts
						// and the screen finishes.
						editor_type.commit();

						// サービス開始
						startService(new Intent(getApplicationContext(),
								MyService.class));
						// 終了
						finish();

					}
				});

		// 「いいえ」ボタン（表示名、リスナー）
		alert.setNeutralButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Closing with "no" writes nothing; all saving happens only in the
						// positive button.
						return;
					}
				});
		alert.show();
	}

	/* 広告付きダイアログ */
	public void AdAlertDialog(AlertDialog.Builder alert) {
		// レイアウトの追加
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new dialog layout with its own banner, so every dialog shown loads
		// a separate ad.
		View layoutDialog = inflater.inflate(R.layout.dialog,
				(ViewGroup) findViewById(R.id.dialog_root));
		alert.setView(layoutDialog);

		// 広告の作成
		AdView adViewDialog = new AdView(this);
		adViewDialog.setAdUnitId(Constants.ad_mob_banner);
		adViewDialog.setAdSize(AdSize.BANNER);
		// 広告をセットする
		LinearLayout layoutAdDialog = (LinearLayout) layoutDialog
				.findViewById(R.id.linearLayoutAd_dialog);
		layoutAdDialog.addView(adViewDialog);
		// 広告リクエストの発行
		AdRequest adRequest = new AdRequest.Builder().build();
		// 広告のリクエスト
		adViewDialog.loadAd(adRequest);

		// 無駄なマージンをクリア
		layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell1_dialog));
		layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell2_dialog));
		layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell3_dialog));
		layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell4_dialog));
	}
	
}
