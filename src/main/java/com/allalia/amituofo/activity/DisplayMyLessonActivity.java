/*
 * Lists stored Record rows in a ListView through LessonDisplayAdapter. loadData opens the store
 * instance, and refreshLessonList queries Record with a goalNumber/0 criterion and the createTime
 * ordering. The list is built in afterInit and rebuilt on every onResume, so lessons added in
 * AddLessonActivity, which the menu opens, appear on return. The instance is closed in onDestroy.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.LessonDisplayAdapter;
import com.allalia.amituofo.model.Record;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.HashMap;
import java.util.List;

public final class DisplayMyLessonActivity extends BaseActivity {
   /**
    * Assigned in loadData and used by every refresh, so loadData must run before
    * refreshLessonList; closed in onDestroy.
    */
   private Realm realm;
   /**
    * Holds the latest query result and is replaced on every refresh.
    */
   private List<? extends Record> lessonList;
   private HashMap viewCache;

   static {
      // The Companion instance is created and discarded; it has no members beyond its
      // constructors.
      new Companion(null);
   }

   /**
    * Builds a new query and a new adapter on each call instead of updating the old adapter, so the
    * ListView always shows the current result.
    */
   private final void refreshLessonList() {
      Realm currentRealm = this.realm;
      if(currentRealm == null) {
         Intrinsics.throwUninitializedPropertyAccessException("realm");
      }

      RealmQuery query = currentRealm.where(Record.class);
      Intrinsics.checkExpressionValueIsNotNull(query, "this.where(T::class.java)");
      // Restricts the query with the "goalNumber" field and 0, then applies the "createTime"
      // ordering to the result.
      query.greaterThan("goalNumber", 0);
      RealmResults results = query.findAll().sort("createTime");
      Intrinsics.checkExpressionValueIsNotNull(results, "realm.where<Record>().gr\u2026dAll().sort(\"createTime\")");
      this.lessonList = results;
      ListView listView = (ListView)this.findCachedView(R.id.edit_lesson_list_view);
      Intrinsics.checkExpressionValueIsNotNull(listView, "edit_lesson_list_view");
      List<? extends Record> lessons = this.lessonList;
      if(lessons == null) {
         Intrinsics.throwUninitializedPropertyAccessException("lessonList");
      }

      // Each row is inflated from layout R.layout.lesson_display_item by LessonDisplayAdapter.
      listView.setAdapter(new LessonDisplayAdapter(this, R.layout.lesson_display_item, lessons));
   }

   @Override
   protected void initViews(Bundle savedInstanceState) {
      this.setContentView(R.layout.activity_display_my_lesson);
      android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      this.initTintManager();
      LinearLayout layout = (LinearLayout)this.findCachedView(R.id.display_my_lesson_layout);
      Intrinsics.checkExpressionValueIsNotNull(layout, "display_my_lesson_layout");
      this.changeBackgroundColor(layout);
   }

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
      // The instance from Realm.getDefaultInstance() is kept for the activity's lifetime and closed only in onDestroy.
      Realm defaultRealm = Realm.getDefaultInstance();
      Intrinsics.checkExpressionValueIsNotNull(defaultRealm, "Realm.getDefaultInstance()");
      this.realm = defaultRealm;
   }

   @Override
   protected void afterInit() {
      // Fills the list first, then shows a long toast (duration 1).
      this.refreshLessonList();
      Toast toast = Toast.makeText(this, R.string.my_lesson_tip, Toast.LENGTH_LONG);
      toast.show();
      Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      Intrinsics.checkParameterIsNotNull(menu, "menu");
      this.getMenuInflater().inflate(R.menu.activity_display_my_lesson, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      Realm currentRealm = this.realm;
      if(currentRealm == null) {
         Intrinsics.throwUninitializedPropertyAccessException("realm");
      }

      currentRealm.close();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      switch(item.getItemId()) {
      // The up arrow (android.R.id.home) simply finishes this screen.
      case android.R.id.home:
         this.finish();
         return true;
      // Opens AddLessonActivity with no extras; onResume refreshes the list on return.
      case R.id.action_add_lesson:
         org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, AddLessonActivity.class, new Pair[0]);
         return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      // Refreshes before super.onResume, so the list is rebuilt each time the screen comes back to
      // the foreground.
      this.refreshLessonList();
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
