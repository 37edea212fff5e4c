/*
 * Shows a grid of images from an ImageIcon adapter above which a banner ad is placed; tapping one
 * stores its item id as the image of the mail type being edited, or of the "X" draft, in the
 * "mail_type" preferences and closes the screen. Create later reads that value back as a resource
 * ID.
 */
package quick.mail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import jp.maru.mrd.IconLoader;

public class ImgList extends Activity {
	InterstitialAd interstitial;
	AdView adView;
	private GridView mGrid;
    IconLoader<Integer> myIconLoader;
    
	/**
	 * These names must match Create's, since the image key written here is read back there.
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

	/* アクティビティが構築された時に呼び出される*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//タイトル表示無し
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_list);
		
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
		
		/** 画像一覧の設定 **/
		mGrid = (GridView)findViewById(R.id.gridView1);
		// ImageIcon supplies the cells; its item ids are the values the click handler saves.
		mGrid.setAdapter(new ImageIcon(this));
		mGrid.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				/** Shared-Preferences 定義 **/
				SharedPreferences pref_type = getSharedPreferences(pre_mail_type, MODE_PRIVATE);

				// With no edit in progress the key falls back to "X", the draft slot Create copies
				// to a new index when the user confirms.
				String edit_type = pref_type.getString(pre_edit_type, "X");

				/** Shared-Preferences にデータ保存 **/
				SharedPreferences.Editor editor_type = pref_type.edit();
				// Example: item id 7 is saved as "7" under img_X or img_2; Create.onResume sees
				// only digits and passes 7 to setImageResource.
				editor_type.putString(img_ + edit_type, Long.toString(id));
				// commit writes synchronously, so the choice is saved before finish closes the
				// screen.
				editor_type.commit();
				
				onClick_imageview(view);
			}
		});
	}
	

	/* アクティビティが再開された時に呼び出される*/
	@Override
	public void onResume() {
		super.onResume();
		// A new ad is requested on every resume as well as once in onCreate.
		adView.resume();
		
		// 広告リクエストの発行
		AdRequest adRequest = new AdRequest.Builder().build();
		// 広告のリクエスト
		adView.loadAd(adRequest);
	}

	/* アクティビティが停止した時に呼び出される*/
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

	/* 終了 */
	public void onClick_imageview(View view){
		finish();
	}
	
}
