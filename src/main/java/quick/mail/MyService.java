/*
 * Redraws every home-screen widget of the Widget provider from the mail_type store, then stops
 * itself. Each widget id is linked to a stored type index through the key widget_<id>; widgets
 * with no link, or whose type has del_flag 1, are left as they are. For the others it builds
 * RemoteViews with text, colours, an image and a mailto PendingIntent, and hands them to
 * AppWidgetManager. Main starts it after first-launch seeding and after deletion.
 */
package quick.mail;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;

import java.util.regex.Pattern;

//--------------------------------------------------------------------------------------------
// クラス Service
//--------------------------------------------------------------------------------------------
public class MyService extends Service {

	/**
	 * These key names match Main's, so both read the same entries.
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
	String pre_edit_type  = "edit_type";		// TYPEのSharedPref編集しているやつ
	String pre_edit_no    = "edit_no";			// TYPEのSharedPref編集しているやつ(番号)
	
	/**
	 * Key widget_<appWidgetId> holds the stored type index shown by that widget.
	 */
	String widget_ = "widget_";	
	
	/**
	 * remoteViews is shared with setUriImage, so that method is only called after the current
	 * widget's views have been built.
	 */
	int linear_layout, text;
	String img_source;
	RemoteViews remoteViews;
	
	/**
	 * Matches digit-only strings, including the empty one; empty strings are excluded before this
	 * pattern is used.
	 */
	Pattern num_p = Pattern.compile("^[0-9]*$") ;
	
	@Override
	public void onStart(Intent intent, int startId) {
		
	    // widgetをすべて再セットするサービス
	    ComponentName thisWidget = new ComponentName(MyService.this, Widget.class);
	    // Get all ids
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
	    // An empty id array skips the loop, and the service still stops.
	    int[] awID = appWidgetManager.getAppWidgetIds(thisWidget);
	    for(int widgetId : awID){
			
	    	//それぞれのWidgetでそれぞれのType.
			SharedPreferences pref_type = getSharedPreferences(pre_mail_type	,MODE_PRIVATE);
			String widget_relative_type = pref_type.getString(widget_ + widgetId, "");
			
	    	//Typeが設定されていてDELフラグ立っていない場合のみ処理
			if(!widget_relative_type.equals("")){
				if(pref_type.getInt(del_flag_ + widget_relative_type, 0) == 1){
			    } else {
			    
			    	linear_layout = R.id.LinearLayout;		    	
			    	text = R.id.text;		    	
				    // Fresh views for each widget, so one widget's settings do not carry over to
				    // the next.
				    remoteViews = new RemoteViews(getPackageName(), R.layout.widget);
						    	
					// テキストをセット
					remoteViews.setTextViewText(text, pref_type.getString(widget_text_ + widget_relative_type , ""));
					// Colour parts come from 0 to 255 ints and default to 0, giving black text.
					remoteViews.setTextColor(text, Color.rgb( pref_type.getInt(text_R_ + widget_relative_type, 0), pref_type.getInt(text_G_ + widget_relative_type, 0), pref_type.getInt(text_B_ + widget_relative_type, 0)));
		
					// On ECLAIR_MR1 the background is not set; every other level uses back_C_ as
					// the alpha.
					switch (Build.VERSION.SDK_INT) {
					case Build.VERSION_CODES.ECLAIR_MR1:
						break;
					default:
					    //背景色をセット
							remoteViews.setInt(linear_layout, "setBackgroundColor" , Color.argb(pref_type.getInt(back_C_ + widget_relative_type, 0), pref_type.getInt(back_R_ + widget_relative_type, 0), pref_type.getInt(back_G_ + widget_relative_type, 0), pref_type.getInt(back_B_ + widget_relative_type, 0)));
					}
		
					img_source =  pref_type.getString(img_ + widget_relative_type, "");
					// With no image stored, the image view keeps its layout default.
					if (!img_source.equals("")) {
						remoteViews.setViewVisibility(R.id.imageWidget, View.VISIBLE);
						// All digits means a resource id; otherwise the string is read as a
						// content URI.
						if(num_p.matcher(img_source).find()){
							remoteViews.setImageViewResource(R.id.imageWidget, Integer.valueOf(img_source));
						} else {
							setUriImage(img_source);
						}
					}
		
					Intent widIntent = new Intent();
					widIntent.setAction(android.content.Intent.ACTION_SENDTO);
					widIntent.setData(Uri.parse("mailto:" +	pref_type.getString(address_ + widget_relative_type + "_0", "")));
					widIntent.putExtra(Intent.EXTRA_SUBJECT, pref_type.getString(mail_title_ +  widget_relative_type , ""));
					widIntent.putExtra(Intent.EXTRA_TEXT, pref_type.getString(mail_text_ + widget_relative_type, ""));
					// The widget id is used as the request code, so each widget gets its own
					// PendingIntent even when the intents differ only in extras. The flag puts
					// the type's current subject and body into it.
					PendingIntent wIntent = PendingIntent.getActivity(this, widgetId, widIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
					// The same intent goes on five views, so tapping anywhere on the widget opens
					// the mail composer.
					remoteViews.setOnClickPendingIntent(R.id.text, wIntent);
					remoteViews.setOnClickPendingIntent(R.id.LinearLayout, wIntent);
					remoteViews.setOnClickPendingIntent(R.id.frameLayout1, wIntent);
					remoteViews.setOnClickPendingIntent(R.id.frameLayout2, wIntent);
					remoteViews.setOnClickPendingIntent(R.id.imageWidget, wIntent);

					appWidgetManager = AppWidgetManager.getInstance(this);
					appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}
			}
		}
        stopSelf();

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}
	/**
	 * Looks up the URI's row, takes its _ID and sets the MINI_KIND thumbnail as the widget image;
	 * a row without an _ID column throws.
	 */
	public void setUriImage(String img_source){

	    ContentResolver cr = getContentResolver();
	    Cursor c = getContentResolver().query(Uri.parse(img_source), null, null, null, null);
	     // When the URI matches no row, or its provider is gone, the image is hidden instead of
	     // keeping the old picture.
	     if(c != null && c.moveToFirst()){
	         // IDを取得
	        	long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
	         // ID値からBitmapのデータを取得
	        Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, id,MediaStore.Images.Thumbnails.MINI_KIND, null);
	    	remoteViews.setImageViewBitmap(R.id.imageWidget,bmp);	    
	     } else {
				remoteViews.setViewVisibility(R.id.imageWidget, View.INVISIBLE);
	     }
	     // The cursor is closed whether or not a row was found.
	     if(c != null){
	    	 c.close();
	     }
	}
}
