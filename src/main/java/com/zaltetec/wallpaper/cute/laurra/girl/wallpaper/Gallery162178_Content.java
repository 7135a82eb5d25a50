/*
 * Shows a swipeable gallery of photos bundled as assets, with optional captions, a share action
 * and a set-as-wallpaper action. onCreate builds a PhotoPagerAdapter, whose page count and
 * per-page paths, titles and captions come from three parallel string arrays, and attaches it to a
 * PhotoViewPager. The adapter keeps weak references to live fragments so the caption toggle can
 * reach pages already on screen. The options menu and the long-press context menu both route to
 * the same share and wallpaper methods. Sharing copies the asset into private storage and exposes
 * it through a file provider; setting the wallpaper first checks storage write permission, then
 * either offers a public copy to other apps through an attach-data chooser or streams the asset
 * straight to WallpaperManager, with a broadcast receiver confirming the change.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the page change listener so that each scroll step and each selection re-applies the
 * shared caption flag to the pages involved.
 */
public class Gallery162178_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	// Caption state, which is updated as the user changes the captions preference via the options menu.
	private boolean captionsVisible = true;

	// Pager view and adapter
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	int currentIndex = -1;

	/**
	 * Set to 2 just before a permission request; onRequestPermissionsResult only handles code 2,
	 * so this value and the literal used there must stay equal.
	 */
	private int storageRequestCode;

	// Whether the initial page is taken from the index passed in the Intent.
	private boolean useIntentIndex = true;

	// Whether the wallpaper should be capable of being set
	private boolean wallpaperSupported = !WallpaperSupport.isUnsupported();

	// Is sharing currently enabled?
	private boolean shareEnabled = true;

	// Determines if captions are turned on by default.
	private boolean captionsEnabledByDefault = true;

	// Checks whether a parent activity is reachable.
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	@Override
	protected boolean isParentReachable()
	{
		// Asks the static checker, shared by all instances, whether a parent screen can be
		// reached, passing this activity and the fixed key "material".
		return parentChecker.isParentReachable(this, "material");
	}

	// Force the specified detailOverridesResId to use our pinned overrides if it is the unpinned version.
	@Override
	protected int getDetailOverridesResId()
	{
		// Starts from the base class choice and swaps only the two unpinned variants for their
		// pinned counterparts; any other style id is returned unchanged.
		int detailOverridesResId = super.getDetailOverridesResId();
		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return detailOverridesResId;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent class names come from a string resource array rather than being fixed in code.
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery162178_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		// Fixed type label reported to analytics for this screen.
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected void setContentView()
	{
		// The photo_main layout must contain the pager and contentAdLayout views that onCreate
		// looks up by id.
		setContentView(R.layout.photo_main);
	}

	// Provides input source (assets photo) and does the logic for updating fragments when necessary
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps page index to a weak reference to the fragment instantiated there, so
		 * onOptionsItemSelected can update captions on live pages without keeping destroyed
		 * fragments alive; entries are cleared but never removed.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
			fragmentRefs = new HashMap<>();
		}

		@Override
		public final int getCount()
		{
			// Page count is the length of the file-name array; getItem indexes the titles and
			// captions arrays by the same position, so both must be at least this long.
			return Gallery162178_Content.this.getResources().getStringArray(R.array.Gallery162178_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			// Stays null when resources or any of the three arrays are unavailable.
			Fragment fragment = null;
			String filepath = "";

			Resources r = Gallery162178_Content.this.getResources();

			if (r != null)
			{
				final String[] fileNames = r.getStringArray(R.array.Gallery162178_photo_files);
				final String[] titles = r.getStringArray(R.array.Gallery162178_photo_titles);
				final String[] captions = r.getStringArray(R.array.Gallery162178_photo_captions);

				if (fileNames != null && titles != null && captions != null)
				{
					// The asset path is the gallery folder followed by the file name at this
					// position; the fragment also gets the current caption flag so a new page
					// matches pages already shown.
					filepath = "Gallery162178/gallery_834140_724619_162178/" + fileNames[position];
					fragment = PhotoViewerFragment.newInstance(filepath, titles[position], captions[position], captionsVisible, captionProvider);
				}
			}

			return fragment;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// Runs after the base class removes the fragment, so the caption loop in
			// onOptionsItemSelected finds no fragment for this position.
			WeakReference<Fragment> reference = fragmentRefs.get(position);
			if (reference != null)
			{
				reference.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The base class returns the fragment already held for this position, or creates one
			// through getItem; either way the map entry is replaced with a fresh weak reference to
			// it.
			Object item = super.instantiateItem(container, position);

			if (item != null)
			{
				// The cast relies on getItem only ever producing PhotoViewerFragment instances.
				PhotoViewerFragment newFragment = (PhotoViewerFragment) item;
				WeakReference<Fragment> reference = fragmentRefs.get(position);
				if (reference != null)
				{
					reference.clear();
				}
				fragmentRefs.put(position, new WeakReference<>(newFragment));
			}
			return item;
		}
	}

	/**
	 * Stays null until onCreate fills it; getItem hands it to every fragment it creates.
	 */
	private CaptionProvider captionProvider = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery162178_activity_title);

		if (savedInstanceState != null)
		{
			// A restored instance keeps its last caption choice, defaulting to visible if the key
			// is missing; a fresh start uses captionsEnabledByDefault.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsEnabledByDefault;
		}

		// Must be set before setAdapter below, as getItem hands captionProvider to every fragment
		// it creates.
		captionProvider = CaptionProvider.getInstance(this);

		// Registered here and unregistered in onDestroy, so the receiver only hears wallpaper
		// changes while this activity exists.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// A 16 dp gap between pages converted to pixels for the screen density; on a density of
		// 2.0 this is 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		// The adapter is set before the listener, so the caption callbacks always find a page
		// count.
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex)
		{
			// Show initial page given the index passed into this screen's Intent.
			Bundle b = getIntent().getExtras();
			int index = -1;

			if (b != null)
			{
				// -1 means no index was passed; then setCurrentItem is skipped and the pager keeps
				// its default page.
				index = b.getInt("index_position", -1);
			}

			if (index != -1)
			{
				// Passing false jumps straight to the page without a scroll animation.
				pager.setCurrentItem(index, false);
			}
		}

		// Loads a banner into contentAdLayout; onDelayedAdLoad repeats this same call when the
		// base class triggers it.
		AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Only a change that follows a wallpaper set by this screen gives the toast; clearing
			// the flag makes one set produce one toast.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Raised just before WallpaperManager.setStream, lowered on failure or when the change
	 * broadcast arrives.
	 */
	private boolean wallpaperPending = false;

	// Create a Share Intent to allow the user to send the current image somewhere
	private Intent createShareIntent(int currentPosition)
	{
		// Returns null when sharing is disabled, the position has no asset, or any step of the
		// copy fails.
		Intent intent = null;
		if (shareEnabled)
		{
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/*");

			String photoAssetPath = getPhotoAssetPath(currentPosition);

			if (photoAssetPath != "")
			{
				// Keeps the asset extension with its dot and names the copy after the millisecond
				// clock, so photo.png becomes that number followed by .png; each share writes a
				// new file into app-private storage.
				String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
				String filename = System.currentTimeMillis() + extension;
				File sharedFile = new File(getFilesDir(), filename);
				try (InputStream stream = getAssets().open(photoAssetPath);
					FileOutputStream os = new FileOutputStream(sharedFile))
				{
					byte[] buffer = new byte[1024];

					int numRead = 0;

					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while ((numRead = stream.read(buffer, 0, 1024)) > 0)
					{
						os.write(buffer, 0, numRead);
					}

					// The authority is the package name plus .provider and must match the provider
					// declared for this app; the read grant lets the receiving app open the
					// content Uri.
					String fileProviderAuthority = this.getPackageName() + ".provider";
					Uri uriToSharedFile = FileProviderWrapper.getUriForFile(getApplicationContext(), fileProviderAuthority, sharedFile);

					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uriToSharedFile);
				}
				catch (Exception ex)
				{
					// Any exception while opening, copying or building the Uri abandons the share.
					intent = null;
				}
			}
			else
			{
				intent = null; // no shared file asset found, so we can't share anything.
			}
		}
		return intent;
	}

	private Intent createShareChooser(int currentPosition)
	{
		Intent shareChooser = null;

		if (shareEnabled)
		{
			Intent shareIntent = createShareIntent(currentPosition);
			if (shareIntent != null)
			{
				// A null share intent passes through as null so callers can skip startActivity.
				shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}

		return shareChooser;
	}

	/*------------------------------*
	 *          HELPERS             *
	 *------------------------------*/

	private String getPhotoAssetPath(int position)
	{
		// Returns an empty string for an out-of-range position or an empty file-name entry; with
		// three files, both -1 and 3 give an empty string, which callers treat as nothing to share
		// or set.
		String photoAssetPath = "";

		String[] photos = this.getResources().getStringArray(R.array.Gallery162178_photo_files);
		if (position >= 0 && position < photos.length)
		{
			if (!"".equals(photos[position]))
			{
				photoAssetPath = "Gallery162178/gallery_834140_724619_162178/" + photos[position];
			}
		}
		return photoAssetPath;
	}

	// Add the caption display state to the given PhotoViewerFragment.
	// This method is associated with an index in the pager.
	private void applyCaptionState(int index, boolean turnOn, boolean animate)
	{
		// instantiateItem returns the fragment already held for this index or creates one through
		// getItem, so this can build a page that is not yet shown.
		if (index >= 0 && index < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (fragment != null)
			{
				fragment.setCaptionVisible(turnOn, animate);
			}
		}
	}

	// Paging change listeners
	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Apply the caption state to both the current and the next page, so we
		// catch both the outgoing and incoming pages.
		applyCaptionState(position, captionsVisible, false);
		// On the last page position + 1 equals the page count and is skipped by the bounds check.
		applyCaptionState(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position)
	{
		pager.activeView = null;

		// Set caption state for the newly-selected page
		applyCaptionState(position, captionsVisible, false);
	}

	/*------------------------------*
	 *         OPTIONS MENU         *
	 *------------------------------*/

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			// When captions default to off the toggle is removed, so captions cannot be switched
			// on from this menu.
			if (!captionsEnabledByDefault)
			{
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperSupported)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled)
		{
			// The share item is added in code rather than by the menu resource and always appears
			// as a toolbar action with the share icon.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

			if(item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		switch (id)
		{
			case R.id.captions:
				// The flag is flipped first so pages created later through getItem pick up the new
				// state.
				captionsVisible = !captionsVisible;

				int currentPosition = pager.getCurrentItem();

				// Only the visible page animates; the loop below updates other live pages without
				// animation and skips the current one, which was just handled.
				applyCaptionState(currentPosition, captionsVisible, true);

				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					WeakReference<Fragment> reference = null;
					Fragment f = null;
					PhotoViewerFragment fragment = null;

					// Pages whose fragment was destroyed or collected give null and are skipped;
					// they receive the flag when getItem recreates them.
					reference = pagerAdapter.fragmentRefs.get(i);

					if (reference != null)
					{
						f = reference.get();
					}

					fragment = (PhotoViewerFragment)f;

					if (i != currentPosition)
					{
						if (fragment != null)
						{
							fragment.setCaptionVisible(captionsVisible, false);
						}
					}
				}

				return true;
			case R.id.set_as_wallpaper:
				checkStoragePermissionAndSet();
				return true;
			case R.id.share:
				int index = this.pager.getCurrentItem();
				Intent shareChooser = createShareChooser(index);
				if (shareChooser != null)
				{
					startActivity(shareChooser);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void checkStoragePermissionAndSet()
	{
		// With permission already granted the current page is set at once; otherwise the result
		// arrives in onRequestPermissionsResult, which sets the wallpaper only when granted.
		storageRequestCode = 2;
		// Check if the storage write permission has been granted.
		// If it has, we can go ahead and set the wallpaper - no further prompting is needed.
		if (ContextCompat.checkSelfPermission(Gallery162178_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Does the user need an explanation as to why we need access to media files
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery162178_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// The dialog's OK button makes the request; Cancel does nothing, and this method
				// returns without requesting.
				showRationaleDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					public final void onClick(DialogInterface dialog, int which)
					{
						// Positive button
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							// Prompt the user for the write storage permission.
							ActivityCompat.requestPermissions(Gallery162178_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
						}
					}
				});
				return;
			}

			// No rationale is needed, so the request is made directly with code 2.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		}
		else
		{
			setWallpaperFromAssets(pager.getCurrentItem());
		}
	}

	private void showRationaleDialog(String message, DialogInterface.OnClickListener listener)
	{
		// One listener serves both buttons, so it must check which button was pressed; dismissing
		// the dialog another way calls neither.
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only code 2 is handled here; other codes go to the base class.
		if (requestCode != 2)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Permission request was granted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			// A denied request, or a cancelled one with an empty grantResults, does nothing; the
			// page used is the one current when the result arrives.
			setWallpaperFromAssets(this.pager.getCurrentItem());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperSupported)
		{
			// Context items are told apart by group id, 1 for wallpaper and 3 for share, all with
			// item id 0; onContextItemSelected switches on those groups.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index = pager.getCurrentItem();

		if (index != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperSupported)
					{
						checkStoragePermissionAndSet();
					}
					return true;
				case 2:
					// Group 2 is consumed without action; onCreateContextMenu adds no item in this
					// group.
					return true;
				case 3:
					if (shareEnabled)
					{
						Intent chooser = createShareChooser(index);
						if(chooser != null)
						{
							startActivity(chooser);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}

		return super.onContextItemSelected(item);
	}

	private void setWallpaperFromAssets(int index)
	{
		if (wallpaperSupported)
		{
			// On older devices the wallpaper is set directly through WallpaperManager;
			// otherwise the image is handed to an app that can set it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || SetWallpaperHelper.supportsAttachData())
			{
				// Returns after the intent route; the direct stream below runs only when the SDK
				// check and supportsAttachData are both false.
				setWallpaperViaIntent(index);
				return;
			}

			String src_path = getPhotoAssetPath(index);

			if (src_path != "")
			{
				try
				{
					// The flag is raised before setStream so the change broadcast finds it set; a
					// failure lowers it and shows a toast instead.
					wallpaperPending = true;
					try (InputStream stream = getResources().getAssets().open(src_path))
					{
						WallpaperManager manager = WallpaperManager.getInstance(Gallery162178_Content.this);
						manager.setStream(stream);
					}
					getActivityTitleForAnalytics();
				}
				catch (IOException ex)
				{
					wallpaperPending = false;
					Toast.makeText(Gallery162178_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void setWallpaperViaIntent(int index)
	{
		if (wallpaperSupported)
		{
			String path = getPhotoAssetPath(index);

			if (path != "")
			{
				// Copies the asset to public Pictures, then looks up or inserts its MediaStore
				// entry so the chosen app receives a content Uri rather than a file path.
				Uri wp_uri = saveImageToPictures(index, wallpaperSupported);

				Uri media_uri = findOrInsertMediaUri(this, new File(wp_uri.getPath()));

				if (media_uri != null)
				{
					Intent intent = new Intent(android.content.Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(media_uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// Read and write grants let the chosen app open the media Uri; NEW_TASK starts
					// the chooser in its own task.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();

					try
					{
						startActivity(chooser);
					}
					catch (ActivityNotFoundException ex)
					{
						// No app on this device supports the ATTACH_DATA action.
						if (SetWallpaperHelper.hasFallback())
						{
							SetWallpaperHelper.showFallback(this);
						}
						else
						{
							try
							{
								if (path != "")
								{
									try
									{
										// Same direct route as setWallpaperFromAssets: flag raised
										// before streaming, lowered with a toast on failure.
										wallpaperPending = true;
										try (InputStream stream = this.getResources().getAssets().open(path))
										{
											WallpaperManager manager = WallpaperManager.getInstance(Gallery162178_Content.this);
											manager.setStream(stream);
										}
										getActivityTitleForAnalytics();
									}
									catch (IOException ioex)
									{
										wallpaperPending = false;
										Toast.makeText(Gallery162178_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException npex)
							{
								// Ignored.
							}
						}
					}
				}
			}
		}
	}



	/**
	 * Looks up the image row whose DATA column equals the file's absolute path and builds its
	 * content Uri from the external images base plus the row id, so id 42 gives the base Uri
	 * followed by /42. With no match and an existing file it inserts a row holding only the path;
	 * otherwise it returns null, which the caller treats as nothing to offer.
	 */
	private static Uri findOrInsertMediaUri(final Context context, final File toInsert)
	{
		Uri fileUri = null;

		String filePath = toInsert.getAbsolutePath();
		String where = MediaStore.Images.Media.DATA + "=? ";

		final String[] projection = new String[]{MediaStore.Images.Media._ID};
		Uri baseUri;

		// Get the media uri which would contain the external storage of this device
		baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// A null cursor is allowed, since try-with-resources skips closing null resources, and
		// falls through to the insert step; every return path closes the cursor.
		try (Cursor cursor = context.getContentResolver().query(baseUri, projection, where, new String[]{filePath}, null))
		{
			if (cursor != null && cursor.moveToFirst())
			{
				// Extract the ID from the returned cursor and append it to the base Uri.
				int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				fileUri = Uri.withAppendedPath(baseUri, String.valueOf(fileId));
				return fileUri;
			}

			if (toInsert.exists())
			{
				// The specified file is not in the media store yet - add it manually
				ContentValues cv = new ContentValues();
				cv.put(MediaStore.Images.Media.DATA, filePath);
				fileUri = context.getContentResolver().insert(baseUri, cv);
			}

			return fileUri;
		}
	}


	/**
	 * Copies the asset for imageIndex into a fixed folder under public Pictures and returns a file
	 * Uri for the copy; for wallpaper use the base name is wallpaper with the asset's extension.
	 */
	private Uri saveImageToPictures(int imageIndex, boolean forWallpaperUse)
	{
		File photoDir = null;
		Uri assetFile = null;
		String baseFilename = "";
		String extension = "";

		String photoAssetPath = getPhotoAssetPath(imageIndex);

		if (photoAssetPath != "")
		{
			assetFile = Uri.parse(photoAssetPath);

			if (assetFile != null)
			{
				String fileName = assetFile.getLastPathSegment();
				// The extension keeps its dot, so photo.png gives .png.
				extension = fileName.substring(fileName.lastIndexOf("."));

				if (forWallpaperUse)
				{
					if (fileName != null && !"".equals(fileName))
					{
						baseFilename = "wallpaper";
						extension = fileName.substring(fileName.lastIndexOf("."));
					}
					else
					{
						baseFilename = "wallpaper";
						extension = ".jpg";
					}
				}
				else
				{
					if (fileName != null && !"".equals(fileName))
					{
						baseFilename = fileName;
					}
					else
					{
						baseFilename = "image";
						extension = ".jpg";
					}
				}
			}

			// Save into a folder under the public Pictures directory.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				// mkdirs below creates this folder and any missing parents on first use.
				photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cute Laurra Girl Wallpaper");
			}
			else
			{
				photoDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cute Laurra Girl Wallpaper");
			}

			if (!photoDir.exists())
			{
				photoDir.mkdirs();
			}
		}

		String uniqueFilePath = null;
		Uri savedImageFileUri = null;
		File savedImageFile = null;

		if(photoDir != null)
		{
			String photoDirPath = photoDir.getAbsolutePath();

			if (photoDirPath != null)
			{
				// Avoids overwriting earlier copies: wallpaper.jpg, then wallpaper1.jpg, then
				// wallpaper2.jpg.
				uniqueFilePath = uniqueFilePath(photoDirPath, baseFilename, extension);
			}

			if (uniqueFilePath != null)
			{
				savedImageFileUri = Uri.parse(uniqueFilePath);

				if (savedImageFileUri != null)
				{
					savedImageFile = new File(savedImageFileUri.getPath());
				}
			}
		}

		if (savedImageFile != null)
		{
			try
			{
				// openFd works only for assets stored uncompressed in the package; a compressed
				// asset throws here and the failure is shown; the Uri is still returned, for a file
				// that does not exist.
				copyStream(getResources().getAssets().openFd(photoAssetPath), savedImageFile);

				// Notify the media scanner that we have added a new file
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedImageFileUri);
				sendBroadcast(intent);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				// No copy, or a partial one: drop it so it is never offered, and tell the user.
				savedImageFile.delete();
				Toast.makeText(Gallery162178_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}

		return savedImageFileUri;
	}

	// Helper to get a unique filename, given a base file path, basic filename and extension.
	private static String uniqueFilePath(String basePath, String filename, String extension)
	{
		int count = 0;
		String newFilename = filename + extension;
		File newFile = new File(basePath, newFilename);

		while (newFile.exists())
		{
			count++;
			newFilename = filename + count + extension;
			newFile = new File(basePath, newFilename);
		}

		return "file://" + basePath + File.separator + newFilename;
	}

	// Helper to copy an asset file descriptor to a file on the filesystem.
	private static void copyStream(AssetFileDescriptor from, File to) throws IOException
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try
		{
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(from.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(to));

			int bytesRead = 0;

			while ((bytesRead = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, bytesRead);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (outputStream != null)
				{
					outputStream.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedState)
	{
		// Saves the caption flag under CaptionState, the same key onCreate and
		// onRestoreInstanceState read.
		super.onSaveInstanceState(savedState);
		if (savedState != null)
		{
			savedState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		// Runs before the base call; onCreate already read the same value, so this only sets it
		// again.
		if (savedState != null)
		{
			captionsVisible = savedState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedState);
	}

	/**
	 * This and the remaining lifecycle and back-press overrides only call the base class.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

}
