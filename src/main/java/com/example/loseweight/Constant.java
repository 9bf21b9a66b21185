package com.example.loseweight;

/**
 * Key names shared between screens: the intent extras the player and the recommendation screen
 * read, a preference key, an online-config key and the video folder's name. Changing a value
 * breaks any sender and reader not changed with it.
 */
public interface Constant {
	public static final String RECMD_QUIT_APPITEMS = "com.wukongtv.player.recmd_quit_appitems";
	public static final String SHAFA_QUIT_APPITEMS = "com.wukongtv.player.shafa_quit_appitems";
	public static final String SCREEN_NO = "com.wukongtv.player.screen_no";
	public static final String NOT_RECMD = "com.wukongtv.player.not_recmd";
	public static final String VIDEOLISTS = "com.wukongtv.player.videoLists";
	public static final String INDEX = "com.wukongtv.player.index";
	public static final String IS_DOWNLOADED = "com.wukongtv.player.is_downloaded";
	public static final String TODAY_FIRST_PLAYVIDEO_TIME = "todayFirstPlayVideoTime";
	public static final String RECMD_SWITCH_STRING = "RECMD_SWITCH";
	public static final String VIDEO_FOLDER_NAME = "downloadedVideo";
	public static final String RECMDARRAYLIST = "recmdArrayList";
	public static final String QUIT = "quit";
	public static final String RECMD = "recmd";
}
