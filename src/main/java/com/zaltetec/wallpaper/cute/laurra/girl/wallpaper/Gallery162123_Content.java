/*
 * Shows a gallery of photos from the app's assets in a swipeable pager, with menus for sharing a
 * photo, setting it as the wallpaper and showing or hiding captions. The photo file names, titles
 * and captions come from string array resources, and the adapter builds one viewer fragment per
 * position. Sharing copies the asset into the app's private files folder and sends it through a
 * provider URI. Setting the wallpaper first checks the storage permission, then either streams the
 * asset straight to WallpaperManager or exports it to the public Pictures folder and offers it to
 * a set-as activity. Caption visibility is one flag for the whole gallery; it is saved with the
 * instance state and pushed to live fragments through the adapter's weak references. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast while a direct
 * wallpaper change is pending.
 */
package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.app.Activity;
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
import android.content.res.AssetManager;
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

public class Gallery162123_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

/**
 * Static, so one checker is shared by every instance of this activity.
 */
private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  
  @Override
  protected boolean isParentReachable() {
    return parentChecker.isParentReachable(this, "material");
  }

  @Override
  protected int getDetailOverridesResId() {
    // Maps the two unpinned detail styles from the base class to their pinned counterparts, so
    // UnpinnedNoImage becomes PinnedNoImage; any other style id is returned unchanged.
    int overrideResId;
    overrideResId = super.getDetailOverridesResId();
    if (overrideResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      overrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (overrideResId == R.style.DetailOverrides_UnpinnedNoImage) {
      overrideResId = R.style.DetailOverrides_PinnedNoImage;
    }
    return overrideResId;
    
  }
  
  @Override
  public String[] getParentClassNamesArray() {
    Resources resources = getResources();
    return resources.getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }
  
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery162123_activity_title);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }
  
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
  
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }
  
  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }
  
  /**
   * Created in onCreate; the options menu, the context menu and the scroll callbacks all use these
   * two fields.
   */
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int selectedIndex = -1;
  /**
   * When true, onCreate moves the pager to the position passed in the "index_position" extra.
   */
  private boolean applyIntentIndex = true;
  /**
   * Fixed once, when the activity is constructed; it hides the wallpaper menu items and gates both
   * wallpaper paths.
   */
  private boolean wallpaperSupported = !WallpaperSupport.isUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsAllowed = true;
  /**
   * One receiver per activity instance; it must stay registered from onCreate until onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  /**
   * Set just before a direct WallpaperManager.setStream call and cleared on IOException or when
   * the receiver sees the change broadcast, so the success toast only appears while this is true.
   */
  private boolean wallpaperPending = false;
  /**
   * Only a starting value; onCreate and onRestoreInstanceState both overwrite it.
   */
  private boolean captionsShown = captionsAllowed;
  /**
   * Passed into every fragment the adapter creates, so it has to be set before the pager asks for
   * its first item.
   */
  private CaptionProvider captionProvider = null;

   @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setToolbarTitle(R.string.Gallery162123_activity_title);
    
    // retrieve the previously selected caption state if it was saved
    if (bundle != null) {
      // A saved bundle without the key falls back to showing captions.
      captionsShown = bundle.getBoolean(CAPTION_STATE_KEY, true);
    } else {
      captionsShown = captionsAllowed;
    }
    
    captionProvider = CaptionProvider.getInstance(this);

    // set up the wallpaper receiver to show a toast when set wallpaper is done
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy. Leaving out either call would leak the receiver
    // or make unregistering fail.
    registerReceiver(wallpaperReceiver, filter);
      
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
      
    pager = (PhotoViewPager) findViewById(R.id.pager);
    
    // set a margin in dp between pages
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
      
    pager.setAdapter(pagerAdapter);
    // Scroll and selection events now reach onPageScrolled and onPageSelected, which keep each
    // page's caption state in step.
    pager.setOnPageChangeListener(this);
      
    if (applyIntentIndex) {
      Bundle extras = getIntent().getExtras();
      // -1 means that no index was passed, and the pager then stays on its first page. ViewPager
      // clamps an out-of-range index to the valid pages.
      int intentIndex = -1; 
      if (extras != null) {
        intentIndex = extras.getInt("index_position", -1);
      }
      if (intentIndex != -1) {
        // false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(intentIndex, false);
      }
    }
    
    // onDelayedAdLoad repeats this exact call to load the banner into the same layout again.
    AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }
  
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }
  
  /**
   * Returns null when sharing is off, when the position has no asset or when the copy fails. The
   * copy is named by the current time plus the asset's extension, so "a.jpg" shared at time 1000
   * becomes "1000.jpg" in the files folder.
   */
  private Intent createShareIntent(int position) {
    if (shareEnabled) {
      Intent share = new Intent(Intent.ACTION_SEND);
      share.setType("image/*");
      
      String shareImageAssetPath = getPhotoAssetPath(position);
      
      if (shareImageAssetPath != "") {
        // get the file extension from the file in the Android assets
        int extensionLocation = shareImageAssetPath.lastIndexOf(".");
        // The extension keeps its leading dot, so "a.png" gives ".png".
        String extension = shareImageAssetPath.substring(extensionLocation);
        
        // append extension to current timestamp to generate a filename in the app's files folder
        File fileFolder = getFilesDir();
        String filename = System.currentTimeMillis() + extension;
        File saveFile = new File(fileFolder,filename);
        // get handle to image in assets
        AssetManager assets = getAssets();
        // the asset and the output file are closed however the copy ends
        try (InputStream open = assets.open(shareImageAssetPath);
             FileOutputStream output = new FileOutputStream(saveFile)) {
          // create a byte buffer for copying the file
          byte[] buf = new byte[1024];
          // read returns -1 at the end of the asset, which ends the loop; each pass writes only
          // the bytes actually read.
          int len;
          // copy the data from the asset to the file
          while ((len = open.read(buf, 0, 1024)) > 0) {
            output.write(buf, 0, len);
          }
          
          // The authority is the package name followed by ".provider"; the receiving app gets this
          // content URI and not a file path.
          Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", saveFile);
          
          // grant temporary read access to the shared file
          share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          
          // add the URI of the copied image for sharing
          share.putExtra(Intent.EXTRA_STREAM, uri);
          
          return share;
        } catch (Exception e) {
          // Any failure, in the copy or in building the URI, gives null, and the callers then
          // start nothing.
          return null;
        }
      } 
    }
    return null;
  }  
 
  /**
   * Wraps the share intent in a chooser titled with share_using; a null share intent gives null
   * here too.
   */
  private Intent createShareChooser(int position) {
    if (shareEnabled) {
      Intent ci = createShareIntent(position);
      if (ci != null) {
        Intent shareChooserIntent = Intent.createChooser(ci, getString(R.string.share_using));
        return shareChooserIntent;
      }
    }
    return null;
  }
  
 /**
  * Builds the asset path under the gallery folder from the photo_files array. An out-of-range
  * position or an empty entry gives "", so position 0 with the entry "a.jpg" gives
  * "Gallery162123/gallery_834140_724619_162123/a.jpg".
  */
 private String getPhotoAssetPath(int position) {    
   String zoomAssetPath = "";
   Resources r = getResources();
   String[] photoAssets = r.getStringArray(R.array.Gallery162123_photo_files);
   if (position >= 0 && position < photoAssets.length) {
     if (!"".equals(photoAssets[position])) {
       zoomAssetPath = "Gallery162123/gallery_834140_724619_162123/" + photoAssets[position];
     }
   }
   return zoomAssetPath;
  }
  
  private void applyCaptionState(int pos, boolean state, boolean instant) {
    // validate item position is in range
    int count = pagerAdapter.getCount();
    // The range check lets callers pass position + 1 on the last page without harm.
    if (pos >= 0 && pos < count) {
      // instantiateItem returns the fragment the adapter already holds for this position or
      // creates one, and the override below also refreshes its weak reference.
      PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pos);
      if (f != null) {
        f.setCaptionVisible(state, instant);
      }
    }
  }
  
  @Override
  public final void onPageScrolled(int position, float offset, int offsetPixels) {
    // During a drag both the left page and the one after it can be on screen, so both get the
    // current caption state.
    applyCaptionState(position, captionsShown, false);
    applyCaptionState(position + 1, captionsShown, false);
  }
  
  @Override
  public final void onPageSelected(int position) {
    // Resets the pager's activeView before the newly selected page gets its caption state.
    pager.activeView = null;
    applyCaptionState(position, captionsShown, false);
  }
  
  @Override
  public final void onPageScrollStateChanged(int arg0) {
  }
  
  /**
   * Key for the caption flag; onSaveInstanceState writes it, and onCreate and
   * onRestoreInstanceState read it.
   */
  private static final String CAPTION_STATE_KEY = "CaptionState";
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      // Items for disabled features are dropped from the inflated menu, so their ids never reach
      // onOptionsItemSelected.
      if (captionsAllowed == false) {
        menu.removeItem(R.id.captions);
      }
      if (wallpaperSupported == false) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    
    if (shareEnabled) {
      // Added in code under the R.id.share id, so onOptionsItemSelected handles it like the
      // inflated items.
      MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The three ids handled here report true; any other id goes to the base class.
    boolean handled = true; 
    int id = item.getItemId();
    
    switch (id) {
    case R.id.share:
      int position = pager.getCurrentItem();
      Intent ci = createShareChooser(position);
      if (ci != null) {
        startActivity(ci);
      }
      break;
    case R.id.set_as_wallpaper:
      setAsWallpaper();
      break;
    case R.id.captions:
      // One flag for the whole gallery; it is saved in onSaveInstanceState.
      captionsShown = !captionsShown;
      
      int itemToUpdate = pager.getCurrentItem();
      // Only the visible page changes at once; the others below change without the instant flag.
      applyCaptionState(itemToUpdate, captionsShown, true);
      
      // the current page is updated instantly; the other created pages without the instant flag
      int count = pagerAdapter.getCount();
      // A position with no entry, or with a cleared reference, has no live fragment; getItem
      // passes it the current flag when it is created again.
      for (int index = 0; index < count; ++index) {
        Fragment fragment = null;
        WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
        if (fragmentRef != null) {
          fragment = fragmentRef.get();
        }
        PhotoViewerFragment f = (PhotoViewerFragment) fragment;
        if (index != itemToUpdate && f != null) {
          f.setCaptionVisible(captionsShown, false);
        }
      }
 
      break;
    default:
      handled = super.onOptionsItemSelected(item);
    }
    
    return handled;
  }
  
  /**
   * Set to 2 in setAsWallpaper and read by the rationale listener; onRequestPermissionsResult
   * expects the same value.
   */
  private int permissionRequestCode;
  /**
   * Both buttons share one listener, which checks which button was pressed.
   */
  private void showPermissionRationale(String msg, DialogInterface.OnClickListener listener) {
    // show the rationale dialog with the given listener on both buttons
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
  }
  
  /**
   * Asks for WRITE_EXTERNAL_STORAGE when it is missing, either straight away or after a rationale
   * dialog, and then returns; the work resumes in onRequestPermissionsResult. With the permission
   * already held it applies the current page at once.
   */
  private void setAsWallpaper() {
    permissionRequestCode = 2;
    
    // get reference to the current activity
    Activity activity = this; 
    
    // check permissions and wait for the permission callback if needed 
    if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, 
        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            
      // should we show a rationale first?
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        String msg = activity.getString(R.string.file_save_permission_request);
        //noinspection Anonymous2MethodRef
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Cancel requests nothing, so the user has to choose the wallpaper action again.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              //Request permission here
              ActivityCompat.requestPermissions(activity, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
            }
          }
        };
        showPermissionRationale(msg, listener);
        return;
      } 
      // The literal 2 has to match the case in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(activity, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
      return;
    }
    
    applyWallpaperFromAssets(pager.getCurrentItem());
    return;
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
    // Uses the page that is current when the result arrives. Only the first result is checked,
    // since only one permission was asked for.
    case 2: {
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        
        applyWallpaperFromAssets(pager.getCurrentItem());
      }
      return;
    }
      
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
    super.onCreateContextMenu(menu, v, menuInfo);

	menu.setHeaderTitle(R.string.photo_context_menu_title);

    // The group id tells the action: 1 for wallpaper and 3 for share. Both items use item id 0, so
    // onContextItemSelected switches on the group.
    int groupId = 0;

    // set wallpaper
    {
      // only if supported
      if (wallpaperSupported == true) { 
        groupId = 1;
        int itemId = 0;
        menu.add(groupId, itemId, Menu.NONE, R.string.photo_context_menu_wallpaper);
      }
    }
    
    // share image
    if (shareEnabled) {
      groupId = 3;
      int itemId = 0;
      menu.add(groupId, itemId, Menu.NONE, R.string.photo_context_menu_share);
    }

  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = pager.getCurrentItem();
    if (position == -1) {
	  return super.onContextItemSelected(item);
	}

    // Group 2 is never added by onCreateContextMenu; it is consumed here with no action.
    switch (item.getGroupId()) {
    case 1:
      if (wallpaperSupported == true) {
        setAsWallpaper();
      }
      return true;
    case 2:
      return true;
    case 3:
      if (shareEnabled) {
        Intent intent = createShareChooser(position);
        if (intent != null) {
          startActivity(intent);
        }
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }
  
  
  /**
   * Streams the asset straight to WallpaperManager only when the SDK is below 9 and
   * SetWallpaperHelper reports no attach-data support; in every other case the intent path is
   * taken.
   */
  private void applyWallpaperFromAssets(int position) {
    
    if (wallpaperSupported) {
      // on old platforms without stream support set the wallpaper directly, otherwise use the set-as intent
      String photoAssetPath = null;
      if ((android.os.Build.VERSION.SDK_INT < 9) && (SetWallpaperHelper.supportsAttachData() == false)) {
        photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "") {
          try {       
            // Set before setStream, so the change broadcast that follows finds it true and shows
            // the success toast.
            wallpaperPending = true;
            AssetManager assets = getResources().getAssets();
            // The asset stream is closed as soon as setStream returns or throws.
            try (InputStream open = assets.open(photoAssetPath)) {
            
              WallpaperManager wpm = WallpaperManager.getInstance(this);
              wpm.setStream(open);
            }
            
            getActivityTitleForAnalytics();
            
          } catch (IOException ioe) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else {
        applyWallpaperViaIntent(position);
      }
    }
  }
  
  /**
   * Exports the photo to the public Pictures folder, finds its MediaStore content URI and offers
   * it to set-as handlers through a chooser. If no handler exists it uses SetWallpaperHelper's
   * fallback, or else it streams the asset directly.
   */
  private void applyWallpaperViaIntent(int position) {
    if (wallpaperSupported == true) {
      // export the photo and offer it to a set-as activity
      String photoAssetPath = null;
      photoAssetPath = getPhotoAssetPath(position);
      if (photoAssetPath != "") {
    	 Uri uri = exportPhotoToPictures(position, wallpaperSupported);
    	 File wallpaperFile = new File(uri.getPath());
    	 // Set-as handlers get a MediaStore content URI instead of the file path; null means the
    	 // exported file is not there.
    	 Uri contentUri = findMediaUri(this, wallpaperFile);

    	 if (contentUri != null) {
    	   Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);

           setAs.setDataAndType(contentUri, "image/*"); 
           setAs.putExtra("mimeType", "image/*"); 
           // Read and write grants let the chosen handler open the MediaStore entry.
           setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
           Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
           chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
           getActivityTitleForAnalytics();
        
           try {
             startActivity(chooser);
           } catch (ActivityNotFoundException e) {
             // When no activity can handle the chooser, SetWallpaperHelper's fallback comes before
             // the direct stream.
             if (SetWallpaperHelper.hasFallback()) {
               SetWallpaperHelper.showFallback(this);
             } else {
               try {
                 if (photoAssetPath != "") {
                   try {
                     wallpaperPending = true;
                     AssetManager assets = getResources().getAssets();
                     try (InputStream open = assets.open(photoAssetPath)) {
            
                       WallpaperManager wpm = WallpaperManager.getInstance(this);
                       wpm.setStream(open);
                     }

                     getActivityTitleForAnalytics();
            
                   } catch (IOException ioe) {
                     wallpaperPending = false;
                     Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                   }
                 }
               } catch (NullPointerException npe) {
               }
            }
     	  }
       }
      }
    }
  }
  
  /**
   * Looks up the image row whose DATA column equals the file's absolute path and returns the
   * content URI with that row id appended, so id 42 gives .../images/media/42. With no row it
   * inserts one when the file exists and returns the insert result; otherwise it returns null.
   */
  private static Uri findMediaUri(Context context, File file) {
	  String path = file.getAbsolutePath();
	  // A null cursor is allowed here; try-with-resources skips closing it, and the null check
	  // below covers it.
	  try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
      new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", 
      new String[] { path }, null)) {
      if (cursor != null && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return Uri.withAppendedPath(baseUri, "" + id);            
      } else {
        if (file.exists()) {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.DATA, path);
          return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
          return null;
        }
      }
    }
  }
  

  // Export photo to Pictures folder and notify media scanner and return file Uri for Intents
  private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
	 String photoAssetPath = "";
	 
	 photoAssetPath = getPhotoAssetPath(position);

	 Uri fileUri = null;
	 if (photoAssetPath != "") {
	   Uri assetUri = Uri.parse(photoAssetPath);
	   if (assetUri != null) {		
		  String assetFilename = assetUri.getLastPathSegment();
		  String name = assetFilename; //prefix
		  String ext = assetFilename.substring(assetFilename.lastIndexOf(".")); //suffix

	      if (isWallpaper) {
	        if (assetFilename != null && !"".equals(assetFilename)) {
	          ext = assetFilename.substring(assetFilename.lastIndexOf("."));
	          // With isWallpaper the asset name is swapped for "wallpaper" plus the original
	          // extension, so "beach.png" becomes "wallpaper.png".
	          name = "wallpaper";
	        } else {
	          name = "wallpaper";
	          ext = ".jpg";
	        }
	      } else {
	        if (assetFilename == null || "".equals(assetFilename)) {
	          name = "image";
	          ext = ".jpg";
	        }
	      }
	      	      
	      File destinationFolder = null;
	      File file = null;
	      // SDK 8 and later use the public Pictures directory; older builds build the same
	      // Pictures subpath under the external storage root.
	      if (Build.VERSION.SDK_INT >= 8) { /* FROYO */
	        destinationFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cute Laurra Girl Wallpaper");
	      } else {
	        String NEW_FOLDER = File.separator + "Pictures" + File.separator + "Cute Laurra Girl Wallpaper";
	        destinationFolder = new File(Environment.getExternalStorageDirectory() + NEW_FOLDER);
	      }
	      if (!destinationFolder.exists()) { 
	        destinationFolder.mkdirs();
	      }
	      
	      String destinationFileUriStr = destinationFolder.getAbsolutePath();
	      if (destinationFileUriStr != null) {
	        destinationFileUriStr = buildUniqueFileUri(destinationFileUriStr, name, ext);
	      }
	      if (destinationFileUriStr != null) {
	    	  fileUri = Uri.parse(destinationFileUriStr);
		      if (fileUri != null) {
			    file = new File(fileUri.getPath());
		      }
		  }

		  if (file != null) {
		    try {
		      // openFd throws IOException for an asset stored compressed, which the catch below
		      // handles.
		      AssetFileDescriptor afd = getResources().getAssets().openFd(photoAssetPath);
		    	
		      copyAssetToFile(afd, file);
		      // notify the media scanner about the new file
		      Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
		      sendBroadcast(mediaScanIntent);
		    } catch (IOException e) {
		      e.printStackTrace();
		      // no copy, or a partial one: drop it so it is never offered, and tell the user
		      file.delete();
		      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    }
		  }
	    }
	  }
	  // The URI is returned even after a failed copy; its file is then gone, so findMediaUri gives
	  // null and no chooser opens.
	  return fileUri;
  }

  private static String buildUniqueFileUri(String path, String filename, String extension) {
	// Create a valid filename string, ensuring the file does not exist
	String imageFilename = filename + extension;
	int count = 0;
	File file = new File(path, imageFilename);
	while (file.exists()) {
	  count++;
	  imageFilename = filename + count + extension;
	  file = new File(path, imageFilename);
	}
	
	String safeImageFileName = "file://" + path + File.separator + imageFilename;
	return safeImageFileName;
  }
  
  
  /**
   * Copies with an 8 KB buffer through buffered streams. A failure is logged and rethrown to the
   * caller, and the streams are closed in the finally block.
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File targetFile) throws IOException {
    //copy file from /assets to <pathToSave>
    InputStream fis = null;
    OutputStream fos = null;
    try {
      byte[] buffer = new byte[8192]; // Sensible buffer;
      fis = new BufferedInputStream(afd.createInputStream());
      fos = new BufferedOutputStream(new FileOutputStream(targetFile));
      // read returns -1 at the end, and each write covers only the r bytes just read.
      for (int r = fis.read(buffer); r != -1; r = fis.read(buffer)) {
        fos.write(buffer, 0, r);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (fis != null) {
          fis.close();
        }
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

 @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    
    // Written after the base class saves its state; onCreate and onRestoreInstanceState read it
    // back with true as the default.
    if (savedInstanceState != null) {
      // persist the setting for the captionsShown selection to restore in onCreate
      savedInstanceState.putBoolean(CAPTION_STATE_KEY, captionsShown);
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Set before the base class restores, so its restore code already sees the saved caption
    // state.
    if (savedInstanceState != null) {
      // restore the setting for the captionsShown selection
      captionsShown = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }
  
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
    
  /**
   * An inner class, so it reads and clears the activity's wallpaperPending flag; a wallpaper
   * change with the flag off shows nothing.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        // display a toast message
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
  
  /**
   * FragmentStatePagerAdapter drops off-screen fragments and keeps their saved state. fragmentRefs
   * maps positions to weak references, so the caption toggle can reach live fragments without
   * keeping them alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    
    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final int getCount() {
      // The page count is the length of the photo_files array, read from resources on each call.
      return getResources().getStringArray(R.array.Gallery162123_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      Resources r = getResources();
      Fragment fragment = null;
      if (r != null) {
        String[] photoAssets = r.getStringArray(R.array.Gallery162123_photo_files);
        String[] photoTitles = r.getStringArray(R.array.Gallery162123_photo_titles);
        String[] photoCaptions = r.getStringArray(R.array.Gallery162123_photo_captions);
        if (photoAssets != null && photoTitles != null && photoCaptions != null) {
          // No bounds check here; the titles and captions arrays need at least as many entries as
          // photo_files, or indexing them throws.
          String zoomAssetPath = "Gallery162123/gallery_834140_724619_162123/" + photoAssets[position];
          
          // The fragment starts with the caption state current at creation time. Later toggles
          // reach it through setCaptionVisible.
          fragment = PhotoViewerFragment.newInstance(zoomAssetPath, photoTitles[position], photoCaptions[position], captionsShown, captionProvider);
        }
      }
      return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      
      // The entry stays in the map but its reference is cleared, so the caption loop finds null
      // and skips the position.
      WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
      if (fragmentRef != null) {
        fragmentRef.clear();
      }
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      Object o = super.instantiateItem(container, position);
      if (o != null) {
        PhotoViewerFragment f = (PhotoViewerFragment) o;
        
        // Any older reference for this position is cleared before the new fragment is stored, so
        // the map holds one reference per position.
        WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
        if (fragmentRef != null) {
          fragmentRef.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(f));
      }
      
      return o;
    }
    
  }
}
