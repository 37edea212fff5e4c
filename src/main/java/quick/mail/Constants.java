/*
 * Holds ad identifiers; the banner unit ID is what Create and ImgList pass to every AdView they
 * build.
 */
package quick.mail;

public class Constants {
	// アドモブ
	public static final String ad_mob_banner = "ca-app-pub-0000000000000000/0000000000";
	public static final String ad_mob_interstitial = "ca-app-pub-0000000000000000/1111111111";
	
	// アスター
	public static final String ad_aster = "ASTER_MEDIA_CODE_PLACEHOLDER";

	private Constants() {}
}
