/*
 * Changes the goal number of one existing Record, chosen by the "name" intent extra. loadData
 * opens the store instance, loads every Record for a spinner, and looks up the single Record that
 * matches the goalNumber/0 criterion and that name. afterInit fills a disabled spinner with all
 * names, selects the edited lesson and prefills the number field with the "goalNumber" extra.
 * saveLesson writes the parsed number between realm.a() and realm.f(), then toasts and finishes.
 * The instance is closed in onDestroy.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.model.Record;
import com.allalia.amituofo.util.StringUtils;
import com.allalia.amituofo.view.ClearEditText;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class EditLessonActivity extends BaseActivity {
   /**
    * Opened in loadData, used by loadData and saveLesson, and closed in onDestroy.
    */
   private Realm realm;
   /**
    * Every Record, unfiltered; spinner positions follow this list's order.
    */
   private List<? extends Record> lessonList;
   /**
    * Lesson name from the intent; used for both the store lookup and the spinner selection.
    */
   private String name;
   /**
    * Prefilled goal value; 1 when the intent has no "goalNumber" extra.
    */
   private int goalNumber;
   /**
    * The Record being edited; it may be null, which saveLesson checks.
    */
   private Record lesson;
   private HashMap viewCache;

   static {
      new Companion(null);
   }

   /**
    * Lets the save button's listener call the private saveLesson.
    */
   public static final void access$onSaveClicked(EditLessonActivity activity) {
      activity.saveLesson();
   }

   /**
    * Validates the number field, writes the new goal to lesson, then reports success and closes.
    */
   private final void saveLesson() {
      ClearEditText numberEdit = (ClearEditText)this.findCachedView(R.id.lesson_num_edit_text);
      Intrinsics.checkExpressionValueIsNotNull(numberEdit, "lesson_num_edit_text");
      Toast toast;
      // Empty text only shows a toast; nothing is written and the screen stays open.
      if(StringUtils.isNullOrEmpty(numberEdit.getText().toString())) {
         toast = Toast.makeText(this, R.string.add_lesson_goal_empty, Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
      } else {
         Realm currentRealm = this.realm;
         if(currentRealm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("realm");
         }

         // The setGoalNumber change sits between realm.a() and realm.f() on the same instance; any
         // further edit to lesson belongs inside that pair.
         currentRealm.beginTransaction();
         Record currentLesson = this.lesson;
         // When no Record matched, nothing is changed, yet realm.f(), the success toast and
         // finish() still run.
         if(currentLesson != null) {
            ClearEditText goalEdit = (ClearEditText)this.findCachedView(R.id.lesson_num_edit_text);
            Intrinsics.checkExpressionValueIsNotNull(goalEdit, "lesson_num_edit_text");
            // parseInt turns "42" into 42; text that is not a number, or is outside the int range,
            // throws NumberFormatException, which cancels the transaction and keeps the screen open.
            try {
               currentLesson.setGoalNumber(Integer.parseInt(goalEdit.getText().toString()));
            } catch (NumberFormatException e) {
               currentRealm.cancelTransaction();
               Toast.makeText(this, R.string.add_lesson_goal_empty, Toast.LENGTH_SHORT).show();
               return;
            }
         }

         currentRealm = this.realm;
         if(currentRealm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("realm");
         }

         currentRealm.commitTransaction();
         toast = Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
         this.finish();
      }

   }

   @Override
   protected void initViews(Bundle savedInstanceState) {
      this.setContentView(R.layout.activity_edit_lesson);
      android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      this.initTintManager();
      // This screen's root is a ScrollView, which is what gets recoloured.
      ScrollView layout = (ScrollView)this.findCachedView(R.id.edit_lesson_layout);
      Intrinsics.checkExpressionValueIsNotNull(layout, "edit_lesson_layout");
      this.changeBackgroundColor(layout);
      ((Button)this.findCachedView(R.id.modify_lesson_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            EditLessonActivity.access$onSaveClicked(EditLessonActivity.this);
         }
      });
      ((Button)this.findCachedView(R.id.modify_lesson_back_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The back button leaves without touching the store.
            EditLessonActivity.this.finish();
         }
      });
   }

   /**
    * Caches each view after its first lookup; ids whose lookup returned null are looked up again
    * on later calls.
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
      // The store instance must be assigned before both queries below, which read it.
      Realm defaultRealm = Realm.getDefaultInstance();
      Intrinsics.checkExpressionValueIsNotNull(defaultRealm, "Realm.getDefaultInstance()");
      this.realm = defaultRealm;
      Realm currentRealm = this.realm;
      if(currentRealm == null) {
         Intrinsics.throwUninitializedPropertyAccessException("realm");
      }

      RealmQuery query = currentRealm.where(Record.class);
      Intrinsics.checkExpressionValueIsNotNull(query, "this.where(T::class.java)");
      // No criterion is applied, so every Record appears in the spinner.
      RealmResults results = query.findAll();
      Intrinsics.checkExpressionValueIsNotNull(results, "realm.where<Record>().findAll()");
      this.lessonList = results;
      String extra = this.getIntent().getStringExtra("name");
      Intrinsics.checkExpressionValueIsNotNull(extra, "intent.getStringExtra(\"name\")");
      this.name = extra;
      this.goalNumber = this.getIntent().getIntExtra("goalNumber", 1);
      currentRealm = this.realm;
      if(currentRealm == null) {
         Intrinsics.throwUninitializedPropertyAccessException("realm");
      }

      // A second, separate query finds the edited lesson by the goalNumber/0 criterion together
      // with the name.
      query = currentRealm.where(Record.class);
      Intrinsics.checkExpressionValueIsNotNull(query, "this.where(T::class.java)");
      query.greaterThan("goalNumber", 0);
      extra = this.name;
      if(extra == null) {
         Intrinsics.throwUninitializedPropertyAccessException("name");
      }

      query.equalTo("name", extra);
      this.lesson = (Record)query.findFirst();
   }

   @Override
   protected void afterInit() {
      List<? extends Record> lessons = this.lessonList;
      if(lessons == null) {
         Intrinsics.throwUninitializedPropertyAccessException("lessonList");
      }

      // Sized to the list so the name copy needs no regrowth.
      ArrayList lessonNames = new ArrayList(lessons.size());
      lessons = this.lessonList;
      if(lessons == null) {
         Intrinsics.throwUninitializedPropertyAccessException("lessonList");
      }

      for(Record record : lessons) {
         String lessonName = record.getName();
         // A null name becomes "", so the adapter never receives a null entry.
         if(lessonName == null) {
            lessonName = "";
         }

         lessonNames.add(lessonName);
      }

      // Adapter over the names with layout 17367048, plus the platform dropdown row for the open
      // list.
      ArrayAdapter adapter = new ArrayAdapter(this, 17367048, lessonNames);
      adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
      Spinner spinner = (Spinner)this.findCachedView(R.id.lesson_spinner);
      Intrinsics.checkExpressionValueIsNotNull(spinner, "lesson_spinner");
      spinner.setAdapter(adapter);
      lessons = this.lessonList;
      if(lessons == null) {
         Intrinsics.throwUninitializedPropertyAccessException("lessonList");
      }

      // Searches lessonList for the entry whose name equals this.name and stops at the first
      // match. For example, names [A, B, C] with name B give index 1, while name D gives index 0.
      int count = lessons.size();
      int index = 0;

      // Find the position of the edited lesson; falls back to the first entry
      while(true) {
         // No match: the selection falls back to the first entry.
         if(index >= count) {
            index = 0;
            break;
         }

         List<? extends Record> currentLessons = this.lessonList;
         if(currentLessons == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lessonList");
         }

         Record record = currentLessons.get(index);
         String currentName = this.name;
         if(currentName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("name");
         }

         if(Intrinsics.areEqual(currentName, record.getName())) {
            break;
         }

         ++index;
      }

      ((Spinner)this.findCachedView(R.id.lesson_spinner)).setSelection(index, true);
      spinner = (Spinner)this.findCachedView(R.id.lesson_spinner);
      Intrinsics.checkExpressionValueIsNotNull(spinner, "lesson_spinner");
      // Disabling the spinner keeps the lesson fixed; only the goal number can be changed on this
      // screen.
      spinner.setEnabled(false);
      spinner = (Spinner)this.findCachedView(R.id.lesson_spinner);
      Intrinsics.checkExpressionValueIsNotNull(spinner, "lesson_spinner");
      // Visibility 0 is View.VISIBLE, so the spinner is shown but cannot be used.
      spinner.setVisibility(0);
      ((ClearEditText)this.findCachedView(R.id.lesson_num_edit_text)).setText("" + String.valueOf(this.goalNumber));
      ((ClearEditText)this.findCachedView(R.id.lesson_num_edit_text)).setSelection(((ClearEditText)this.findCachedView(R.id.lesson_num_edit_text)).length());
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Closes the instance opened in loadData after super.onDestroy.
      Realm currentRealm = this.realm;
      if(currentRealm == null) {
         Intrinsics.throwUninitializedPropertyAccessException("realm");
      }

      currentRealm.close();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      // The up arrow (android.R.id.home) finishes without saving.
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
