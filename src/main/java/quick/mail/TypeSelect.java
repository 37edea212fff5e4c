/*
 * Lets the user pick one of the saved mail types and bind it to the app widget that launched this
 * activity, and also offers editing, creating and deleting types. Every type lives in the
 * "mail_type" SharedPreferences under index-suffixed keys, for indices below "type_count". On
 * first run two default types are written and MyService is started. set_type rebuilds the radio
 * list from those keys and fills `array`, and each button handler turns the checked radio id back
 * into a stored index through it. Confirming OK saves that index under "widget_" plus the widget
 * id and returns RESULT_OK. Banner, interstitial and in-dialog ads are shown along the way.
 */
package quick.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

import jp.maru.mrd.IconLoader;

public class TypeSelect extends Activity {

	/**
	 * Requested in onCreate and shown in onResume only once it has finished loading.
	 */
	InterstitialAd interstitial;
	/**
	 * Banner placed in linearLayoutAd; it is resumed, paused and destroyed along with the activity
	 * lifecycle.
	 */
	AdView adView;

	int i,j;
	IconLoader<Integer> myIconLoader;

	Button button_edit;
	Button button_delete;
	Button button_create;
	Button button_ok;
	RadioGroup rg;
	RadioButton rb;
	
	/**
	 * Name of the preferences file; the strings after it are key prefixes with the type index
	 * appended, e.g. type_title_ + "1" gives "type_title_1", while address keys use a two-part
	 * suffix such as "0_0".
	 */
	String pre_mail_type = "mail_type";
	String type_count = "type_count";
	String type_title_ = "type_title_";
	String widget_text_ = "widget_text_";
	String img_ = "img_";
	String mail_title_ = "mail_title_";
	String mail_text_ = "mail_text_";
	String address_ = "address_";

	/**
	 * Per-type text and background colour components; first-run seeding writes 0 to each.
	 */
	String text_R_ = "text_R_";
	String text_G_ = "text_G_";
	String text_B_ = "text_B_";
	String back_C_ = "back_C_";
	String back_R_ = "back_R_";
	String back_G_ = "back_G_";
	String back_B_ = "back_B_";

	/**
	 * A value of 1 marks a type as deleted; deleting only sets this flag, so stored indices keep
	 * their meaning and type_count does not shrink.
	 */
	String del_flag_ = "del_flag_";
	/**
	 * edit_type carries the stored index for Create, or "X" for a new type; edit_no carries the
	 * display prefix such as "2. ".
	 */
	String pre_edit_type ="edit_type";
	String pre_edit_no = "edit_no";
	/**
	 * Key prefix for the widget binding: "widget_" plus the widget id maps to a stored type index.
	 */
	String widget_ = "widget_";
	
	/**
	 * Position equals radio button id and value is the stored index as a string; with index 1
	 * deleted out of 0..2 it holds ["0","2"], so radio id 1 means index 2.
	 */
	ArrayList<String> array = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初期結果をセットして・・・
		setResult(RESULT_CANCELED);
		// The no-title feature is requested before this call because Android requires window
		// features to be set before content.
		setContentView(R.layout.type_select);
		// 広告作成
		if(Locale.JAPAN.equals(Locale.getDefault())){
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}else{
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		}
		// Both locale branches build the banner the same way, so the size is set once afterwards.
		adView.setAdSize(AdSize.BANNER);
		
		// Layout作成
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutAd);
		layout.addView(adView);
		
		// Adview表示
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// インタースティシャル広告の設定
		if(Locale.JAPAN.equals(Locale.getDefault())){
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		}else{
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		}	
		interstitial.loadAd(new AdRequest.Builder().build());
		
		// 配置替え
		layout.removeView(findViewById(R.id.myCell1));
		// myCell1 to myCell4 are removed from the same container that now holds the banner, so
		// only the banner remains in it.
		layout.removeView(findViewById(R.id.myCell2));
		layout.removeView(findViewById(R.id.myCell3));
		layout.removeView(findViewById(R.id.myCell4));

		
		
		button_edit = (Button) findViewById(R.id.button_edit);
		button_delete = (Button) findViewById(R.id.button_delete);
		button_create = (Button) findViewById(R.id.button_create);
		// The OK button is the view with id button_mail_send.
		button_ok = (Button) findViewById(R.id.button_mail_send);
		
        SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE); // 初回格納用
		// "first" is 0 until seeding has run; the block writes types 0 and 1 from string
		// resources, sets type_count to 2 and first to 1 in one commit, then starts MyService.
		int first = pref_type.getInt("first", 0);
		if(first == 0){
			SharedPreferences.Editor editor_type = pref_type.edit();
			editor_type.putInt(type_count, 2);
			editor_type.putString(type_title_ + "0", getString(R.string.first_type_title_0));
			editor_type.putString(widget_text_ + "0", "");
			// The image is stored as the drawable resource id converted to a string.
			editor_type.putString(img_ + "0", Integer.toString(R.drawable.a));
			editor_type.putString(mail_title_ + "0", getString(R.string.first_mail_title_0));
			editor_type.putString(mail_text_ + "0", getString(R.string.first_mail_text_0));
			editor_type.putString(address_ + "0_0", getString(R.string.first_address_0_0));
			editor_type.putInt(text_R_ + "0", 0);
			editor_type.putInt(text_G_ + "0", 0);
			editor_type.putInt(text_B_ + "0", 0);
			editor_type.putInt(back_C_ + "0", 0);
			editor_type.putInt(back_R_ + "0", 0);
			editor_type.putInt(back_G_ + "0", 0);
			editor_type.putInt(back_B_ + "0", 0);
			editor_type.putInt(del_flag_ + "0", 0);
			editor_type.putString(type_title_ + "1", getString(R.string.first_type_title_1));
			editor_type.putString(widget_text_ + "1", "");
			editor_type.putString(img_ + "1", Integer.toString(R.drawable.b));
			editor_type.putString(mail_title_ + "1", getString(R.string.first_mail_title_1));
			editor_type.putString(mail_text_ + "1", getString(R.string.first_mail_text_1));
			editor_type.putString(address_ + "1_0", getString(R.string.first_address_1_0));
			editor_type.putInt(text_R_ + "1", 0);
			editor_type.putInt(text_G_ + "1", 0);
			editor_type.putInt(text_B_ + "1", 0);
			editor_type.putInt(back_C_ + "1", 0);
			editor_type.putInt(back_R_ + "1", 0);
			editor_type.putInt(back_G_ + "1", 0);
			editor_type.putInt(back_B_ + "1", 0);
			editor_type.putInt(del_flag_ + "1", 0);
			editor_type.putInt("first", 1);
			// commit writes synchronously, so set_type below already sees the two defaults.
			editor_type.commit();
			//起動・更新処理
			startService(new Intent(getApplicationContext(), MyService.class));
		}
		set_type();
		
		button_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClick_button_edit(v);
			}
		});
		button_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClick_button_delete(v);
			}
		});
		button_create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClick_button_create(v);
			}
		});
		button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClick_button_ok(v);
			}
		});
	}

	public void set_type(){
		rg = (RadioGroup) findViewById(R.id.radioGroup1);
		rg.setOrientation(RadioGroup.VERTICAL);
		// Clearing the check and all children lets set_type be called again from onResume and
		// after a deletion without duplicating buttons.
		rg.clearCheck();
		rg.removeAllViews();
		// Radio ids are consecutive from 0 over the non-deleted types only, which keeps them equal
		// to positions in array.
		int id = 0;
		
		array.clear();
		
        SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);

		// type_count is re-read on each pass, and the loop counter is the field i.
		for (i = 0; i < pref_type.getInt(type_count, 0); i++) {
			if(pref_type.getInt(del_flag_ + String.valueOf(i), 0) != 1){
			rb = new RadioButton(this);
			rg.addView(rb);
			// The label shows the radio id, not the stored index, e.g. " 1. " followed by the
			// title of stored index 2 when index 1 is deleted.
			rb.setText(" "+ String.valueOf(id)+". "+pref_type.getString(type_title_ + String.valueOf(i), ""));
			// Using id as the view id makes getCheckedRadioButtonId return the position in array
			// directly.
			rb.setId(id);
			rb.setTextColor(Color.rgb(0, 0, 0));
			id = id+1;
			array.add(String.valueOf(i));
			}
		}
	}
	private void onClick_button_edit(View v) {

		// -1 means nothing is checked, and then the click does nothing.
		int select_id = rg.getCheckedRadioButtonId();
		
		if (select_id != -1) {
			rb = (RadioButton) findViewById(select_id);
			String select_type = array.get(select_id);
			SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);
			SharedPreferences.Editor editor_type = pref_type.edit();
			editor_type.putString(pre_edit_type, select_type);
			// The visible number prefix is saved so Create can show the same numbering as this
			// list.
			editor_type.putString(pre_edit_no, String.valueOf(select_id) + ". ");
			editor_type.commit();
			
			Intent intent = new Intent();
			// Create is started by explicit class name; it reads edit_type and edit_no from the
			// shared preferences.
			intent.setClassName("quick.mail", "quick.mail.Create");
			startActivity(intent);

		}
	}
	private void onClick_button_create(View v) {

		SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);
		SharedPreferences.Editor editor_type = pref_type.edit();
		// "X" in edit_type tells Create to make a new type rather than edit an existing index.
		editor_type.putString(pre_edit_type, "X");
		editor_type.commit();
		
		Intent intent = new Intent();
		intent.setClassName("quick.mail", "quick.mail.Create");
		startActivity(intent);

		
	}
	private void onClick_button_delete(View v) {

		int select_id = rg.getCheckedRadioButtonId();
		
		if (select_id != -1) {
			rb = (RadioButton) findViewById(select_id);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.del_check));
			// The question is prefixed with the radio label, number and title included.
			alert.setMessage(rb.getText() + getString(R.string.del_check_q));

			// Adds the layout and banner to the builder; it has to run before show, because
			// setView only affects dialogs created afterwards.
			AdAlertDialog(alert);


			alert.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						// The stored index is looked up again from the currently checked radio id
						// when Yes is pressed.
						public void onClick(DialogInterface dialog, int whichButton) {
							//OKボタンがクリックされた時の処理
							
							
							String select_type = array.get(rg.getCheckedRadioButtonId());
							SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);
							
							SharedPreferences.Editor editor_type = pref_type.edit();
							// Only the delete flag is written; the type's other keys stay in
							// preferences.
							editor_type.putInt(del_flag_ + select_type, 1);
							editor_type.commit();
							
							//起動・更新処理
							startService(new Intent(getApplicationContext(), MyService.class));
							
							// Rebuilding renumbers the remaining types, so with 0, 1 and 2 shown,
							// deleting 1 makes the old 2 appear as "1.".
							set_type();
							
						}
					});
			alert.setNeutralButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							//キャンセルボタンがクリックされた時の処理
						}
					});
			alert.show();
		}
	}

	private void onClick_button_ok(View v) {

		int select_id = rg.getCheckedRadioButtonId();
		
		if (select_id != -1) {
			rb = (RadioButton) findViewById(select_id);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.ok_check));
			alert.setMessage(rb.getText() + getString(R.string.ok_check_q));

			AdAlertDialog(alert);


			alert.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							//OKボタンがクリックされた時の処理
							// このアクティビティを開始したインテントを取得
							Intent intent = getIntent();
							// The launching intent is expected to carry the widget id that the
							// host passes to a configuration activity.
							Bundle extras = intent.getExtras();

							// インテントからId情報を取得する,エラーチェック
							int appWidgetId = 0;
							// With no extras appWidgetId stays 0, which equals
							// INVALID_APPWIDGET_ID, so the activity finishes below.
							if (extras != null) {
								appWidgetId = extras.getInt(
										AppWidgetManager.EXTRA_APPWIDGET_ID,
										AppWidgetManager.INVALID_APPWIDGET_ID);

								// キャンセルした場合にも結果として、Idをセット
								Intent resultValue = new Intent();
								resultValue.putExtra(
										AppWidgetManager.EXTRA_APPWIDGET_ID,
										appWidgetId);
								// A cancel result carrying the id is set before validation, so any
								// exit before the success path reports cancel for this widget.
								setResult(RESULT_CANCELED, resultValue);
							}
							// 無効なIdの場合、インテント終了
							if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
								// Finishing here leaves the cancel result set above, and nothing
								// is written to preferences.
								finish();
								return;
							}
			
							
							String select_type = array.get(rg.getCheckedRadioButtonId());
							SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);
							
							SharedPreferences.Editor editor_type = pref_type.edit();
							// Binds this widget to the chosen stored index, e.g. key "widget_42"
							// set to "2".
							editor_type.putString(widget_ + String.valueOf(appWidgetId), select_type);
							editor_type.commit();
							

							// インテントへ結果をセットしてインテントを終了する
							Intent resultValue = new Intent();
							resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
									appWidgetId);
							// RESULT_OK with the id tells the host that configuration succeeded
							// and the widget may be placed.
							setResult(RESULT_OK, resultValue);
							
							//起動・更新処理
							startService(new Intent(getApplicationContext(), MyService.class));
							// MyService is started just before finishing so it can update using
							// the new binding.
							finish();
				
						}
					});
			alert.setNeutralButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							//キャンセルボタンがクリックされた時の処理
						}
					});
			alert.show();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// The banner resumes before the list is rebuilt and a fresh banner request is sent.
		adView.resume();
		
		
		// Rebuilding here shows changes made in Create once the user returns to this activity.
		set_type();
		
		// 広告Adview再読み込み (Resumeとき)
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// インタースティシャル広告の表示
		if ((Locale.JAPAN.equals(Locale.getDefault()))) {
			// The interstitial is shown only if the request from onCreate has loaded; no new
			// request is made here.
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
		}else{
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
		}
	}

	@Override
	public void onPause() {
		if(Locale.JAPAN.equals(Locale.getDefault())){
			// The banner is paused before super.onPause in both locale branches.
			adView.pause();
		}else{
			adView.pause();
		}
		super.onPause();

	}

	@Override
	public void onDestroy() {
		// The banner is destroyed before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}

	// 物理ボタンの制御
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is intercepted; returning true consumes it so the activity
		// does not close directly, and every other key goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {

				// 戻るボタンが押された
			case KeyEvent.KEYCODE_BACK:
				onBack_Press();
				return true;

			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Yes finishes the activity and leaves the result as it stands, which is the cancel result
	 * from onCreate unless OK set another.
	 */
	public void onBack_Press(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.finish_check));
		alert.setMessage(getString(R.string.finish_question));

		AdAlertDialog(alert);
		
		
		alert.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						//OKボタンがクリックされた時の処理
						finish();
						
					}
				});
		alert.setNeutralButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						//キャンセルボタンがクリックされた時の処理
					}
				});
		alert.show();
	}

	// 広告付きアラートダイアログ
	public void AdAlertDialog(AlertDialog.Builder alert) {
		// Inflates the dialog layout, installs it as the builder's custom view and puts a fresh
		// banner inside it; a new AdView is made on each call.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout_dialog = inflater.inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.dialog_root));
		
		alert.setView(layout_dialog);
		
		// 広告作成
		if(Locale.JAPAN.equals(Locale.getDefault())){
			AdView adView_dialog = new AdView(this);
			adView_dialog.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView_dialog.setAdSize(AdSize.BANNER);
			
			// Layout作成
			LinearLayout layout_dialog_Ad = (LinearLayout) layout_dialog.findViewById(R.id.linearLayoutAd_dialog);
			layout_dialog_Ad.addView(adView_dialog);
			
			// Adview表示
			AdRequest adRequest = new AdRequest.Builder().build();
			adView_dialog.loadAd(adRequest);
			
			// 配置替え
			layout_dialog_Ad.removeView(layout_dialog.findViewById(R.id.myCell1_dialog));
			// The dialog's myCell views are removed only after the banner has been added and its
			// request sent; both locale branches do the same.
			layout_dialog_Ad.removeView(layout_dialog.findViewById(R.id.myCell2_dialog));
			layout_dialog_Ad.removeView(layout_dialog.findViewById(R.id.myCell3_dialog));
			layout_dialog_Ad.removeView(layout_dialog.findViewById(R.id.myCell4_dialog));
		}else{
			AdView adView_dialog = new AdView(this);
			adView_dialog.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView_dialog.setAdSize(AdSize.BANNER);
			
			// Layout作成
			LinearLayout layout_dialog_Ad = (LinearLayout) layout_dialog.findViewById(R.id.linearLayoutAd_dialog);
			layout_dialog_Ad.addView(adView_dialog);
			
			// Adview表示
			AdRequest adRequest = new AdRequest.Builder().build();
			adView_dialog.loadAd(adRequest);

			// 配置替え
			layout_dialog_Ad.removeView(layout_dialog.findViewById(R.id.myCell1_dialog));
			layout_dialog_Ad.removeView(layout_dialog.findViewById(R.id.myCell2_dialog));
			layout_dialog_Ad.removeView(layout_dialog.findViewById(R.id.myCell3_dialog));
			layout_dialog_Ad.removeView(layout_dialog.findViewById(R.id.myCell4_dialog));
		}
		
		
	}

}
