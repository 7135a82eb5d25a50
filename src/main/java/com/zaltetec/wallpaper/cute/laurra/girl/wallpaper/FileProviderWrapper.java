package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Content URIs for files in the app's files folder, from the FileProvider the manifest declares.
 */
public class FileProviderWrapper {

  public static Uri getUriForFile(Context context, String authority, File file) {
    return FileProvider.getUriForFile(context, authority, file);
  }
}
