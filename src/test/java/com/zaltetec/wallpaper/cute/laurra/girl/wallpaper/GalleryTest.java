/*
 * Runs every test once for each launcher row from 0 to 4, reaching each gallery screen by tapping
 * its row in MainActivity and following the intent that the tap starts. galleryIntent records the
 * tapped row's title and the gallery code parsed from the started class name; that code then names
 * the resource arrays and asset folder the helpers read. open builds the screen and idles the main
 * looper; page, caption, swipe and contextMenuItem drive and inspect the live pager, and the
 * assert helpers check the intents the screen starts against the photo's asset bytes.
 */
package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adnetwork.BannerView;

/**
 * What each of the five gallery screens does, opened from the launcher's list.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

  /**
   * The permission the set-as-wallpaper path needs; tests either grant it up front or answer the
   * request by hand.
   */
  private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  @ParameterizedRobolectricTestRunner.Parameters(name = "list item {0}")
  public static Collection<Object[]> galleries() {
    // One parameter per row of MainActivity's list; a position with no row would fail in
    // performItemClick.
    return Arrays.asList(new Object[][] {{0}, {1}, {2}, {3}, {4}});
  }

  private final int listPosition;
  private final Application app = RuntimeEnvironment.getApplication();
  private String listTitle;
  /**
   * Digits between "Gallery" and "_Content" in the opened class name; set by galleryIntent and
   * used by every asset and array helper.
   */
  private String code;
  /**
   * Replaced on each open; kept so a test can recreate the same screen.
   */
  private ActivityController<? extends Activity> controller;

  public GalleryTest(int listPosition) {
    this.listPosition = listPosition;
  }

  /**
   * Each test has an application and folders of its own, while FileProvider and Glide keep theirs
   * in statics from the test before: both start anew, as in a new process.
   */
  @Before
  public void startLibrariesAnew() throws Exception {
    // FileProvider's private static cache; clearing it makes the next URI lookup start afresh for
    // this test's application.
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
    // Glide's private static tearDown drops its singleton, so the next Glide.with builds a new one
    // for this test.
    Method tearDown = Glide.class.getDeclaredMethod("tearDown");
    tearDown.setAccessible(true);
    tearDown.invoke(null);
  }

  // ---- browsing ----

  @Test
  public void opensFromLauncherAndPagesThroughEveryPhoto() throws Exception {
    // Null extras: the gallery opens with the intent exactly as the list tap produced it.
    AppCompatActivity gallery = open(null);
    // The toolbar title must match the text of the row that was tapped.
    assertEquals(listTitle, ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle().toString());
    String[] titles = array("titles");
    String[] captions = array("captions");
    // At least two photos, so the loop swipes at least once.
    assertTrue(titles.length > 1);
    for (int i = 0; i < titles.length; i++) {
      // Each swipe moves exactly one page, so the current item always equals i.
      assertEquals(i, pager(gallery).getCurrentItem());
      View page = page(gallery, i);
      assertEquals(captions[i], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
      // Waits for Glide's load to land before reading the bitmap.
      Bitmap bitmap = loadedBitmap((ImageView) page.findViewById(R.id.photo));
      // GlideConfiguration, named in the manifest, asks for ARGB_8888 over Glide's RGB_565 default
      assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
      // No swipe after the last photo, since swipe asserts that the page moved.
      if (i + 1 < titles.length) {
        swipe(gallery);
      }
    }
  }

  @Test
  public void indexExtraOpensThatPhotoAndMinusOneTheFirst() {
    // The "index_position" extra picks the starting page: 2 opens the third photo, while -1 falls
    // back to page 0.
    Bundle last = new Bundle();
    last.putInt("index_position", 2);
    assertEquals(2, pager(open(last)).getCurrentItem());
    Bundle none = new Bundle();
    none.putInt("index_position", -1);
    assertEquals(0, pager(open(none)).getCurrentItem());
  }

  // ---- captions ----

  @Test
  public void captionsMenuHidesAndShowsCaptionsOfLiveAndLaterPages() {
    AppCompatActivity gallery = open(null);
    // The first click hides captions; pages 0 and 1 are both live, the second as the current
    // page's neighbour.
    assertTrue(shadowOf(gallery).clickMenuItem(R.id.captions));
    assertEquals(View.GONE, caption(gallery, 0).getVisibility());
    assertEquals(View.GONE, caption(gallery, 1).getVisibility());
    swipe(gallery);
    swipe(gallery);
    // Page 2 was built after the click, so its hidden state comes from the fragment arguments, not
    // from the live toggle.
    assertEquals(View.GONE, caption(gallery, 2).getVisibility());
    assertTrue(shadowOf(gallery).clickMenuItem(R.id.captions));
    // The second click shows captions again on both live pages.
    assertEquals(View.VISIBLE, caption(gallery, 2).getVisibility());
    assertEquals(View.VISIBLE, caption(gallery, 1).getVisibility());
  }

  @Test
  public void hiddenCaptionsStayHiddenAfterRecreation() {
    AppCompatActivity gallery = open(null);
    // Hide, then recreate: restored pages must read the hidden state from their saved arguments.
    shadowOf(gallery).clickMenuItem(R.id.captions);
    controller.recreate();
    // Lets the recreated pager attach its pages before they are looked up.
    idle();
    AppCompatActivity recreated = (AppCompatActivity) controller.get();
    // Checks that a new activity instance was made.
    assertNotSame(gallery, recreated);
    assertEquals(View.GONE, caption(recreated, 0).getVisibility());
    assertEquals(View.GONE, caption(recreated, 1).getVisibility());
  }

  // ---- share ----

  @Test
  public void toolbarAndContextMenuShareSendTheCurrentPhoto() throws Exception {
    AppCompatActivity gallery = open(null);
    // Moves to page 1, so the shared bytes must be photo 1's, not the first photo's.
    swipe(gallery);
    assertTrue(shadowOf(gallery).clickMenuItem(R.id.share));
    assertSharesPhoto(1, shadowOf(gallery).getNextStartedActivity());

    // Context menu group 3 must share the same photo as the toolbar item.
    contextMenuItem(gallery, 1, 3);
    assertSharesPhoto(1, shadowOf(gallery).getNextStartedActivity());
  }

  @Test
  public void shareStartsNothingWhenThePhotoCannotBeCopied() throws Exception {
    AppCompatActivity gallery = open(null);
    // a plain file stands where the files folder goes, so the copy to share cannot be written
    File files = gallery.getFilesDir();
    // Both steps must succeed, or the failing-copy case would not be set up.
    assertTrue(files.delete() && files.createNewFile());
    assertTrue(shadowOf(gallery).clickMenuItem(R.id.share));
    // Neither the toolbar item nor the context menu may start a chooser when the copy fails.
    assertNull(shadowOf(gallery).getNextStartedActivity());
    contextMenuItem(gallery, 0, 3);
    assertNull(shadowOf(gallery).getNextStartedActivity());
  }

  // ---- set as wallpaper ----

  @Test
  public void setAsWallpaperExportsThePhotoAndOffersItToSetAs() throws Exception {
    // Granted first, so the click exports at once with no permission request.
    shadowOf(app).grantPermissions(STORAGE);
    AppCompatActivity gallery = open(null);
    swipe(gallery);
    assertTrue(shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper));
    // The first export is named wallpaper.png; the second below finds that name taken and uses
    // wallpaper1.png.
    assertSetAsOffered(gallery, 1, "wallpaper.png");
    // a second export takes the next free name; the context menu's entry does the same
    contextMenuItem(gallery, 1, 1);
    assertSetAsOffered(gallery, 1, "wallpaper1.png");
  }

  @Test
  public void setAsWallpaperAsksForStorageFirstAndSetsOnlyWhenGranted() throws Exception {
    AppCompatActivity gallery = open(null);
    ShadowActivity shadow = shadowOf(gallery);
    shadow.clickMenuItem(R.id.set_as_wallpaper);
    // Without the permission the click asks for it with request code 2 and exports nothing.
    assertEquals(2, shadow.getLastRequestedPermission().requestCode);
    // Drops anything the click started, so later checks see only what follows.
    shadow.clearNextStartedActivities();

    // A denied answer to request 2 must start nothing.
    gallery.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
    assertNull(shadow.getNextStartedActivity());

    // when a rationale is due, the dialog comes first and its positive button asks
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    shadow.clickMenuItem(R.id.set_as_wallpaper);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(gallery.getString(R.string.file_save_permission_request),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // The negative button only dismisses the dialog, with no new request.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
    shadow.clickMenuItem(R.id.set_as_wallpaper);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // The positive button issued the request, again with code 2.
    assertEquals(2, shadow.getLastRequestedPermission().requestCode);
    shadow.clearNextStartedActivities();

    shadowOf(app).grantPermissions(STORAGE);
    // Once granted, the pending export runs for the current photo, page 0.
    gallery.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertSetAsOffered(gallery, 0, "wallpaper.png");
  }

  @Test
  public void withNoAppForSetAsTheWallpaperIsSetFromTheAsset() throws Exception {
    shadowOf(app).grantPermissions(STORAGE);
    // With activity checks on, starting an intent that no activity resolves fails, so the set-as
    // chooser cannot open and the screen must set the wallpaper itself.
    shadowOf(app).checkActivities(true);
    AppCompatActivity gallery = open(null);
    swipe(gallery);
    shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
    // The WallpaperManager shadow keeps the bitmap last set for the system wallpaper.
    Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    assertNotNull(wallpaper);
    // One pixel compared with photo 1 decoded straight from its asset.
    assertEquals(assetBitmap(1).getPixel(0, 0), wallpaper.getPixel(0, 0));
    // No toast yet: the success message waits for the broadcast.
    assertNull(ShadowToast.getTextOfLatestToast());

    // The broadcast that follows the screen's own change brings the success toast.
    gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    idle();
    assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    // a change that the screen did not start shows nothing more
    ShadowToast.reset();
    gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    idle();
    // A second broadcast, with no change by the screen behind it, must show nothing.
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  // ---- banner, up, detail style ----

  @Test
  public void delayedLoadReplacesTheBannerWithOneStandIn() {
    Intent intent = galleryIntent();
    // Only created, so the ad load that onCreate posts has not yet run.
    controller = Robolectric.buildActivity(galleryClass(intent), intent).create();
    LinearLayout adLayout = (LinearLayout) controller.get().findViewById(R.id.contentAdLayout);
    // Inflation alone already puts one view in the ad layout.
    assertEquals(1, adLayout.getChildCount());
    View first = adLayout.getChildAt(0);
    controller.start().postCreate(null).resume().visible();
    // Running the posted work triggers the delayed ad load.
    idle();
    // Still one child after the load, and it must be a different BannerView from the first.
    assertEquals(1, adLayout.getChildCount());
    assertTrue(adLayout.getChildAt(0) instanceof BannerView);
    assertNotSame(first, adLayout.getChildAt(0));
  }

  @Test
  public void upOpensTheGalleryListAndClosesTheGallery() {
    AppCompatActivity gallery = open(null);
    ActionBar bar = gallery.getSupportActionBar();
    // Home-as-up is shown because the gallery's parent screen can be reached.
    assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
    Intent up = shadowOf(gallery).getNextStartedActivity();
    // Up must start MainActivity with CLEAR_TOP and finish the gallery.
    assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
    assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertTrue(gallery.isFinishing());
  }

  @Test
  public void galleryUsesThePinnedDetailStyle() {
    AppCompatActivity gallery = open(null);
    int[] attr = {android.support.v7.appcompat.R.attr.colorPrimary};
    // Defaults 0 and 1 differ, so if either side lacks colorPrimary the assertion fails.
    TypedArray pinned = gallery.obtainStyledAttributes(R.style.DetailOverrides_PinnedNoImage, attr);
    TypedArray applied = gallery.getTheme().obtainStyledAttributes(attr);
    assertEquals(pinned.getColor(0, 0), applied.getColor(0, 1));
  }

  // ---- helpers ----

  private Intent galleryIntent() {
    // setup runs the full lifecycle, so the list has its adapter and rows.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView list = (ListView) main.findViewById(R.id.list);
    listTitle = list.getAdapter().getItem(listPosition).toString();
    // The tap's intent is read back from the shadow, not launched.
    shadowOf(list).performItemClick(listPosition);
    Intent intent = shadowOf(main).getNextStartedActivity();
    String name = intent.getComponent().getClassName();
    // e.g. a class name ending in Gallery162158_Content gives the code "162158".
    code = name.substring(name.lastIndexOf("Gallery") + "Gallery".length(), name.lastIndexOf("_Content"));
    return intent;
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> galleryClass(Intent intent) {
    try {
      // Loads the class the intent names, so no test refers to a gallery class directly.
      return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  private AppCompatActivity open(Bundle extras) {
    Intent intent = galleryIntent();
    if (extras != null) {
      intent.putExtras(extras);
    }
    // setup drives the screen from create to visible; idle then runs posted work.
    controller = Robolectric.buildActivity(galleryClass(intent), intent).setup();
    idle();
    return (AppCompatActivity) controller.get();
  }

  private static void idle() {
    // Advances the main looper 100 ms, running everything due in that window, such as posted
    // runnables.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private String[] array(String kind) {
    // e.g. code 162123 and kind "titles" name the array Gallery162123_photo_titles.
    int id = app.getResources().getIdentifier("Gallery" + code + "_photo_" + kind, "array", app.getPackageName());
    return app.getResources().getStringArray(id);
  }

  private String assetPath(int index) {
    // The gallery code names both folders; the file name comes from that gallery's files array at
    // the index.
    return "Gallery" + code + "/gallery_834140_724619_" + code + "/" + array("files")[index];
  }

  private byte[] assetBytes(int index) throws IOException {
    return readAll(app.getAssets().open(assetPath(index)));
  }

  private Bitmap assetBitmap(int index) throws IOException {
    // Decoded by the platform rather than by Glide, for comparing pixels with the set wallpaper.
    return ((BitmapDrawable) Drawable.createFromStream(app.getAssets().open(assetPath(index)), null)).getBitmap();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Reads up to 4096 bytes at a time until read returns -1.
    for (int n; (n = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toByteArray();
  }

  private static PhotoViewPager pager(Activity gallery) {
    return (PhotoViewPager) gallery.findViewById(R.id.pager);
  }

  /** The live page that shows the given photo's title. */
  private View page(Activity gallery, int index) {
    String title = array("titles")[index];
    PhotoViewPager pager = pager(gallery);
    // Only pages near the current one are attached, and child order need not follow page order, so
    // pages are matched by title.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View child = pager.getChildAt(i);
      if (title.equals(((TextView) child.findViewById(R.id.photo_title)).getText().toString())) {
        return child;
      }
    }
    throw new AssertionError("no live page shows " + title);
  }

  private View caption(Activity gallery, int index) {
    return page(gallery, index).findViewById(R.id.caption);
  }

  /** A swipe to the next page, as a finger drags it. */
  private static void swipe(Activity gallery) {
    PhotoViewPager pager = pager(gallery);
    int next = pager.getCurrentItem() + 1;
    assertTrue(pager.beginFakeDrag());
    // Ten drags of a tenth of the width each move the pager a full page to the left.
    for (int i = 0; i < 10; i++) {
      pager.fakeDragBy(-pager.getWidth() / 10f);
    }
    pager.endFakeDrag();
    // the frames that settle the page after the finger lifts
    for (int frame = 0; frame < 3; frame++) {
      idle();
      pager.computeScroll();
    }
    assertEquals(next, pager.getCurrentItem());
  }

  private static Bitmap loadedBitmap(ImageView photo) throws InterruptedException {
    // Up to 200 tries of 10 ms, about two seconds, as Glide decodes off the main thread and
    // delivers on the main looper.
    for (int tries = 0; tries < 200 && !(photo.getDrawable() instanceof GlideBitmapDrawable); tries++) {
      Thread.sleep(10);
      idle();
    }
    assertTrue(photo.getDrawable() instanceof GlideBitmapDrawable);
    return ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
  }

  /** Long-presses the photo of the given page and picks the context menu item of the group. */
  private void contextMenuItem(Activity gallery, int page, int groupId) {
    // The long press opens the context menu that the page registered for its photo; it shows as an
    // AlertDialog.
    assertTrue(page(gallery, page).findViewById(R.id.photo).performLongClick());
    android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
    for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
      // Items are found by group id, not by list position.
      if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getGroupId() == groupId) {
        shadowOf(menu).clickOnItem(i);
        idle();
        return;
      }
    }
    throw new AssertionError("no context menu item in group " + groupId);
  }

  private void assertSharesPhoto(int index, Intent chooser) throws IOException {
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/*", send.getType());
    // The receiving app needs the read grant to open the content URI.
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", stream.getScheme());
    // The provider's authority is the package name plus ".provider"; the bytes read through it
    // must match the asset.
    assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
    assertArrayEquals(assetBytes(index), readAll(app.getContentResolver().openInputStream(stream)));
  }

  private void assertSetAsOffered(Activity gallery, int index, String fileName) throws IOException {
    List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
    // The latest insert belongs to the export just made.
    ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
    File exported = new File(insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
    // the file lies in a subfolder of the public Pictures folder, under the given name
    assertEquals(fileName, exported.getName());
    // The file's grandparent must be the public Pictures folder, so it sits one folder below it.
    assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile(),
        exported.getParentFile().getParentFile().getAbsoluteFile());
    assertArrayEquals(assetBytes(index), readAll(new java.io.FileInputStream(exported)));
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
    // The set-as data ends in the insert count, e.g. /2 after the second export.
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + inserts.size(), setAs.getData().toString());
  }
}
