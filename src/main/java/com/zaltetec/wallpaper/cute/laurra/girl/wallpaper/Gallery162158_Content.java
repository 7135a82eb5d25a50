/*
 * Shows a swipeable full-screen gallery of photos packaged as app assets, with one page per entry
 * in the Gallery162158_photo_files string array, and lets the user toggle captions, share the
 * current photo or set it as wallpaper. A single captionsVisible flag is saved across recreation
 * and pushed into pages when they are scrolled to, selected or created, and when the caption menu
 * item toggles it. The adapter keeps weak references to live pages so the toggle can reach them.
 * Sharing copies the asset into internal storage and sends a provider URI through an ACTION_SEND
 * chooser. Setting the wallpaper checks the storage write permission, copies the asset into a
 * public Pictures subfolder, registers it with the media store and offers an ATTACH_DATA chooser,
 * falling back to WallpaperManager.setStream; wallpaperPending ties that request to the
 * wallpaper-changed receiver that shows the success toast.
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

public class Gallery162158_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Prefix joined to each photo-files entry to form an asset path; getPhotoAssetPath and the
     * adapter's getItem both depend on its trailing slash.
     */
    private static final String ASSET_BASE = "Gallery162158/gallery_834140_724619_162158/";
    private static final String SAVE_INSTANCE_STATE_CAPTIONS = "CaptionState";
    /**
     * Context menu items all use item id 0, so onContextItemSelected tells them apart by these
     * group ids alone.
     */
    private static final int CONTEXT_MENU_GROUP_WALLPAPER = 1;
    private static final int CONTEXT_MENU_GROUP_SHARE = 3;
	private static final int OPTIONS_MENU_WALLPAPER = R.id.set_as_wallpaper;
    private static final int OPTIONS_MENU_CAPTION = R.id.captions;
    private static final int OPTIONS_MENU_SHARE = R.id.share;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; both
     * sides must use the same value.
     */
    private static final int PERMISSION_SET_WALLPAPER = 2;
    /**
     * Gap between pages in density-independent pixels, converted in onCreate; at density 2.0 it
     * becomes 32 pixels.
     */
    private static final float PAGE_MARGIN_DPS = 16F;
    private static final String ATTACHMENT_MIME_TYPE = "image/*";
    private static final String ATTACH_EXTRA_MIMETYPE = "mimeType";
    /**
     * Subfolder of the public Pictures directory where prepareImageUri writes the copies used for
     * wallpaper.
     */
    private static final String DIRECTORY_RELATIVE_URI = "Cute Laurra Girl Wallpaper";

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    int currentPosition = -1;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * When true, onCreate opens the pager at the page named by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    private boolean wallpaperSupported = false;
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private int permissionRequestCode;
    /**
     * Registered in onCreate and unregistered in onDestroy; it reads wallpaperPending on this
     * instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set to true just before a setStream call and cleared either by the receiver when the
     * broadcast arrives or by the IOException handler.
     */
    private boolean wallpaperPending = false;
    /**
     * The initializer copies captionsEnabled while it is still true; onCreate overwrites the value
     * in every case.
     */
    private boolean captionsVisible = captionsEnabled;
    private CaptionProvider captionProvider = null;

    public Gallery162158_Content() {
        super();
        // Evaluated once per instance; gates the wallpaper menu items and both wallpaper paths.
        wallpaperSupported = !WallpaperSupport.isUnsupported();
    }

    @Override
    protected boolean isParentReachable() { return parentChecker.isParentReachable(this, "material"); }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart; e.g. UnpinnedNoImage
        // becomes PinnedNoImage, while any other style passes through unchanged.
        int source = super.getDetailOverridesResId();
        if (source == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            source = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (source == R.style.DetailOverrides_UnpinnedNoImage) {
            source = R.style.DetailOverrides_PinnedNoImage;
        }
        return source;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        final Resources resources = getResources();
        // Parent activity class names come from a string resource array rather than from code.
        return resources.getStringArray(R.array.activity_000_classes);
    }

    /**
     * Use the custom title for analytics.
    */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery162158_activity_title);
    }

    /**
     * Use Photo as the analytics activity type.
    */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * The deprecation warning comes from setOnPageChangeListener, which the support ViewPager
     * marks as deprecated.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery162158_activity_title);

        // A restored state missing the key defaults to visible; a fresh start uses
        // captionsEnabled.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_CAPTIONS, true);
        }
        else {
            captionsVisible = captionsEnabled;
        }
        // Fetched before the adapter exists because getItem hands this provider to every new page.
        captionProvider = CaptionProvider.getInstance(this);

        // Register an intent filter for changes to the wallpaper
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can start, so the broadcast for a pending request
        // is not missed.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // applyDimension returns a float and the cast truncates; 16dp at density 1.5 gives 24
        // pixels.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PAGE_MARGIN_DPS, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Set the currently selected photo
        if (useIntentIndex) {
            final Bundle extras = getIntent().getExtras();
            int pageIndex = -1;

            if (extras != null) {
                // -1 marks a missing extra, which leaves the pager on page 0; otherwise
                // setCurrentItem(..., false) jumps without animation.
                pageIndex = extras.getInt("index_position", -1);
            }
            
            if (pageIndex != -1) {
                pager.setCurrentItem(pageIndex, false);
            }
        }

        // Display an ad banner in the content ad layout
        AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy; unregistering a receiver that was never registered would
        // throw, so this relies on onCreate having run.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Display an ad banner in the content ad layout
        AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Returns null when sharing is off, the asset path is empty, or the copy or URI step throws.
     * The asset is copied into getFilesDir() under a timestamp name keeping its extension, e.g.
     * "12345.jpg", so every share writes a new file.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");
            
            final String assetPath = getPhotoAssetPath(position);

            if (assetPath != "") {
                // Keeps the dot, so "dir/a.jpg" yields ".jpg".
                final String ext = assetPath.substring(assetPath.lastIndexOf("."));
                // Millisecond timestamps give each share a distinct name unless two shares land in
                // the same millisecond.
                final String filename = System.currentTimeMillis() + ext;

                final File mediafile = new File(getFilesDir(), filename);
                try (final InputStream inputStream = getAssets().open(assetPath);
                     final FileOutputStream outputStream = new FileOutputStream(mediafile)) {
                    byte[] buffer = new byte[1024];
                    int length = 0;

                    // Copies in 1024-byte chunks until read reports no more bytes.
                    while ((length = inputStream.read(buffer, 0, 1024)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }

                    // The authority must match the provider declared as the package name plus
                    // ".provider"; a content URI is needed because other apps cannot open a path
                    // inside this app's private files directory.
                    final Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", mediafile);
                    // Temporarily grant the receiving app read permissions to the given media file
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Returning inside the try still closes both streams before the caller sends
                    // the intent, so the file is flushed when the receiver reads it.
                    return intent;
                }
                catch (Exception e) {
                	// Without the temp file there is nothing to share.
                }
                
            }
        }
        return null;
    }

	/**
	 * Wraps the share intent in a chooser titled share_using; a null share intent passes through
	 * as null, so callers must check.
	 */
	private Intent createShareChooser(int position) {
        if (shareEnabled) {
            final Intent intent = createShareIntent(position);

            if (intent != null) {
                // Display a chooser dialog and send the request via the intent. 
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }        

        return null;
    }

    /**
     * Returns "" for any position outside the array or for an empty entry; with files {"a.jpg",
     * ""}, position 0 gives ASSET_BASE + "a.jpg" while positions 1, -1 and 2 give "".
     */
    private String getPhotoAssetPath(int position) {

        final Resources resources = getResources();
        final String[] photoFiles = resources.getStringArray(R.array.Gallery162158_photo_files);

        if ((position >= 0) && (position < photoFiles.length) && (!"".equals(photoFiles[position]))) {
            return ASSET_BASE + photoFiles[position];
        }

        return "";
    }

    /*
     * View - The view which is displayed to the user
     */

    /**
     * Updates the caption visiblity state for the specified fragment.
     * The operation is only performed if the position is within the pager's range.
     * @param position The position of the fragment.
     * @param visible The caption visible state.
     * @param animate Whether to animate the state change or set it instantly.
     */
    private void updateFragmentAt(int position, boolean visible, boolean animate) {
        // instantiateItem returns the page the FragmentManager already holds or builds one through
        // getItem, and also records it in fragmentRefs.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
            	fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        // Ignored (required by interface)
    }

    @Override
    public final void onPageScrolled(final int position, float offset, int offsetPixels) {
        // Keep the caption state of the current and the next page in sync while scrolling.
        updateFragmentAt(position, captionsVisible, false);
        // While dragging toward the next page, that page is synced too; on the last page position
        // + 1 equals the count and the range check skips it.
        updateFragmentAt(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        // Sync the caption state of the selected page
        pager.activeView = null;
        updateFragmentAt(position, captionsVisible, false);
    }

    /**
     * Builds the options menu, removing disabled items and adding the share action.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Every item is inflated first and the disabled ones removed afterwards, so the menu
        // resource holds the full set.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
  
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(OPTIONS_MENU_CAPTION);
            }
            if (!wallpaperSupported) {
                menu.removeItem(OPTIONS_MENU_WALLPAPER);
            }
        }
        
        if (shareEnabled) {
            // The share item is added in code rather than in the menu resource, shown always as an
            // action with the share icon.
            MenuItem item = menu.add(Menu.NONE, OPTIONS_MENU_SHARE, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
	            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    
	            if (item != null) {
	                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	                item.setIcon(R.drawable.ic_share_black_24dp);
	            }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
            case OPTIONS_MENU_CAPTION:
                // Invert the captionsVisible field
                captionsVisible = !captionsVisible;

                final int position = pager.getCurrentItem();

                // Animate the change on the current page
                updateFragmentAt(position, captionsVisible, true);

                // Notify any loaded fragment of changes in caption visiblity
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment cached = null;
                    final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                	// The current page is skipped because it was already updated with animation
                	// above.
                	if (i != position && fragment != null) {
                    	fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            case OPTIONS_MENU_WALLPAPER:
            	setAsWallpaper();
                break;
            case OPTIONS_MENU_SHARE:
            	// Sharing always targets the page on screen, not the position the menu was opened
            	// for.
            	final Intent shareChooser = createShareChooser(pager.getCurrentItem());
            	if (shareChooser != null) {
            		startActivity(shareChooser);
            	}
                break;
            default:
            	// Ids not handled here, such as toolbar navigation, go to the base activity.
            	result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    /**
     * With the write permission granted the wallpaper is set at once; otherwise a rationale dialog
     * is shown when the platform asks for one, or the permission is requested directly. Either
     * request ends in onRequestPermissionsResult, which sets the wallpaper for whatever page is
     * current then.
     */
    private void setAsWallpaper() {
        // Stored on the field so the dialog listener, which runs later, requests with the same
        // code.
        permissionRequestCode = PERMISSION_SET_WALLPAPER;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(pager.getCurrentItem());
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener serves both dialog buttons; only the positive button
                        // requests the permission and cancel does nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery162158_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };

                showPermissionRationale(getString(R.string.file_save_permission_request), listener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_SET_WALLPAPER);
            }
        }
    }
    
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_SET_WALLPAPER: {
                // An empty result array is treated as a denial, and no message is shown on denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(this.pager.getCurrentItem());
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The headline comes from a string resource; items below are added only for enabled
        // features.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            menu.add(CONTEXT_MENU_GROUP_WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(CONTEXT_MENU_GROUP_SHARE, 0, 0, R.string.photo_context_menu_share);
        }
    }

	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // The action applies to the page shown now, read when the item is chosen.
        final int photoIndex = pager.getCurrentItem();

        if (photoIndex != -1) {
            switch (item.getGroupId()) {
                case CONTEXT_MENU_GROUP_WALLPAPER:
                    if (wallpaperSupported) {
                    	setAsWallpaper();
                    }
                    break;
                case 2:
                    // Group 2 is consumed without any action
                    break;
                case CONTEXT_MENU_GROUP_SHARE:
                    if (shareEnabled) {
                        final Intent intent = createShareChooser(photoIndex);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    // Unknown groups go straight to the base class without the true result below.
                    return super.onContextItemSelected(item);
            }
            // Reached for the wallpaper, group 2 and share groups, even when a disabled feature
            // made the case do nothing.
            return true;
        }
        // Reached only when the pager reports -1 as the current item.
        return super.onContextItemSelected(item);
    }

    /*
     * Numerous utility methods
     */

    private void setWallpaper(int position) {
        // On SDK 9 and above, and wherever the helper reports ATTACH_DATA support, the attach path
        // is used; setStream runs directly only when both checks fail.
        if (wallpaperSupported) {
    		boolean useSetStream = Build.VERSION.SDK_INT < 9 && !SetWallpaperHelper.supportsAttachData();

    		if (!useSetStream) {
    			setWallpaperViaAttach(position);
    		}
    		else {
	    		// If ATTACH_DATA is not supported, use setStream as an alternative
	    		final String assetPath = getPhotoAssetPath(position);
	    		if (assetPath != "") {
			        try {
	                    // Raised before setStream so the wallpaper-changed broadcast that follows
	                    // shows the success toast; an IOException lowers it again.
	                    wallpaperPending = true;

    					try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
    						final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
    						// setStream consumes the whole stream; try-with-resources closes it
    						// right after, before the catch below runs.
    						wallpaperManager.setStream(inputStream);
    					}
    					getActivityTitleForAnalytics();
			        }
		            catch (IOException ex) {
		                wallpaperPending = false;
						// Failed to set the wallpaper
		            	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		            }
	    		}
    		}
        }
    }
    
	/**
	 * Copies the asset to a public file, maps that file to a media store URI and offers an
	 * ATTACH_DATA chooser so another app sets the wallpaper. If no activity can take the chooser,
	 * the helper's fallback is shown when it has one; otherwise setStream writes the asset
	 * directly.
	 */
	private void setWallpaperViaAttach(int position) {
        if (wallpaperSupported) {
			final String assetPath = getPhotoAssetPath(position);

			if (assetPath != "") {
				// wallpaperSupported is true here, so the copy is named "wallpaper" plus the
				// photo's extension, and repeated sets produce wallpaper.jpg, wallpaper1.jpg and
				// so on.
				final Uri singleUri = prepareImageUri(position, wallpaperSupported);
				final File imageFile = new File(singleUri.getPath());
				// A null result means no media row matched and no file existed to insert, in which
				// case nothing further happens and the user gets no message.
				Uri contentUri = getMediaUriForFile(this, imageFile);
				if (contentUri != null) {
					// Use ATTACH_DATA to let the user pick the app that sets the wallpaper
					final Intent chooser = newChooserIntent(contentUri);
					// The chooser is started with NEW_TASK, so the picked app opens in a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();

					try {
						startActivity(chooser);
					}
					catch (ActivityNotFoundException ex) {
						// ATTACH_DATA could not be handled so attempt to set the wallpaper some other way

					    boolean useSetStream = true;

					    // A helper fallback replaces setStream entirely; the two never both run.
					    if (SetWallpaperHelper.hasFallback()) {
					    	useSetStream = false;
					    	SetWallpaperHelper.showFallback(this);
					    }

					    if (useSetStream) {
					    	try {
					    		if (assetPath != "") {
							        try {
			    				        wallpaperPending = true;

										try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
											final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
											wallpaperManager.setStream(inputStream);
										}
				    					getActivityTitleForAnalytics();
							        }
						            catch (IOException e) {
						                wallpaperPending = false;
										// Failed to set the wallpaper
						            	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						            }
					    		}
							}
							catch (NullPointerException f) {
								// There's no way to recover here
							}
					    }
					}
				}
			}
		}
    }

    private Intent newChooserIntent(Uri contentUri) {
    	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    	intent.setDataAndType(contentUri, ATTACHMENT_MIME_TYPE);
    	intent.putExtra(ATTACH_EXTRA_MIMETYPE, ATTACHMENT_MIME_TYPE);
    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    	return Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
    }

    /**
     * Looks up the media store row whose DATA column equals the file's absolute path and turns its
     * id into a content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI + "/42". With no row and an
     * existing file it inserts a row holding only the path; otherwise it returns null.
     * try-with-resources closes the cursor and skips a null one.
     */
    private static Uri getMediaUriForFile(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Uri uri = null;
        try (final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, 
                MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The projection asks only for _ID, so this index is 0.
                final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return uri;
    }

    private Uri prepareImageUri(final int position, final boolean useWallpaperFolder) {
    	final String assetPath = getPhotoAssetPath(position);
    	Uri assetUri = null;
    	
    	if (assetPath != "") {
    		assetUri = Uri.parse(assetPath);
    		if (assetUri != null) {
    			// Fetch the photo file name from the asset path
    			String photoFile = assetUri.getLastPathSegment();
    			// Extension including the dot, e.g. ".png" for "b.png".
    			final String photoFileExt = photoFile.substring(photoFile.lastIndexOf("."));

    			String mediaBaseFileName = "";
    			String mediaFileExt = "";
    			
                // Choose the destination file name
    			if (useWallpaperFolder == true) {
    				if (photoFile != null && !"".equals(photoFile)) {
		    			mediaBaseFileName = "wallpaper";
		    			mediaFileExt = photoFile.substring(photoFile.lastIndexOf("."));
    				}
    				else {
    					mediaBaseFileName = "wallpaper";
    					mediaFileExt = ".jpg";
    				}
    			}
    			else {
    				if (photoFile != null && !"".equals(photoFile)) {
		    			mediaBaseFileName = photoFile;
		    			mediaFileExt = photoFileExt;
    				}
    				else {
    					mediaBaseFileName = "image";
    					mediaFileExt = ".jpg";
    				}
    			}
    	        
    			final File mediaStorageDir;
    	        // FROYO and later use the public Pictures directory; older builds build the same
    	        // Pictures/<folder> path from the external storage root.
    	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    	            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + DIRECTORY_RELATIVE_URI);
    	        }
    	        else {
    	        	final String PICTURES_PATH_PRE_FROYO = "Pictures";
    	            mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + PICTURES_PATH_PRE_FROYO + File.separator + DIRECTORY_RELATIVE_URI);
    	        }

                if (!mediaStorageDir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    mediaStorageDir.mkdirs();
                }

    	        final String mediaStorageDirPath = mediaStorageDir.getAbsolutePath();
    	        String photoFullFilePath = null;
    	        if (mediaStorageDirPath != null) {
    	        	// Picks a name that is not yet taken, so earlier copies are never overwritten.
    	        	photoFullFilePath = buildUniqueFilePath(mediaStorageDirPath, mediaBaseFileName, mediaFileExt);
                }
    			Uri imageUri = null; 
    	        if (photoFullFilePath != null) {
    	        	imageUri = Uri.parse(photoFullFilePath);
    	        }
    	        
    			File mediaFile = null;
    			
    			if (imageUri != null) {
    				mediaFile = new File(imageUri.getPath());
    			}
    	        if (mediaFile != null) {
	    			try {
						// Extract the asset to a file.
		    			copyAssetToFile(getResources().getAssets().openFd(assetPath), mediaFile);
		    			
		    			// Let the media scanner know about the new photo.
		    			Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
		                // The scan broadcast makes gallery apps and the media store pick up the
		                // new file.
		                sendBroadcast(mediaScannerIntent);
		            			
					} catch (IOException e) {
						e.printStackTrace();
						// No copy, or a partial one: drop it so it is never offered, and tell the user.
						mediaFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
	            }
    	        // The URI comes back even when the copy failed and the file was deleted.
    	        return imageUri;
    		}
    	}
	    return null;
    }

    private static String buildUniqueFilePath(final String fileDirName, final String fileBaseName, final String fileExt) {
        String suffix = fileBaseName + fileExt;
        File photoFile = new File(fileDirName, suffix);
        int i = 0;
        
        // Append a counter until the file name is not taken yet
        while (photoFile.exists()) {
            ++i;
            suffix = fileBaseName + i + fileExt;
            photoFile = new File(fileDirName, suffix);
        }
        
		return "file://" + fileDirName + File.separator + suffix;
	}

	/**
	 * Copies through buffered streams with an 8192-byte buffer; a read or write failure is logged
	 * and rethrown. The finally block closes the input first, then the output, and a failure while
	 * closing is also rethrown, replacing any earlier exception.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File dstFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] byteArray = new byte[8192];
            
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            int n = 0;
            while ((n = in.read(byteArray)) != -1) {
                out.write(byteArray, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
        	try {
        		if (in != null) {
        			in.close();
        		}
        		if (out != null) {
        			out.close();
        		}
        	}
        	catch (IOException e) {
        		e.printStackTrace();
        		throw e;
        	}
        }
	}

	/**
     * Fragment Adapter - The adapter invoked by the view pager to create each page of the pager. 
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to a weak reference to the fragment last instantiated there, so the
         * map never keeps a destroyed page alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer,WeakReference<Fragment>>();

        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            final Resources resources = getResources();

            // The count is re-read from resources on every call and equals the number of
            // photo-files entries, empty ones included.
            return resources.getStringArray(R.array.Gallery162158_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            Fragment fragment = null;
            
            final Resources resources = getResources();

			if (resources != null) {
	            final String[] photoFiles = resources.getStringArray(R.array.Gallery162158_photo_files);
	            final String[] photoTitles = resources.getStringArray(R.array.Gallery162158_photo_titles);
	            final String[] photoCaptions = resources.getStringArray(R.array.Gallery162158_photo_captions);
	
	            if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// Titles and captions are indexed by the same position, so both arrays must be
					// at least as long as the files array.
					final String photoPath = ASSET_BASE + photoFiles[position];
					final String photoTitle = photoTitles[position];
					final String photoCaption = photoCaptions[position];
					// New pages start with the current caption flag, which keeps pages created
					// after a toggle in sync.
					fragment = PhotoViewerFragment.newInstance(photoPath, photoTitle, photoCaption, captionsVisible, captionProvider);
	            }
	            else {
	            	// The photo content resource file is in an unexpected state so no fragment can be created
	            	fragment = null;
	            }
			}
			else {
				// getResources returned null so no fragment can be created
				fragment = null;
			}

			return fragment;
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map with a cleared reference, so lookups then get null from
            // ref.get().
            final WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
            	ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The parent returns the page already held by the FragmentManager or creates one
            // through getItem; the cast assumes every page is a PhotoViewerFragment.
            final Object object = super.instantiateItem(container, position);
            if (object != null) {
	            final Fragment fragment = (PhotoViewerFragment) object;
	        	// Any older reference for this position is cleared before the new one replaces it.
	        	final WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                	ref.clear();
                }
	            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

    /**
     * Receive notifications when the wallpaper has changed. If the change was requested by this activity, show a
     * toast indicating the success of the set operation.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Any wallpaper change while a request is pending, including one made by another app,
            // produces the toast; clearing the flag limits it to one toast per request.
            if (wallpaperPending) {
            	Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back both in onCreate and in onRestoreInstanceState under the same key.
            outState.putBoolean(SAVE_INSTANCE_STATE_CAPTIONS, captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle inState) {
        if (inState != null) {
            // Runs after onCreate and overwrites captionsVisible with the same saved value; a
            // missing key defaults to visible.
            captionsVisible = inState.getBoolean(SAVE_INSTANCE_STATE_CAPTIONS, true);
        }
        super.onRestoreInstanceState(inState);
    }

	/**
	 * These lifecycle overrides only delegate to the base activity and add no behaviour of their
	 * own.
	 */
	@Override
    public void onStart() {
		super.onStart();
	}

	@Override
    public void onStop() {
		super.onStop();
	}

	@Override
    public void onPause() {
		super.onPause();
	}

	@Override
    public void onResume() {
	    super.onResume();
	}

	@Override
    public void onBackPressed() {
		super.onBackPressed();
	}
}
