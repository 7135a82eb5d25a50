package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltetec.wallpaper.cute.laurra.girl.wallpaper.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery162181_Content extends AndromoActivity
		implements ViewPager.OnPageChangeListener {

	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}
	
	int selectedIndex = -1;
	private boolean scrollToIndexOnStart = true;
	/**
	 * This is read once when the activity is constructed.
	 */
	private boolean wallpaperSupported = !WallpaperSupport.isUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	
	// Override to manually specify the correct DetailOverrides based on the adjustments to the layout
	@Override
	protected int getDetailOverridesResId() {
		// Unpinned styles map to their pinned counterparts. Any other style passes through
		// unchanged.
		int detailOverrides = super.getDetailOverridesResId();
		if (detailOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			detailOverrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else
		if (detailOverrides == R.style.DetailOverrides_UnpinnedNoImage) {
			detailOverrides = R.style.DetailOverrides_PinnedNoImage;
		}
		return detailOverrides;
	}

	public String[] getParentClassNamesArray() {
		Resources res = getResources();
		String parentClassNames[] = res.getStringArray(R.array.activity_000_classes);
		return parentClassNames;
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery162181_activity_title);
	}

	protected boolean isDetailActivity() {
		return true;
	}
	protected boolean isToolbarEnabled() {
		return true;
	}
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	// The pagerAdapter, which provides the pages to the view pager widget.
	PhotoPagerAdapter pagerAdapter;
	
	PhotoViewPager viewPager;

	/**
	 * This starts from captionsEnabled and is overwritten in onCreate.
	 */
	private boolean captionsShown = captionsEnabled;
	private CaptionProvider captionProvider = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery162181_activity_title);
		
		if (savedInstanceState != null) {
			// The "CaptionState" key is shared with onSaveInstanceState and
			// onRestoreInstanceState, and it defaults to true.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsShown = captionsEnabled;
		}

		// One caption provider for the app
		captionProvider = CaptionProvider.getInstance(this);

		IntentFilter wallpaperSetFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// This registration must stay paired with the unregisterReceiver in onDestroy.
		registerReceiver(wallpaperSetReceiver, wallpaperSetFilter);

		// Pager Adapter
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		viewPager = (PhotoViewPager) findViewById(R.id.pager);

		// 16 dp becomes pixels for the screen density, e.g. 32 px at density 2.0. The cast
		// truncates fractions.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				                                                                                       .getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (scrollToIndexOnStart) {
			// This local shadows the field selectedIndex, which stays -1. A missing
			// "index_position" extra or a value of -1 skips the jump.
			int selectedIndex = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) { selectedIndex = extras.getInt("index_position", -1); }
			if (selectedIndex != -1) { viewPager.setCurrentItem(selectedIndex, false); }
		}

		// Display the ad banner
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBanner.load(this, contentAdLayout, AdPlacement.CONTENT);
	}

	/**
	 * unregisterReceiver throws if the receiver was never registered, so registration in onCreate
	 * must stay unconditional.
	 */
	public void onDestroy() {
		super.onDestroy();
		// Unregister the WallpaperSetReceiver
		unregisterReceiver(wallpaperSetReceiver);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Display the ad banner
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBanner.load(this, contentAdLayout, AdPlacement.CONTENT);
	}

	/**
	 * The asset is copied into internal files storage under a millisecond-timestamp name that
	 * keeps the extension, e.g. "12345.jpg". Any failure while copying or building the URI returns
	 * null.
	 */
	private Intent createShareIntent(final int imageIndex) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String photoPath = getPhotoPath(imageIndex);
			if (photoPath != "") { // The path exists in the array
				String fileExtension = photoPath.substring(photoPath.lastIndexOf("."));
				String photoFileName = String.valueOf(System.currentTimeMillis());
				photoFileName += fileExtension;
				File localDir = getFilesDir();
				File sharedPhotoFile = new File(localDir, photoFileName);
				try (InputStream inStream = getAssets().open(photoPath);
						FileOutputStream out = new FileOutputStream(sharedPhotoFile)) {
					byte[] buffer = new byte[1024];
					int read;

					while ((read = inStream.read(buffer, 0, buffer.length)) > 0) {
						out.write(buffer, 0, read);
					}

					// The authority is the package name plus ".provider". The file must lie in a
					// directory that provider exposes.
					Uri photoURI = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", sharedPhotoFile);
					// Without this grant, the receiving app cannot open the content URI.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
					return shareIntent;
				} catch (Exception ex) {
					return null;
				}
			}
		}
		return null;
	}

	private Intent createShareChooser(final int imageIndex) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(imageIndex);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * This returns the asset path, e.g. entry "a.jpg" gives
	 * "Gallery162181/gallery_834140_724619_162181/a.jpg". It returns "" for a negative or
	 * too-large index or an empty entry, and callers test for "".
	 */
	private String getPhotoPath(int photoIndex) {
		String photoFiles[] = getResources().getStringArray(R.array.Gallery162181_photo_files);
		if ((photoIndex >= 0) 
			&& (photoIndex < photoFiles.length) 
			&& (!"".equals(photoFiles[photoIndex]))) {
			return "Gallery162181/gallery_834140_724619_162181/" + photoFiles[photoIndex];
		} else {
			return "";
		}
	}

	/**
	 * Passed in through ViewPager.OnPageChangeListener
	 * This method will be invoked when the current page is scrolled.
	 * @param position     position : Position index of the first page currently being displayed.
	 *                     Page position+1 will be visible if positionOffset is nonzero.
	 * @param positionOffset  positionOffset : Value from [0, 1) indicating the offset from the page at position.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		applyFragmentState(position, captionsShown, false); // the current page
		applyFragmentState(position + 1, captionsShown, false); // the next page
	}

	/**
	 * Out-of-range positions are ignored. instantiateItem returns the existing fragment or creates
	 * one, and records its weak reference.
	 */
	private void applyFragmentState(final int position, final boolean captionsShown, final boolean animation) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(captionsShown, animation);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		viewPager.activeView = null;
		// Restore state of captions based on new page; no animation should be used
		applyFragmentState(position, captionsShown, false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater menuInflater = getMenuInflater();
	    menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
	    // Disabled features are removed from the inflated menu. Share is added in code instead.
	    if (menu != null) {
    		if (!captionsEnabled) { 
    	    	menu.removeItem(R.id.captions);
    		}
    		if (!wallpaperSupported) {
    	    	menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// Skip adding the share option if NOT available
			MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
	    	if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    	if (menuItem != null) {
		    		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    		menuItem.setIcon(R.drawable.ic_share_black_24dp);
		    	}
			}
		}
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int itemId = item.getItemId();
	    switch (itemId) {
	    case R.id.captions:
	    	captionsShown = !captionsShown;
	    	final int currentItem = viewPager.getCurrentItem();
	    	// Show/hide the caption for the current page with animation
	    	applyFragmentState(currentItem, captionsShown, true);
	    	// Show/hide the caption for other visible pages, but no animation
	    	for (int i = 0; i < pagerAdapter.getCount(); i++) {
				// Weak references are read here instead of calling instantiateItem, so pages that
				// do not exist yet are not created just to toggle a caption. Pages created later
				// take captionsShown from getItem.
				Fragment pageFragment = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				if (ref != null) {
					pageFragment = ref.get();
				}
				final PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
	    		if (i != currentItem && fragment != null) {
	    			fragment.setCaptionVisible(captionsShown, false);
	    		}
	    	}
            return true;
	    case R.id.set_as_wallpaper:
	        setAsWallpaper();
	        return true;
		case R.id.share:
			Intent shareChooser = createShareChooser(this.viewPager.getCurrentItem());
			if (shareChooser != null) {
				startActivity(shareChooser);
			}
			return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Request a file save permission through showConfirmDialog if necessary
	 */
	private void setAsWallpaper() {
		// The code 2 must match the literal 2 passed in the direct request below and the check in
		// onRequestPermissionsResult. Change all three together.
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this,
				                                                          Manifest.permission.WRITE_EXTERNAL_STORAGE)
				    != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation? Invoke only if the user has previously denied the request
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					                                                               Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				//... Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user sees the explanation, try requesting
				// the permission again.
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button requests the permission. The negative
								// button just closes the dialog.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Gallery162181_Content.this,
											                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											                                  permissionRequestCode);
								}
							}
						}
				);
			} else {
				// Capture the result in onRequestPermissionsResult() to see if it was granted or denied
				ActivityCompat.requestPermissions(this,
						                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						                                  2);
			}
		} else {
			// No permission required or the user has previously granted the storage permission
			setWallpaperDirect(viewPager.getCurrentItem());
		}
	}

	private void showConfirmDialog(String dialogMessage, DialogInterface.OnClickListener yesNoButtonListener) {
		// Set up a confirm dialog for the user to proceed
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(dialogMessage);
		dialogBuilder.setPositiveButton(android.R.string.ok, yesNoButtonListener);
		dialogBuilder.setNegativeButton(android.R.string.cancel, yesNoButtonListener);
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	// The permission request code
	private int permissionRequestCode;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// When the request is cancelled, grantResults is empty, so the length check comes before
		// reading index 0. A denial does nothing further.
		if (requestCode == 2) { // The user has just responded to the request for storage read/write file permission
			// If request is cancelled, the result arrays are empty
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission was granted, set the wallpaper
				setWallpaperDirect(viewPager.getCurrentItem());
			}
		} else // The command above did not match any of the supported Android permissions, pass it up to the AndromoActivity
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Items are told apart by group id, not item id; every item uses id 0. Group 1 is the
		// wallpaper action and group 3 is share, matching onContextItemSelected.
		if (wallpaperSupported) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 2 is consumed with no action. Group 0 and any unknown group go to the superclass.
		int imageIndex = viewPager.getCurrentItem();
		if (imageIndex != -1) {
			switch (item.getGroupId()) {
				case 0:
				default:
					return super.onContextItemSelected(item);
				case 2:
					return true;
				case 3:
					if (shareEnabled) { // The photo Share menu item was selected
						Intent shareIntent = createShareChooser(imageIndex);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					return true;
				case 1:
					if (wallpaperSupported) { // The photo Set As Wallpaper menu item was selected
						setAsWallpaper();
					}
					return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	// a BroadcastReceiver that waits for the wallpaper to be updated
	private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();

	final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a wallpaper change started by this activity shows the toast. Wallpaper changes
			// made elsewhere are ignored, and the flag is cleared after one toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false; // The pending wallpaper set is done
			}
		}
	}

	private boolean wallpaperPending = false;

	private void setWallpaperDirect(final int imageIndex) {
		if (wallpaperSupported) {
			// On API 9 and above, or when SetWallpaperHelper prefers it, the chooser path runs and
			// this method returns. The direct setStream code below runs only when both are false.
			if (Build.VERSION.SDK_INT >= 9 || SetWallpaperHelper.supportsAttachData()) {
				setWallpaperViaChooser(imageIndex);
				return;
			}
			String photoPath = getPhotoPath(imageIndex);
			if (photoPath != "") { // The path exists in the array
				try {
					// The flag is set before setStream so the ACTION_WALLPAPER_CHANGED broadcast
					// finds it true. It is reset if opening the asset fails.
					wallpaperPending = true; // Application has a wallpaper set pending
					try (InputStream inStream = getResources().getAssets().open(photoPath)) {
						WallpaperManager.getInstance(this).setStream(inStream);
					}
					getActivityTitleForAnalytics();
				} catch (IOException ex) {
					wallpaperPending = false; // Reset the wallpaper set pending state
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void setWallpaperViaChooser(final int imageIndex) {
		if (wallpaperSupported) {
			String photoPath = getPhotoPath(imageIndex);
			if (photoPath != "") { // The path exists in the array
				// The asset is first copied into the public Pictures folder so the receiving app
				// can read it through a MediaStore content URI.
				Uri uri = saveImageToPictures(imageIndex, wallpaperSupported);

				Uri mediaStoreUri = findMediaStoreUri(this, new File(uri.getPath())); // Get our media store content uri
				if (mediaStoreUri != null) {

					Intent showAttachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					showAttachIntent.setDataAndType(mediaStoreUri, "image/*");
					showAttachIntent.putExtra("mimeType", "image/*");
					// The read and write grants let whichever app the user picks open the
					// MediaStore URI.
					showAttachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					final Intent chooserIntent = Intent.createChooser(showAttachIntent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start as its own task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException ex) {
						// A registered fallback takes priority. Without one, the wallpaper is set
						// directly from the asset stream.
						if (SetWallpaperHelper.hasFallback()) {
							SetWallpaperHelper.showFallback(this);
							return;
						}
						// No app can handle the chooser, set the wallpaper directly
						try {
							if (photoPath != "") {
								try {
									wallpaperPending = true; // Application has a wallpaper set pending
									try (InputStream inStream = getResources().getAssets().open(photoPath)) {
										WallpaperManager.getInstance(this).setStream(inStream);
									}
									getActivityTitleForAnalytics();
								} catch (IOException e) {
									wallpaperPending = false; // Reset the wallpaper set pending state
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException e) {
							// Ignored
						}
					}
				}
			}
		}
	}

	/**
	 * This looks up the MediaStore row whose DATA column equals the absolute path. If there is no
	 * row and the file exists, a new row is inserted. It returns null when the file is missing. A
	 * found id of 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
	 */
	private static Uri findMediaStoreUri(Context context, File file) {
		String filePath = file.getAbsolutePath();

		try (Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] {filePath}, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
			} else {
				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);

					return context.getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} else {
					return null;
				}
			}
		}
	}

	private Uri saveImageToPictures(int imageIndex, boolean saveForWallpaper) {
		// Use the Pictures folder if supported
		File picDir;
		String photoPath = getPhotoPath(imageIndex);
		String fileName;
		String fileExt;
		Uri outUri = null;
		File outFile = null;

		if (photoPath != "") { // The path exists in the array
			Uri uri = Uri.parse(photoPath);
			if (uri != null) {
				fileName = uri.getLastPathSegment();
				fileExt = fileName.substring(fileName.lastIndexOf("."));
				if (saveForWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						fileExt = ".jpg";
					} else {
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileExt = ".jpg";
					}
				}

				// API 8 (FROYO) added getExternalStoragePublicDirectory. Older releases build the
				// Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picDir = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Cute Laurra Girl Wallpaper");
				} else {
					picDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							                  + File.separator + "Cute Laurra Girl Wallpaper");
				}
				if (!picDir.exists()) {
					picDir.mkdirs();
				}
				String fileUri = picDir.getAbsolutePath();
				if (fileUri != null) {
					fileUri = buildUniqueFileUri(fileUri, fileName, fileExt);
				}
				if (fileUri != null) {
					outUri = Uri.parse(fileUri);
					if (outUri != null) {
						outFile = new File(outUri.getPath());
					}
				}
				if (outFile != null) {
					try {
						// openFd works only for assets stored uncompressed in the APK. Otherwise
						// it throws an IOException, which is caught and shown here.
						copyAssetToFile(getResources().getAssets().openFd(photoPath), outFile);
						// Issue an intent to scan the new file so that it becomes visible
						// to all MediaScanner client applications.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
					} catch (IOException e1) {
						e1.printStackTrace();
						// No copy, or a partial one: drop it so it is never offered, and tell the user.
						outFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return outUri;
			}
		}
		return null;
	}

	private static String buildUniqueFileUri(String folder , String file , String typ) {
		String name = file;
		File mFile = new File(folder, name + typ);
		int i = 0;
		while (mFile.exists()) {
			i++;
			name = file + i;
			mFile = new File(folder, name + typ);
		}
		return "file://" + folder + File.separator + name + typ;
	}

	/**
	 * The copy goes in 8 KB chunks until read returns -1. Streams are closed in finally, and
	 * IOExceptions are logged and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor inputAFD, File file) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			byte[] data = new byte[8192];

			inputStream = new BufferedInputStream(inputAFD.createInputStream());

			outputStream = new BufferedOutputStream(new FileOutputStream(file));

			while (true) {
				int count = inputStream.read(data);
				if (count == -1) {
					break;
				}
				outputStream.write(data, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	// PhotoPagerAdapter inner class
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Contains references to fragments contained by this pager adapter so we can update them (e.g. when the captions button is pressed).  
		 * Keys are page numbers, values are weak references to the page's fragment.  This is needed because if we use instantiateItem to attempt to 
		 * get the fragment at a given position, if that fragment has not been instantiated yet it will be instantiated. 
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// The page count is always the length of photo_files, re-read from resources on each
			// call.
			String photoFiles[] = getResources().getStringArray(R.array.Gallery162181_photo_files);
			return photoFiles.length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				String photoFiles[] = resources.getStringArray(R.array.Gallery162181_photo_files);
				String photoTitles[] = resources.getStringArray(R.array.Gallery162181_photo_titles);
				String photoCaptions[] = resources.getStringArray(R.array.Gallery162181_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The folder prefix must stay the same as in getPhotoPath. Titles and captions
					// are indexed by the same position, so those arrays need at least as many
					// entries as photo_files.
					return PhotoViewerFragment.newInstance(
							"Gallery162181/gallery_834140_724619_162181/" + photoFiles[position], photoTitles[position], photoCaptions[position],
							captionsShown, captionProvider);
				}
			}
			return null;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// Clear weak reference to page's fragment
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// For a page already added, the superclass returns the existing fragment, so the map
			// always points at the live instance.
			Object result = super.instantiateItem(container, position);

			if (result != null) {
				final PhotoViewerFragment fragment = (PhotoViewerFragment) result;
				// Clear any previous weak reference and create a new one
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return result;
		}
	}	

	// Save the specified restore arguments in a savedInstanceState Bundle.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// This key must match the one read in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsShown);
		}
	}	
	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState){
		// Restore what was saved in savedInstanceState
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onStart() {
		super.onStart();
	}
	public void onStop() {
		super.onStop();
	}
	public void onPause() {
		super.onPause();
	}
	public void onResume() {
		super.onResume();
	}
	public void onBackPressed() {
		super.onBackPressed();
	}

}
