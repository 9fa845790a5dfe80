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

import com.allalia.amituofo.R$id;

import d.y.d.e_2;
import d.y.d.g_2;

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
      this.setContentView(2131427381);
      android.support.v7.app.a_2 actionBar = this.h();
      if(actionBar != null) {
         actionBar.d(true);
      }

      this.initTintManager();
      LinearLayout layout = (LinearLayout)this.findCachedView(R$id.display_notes_layout);
      g_2.a(layout, "display_notes_layout");
      this.changeBackgroundColor(layout);
      TextView originalView = (TextView)this.findCachedView(R$id.display_notes_original_text_view);
      g_2.a(originalView, "display_notes_original_text_view");
      // If loadData has not set the field yet, this reaches the g_2.c branch with the field name
      // instead of showing text.
      String text = this.original;
      if(text == null) {
         g_2.c("original");
      }

      originalView.setText(text);
      TextView notesView = (TextView)this.findCachedView(R$id.display_notes_text_view);
      g_2.a(notesView, "display_notes_text_view");
      text = this.notes;
      if(text == null) {
         g_2.c("notes");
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
      // Both extras are read by key and their results passed to g_2.a together with the call text.
      String extra = this.getIntent().getStringExtra("original");
      g_2.a(extra, "intent.getStringExtra(\"original\")");
      this.original = extra;
      extra = this.getIntent().getStringExtra("notes");
      g_2.a(extra, "intent.getStringExtra(\"notes\")");
      this.notes = extra;
   }

   @Override
   protected void afterInit() {
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      g_2.b(item, "item");
      // The up arrow (android.R.id.home) finishes the screen; other items go to the superclass.
      if(item.getItemId() == 16908332) {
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

      public Companion(e_2 $constructor_marker) {
         this();
      }
   }
}
