/*
 * Shows two texts passed in by the launching intent: the "original" extra in one TextView and the
 * "notes" extra in another. loadData copies both extras into fields and initViews writes them to
 * the views, so initViews depends on loadData having run first. The up arrow finishes the screen,
 * and the lifecycle overrides only forward to the superclass.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allalia.amituofo.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class DisplayNotesActivity extends BaseActivity {
   /**
    * Text from the "original" intent extra, shown in display_notes_original_text_view.
    */
   private String original;
   /**
    * Text from the "notes" intent extra, shown in display_notes_text_view.
    */
   private String notes;
   private HashMap viewCache;

   static {
      new Companion(null);
   }

   @Override
   protected void initViews(Bundle savedInstanceState) {
      this.setContentView(R.layout.activity_display_notes);
      android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      this.initTintManager();
      LinearLayout layout = (LinearLayout)this.findCachedView(R.id.display_notes_layout);
      Intrinsics.checkExpressionValueIsNotNull(layout, "display_notes_layout");
      this.changeBackgroundColor(layout);
      TextView originalView = (TextView)this.findCachedView(R.id.display_notes_original_text_view);
      Intrinsics.checkExpressionValueIsNotNull(originalView, "display_notes_original_text_view");
      // If loadData has not set the field yet, this reaches the throwUninitializedPropertyAccessException branch with the field name
      // instead of showing text.
      String text = this.original;
      if(text == null) {
         Intrinsics.throwUninitializedPropertyAccessException("original");
      }

      originalView.setText(text);
      TextView notesView = (TextView)this.findCachedView(R.id.display_notes_text_view);
      Intrinsics.checkExpressionValueIsNotNull(notesView, "display_notes_text_view");
      text = this.notes;
      if(text == null) {
         Intrinsics.throwUninitializedPropertyAccessException("notes");
      }

      notesView.setText(text);
   }

   /**
    * Caches each view after the first lookup; a null lookup is stored but still looked up again,
    * because get cannot tell it from a miss.
    */
   public View findCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(viewId));
      if(view == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   @Override
   protected void loadData() {
      // Both extras are read by key and their results passed to checkExpressionValueIsNotNull together with the call text.
      String extra = this.getIntent().getStringExtra("original");
      Intrinsics.checkExpressionValueIsNotNull(extra, "intent.getStringExtra(\"original\")");
      this.original = extra;
      extra = this.getIntent().getStringExtra("notes");
      Intrinsics.checkExpressionValueIsNotNull(extra, "intent.getStringExtra(\"notes\")");
      this.notes = extra;
   }

   @Override
   protected void afterInit() {
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      // The up arrow (android.R.id.home) finishes the screen; other items go to the superclass.
      if(item.getItemId() == android.R.id.home) {
         this.finish();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
