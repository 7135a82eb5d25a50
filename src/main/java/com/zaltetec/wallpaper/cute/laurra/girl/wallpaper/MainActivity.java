/*
 * Builds the launcher list from two parallel arrays, one of screen classes and one of title
 * resources, resolving each title to a string and showing them in a plain list; a tap starts the
 * gallery screen at the tapped row's position.
 */
package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: lists the galleries by title; a tap opens that gallery.
 */
public class MainActivity extends AndromoActivity {

  /**
   * GALLERIES and GALLERY_TITLES must keep the same order and length: the list shows titles, but a
   * tap indexes this array by row position.
   */
  private static final Class<?>[] GALLERIES = {
      Gallery162123_Content.class, Gallery162124_Content.class, Gallery162158_Content.class,
      Gallery162178_Content.class, Gallery162181_Content.class };

  private static final int[] GALLERY_TITLES = {
      R.string.Gallery162123_activity_title, R.string.Gallery162124_activity_title,
      R.string.Gallery162158_activity_title, R.string.Gallery162178_activity_title,
      R.string.Gallery162181_activity_title };

  @Override
  protected void setContentView() {
    setContentView(R.layout.main);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Must come first: the base onCreate calls setContentView(), so the list does not exist before
    // it.
    super.onCreate(savedInstanceState);
    String[] titles = new String[GALLERY_TITLES.length];
    for (int i = 0; i < titles.length; i++) {
      titles[i] = getString(GALLERY_TITLES[i]);
    }
    ListView list = (ListView) findViewById(R.id.list);
    list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row position maps straight to the class, e.g. the third row (position 2) starts
        // Gallery162158_Content.
        startActivity(new Intent(MainActivity.this, GALLERIES[position]));
      }
    });
  }
}
