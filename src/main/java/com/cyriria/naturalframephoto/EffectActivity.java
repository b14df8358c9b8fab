/*
 * Shows R.array.effects as a plain text list and closes on the first tap, reporting that row's
 * position. Back sets no result, so the caller gets RESULT_CANCELED instead.
 */
package com.cyriria.naturalframephoto;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the effects in the order of EditorActivity.runEffect. A choice answers with RESULT_EFFECT
 * and its index in the "EFFECT" extra; RESULT_EFFECT is neither RESULT_OK nor RESULT_CANCELED, so
 * EditorActivity does not take it for a camera shot, which also comes back as request 1.
 */
public class EffectActivity extends ListActivity {

  public static final int RESULT_EFFECT = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
        getResources().getStringArray(R.array.effects)));
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    Intent intentback = new Intent();
    // The position counts from 0 in the array's order, so reordering R.array.effects changes what
    // each index means to the caller.
    intentback.putExtra("EFFECT", position);
    setResult(RESULT_EFFECT, intentback);
    finish();
  }
}
