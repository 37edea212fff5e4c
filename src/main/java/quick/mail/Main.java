/*
 * Lists the saved mail templates ("types") from the mail_type SharedPreferences as radio buttons
 * and lets the user edit, create, hide or send the checked one. Each type's values sit under keys
 * made of a prefix plus the type's stored index, such as mail_title_1, with the first address
 * under address_1_0. set_type rebuilds the radio group together with array, which maps each button
 * id back to a stored index, and every button handler reads the checked id through that map. Edit
 * and create hand control to the Create activity after writing edit_type, and first launch and
 * deletion start MyService so home-screen widgets are redrawn. Google Mobile Ads banners load in
 * the screen and in the delete dialog, and an interstitial may show on resume or on back.
 */
package quick.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

//--------------------------------------------------------------------------------------------
// クラス Main
//--------------------------------------------------------------------------------------------
public class Main extends Activity {

	/**
	 * Key names for the shared store; MyService keeps the same strings, so changing one here
	 * without changing it there makes the two read different keys.
	 */
	String pre_mail_type  = "mail_type";		// TYPEのSharedPref名
	String type_count     = "type_count";		// TYPEの配列数
	String type_title_    = "type_title_";		// TYPEのtitle
	String widget_text_   = "widget_text_";		// TYPEのwidget_text
	String img_           = "img_";				// TYPEのimg
	String mail_title_    = "mail_title_";		// TYPEのSubject
	String mail_text_     = "mail_text_";		// TYPEのBody
	String address_       = "address_";			// TYPEのアドレス
	String text_R_        = "text_R_";			// TYPEの文字色R
	String text_G_        = "text_G_";			// TYPEの文字色G
	String text_B_        = "text_B_";			// TYPEの文字色B
	String back_C_        = "back_C_";			// TYPEの背景色_C
	String back_R_        = "back_R_";			// TYPEの背景色R
	String back_G_        = "back_G_";			// TYPEの背景色G
	String back_B_        = "back_B_";			// TYPEの背景色B
	String del_flag_      = "del_flag_";		// TYPEの削除されているかどうか 1の場合削除している(Mainに表示しないが設定値は残してる)
	/**
	 * edit_type tells Create what to open: a stored index such as "1" to edit, or "X" for a new
	 * type; edit_no holds the on-screen prefix such as "2. ".
	 */
	String pre_edit_type  = "edit_type";		// TYPEのSharedPref編集しているやつ
	String pre_edit_no    = "edit_no";			// TYPEのSharedPref編集しているやつ(番号)

	RadioButton rb;
	RadioGroup rg;
	Button button_edit, button_delete, button_create, button_mail_send;
	/**
	 * i is the loop counter of set_type, kept as a field.
	 */
	int i, j;
	
	/**
	 * Position is the radio button id and value is the stored index as a string; with three types
	 * and type 0 deleted this holds ["1", "2"] for button ids 0 and 1.
	 */
	ArrayList<String> array = new ArrayList<String>();
	
	//アドに使う
	AdView adView;
	InterstitialAd interstitial;
	
	//アイコン
	IconLoader<Integer> myIconLoader;

	//--------------------------------------------------------------------------------------------
	// onCreate
	//--------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//ベースの作成
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView, because Android rejects window features requested after
	    // content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.main);
	    
		//アドの作成
		adView = new AdView( this );
		//本番用ID
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");	
	    adView.setAdSize(AdSize.BANNER);
	    // The main layout must contain linearLayoutAd, or the addView below throws on null.
	    LinearLayout layout = (LinearLayout)this.findViewById(R.id.linearLayoutAd);
		layout.addView(adView);
	    AdRequest.Builder builder1 = new AdRequest.Builder();
	    adView.loadAd(builder1.build());
		
	    //InterstitialAdクラスの取得
	    interstitial = new InterstitialAd( this );
	    //本番用ID
		interstitial.setAdUnitId( "YOUR_INTERSTITIAL_AD_UNIT_ID" );
	    AdRequest.Builder builder2 = new AdRequest.Builder();
	    // 広告の取得開始
	    interstitial.loadAd( builder2.build() );

	    // Takes the four cell views out of the ad row so only the banner added above stays in it.
	    layout.removeView(findViewById(R.id.myCell1));
	    layout.removeView(findViewById(R.id.myCell2));
	    layout.removeView(findViewById(R.id.myCell3));
	    layout.removeView(findViewById(R.id.myCell4));

	    //ボタンをセットする
	    button_edit = (Button) this.findViewById(R.id.button_edit);
	    button_delete = (Button) this.findViewById(R.id.button_delete);
	    button_create = (Button) this.findViewById(R.id.button_create);
	    button_mail_send = (Button) this.findViewById(R.id.button_mail_send);
	    
	    //初回時の処理
	    SharedPreferences pref_type = getSharedPreferences(pre_mail_type	,MODE_PRIVATE);
	    // first reads 0 only before the seeding below has been committed, so the two starter types
	    // are written once.
	    if( pref_type.getInt("first", 0) == 0)	{	
	    	
	    	Editor editor_type = pref_type.edit(); // エディタを取得

	    	// Two starter types get indices 0 and 1; the count is what set_type loops up to.
	    	editor_type.putInt(type_count, 2);
	    	
	    	//TYPE1の識別用のDATA
	    	editor_type.putString(type_title_ + "0", getString(R.string.first_type_title_0));
	    	editor_type.putString(widget_text_ + "0", "");
	    	// The image is stored as a decimal resource id; MyService treats an all-digit string
	    	// as a resource and anything else as a content URI.
	    	editor_type.putString(img_ + "0", Integer.toString(R.drawable.a) );
	    	
	    	editor_type.putString(mail_title_ + "0", getString(R.string.first_mail_title_0));
	    	editor_type.putString(mail_text_ + "0", getString(R.string.first_mail_text_0));
	    	editor_type.putString(address_ + "0_0", getString(R.string.first_address_0_0));
	    	
	    	editor_type.putInt(text_R_ + "0", 0);
	    	editor_type.putInt(text_G_ + "0", 0);
	    	editor_type.putInt(text_B_ + "0", 0);
	    	
	    	// back_C_ is used as the alpha of the widget background, so 0 makes the starter
	    	// widgets transparent.
	    	editor_type.putInt(back_C_ + "0", 0);
	    	editor_type.putInt(back_R_ + "0", 0);
	    	editor_type.putInt(back_G_ + "0", 0);
	    	editor_type.putInt(back_B_ + "0", 0);
	    	
	    	editor_type.putInt(del_flag_ + "0", 0);

	    	//TYPE2の識別用のDATA
	    	editor_type.putString(type_title_ + "1", getString(R.string.first_type_title_1));
	    	editor_type.putString(widget_text_ + "1", "");
	    	editor_type.putString(img_ + "1", Integer.toString(R.drawable.b) );
	    	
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
	    	
	    	// Written in the same commit as the data, so the flag and the seeded types are saved
	    	// together.
	    	editor_type.putInt("first", 1);

	    	editor_type.commit(); // 設定ファイルを書き出し
            // Started after commit so the service reads the seeded values when it redraws widgets.
            Intent in_srv = new Intent( getApplicationContext() ,MyService.class);
            startService(in_srv);
	    }

	    // Runs after seeding so a first launch already lists the two starter types.
	    set_type();

	    //リスナの設定
	    button_edit.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	        	onClick_button_edit(v);
	        }
	    });
	    button_delete.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	        	onClick_button_delete(v);
	        }
	    });
	    button_create.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	        	onClick_button_create(v);
	        }
	    });
	    button_mail_send.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	        	onClick_button_mail_send(v);
	        }
	    });
	    
	}

	//--------------------------------------------------------------------------------------------
	//
	// 関数定義
	//
	//--------------------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------------------
	// SharedPreferencesから読み込みラジオボタンにセットする
	//--------------------------------------------------------------------------------------------
	public void set_type(){
		// Rebuilds the list from scratch: clears the check, drops old buttons and empties array
		// before refilling both in one pass.
		rg = (RadioGroup)findViewById(R.id.radioGroup1);
		rg.setOrientation( RadioGroup.VERTICAL );
		rg.clearCheck();
		rg.removeAllViews();
		
		int id = 0;
		array.clear();
	    
	    SharedPreferences pref_type = getSharedPreferences(pre_mail_type	,MODE_PRIVATE);
	    
	    // Walks every stored index up to type_count, including hidden ones, so indices stay stable
	    // after deletion.
	    for( i = 0 ; i < pref_type.getInt(type_count, 0) ; i++  ){
	    
	    	// A del_flag of 1 hides the type from the list while its values stay in the store.
	    	if( pref_type.getInt(del_flag_ + String.valueOf(i), 0) == 1 ){
	    	} else {
	    		rb = new RadioButton(this);
	    		rg.addView(rb);
		    	// The label shows the button id, not the stored index; with type 0 hidden, stored
		    	// type 1 is shown as " 0. title".
		    	rb.setText(" " + String.valueOf(id) + ". " + pref_type.getString(type_title_ +String.valueOf(i), "") );
	    		// Ids run 0, 1, 2 in the order buttons are added, matching positions in array,
	    		// which the handlers rely on.
	    		rb.setId(id++);
	    		rb.setTextColor(Color.rgb( 0, 0, 0 ));
	    		array.add(String.valueOf(i));
	    	}
	    }	
	}

	//--------------------------------------------------------------------------------------------
	// button_edit押下
	//--------------------------------------------------------------------------------------------
	private void onClick_button_edit(View v) {
	    // 制御をCreateへ
        int checkedId = rg.getCheckedRadioButtonId();
	    // -1 means nothing is checked, and the click then does nothing.
	    if (checkedId != -1) {
	    	rb = (RadioButton) findViewById(checkedId);
	    	// The checked id is used directly as a position in array to find the stored index.
	    	String select_type = array.get(checkedId);
	    	SharedPreferences pref_type = getSharedPreferences(pre_mail_type	,MODE_PRIVATE);
	
	    	Editor editor_type = pref_type.edit(); // エディタを取得
	
	    	editor_type.putString(pre_edit_type, select_type);
	    	// Saves the same "N. " prefix the label shows, for example "2. ".
	    	editor_type.putString(pre_edit_no, String.valueOf(checkedId) + ". ");
	
	    	editor_type.commit(); // 設定ファイルを書き出し
	
	    	Intent intent = new Intent();
	        // Create is started by explicit class name in this package.
	        intent.setClassName("quick.mail", "quick.mail.Create");
	        startActivity(intent);
	    }
	}

	//--------------------------------------------------------------------------------------------
	// button_create押下
	//--------------------------------------------------------------------------------------------
	private void onClick_button_create(View v) {
	    // 制御をCreateへ
	    
	    SharedPreferences pref_type = getSharedPreferences(pre_mail_type	,MODE_PRIVATE);
		
    	Editor editor_type = pref_type.edit(); // エディタを取得

    	// "X" marks a new type instead of an existing index.
    	editor_type.putString(pre_edit_type, "X" );
    	
    	editor_type.commit(); // 設定ファイルを書き出し
	    	
    	Intent intent = new Intent();
        intent.setClassName("quick.mail", "quick.mail.Create");
        startActivity(intent);
	}

	//--------------------------------------------------------------------------------------------
	// button_delete押下
	//--------------------------------------------------------------------------------------------
	private void onClick_button_delete(View v) {
	    // 入力エラー処理
        int checkedId = rg.getCheckedRadioButtonId();
	    
	    if (checkedId != -1) {
	    	rb = (RadioButton) findViewById(checkedId);
		    // The confirmation names the checked type by its label text.
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setTitle(getString(R.string.del_check));
		    alert.setMessage(rb.getText() + getString(R.string.del_check_q));
	
		    // Puts the ad layout into the dialog before the buttons are added.
		    AdAlertDialog(alert);
		    
		    alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// Reads the checked id again when Yes is pressed rather than reusing the outer
		        	// value.
		        	int selectTypeNo = rg.getCheckedRadioButtonId();
		    	    // 選択中のTYPE
		    	    String select_type = array.get(selectTypeNo);
		
		    	    SharedPreferences pref_type = getSharedPreferences(pre_mail_type	,MODE_PRIVATE);
		
		    	    Editor editor_type = pref_type.edit(); // エディタを取得
		
		    	    // Only the flag changes; the type's values remain and its index is not reused.
		    	    editor_type.putInt(del_flag_ + select_type, 1);	    	
		
		    	    editor_type.commit(); // 設定ファイルを書き出し
		
		            // Widgets are redrawn, and the service skips widgets whose type now has
		            // del_flag 1.
		            Intent in_srv = new Intent( getApplicationContext() ,MyService.class);
		            startService(in_srv);
		            // Refreshes the list so the hidden type disappears and nothing stays checked.
		            set_type();
		    	    
		        }
		    });
	
		    // An empty listener, so No only closes the dialog.
		    alert.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        }
		    });
	
		    alert.show();	    	
	    }
	}

	//--------------------------------------------------------------------------------------------
	// button_mail_send押下
	//--------------------------------------------------------------------------------------------
	private void onClick_button_mail_send(View v) {
	    // 入力エラー処理
        int checkedId = rg.getCheckedRadioButtonId();
	    
	    if (checkedId != -1) {
		    	    // 選択中のTYPE
		    	    String select_type = array.get(checkedId);
		
		    	    SharedPreferences pref_type = getSharedPreferences(pre_mail_type	,MODE_PRIVATE);
		    	    
		    	    Intent mailIntent = new Intent();
		    	    mailIntent.setAction(android.content.Intent.ACTION_SENDTO);
		    	    // Only the first address of the type, key address_<index>_0, becomes the
		    	    // mailto recipient.
		    	    mailIntent.setData(Uri.parse("mailto:" +	pref_type.getString(address_ +  select_type + "_0", "")));
		    	    mailIntent.putExtra(Intent.EXTRA_SUBJECT, pref_type.getString(mail_title_ + select_type , ""));
		    	    mailIntent.putExtra(Intent.EXTRA_TEXT, pref_type.getString(mail_text_ + select_type , ""));
		    	    startActivity(mailIntent);
		    	    // The screen closes once the mail app has been asked to compose.
		    	    finish();
	    }
	}

	@Override
	public void onResume() {

	    super.onResume();
	    // Resumes the banner paused in onPause.
	    adView.resume();
	    
		// Rebuilds the list on every return, picking up changes made in Create.
		set_type();
	    
		//アドの作成
	    AdRequest.Builder builder1 = new AdRequest.Builder();
	    // A new banner request is made on each resume.
	    adView.loadAd(builder1.build());
	    
	    // Locale.JAPAN is ja_JP, so only that exact locale skips the interstitial; a plain "ja"
	    // locale still gets it.
	    if (!Locale.JAPAN.equals(Locale.getDefault()) ) {
	    	if (interstitial.isLoaded()) {
	    	    interstitial.show();
	    	}
	    }
	    
	}
	
	@Override
	public void onPause() {

		super.onPause();
		
		// Pauses the banner while the screen is hidden.
		adView.pause();
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}
	
	//--------------------------------------------------------------------------------------------
	// dispatchKeyEvent
	//--------------------------------------------------------------------------------------------
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Only the key-down of Back is taken; returning true stops the default back handling, and
	    // other keys go to super.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:
	            onBack_Press();
	            return true;
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}

	//--------------------------------------------------------------------------------------------
	// BACKボタン押下
	//--------------------------------------------------------------------------------------------
	public void onBack_Press() {
    	// Shows the interstitial only if it has finished loading, then closes the screen either
    	// way.
    	if (interstitial.isLoaded()) {
    	    interstitial.show();
    	}
	    finish();		
	}
	/**
	 * Gives the delete dialog its own banner: inflates the dialog layout, adds a new AdView to its
	 * ad row and removes the four cell views.
	 */
	public void AdAlertDialog(AlertDialog.Builder alert) {	
		 LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		 // The dialog's ad row is found inside the inflated view, not in the activity.
		 View layoutDialog = inflater.inflate(R.layout.dialog,(ViewGroup)findViewById(R.id.dialog_root));
		 alert.setView(layoutDialog);
		 
		//アドの作成
		 AdView adViewDialog = new AdView( this );
		 //	本番用ID
		 adViewDialog.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");	
	 	 adViewDialog.setAdSize(AdSize.BANNER);
	     LinearLayout layoutAdDialog = (LinearLayout)layoutDialog.findViewById(R.id.linearLayoutAd_dialog);
	     layoutAdDialog.addView(adViewDialog);
	     AdRequest.Builder builder1 = new AdRequest.Builder();
	     adViewDialog.loadAd(builder1.build());
	     
	     layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell1_dialog));
		 layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell2_dialog));
		 layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell3_dialog));
		 layoutAdDialog.removeView(layoutDialog.findViewById(R.id.myCell4_dialog));
	}
}
