/*
 * Lists files for browsing or picking, starting from a storage-selection list when the device
 * reports more than one storage root. Navigation from the adapter updates currentPath and calls
 * loadFiles. loadFiles builds entries on a background executor into the shared fileList and
 * signals the main thread through stateHolder messages; message 0 hands the list to the adapter
 * and re-arms the loading flag that blocks overlapping loads. In browse mode an archive is shown
 * only when it holds a top-level APK. In pick mode matching files get type icons, and a click
 * returns the path as the activity result.
 */
package com.norvinor.website.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.core.graphics2.DrawableUtil;
import com.norvinor.core.graphics2.LogUtil;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.TaskExecutor;
import com.norvinor.website.ui.adapter.FileBrowserAdapter;
import com.norvinor.website.ui.widget.CustomView.ProgressButton;
import com.norvinor.website.util.MimeTypeUtil;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.ui.activity.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 文件浏览器
 * */
public class FileExplorerActivity extends BaseActivity{

	private int themeColor;
	private SwipeRefreshLayout refreshLayout;
	private FileBrowserAdapter adapter;
	private List<Map<String, Object>> fileList;
	/**
	 * 0 browses archives and APKs; any other value turns on picking, where a file click ends the
	 * activity with its path.
	 */
	private int pickMode = 0;
	private Map<String, Integer> scrollPositions = new HashMap<>();      // 各目录滚动位置缓存
	private Map<String, Integer> scrollOffsets = new HashMap<>();    // 缓存偏移像素，避免跳动
	/**
	 * "SdCardSelect" is a sentinel rather than a real directory: it stands for the list of storage
	 * roots.
	 */
	private String currentPath = "SdCardSelect";
	/**
	 * The root chosen from the storage list; reaching it again offers ".." back to the sentinel
	 * when several roots exist.
	 */
	private String rootPath = "";
	private String[] extensions;    //后缀名
	private ListView listView;
	private View emptyView;
	/**
	 * True when no load is running. loadFiles clears it, and message 0 or the synchronous
	 * storage-list branch sets it back, so refreshes and navigation during a load are ignored.
	 */
	private boolean loading = true;
	/**
	 * Keyed by APK path and filled from the background thread, so revisiting a folder skips
	 * reparsing packages already seen.
	 */
	private final HashMap<String, Drawable> iconCache = new HashMap<>();   // 缓存：路径 → Drawable
	/**
	 * Stays null when no extensions were passed, and listFiles then returns every entry.
	 */
	private FileFilter fileFilter;
	private Drawable folderIcon = null;
	/**
	 * Stays null if the storage lookup throws.
	 */
	private String[] storageRoots = null;
	private final View.OnClickListener backClickListener = v -> {
		if(v.getId() == R.id.btn_back){
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_explorer);
		themeColor = AppPreferences.getSkinColorValue();
		// Must run before loadFiles, because the mode and filter it sets decide what the first
		// load lists.
		readPickOptions();
		registerBroadcastReceiver();
		initViews();
		loadFiles(false);
	}
	
	private void initViews() {
		emptyView = findViewById(R.id.emptyView);
		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_progress_dialog_background));
		refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
		ProgressButton progressButton = findViewById(R.id.used_pbtn);
		progressButton.setShowBorder(false);
		progressButton.setState(1);
		TextView usedText = findViewById(R.id.used);
        TextView freeText = findViewById(R.id.free);
        long totalSpace = DeviceUtils3.getExternalStorageTotalSize();
		long freeSpace = DeviceUtils3.getCacheAvailableSize(currentActivity);
        long usedSpace = totalSpace - freeSpace;
        // Guards the division; e.g. total 64 GB and free 16 GB gives used 48 GB and a bar at 75%.
        // The free label shows total minus used, which equals freeSpace.
        if (totalSpace != 0) {
            usedText.setText("已用空间:" + FileUtils2.formatSize(usedSpace));
            freeText.setText("剩余空间:" + FileUtils2.formatSize(totalSpace - usedSpace));
            float percent = usedSpace * 100.0f / totalSpace;
            progressButton.setProgress(percent);
        }
		findViewById(R.id.btn_back).setOnClickListener(backClickListener);
		listView = findViewById(R.id.listview);
		listView.setDividerHeight(0);
		adapter = new FileBrowserAdapter(currentActivity);
		listView.setAdapter(adapter);
		try {
			storageRoots = DeviceUtils3.getStoragePaths(this);
		} catch (Exception ignored) {}
		adapter.setNavigateListener((position, path, isDirectory) -> {
            // A path picked from the storage list becomes rootPath, so later loads know where to
            // offer ".." back to the sentinel.
            if (currentPath.equals("SdCardSelect")) {
                rootPath = path;
            }
            // The position is stored under the old path before currentPath changes, so
            // restoreScrollPosition can bring it back when that path loads again; this happens
            // only when the adapter reports a non-directory.
            if (!isDirectory) {
                // 跳转前保存当前滚动位置及偏移
                int first = listView.getFirstVisiblePosition();
                View top = listView.getChildAt(0);
                // Pixel offset of the top row below the padding; e.g. a row scrolled 30 px out of
                // view with zero padding gives -30.
                int offset = (top == null) ? 0 : top.getTop() - listView.getPaddingTop();
                scrollPositions.put(currentPath, first);
                scrollOffsets.put(currentPath, offset);
            }
            currentPath = path;
            // currentPath changes on every callback, but a reload happens only for a directory or
            // the sentinel.
            if (new File(currentPath).isDirectory() || currentPath.equals("SdCardSelect")) {
                loadFiles(false);
            }
        });
		// The file-click listener is registered only in pick mode.
		if (pickMode != 0) {
			adapter.setFileClickListener((position, path) -> {
				Intent intent = new Intent();
				intent.putExtra("path", path);
				setResult(RESULT_OK, intent);
				finish();
			});
		}
	}

	/**
	 * 恢复列表滚动到上次保存位置
	 */
	private void restoreScrollPosition() {
		Integer pos = scrollPositions.get(currentPath);
		// The range check ignores a saved index that no longer fits a shorter listing.
		if (pos != null && fileList.size() > pos && pos >= 0) {
			// 隐藏列表，避免闪动
			listView.setVisibility(View.INVISIBLE);
			// The 50 ms delay lets the adapter lay out the new rows before scrolling, while the
			// list stays invisible.
			listView.postDelayed(() -> {
				Integer offset = scrollOffsets.get(currentPath);
				listView.setSelectionFromTop(pos, offset == null ? 0 : offset);
				listView.setVisibility(View.VISIBLE);
			}, 50);
		}
	}
	
	public static void startActivity(Context context)
	{
		// Browse mode with the archive extension set; no result is returned.
		Intent intent = new Intent(context, FileExplorerActivity.class);
		intent.putExtra("pick_mode", 0);
		intent.putExtra("extensions", new String[]{"zip", "apk", "xpk", "dpk", "gazip", "xapk", "gpk"});
		context.startActivity(intent);
	}
	
	/**
	 * 选取文件
	 */
	public static void startActivityForResult(FragmentActivity activity, int requestCode, String[] extensions) {
		// Pick mode 1; the chosen file's path comes back in the "path" extra with RESULT_OK.
		Intent intent = new Intent(activity, FileExplorerActivity.class);
		intent.putExtra("pick_mode", 1);
		intent.putExtra("extensions", extensions);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResult(Fragment fragment, int requestCode, String[] extensions) {
		// Same as the activity variant, but the result goes to the fragment's onActivityResult.
		Intent intent = new Intent(fragment.getContext(), FileExplorerActivity.class);
		intent.putExtra("pick_mode", 1);
		intent.putExtra("extensions", extensions);
		fragment.startActivityForResult(intent, requestCode);
	}
	

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		// Sent last by each background load, after the ".." row is in place, so the adapter
		// receives the finished list.
		case 0:
			dismissLoadingView();
			adapter.setItems(fileList); // 直接传入构建完毕的 fileList
			refreshLayout.setRefreshing(false);
			// Re-arms loadFiles for the next navigation or refresh.
			loading = true;
			break;
		case 1:
			UiHelper.showToast(this,"您没有可用的解压空间，请清理空间后重试");
			break;
		case 2:
			dismissLoadingView();
			break;
		case 3:
			adapter.setItems(fileList);
			restoreScrollPosition();
			break;
		// Messages 4 and 5 only toggle the empty view and restore scroll. The list itself reaches
		// the adapter with message 0.
		case 4:
			emptyView.setVisibility(View.GONE);
			restoreScrollPosition();
			break;
		case 5:
			emptyView.setVisibility(View.VISIBLE);
			restoreScrollPosition();
			break;
		default:
			super.handleMessage(msg);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		stateHolder.removeMessages(0);
		stateHolder.removeMessages(1);
		stateHolder.removeMessages(2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back navigates only when no load is running. A first entry named ".." means there is
			// a level above, and its FilePath is either the parent directory or the sentinel.
			if(loading && fileList != null && fileList.size() > 0)
			{
				if(fileList.get(0).get("FileName") == "..")
				{
					currentPath = (String) fileList.get(0).get("FilePath");
					loadFiles(false);
				}
				else
				{
					// With no ".." row, back leaves the screen; this happens at the external
					// storage directory or on the storage list.
					onBackPressed();
				}
			}
			// The back key is always consumed, even when the list is empty or still being built by
			// a load.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> readZipInfo(File file) 
			throws Exception
	{
		boolean hasPng = false;
		boolean hasApk = false;
		HashMap<String, Object> objZip = new HashMap<>();
		// Entry names are decoded as GBK through this zip library's encoding argument.
		ZipFile objZipFile = new ZipFile(file, "GBK");

		Enumeration<ZipEntry> objEntrys = objZipFile.getEntries();
		// The scan stops early once both an APK and a PNG have been found.
		while (objEntrys.hasMoreElements() && (hasPng == false || hasApk == false)) {
			ZipEntry objEntry = objEntrys.nextElement();
			String strName = objEntry.getName();
			// Collapsing doubled slashes makes "a//b.png" count as one separator, i.e. one level
			// deep.
			strName = strName.replace("//","/");
			// Only top-level entries count: "game.apk" passes, while "assets/icon.png" has one '/'
			// and is skipped.
			if(!hasAtMostSeparators(strName,'/',0)){ continue; }
			if (!objEntry.isDirectory())
			{
				if (strName.endsWith(".apk"))
				{
					objZip.put("IsApk", true);
					hasApk = true;
					continue;
				}
				if (strName.endsWith(".png"))
				{
					// Each decoded PNG replaces any earlier one in the map, so the icon is the
					// last top-level PNG read before the scan stops.
					InputStream objIn = objZipFile.getInputStream(objEntry);

					Bitmap objBmp = BitmapFactory.decodeStream(objIn);
					objIn.close();
					Drawable drawable = new BitmapDrawable(objBmp);

					objZip.put("icon", drawable);
					hasPng = true;
				}
			}
		}
		// The caller treats any thrown exception as an unreadable archive and skips the file.
		objZipFile.close();

		return objZip;
	}
	
	private void loadFiles(boolean refresh){
		if(!loading){
			return;
		}
		loading = false;
		// The spinner shows only for pull-to-refresh; navigation passes false.
		refreshLayout.setRefreshing(refresh);
		fileList = new ArrayList<>();
		// The folder icon is rebuilt and tinted with the skin color on each load, and it is shared
		// by all folder rows and ".." rows.
		folderIcon = getResources().getDrawable(R.drawable.icon_depth_folder);
	    folderIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		if(currentPath.equals("SdCardSelect")){
			// With several roots the storage list is built synchronously and the method returns
			// without using the executor. OTG paths are left out, but labels keep the original
			// index, e.g. entries 1 and 3 when root 2 is OTG.
			if(storageRoots.length > 1){
				for(int i = 0 ; i < storageRoots.length ; i++){
					if(!storageRoots[i].contains("usbotg") && !storageRoots[i].contains("/otg")){
						HashMap<String, Object> objZip = new HashMap<>();
						Drawable drawable = getResources().getDrawable(R.drawable.icon_sdcard_1);
						drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
						objZip.put("icon", drawable);
						objZip.put("FileName", "内存卡" + (i+1));
						objZip.put("FileInfo", storageRoots[i]);
						objZip.put("FilePath", storageRoots[i]);
						fileList.add(objZip);
					}
				}
				adapter.setItems(fileList);
				restoreScrollPosition();
				refreshLayout.setRefreshing(false);
				loading = true;
				return;
			}else{
				// With a single root the sentinel is replaced by the external storage directory
				// and loading proceeds normally.
				currentPath = Environment.getExternalStorageDirectory().toString();
			}
		}
		// The runnable fills the fileList instance created above and reports only through
		// stateHolder; views change only in handleMessage.
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				final File parentPath = new File(currentPath);
				SimpleDateFormat objSddateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
				List<Map<String, Object>> topFolders = new ArrayList<>();
				// listFiles returns null for an unreadable path or a non-directory, and that case
				// shows the empty view.
				File[] files = (parentPath.listFiles(fileFilter));
				if(files != null){
					for (File currentFile : files)
					{
						HashMap<String, Object> objZip = new HashMap<>();
						Date lastDate = new Date(currentFile.lastModified());
						String time = objSddateFormat.format(lastDate);
						if (currentFile.isDirectory())
						{
							// Hidden folders, and folders with no entry passing the filter, are
							// omitted.
							if(currentFile.getName().startsWith("."))
								continue;
							File[] childFiles = currentFile.listFiles(fileFilter);
							if(childFiles == null || childFiles.length == 0)
								continue;
							objZip.put("icon", folderIcon);
							objZip.put("FileName", currentFile.getName());
							objZip.put("FileInfo", time);
							objZip.put("FilePath", currentFile.getPath());
							fileList.add(objZip);
						}
						else
						{
							String strName = currentFile.getPath();
							// This check runs before isAllowedFile, so APKs appear whatever
							// extensions were requested.
							if (strName.toLowerCase().endsWith(".apk")) // 安卓安装包
							{
								// 缓存图标避免重复创建
                                Drawable dr = iconCache.get(strName);
								// When the archive does not parse as a package, dr stays null; the
								// row is still added with no icon and nothing is cached.
								if (dr == null) {
									boolean isValid = isValidApk(currentActivity, strName);
									if(isValid) {
										dr = loadApkIcon(currentActivity, strName);
										if (dr == null) {
											// A valid APK whose icon fails to load gets the tinted
											// default icon on API 21 and above, and is left out on
											// older versions.
											if (Build.VERSION.SDK_INT >= 21) {
												dr = getDrawable(R.drawable.icon_default_app);
												dr.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
											} else {
												continue;
											}
										}
										iconCache.put(strName, dr);
									}
								}
								objZip.put("icon", dr);
	
								String FileInfo = time + " " + FileUtils2.formatSize(FileUtils2.getFileLength(currentFile));
								objZip.put("FileName", currentFile.getName());
								objZip.put("FileInfo", FileInfo);
								objZip.put("FilePath", currentFile.getPath());
								topFolders.add(objZip);
								continue;
							}
							// Non-APK files must end with one of the requested extensions.
							if (!isAllowedFile(currentFile))
								continue;
							// Browse mode opens each candidate as a zip and keeps it only if
							// readZipInfo found a top-level .apk. The returned map already carries
							// the icon when a PNG was present.
							if (pickMode == 0) {
								try {
									objZip = readZipInfo(currentFile);
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
								if (!objZip.containsKey("IsApk")) { // 继续过滤
									continue;
								}
								String FileInfo = time + " " + FileUtils2.formatSize(FileUtils2.getFileLength(currentFile));
								objZip.put("FileName", currentFile.getName());
								objZip.put("FileInfo", FileInfo);
								objZip.put("FilePath", currentFile.getPath());
								topFolders.add(objZip);
							} else {
								// Pick mode chooses a stock icon from the extension: first the zip
								// MIME type, then names ending in "iso", else a tinted generic
								// file icon.
								String extension = StringUtils.getFileNameExtension(currentFile.getAbsolutePath());
								if (MimeTypeUtil.Companion.getMimeType(extension).equals(MimeTypeUtil.Companion.getMimeType("zip"))) {
									Drawable dr = ContextCompat.getDrawable(currentActivity, R.drawable.icon_default_zip);
									objZip.put("icon", dr);
								} else if (!TextUtils.isEmpty(extension) && extension.toLowerCase().endsWith("iso")) {
									Drawable dr = ContextCompat.getDrawable(currentActivity, R.drawable.icon_default_cd);
									objZip.put("icon", dr);
								} else {
									Drawable dr = DrawableUtil.tintDrawable(currentActivity, R.drawable.icon_default_file, ContextCompat.getColor(currentActivity, R.color.default_second_font_color));
									objZip.put("icon", dr);
								}
	
								objZip.put("FileName", currentFile.getName());
								objZip.put("FileInfo", time);
								objZip.put("FilePath", currentFile.getPath());
								fileList.add(objZip);
							}
						}
					}
					// APK rows are inserted at the front, but the sort below reorders the whole
					// list by lowercase FileName, so folders and files end up interleaved
					// alphabetically.
					fileList.addAll(0, topFolders);
					if (!fileList.isEmpty())
					{
						Collections.sort(fileList, new Comparator<Map<String, Object>>()
						{

							@Override
							public int compare(Map<String, Object> object1, Map<String, Object> object2)
							{
								String name1 = ((String) object1.get("FileName")).toLowerCase();
								String name2 = ((String) object2.get("FileName")).toLowerCase();
								return name1.compareTo(name2);
							}

						});
						// Sent before the ".." row is added, so a folder whose only row would be
						// the parent link still counts as empty.
						stateHolder.sendEmptyMessage(4);
					}
					else
					{
						stateHolder.sendEmptyMessage(5);
					}
	
					// ".." is inserted after sorting so it stays first, and onKeyDown reads index
					// 0 to find it. At the chosen root with several storages it leads to the
					// sentinel; otherwise it leads to the parent, except at the external storage
					// directory.
					if (currentPath.equals(rootPath) && storageRoots.length > 1)
					{
						HashMap<String, Object> map = new HashMap<>();
						map.put("icon", folderIcon);
						map.put("FileName", "..");
						map.put("FileInfo", "返回上级");
						map.put("FilePath", "SdCardSelect");
	
						fileList.add(0, map);
					}
					else if(parentPath.getParent() != null && !currentPath.equals(Environment.getExternalStorageDirectory().toString()))
					{
						HashMap<String, Object> map = new HashMap<>();
						map.put("icon", folderIcon);
						map.put("FileName", "..");
						map.put("FileInfo", "返回上级");
						map.put("FilePath", parentPath.getParent());
	
						fileList.add(0, map);
					}
				}
				else
				{
					stateHolder.sendEmptyMessage(5);
				}
	
				// Sent on every load, including a failed listing, so the adapter update and the
				// loading reset always happen.
				stateHolder.sendEmptyMessage(0);
			}

		});
	}
	
	private boolean isValidApk(Context context, String path) {
		// Any failure while parsing the archive counts as invalid.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			return packageInfo != null;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean hasAtMostSeparators(String name,char separator,int count)
	{
		// Returns false as soon as one separator past count is met. With count 0, "a.png" gives
		// true, while "x/a.png" reaches number 1 and gives false.
		int number = 0;
		boolean flag = false;
		for(int i = 0; i < name.length(); i++)
		{
			if(name.charAt(i) == separator){
				if(number > count){
					flag = false;
					return flag;
				}
				number += 1;
			}

		}
		flag = (number <= count ? true : false);
		return flag;
	}

	private boolean isAllowedFile (File file) {
		// A case-insensitive suffix match; with no extensions configured, every file is rejected.
		// Suffixes carry no dot, so "a.xapk" matches "apk" as well as "xapk".
		if (file == null) return false;
		boolean isFilter = false;
		if (extensions != null && extensions.length > 0) {
			String filename = file.getPath();
			for (String extension : extensions) {
				isFilter = filename.toLowerCase().endsWith(extension);
				LogUtil.debug("FileExplorerActivity", "filename = " + filename + " ; extension = " + extension + " ; isFilter = " + isFilter);
				if (isFilter) break;
			}
		}
		LogUtil.debug("FileExplorerActivity", "filename = " + file.toString() + " ; isFilter = " + isFilter);
		return isFilter;
	}

	/**
	 * 加载APK图标
	 */
	private static Drawable loadApkIcon(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// Pointing both source paths at the archive lets loadIcon resolve the icon resource
			// from the uninstalled file.
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;
			try {
				return appInfo.loadIcon(pm);
			} catch (OutOfMemoryError e) {
				return null;
			}
		}
		return null;
	}


	private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        // 清除缓存，强制重新加载
        scrollOffsets.remove(currentPath);
        scrollPositions.remove(currentPath);
        loadFiles(true);
    };
	
	private void readPickOptions(){
		// Without an intent the screen falls back to browse mode with the archive extension set.
		if(getIntent() == null){
			pickMode = 0;
			extensions = new String[]{"zip", "apk", "xpk", "dpk", "gazip", "xapk", "gpk"};
		}else{
			pickMode = getIntent().getIntExtra("pick_mode", 0);
			// A missing extensions extra leaves both extensions and fileFilter null. Listings are
			// then unfiltered, and isAllowedFile rejects every non-APK file.
			extensions = getIntent().getStringArrayExtra("extensions");
		}
		if(extensions != null && extensions.length > 0){
			// Directories always pass, so navigation stays possible; files pass when their
			// lowercased path ends with any extension.
			fileFilter = (file) -> {
				String fileName = file.getPath();
				boolean isFilter = file.isDirectory();
				for (String extension : extensions) {
					isFilter = isFilter || fileName.toLowerCase().endsWith(extension);
				}
				return isFilter;
			};
		}
	}

	
	
}
