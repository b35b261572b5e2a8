/*
 * Holds process-wide static values that the vault screens read and write directly instead of
 * passing them along. Static fields last only as long as the process, so after the system restarts
 * the process they are empty again until the screens named below set them.
 */
package config;

import krk.timerlock.timervault.R;

/**
 * The vault's shared state while the app runs: the folder being browsed, the vault root, the
 * restore target, the screen and thumbnail sizes, and the type codes of vault entries.
 */
public class AppConfig {
	/**
	 * The vault folder shown in MainActivity. ImportActivity adds new files and folders to it.
	 */
	public static String currentPath;
	/**
	 * The vault root, getFilesDir()/locker1762. Set on unlock and by the share target; the move
	 * picker starts here.
	 */
	public static String vaultPath;
	/**
	 * Where restored (unhidden) items go. Null until set; the screens then use
	 * Download/<app_name>.
	 */
	public static String restorePath;
	/** The photo viewer's own restore root (ViewImageActivity), chosen there like restorePath. */
	public static String restoreDir;
	/** Download/<app_name>, set by ClockActivity on unlock. */
	public static String exportPath;

	public static int screenWidth, screenHeight;
	/**
	 * Thumbnail edge in pixels for list rows and grid cells; FileGridAdapter works them out from
	 * the screen size.
	 */
	public static int thumbSize, gridThumbSize;
	public static int mode;

	/**
	 * Each entry type is coded by the drawable that stands for it. FileItem takes the code as its
	 * type; MainActivity names it by type, MoveFileActivity by icon.
	 */
	public static final int FOLDER_ICON = R.drawable.folder_icon;
	/**
	 * These codes are resource IDs, which can change between builds, so a code stored by one build
	 * may not match these values in another.
	 */
	public static final int IMAGE_ICON = R.drawable.error_image;
	public static final int VIDEO_ICON = R.drawable.video_thumb;
	public static final int TEXT_ICON = R.drawable.text_icon;

	/**
	 * These are aliases with the same values, so a type set under one name compares equal under
	 * any of the others.
	 */
	public static final int folderType = FOLDER_ICON, imageType = IMAGE_ICON, videoType = VIDEO_ICON,
			textType = TEXT_ICON;
	public static final int typeFolder = FOLDER_ICON, typeImage = IMAGE_ICON, typeVideo = VIDEO_ICON,
			typeText = TEXT_ICON;
}
