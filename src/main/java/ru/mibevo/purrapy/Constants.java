/*
 * Shared values: numeric settings, product id strings, the catStore config name, payment types and
 * the popups the app can open. The fields are static but not final, so code can change them at run
 * time.
 */
package ru.mibevo.purrapy;

public class Constants {
	
	public static int POPUP_HORIZONTAL_PADDING = 18;	
	public static int TRY_TIME = 15000;
	public static int RESULT_UPGRADE = 100;
	
	public static String PRODUCT_FULL_UPGRADE = "full_upgrade";
	public static String PRODUCT_CAT3 = "cat_03";
	public static String PRODUCT_CAT4 = "cat_04";
	public static String PRODUCT_CAT5 = "cat_05";
	public static String PRODUCT_CAT6 = "cat_06";
	
	public static String CAT_STORE_CONFIG = "catStore";

	public enum PayType {
		PLAY_STORE,
		MOBILE
	}
	
	public enum Popups {
		APP_MENU,
		LIVE_WALLPAPER,
		CAT_SELECTOR_ACTIVITY,
		SETTINGS,
		HOW_TO,
		UPGRADE,
		CAT_NAME_ACTIVITY,
		PURR_NON_STOP,
		EXIT_APP,
		PURR_NON_STOP_OFF,
		RATE
	}
	
	
}
