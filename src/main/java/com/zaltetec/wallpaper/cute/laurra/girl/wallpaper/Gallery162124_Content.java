/*
 * Shows a swipeable full-screen gallery of bundled asset photos, each page a PhotoViewerFragment
 * built from three parallel string arrays of file names, titles and captions. A single
 * captionState flag, kept across recreation, is pushed to the live pages on swipes and when the
 * captions menu item toggles it. The share and wallpaper actions, reached from the options and
 * context menus, first copy the current asset out to a file. Share writes it to internal storage
 * and exposes it through a provider URI. Wallpaper writes it to the public Pictures folder after a
 * storage permission check, then hands it to an attach-data chooser or writes it directly through
 * WallpaperManager.
 */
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery162124_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Receives every system wallpaper change but shows the success toast only while
	 * wallpaperSetPending is true, so changes made elsewhere stay silent; clearing the flag limits
	 * it to one toast per set started here.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		public final void onReceive(Context context, Intent intent) {
			if (Gallery162124_Content.this.wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery162124_Content.this.wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Pages are driven by the photo file array; fragmentRefs lets the caption toggle reach pages
	 * that are alive but not current.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position and held weakly, so the map never keeps a destroyed fragment in
		 * memory; a cleared or collected entry yields null from get().
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public final int getCount() {
			// The page count comes from the file array alone, so the title and caption arrays must
			// be at least this long or getItem indexes past their end.
			return Gallery162124_Content.this.getResources().getStringArray(R.array.Gallery162124_photo_files).length;
		}

		public final Fragment getItem(int position) {
			Resources res = Gallery162124_Content.this.getResources();
			if (res != null) {
				String[] photos = res.getStringArray(R.array.Gallery162124_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery162124_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery162124_photo_captions);
				if (!(photos == null || titles == null || captions == null)) {
					// The three arrays are read at the same position, so entry n of each describes
					// the same photo; the current captionState is passed in so a newly created
					// page starts with the right caption visibility.
					return PhotoViewerFragment.newInstance("Gallery162124/gallery_834140_724619_162124/" + photos[position], titles[position], captions[position], Gallery162124_Content.this.captionState, Gallery162124_Content.this.captionProvider);
				}
			}
			return null;
		}

		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clears the weak reference for a page being torn down, so the caption loop in
			// onOptionsItemSelected skips it.
			WeakReference<Fragment> ref = this.fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		public final Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already held for this position or builds one
			// through getItem; either way the stale weak reference is replaced with one to the
			// fragment now in use.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> ref = this.fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				this.fragmentRefs.put(position, new WeakReference<>(fragment));
			}
			return object;
		}
	}

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	/**
	 * Starts at -1, the value used elsewhere in this class to mean no index.
	 */
	int selectedIndex = -1;
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	private int permissionRequestCode;
	private boolean useIntentIndex = true;
	/**
	 * False on devices where WallpaperSupport reports no support, which hides the wallpaper menu
	 * entries and makes the wallpaper methods return early.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	private boolean wallpaperSetPending = false;
	/**
	 * Whether captions are shown on every page; saved and restored under the "CaptionState" key.
	 */
	private boolean captionState = this.captionsEnabled;
	private CaptionProvider captionProvider;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery162124_activity_title);
		if (savedInstanceState != null) {
			// On recreation the saved flag wins, defaulting to true if the key is missing.
			this.captionState = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			this.captionState = this.captionsEnabled;
		}
		this.captionProvider = CaptionProvider.getInstance(this);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		this.registerReceiver(this.wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
		this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
		this.pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
		// px.
		this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);
		if (this.useIntentIndex) {
			Bundle extras = this.getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				// The launching screen may pass the photo to open first; -1, the default when the
				// extra is absent, leaves the pager on page 0, and the jump is made without
				// animation.
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				this.pager.setCurrentItem(index, false);
			}
		}
		AdBanner.load(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.wallpaperChangeReceiver);
	}
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the banner again into the same container once the delayed ad load fires.
		AdBanner.load(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}
	protected void setContentView() {
		this.setContentView(R.layout.photo_main);
	}
	private Intent createShareIntent(int index) {
		if (this.shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String assetFile = this.getPhotoAssetPath(index);
			// getPhotoAssetPath returns the empty literal when the index is out of range or its
			// entry is blank; then no intent is built.
			if (assetFile != "") {
				// The copy keeps the asset's extension so receivers can tell the image type; e.g.
				// "photo.png" becomes a file named by the current millisecond count plus ".png".
				String ext = assetFile.substring(assetFile.lastIndexOf("."));
				String name = String.valueOf(System.currentTimeMillis()) + ext;
				File file = new File(this.getFilesDir(), name);
				try (InputStream asset = this.getAssets().open(assetFile);
						FileOutputStream outputStream = new FileOutputStream(file)) {
					byte[] buffer = new byte[1024];

					int length;
					// Copies the asset 1024 bytes at a time into the app's private files
					// directory.
					while((length = asset.read(buffer, 0, 1024)) > 0) {
						outputStream.write(buffer, 0, length);
					}

					// The private file is exposed through a content URI from the ".provider"
					// authority, and the read-grant flag lets the receiving app open it.
					Uri uriForFile = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
					return intent;
				}
				catch(Exception ie) {
					// Any failure in copying or building the URI yields null, and callers then
					// start nothing.
					return null;
				}
			}
		}
		return null;
	}

	private Intent createShareChooser(int photoIndex) {
		if (this.shareEnabled) {
			Intent shareIntent = this.createShareIntent(photoIndex);
			if(shareIntent != null) {
				return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
			}
		}
		return null;
	}

	private String getPhotoAssetPath(int index) {
		String[] photos = this.getResources().getStringArray(R.array.Gallery162124_photo_files);
		// Example: a file entry "a.jpg" at index 0 gives the asset path
		// "Gallery162124/gallery_834140_724619_162124/a.jpg"; an index of -1 or equal to the array
		// length gives "".
		return index >=0 && index < photos.length && !"".equals(photos[index])? "Gallery162124/gallery_834140_724619_162124/" + photos[index]: "";
	}

	private void applyCaptionState(int index, boolean captionState, boolean animate) {
		// The bounds check lets callers pass position + 1 on the last page without effect.
		if (index >= 0 && index < this.pagerAdapter.getCount()) {
			// instantiateItem returns the fragment the adapter already holds for that position,
			// creating it if needed.
			PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, index);
			if(fragment != null) {
				fragment.setCaptionVisible(captionState, animate);
			}
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While swiping, the current page and the one to its right are both on screen, so both get
		// the current caption state without animation.
		this.applyCaptionState(position, this.captionState, false);
		this.applyCaptionState(position + 1, this.captionState, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageSelected(int position) {
		// Clears the pager's activeView on each page change before the newly selected page gets
		// the caption state.
		this.pager.activeView = null;
		this.applyCaptionState(position, this.captionState, false);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// Items the menu resource always inflates are removed when the matching feature is
			// off.
			if (!this.captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!this.wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (this.shareEnabled) {
			// The share item is added at runtime rather than inflated, and is shown in the toolbar
			// as an icon.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if(item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int index;
		switch(item.getItemId()) {
			// Toggling flips the shared flag first, so pages created later through getItem also
			// pick up the new state.
			case R.id.captions: this.captionState = !this.captionState;
				index = this.pager.getCurrentItem();
				// Only the current page animates its caption change; the others switch instantly
				// below.
				this.applyCaptionState(index, this.captionState, true);

				for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
					WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
					Fragment allocatedFragment = null;
					if(fragmentRef != null) {
						allocatedFragment = fragmentRef.get();
					}

					PhotoViewerFragment viewerFragment = (PhotoViewerFragment) allocatedFragment;
					// Pages with no live fragment are skipped; they receive captionState when next
					// created.
					if(i != index && viewerFragment != null) {
						viewerFragment.setCaptionVisible(this.captionState, false);
					}
				}

				return true;
			case R.id.set_as_wallpaper: this.setAsWallpaper();
				return true;
			case R.id.share: Intent shareChooser = this.createShareChooser(this.pager.getCurrentItem());
				if(shareChooser != null) {
					this.startActivity(shareChooser);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setAsWallpaper() {
		// Request code 2 routes the permission result back to the check in
		// onRequestPermissionsResult.
		this.permissionRequestCode = 2;
		// Writing to the public Pictures folder needs storage permission; when it is already
		// granted the wallpaper is set at once.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When Android advises explaining the request, a confirm dialog comes first; otherwise
			// the system prompt is shown directly.
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						// Any other button leaves the permission unrequested.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery162124_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery162124_Content.this.permissionRequestCode);
						}
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			this.setWallpaperImage(this.pager.getCurrentItem());
		}
	}
	/**
	 * Both buttons get the same listener, so it is the listener's job to act only on the positive
	 * button.
	 */
	private void showConfirmDialog(String message, final DialogInterface.OnClickListener positiveListener) {
		(new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, positiveListener).setNegativeButton(android.R.string.cancel, positiveListener).create().show();
	}
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
		// Only the wallpaper request uses code 2; every other code goes to the superclass.
		if(requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			// An empty result array, as for a cancelled request, does nothing.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				this.setWallpaperImage(this.pager.getCurrentItem());
			}
		}

	}
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if(this.wallpaperEnabled) {
			// Group ids tell the entries apart in onContextItemSelected: group 1 is wallpaper and
			// group 3 is share.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if(this.shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// Both actions work on the page on screen, whichever view opened the menu.
		int index = this.pager.getCurrentItem();
		if(index != -1) {
			switch(item.getGroupId()) {
				case 1: if(this.wallpaperEnabled) {
					this.setAsWallpaper();
				}
				case 2: handled = true;
				break;
				case 3: if(this.shareEnabled) {
					Intent intent = this.createShareChooser(index);
					if(intent != null) {
						this.startActivity(intent);
					}
				}

				handled = true;
				break;
				default: handled = super.onContextItemSelected(item);
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Chooses between writing the asset straight through WallpaperManager and handing a saved copy
	 * to another app.
	 */
	private void setWallpaperImage(int photoIndex) {
		if (this.wallpaperEnabled) {
			// Older devices set the wallpaper directly from the asset
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !SetWallpaperHelper.supportsAttachData()) {
				String imageAsset = this.getPhotoAssetPath(photoIndex);
				if(imageAsset != "") {
					try{
						// Set before writing so the change broadcast that follows shows the
						// success toast.
						this.wallpaperSetPending = true;
						try (InputStream inputStream = this.getResources().getAssets().open(imageAsset)) {
							WallpaperManager.getInstance(this).setStream(inputStream);
						}
						this.getActivityTitleForAnalytics();
					} catch (IOException e) {
						// On failure the flag is cleared again so an unrelated later wallpaper
						// change shows no toast.
						this.wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else{
				this.setWallpaperViaIntent(photoIndex);
			}
		}
	}

	private void setWallpaperViaIntent(int photoIndex) {
		if (this.wallpaperEnabled) {
			String imageAsset = this.getPhotoAssetPath(photoIndex);
			if (imageAsset != "") {
				// Saves a copy into the public Pictures folder, since the target app needs a media
				// store URI rather than an asset path.
				Uri imageUri = this.saveToPictures(photoIndex, this.wallpaperEnabled);
				Uri contentUri = getMediaStoreUri(this, new File(imageUri.getPath()));
				if(contentUri != null) {
					Intent intentChooser = new Intent(Intent.ACTION_ATTACH_DATA);
					intentChooser.setDataAndType(contentUri, "image/*");
					intentChooser.putExtra("mimeType", "image/*");
					// The chooser lets the user pick which app applies the image, with read and
					// write access to it granted.
					intentChooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intentChooser = Intent.createChooser(intentChooser,
							this.getString(R.string.set_as_chooser_title));
					intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.getActivityTitleForAnalytics();

					try {
						this.startActivity(intentChooser);
					} catch (ActivityNotFoundException notFound) {
						// With no app to take the attach-data intent, the helper's fallback is
						// shown if there is one, otherwise the asset is written directly as on
						// older devices.
						if(SetWallpaperHelper.hasFallback()) {
							SetWallpaperHelper.showFallback(this);
						} else {
							try {
								if(imageAsset != "") {
									try {
										this.wallpaperSetPending = true;
										try (InputStream inputStream = this.getResources().getAssets().open(imageAsset)) {
											WallpaperManager.getInstance(this).setStream(inputStream);
										}
										this.getActivityTitleForAnalytics();
									} catch (IOException e) {
										this.wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException e) {
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Turns a file path into a media store content URI, reusing an existing row or adding a new
	 * one.
	 */
	private static Uri getMediaStoreUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		// Looks up the image row whose DATA column equals the absolute path; the cursor is closed
		// by try-with-resources.
		try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null)) {
			Uri imgUri;
			if(cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				// Example: a row with _ID 42 gives the images content URI with "/42" appended.
				imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				return imgUri;
			} else if(imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				imgUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				return imgUri;
			} else{return null;
			}
		}
	}
	private Uri saveToPictures(int photoIndex, boolean customFileName) {
		String imageAsset = this.getPhotoAssetPath(photoIndex);
		if (imageAsset != "") {
			Uri imageUri = Uri.parse(imageAsset);
			if(imageUri != null) {
				String fileName = "image";
				String fileExtension = ".jpg";
				String fileNameExtractedFromAssetPath = imageUri.getLastPathSegment();
				fileExtension = fileNameExtractedFromAssetPath.substring(fileNameExtractedFromAssetPath.lastIndexOf("."));
				// Wallpaper copies use the base name "wallpaper" and keep the asset's extension,
				// e.g. ".../a.png" becomes "wallpaper.png". setWallpaperViaIntent passes
				// wallpaperEnabled, which is true whenever it reaches this call.
				if (customFileName) {
					fileName = "wallpaper";
					if (fileNameExtractedFromAssetPath != null && !"".equals(fileNameExtractedFromAssetPath)) {
						fileExtension = fileNameExtractedFromAssetPath.substring(fileNameExtractedFromAssetPath.lastIndexOf("."));
					} else{fileExtension = ".jpg";
					}
				} else if (fileNameExtractedFromAssetPath != null && !"".equals(fileNameExtractedFromAssetPath)) {
					fileName = fileNameExtractedFromAssetPath;
				}

				File pictures;

				// From API level 8 the system's public Pictures directory is used; below it the
				// same folder is built under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cute Laurra Girl Wallpaper");
				} else{
					pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cute Laurra Girl Wallpaper");
				}
				if(!pictures.exists()) {
					// Creates the app's subfolder, and any missing parent, the first time a
					// picture is saved.
					pictures.mkdirs();
				}

				String picture = pictures.getAbsolutePath();
				if(picture != null) {
					picture = uniqueFilePath(picture, fileName, fileExtension);
				}

				Uri uri;
				File pfile;
				if(picture != null) {
					uri = Uri.parse(picture);
					if(uri != null) {
						pfile = new File(uri.getPath());
					} else{
						pfile = null;
					}
				} else{
					uri = null;
					pfile = null;
				}
				if(pfile != null) {
					try {
						AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(imageAsset);
						copyDescriptorToFile(descriptor, pfile);
						// Asks the media scanner to index the new file so it shows in galleries
						// and gets a media store row.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
						// no copy, or a partial one: drop it so it is never offered, and tell the user
						pfile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return uri;
			}
		}
		return null;
	}
	// Appends a counter to the name until no file with that name exists
	private static String uniqueFilePath(String directory, String fileNameNoExt, String fileExt) {
		// Example: if "wallpaper.jpg" and "wallpaper1.jpg" both exist, the loop stops at
		// "wallpaper2.jpg".
		int index = 0;
		String fileName = fileNameNoExt + fileExt;
		File file = new File(directory, fileName);
		while(file.exists()) {
			++index;
			fileName = fileNameNoExt + index + fileExt;
			file = new File(directory, fileName);
		}

		// Only a name is picked here; the file is created later by the copy, so the name can be
		// taken again in between.
		return "file://" + directory + File.separator + fileName;
	}
	private static void copyDescriptorToFile(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {
		BufferedOutputStream output = null;
		BufferedInputStream input = null;

		try {
			// Copies in 8 KB chunks through buffered streams until read returns -1 at end of
			// input.
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(assetFileDescriptor.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(targetFile));

			int read;
			while((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so saveToPictures can delete the partial file and show the failure toast.
			throw e;
		} finally{
			// Both streams are closed even when the copy fails, and a close failure is also
			// rethrown to the caller.
			try {
				if(input != null) {
					input.close();
				}

				if(output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace(); throw e;
			}
		}
	}
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Stored under the same key that onCreate and onRestoreInstanceState read.
			outState.putBoolean("CaptionState", this.captionState);
		}

	}
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Set before the superclass restores the fragments, so the flag matches the saved one
			// by the time pages are shown.
			this.captionState = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery162124_activity_title);
	}

	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isParentReachable() {
		// The checker is static and so shared by every instance of this activity; "material" is
		// passed as the style to check against.
		return parentChecker.isParentReachable(this, "material");
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected boolean isDetailActivity() {
		return true;
	}

	protected int getDetailOverridesResId() {
		// Unpinned detail styles are swapped for their pinned forms; any other style id passes
		// through unchanged.
		int resourceId = super.getDetailOverridesResId();
		if(resourceId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resourceId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if(resourceId == R.style.DetailOverrides_UnpinnedNoImage) {
			resourceId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resourceId;
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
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
