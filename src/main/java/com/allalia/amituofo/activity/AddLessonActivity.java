/*
 * Sets a goal number on an existing lesson record stored in Realm. loadData opens the default
 * Realm instance, and afterInit fills the spinner with the names of all Record objects sorted by
 * type. Both buttons go through saveGoalNumber, which writes the number only when the chosen
 * record has no positive goal yet. Every method shares the one Realm field, which is closed in
 * onDestroy, so loadData must run before any of them touches it.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.model.Record;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.StringUtils;
import com.allalia.amituofo.view.ClearEditText;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

public final class AddLessonActivity extends BaseActivity {
    /**
     * Assigned in loadData and closed in onDestroy; any access while it is still null throws the
     * uninitialized-property exception.
     */
    private Realm realm;
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Companion companion = new Companion();
    }

    // Sets the goal of the selected lesson if it has none yet.
    private final boolean saveGoalNumber() {
        Toast makeText;
        int messageId;
        // Returns true only after a commit. Empty text shows add_lesson_goal_empty. No spinner
        // selection returns false without a toast. A record whose goal is above 0 shows
        // add_lesson_goal_exists. Otherwise the number is parsed and written inside a transaction.
        EditText editText = (ClearEditText) findViewCached(R.id.add_lesson_num_edit_text);
        Intrinsics.checkExpressionValueIsNotNull(editText, "add_lesson_num_edit_text");
        if (StringUtils.isNullOrEmpty(editText.getText().toString())) {
            messageId = R.string.add_lesson_goal_empty;
        } else {
            Realm currentRealm = this.realm;
            if (currentRealm == null) {
                Intrinsics.throwUninitializedPropertyAccessException("realm");
                throw null;
            }
            RealmQuery query = currentRealm.where(Record.class);
            Intrinsics.checkExpressionValueIsNotNull(query, "this.where(T::class.java)");
            Spinner spinner = (Spinner) findViewCached(R.id.add_lesson_spinner);
            Intrinsics.checkExpressionValueIsNotNull(spinner, "add_lesson_spinner");
            if (spinner.getSelectedItem() == null) {
                return false;
            }
            query.equalTo("name", spinner.getSelectedItem().toString());
            Record record = (Record) query.findFirst();
            // A missing record counts as goal 0, so the transaction still opens and commits, with
            // nothing set, when findFirst returns null. A goal of 0 or -3 passes this check; 108
            // does not.
            if ((record != null ? record.getGoalNumber() : 0) <= 0) {
                Realm transactionRealm = this.realm;
                if (transactionRealm == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("realm");
                    throw null;
                }
                transactionRealm.beginTransaction();
                if (record != null) {
                    EditText editText2 = (ClearEditText) findViewCached(R.id.add_lesson_num_edit_text);
                    Intrinsics.checkExpressionValueIsNotNull(editText2, "add_lesson_num_edit_text");
                    // Integer.parseInt throws NumberFormatException for text that is not an int,
                    // including values beyond int range; the transaction is then cancelled.
                    try {
                        record.setGoalNumber(Integer.parseInt(editText2.getText().toString()));
                    } catch (NumberFormatException e) {
                        // Cancelling before the return closes the open transaction, so no write
                        // stays pending on this Realm after a bad number.
                        transactionRealm.cancelTransaction();
                        Toast.makeText(this, R.string.add_lesson_goal_empty, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                Realm commitRealm = this.realm;
                if (commitRealm == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("realm");
                    throw null;
                }
                commitRealm.commitTransaction();
                makeText = Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT);
                makeText.show();
                Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText…         show()\n        }");
                return true;
            }
            messageId = R.string.add_lesson_goal_exists;
        }
        makeText = Toast.makeText(this, messageId, Toast.LENGTH_SHORT);
        makeText.show();
        Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText…         show()\n        }");
        return false;
    }

    private final void saveAndFinish() {
        // Closes the screen only when saveGoalNumber committed. On any other result the screen
        // stays open and the number field is cleared.
        if (saveGoalNumber()) {
            finish();
        } else {
            ((ClearEditText) findViewCached(R.id.add_lesson_num_edit_text)).setText("");
        }
    }

    private final void saveAndContinue() {
        // The result is ignored. The number field is cleared whether or not the save worked, and
        // the screen stays open for the next lesson.
        saveGoalNumber();
        ((ClearEditText) findViewCached(R.id.add_lesson_num_edit_text)).setText("");
    }

    private final void showHelpSnackbar() {
        // The Snackbar sits over the layout and tells the user on which screens chant names,
        // mantras and sutras are added. Its action uses DismissClickListener, whose onClick is
        // empty, so the Snackbar's own dismissal on an action click is all that happens.
        Snackbar snackbar = Snackbar.make((ScrollView) findViewCached(R.id.add_lesson_layout), ChineseConverter.INSTANCE.toLocalChinese("佛号、佛咒在念佛页面添加，佛经在念经页面添加"), -2);
        snackbar.setAction(ChineseConverter.INSTANCE.toLocalChinese("确定"), DismissClickListener.INSTANCE);
        snackbar.show();
    }

    /* 重写 */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // add_lesson_button saves and keeps the screen open for more entries, and
        // add_lesson_back_button saves and closes the screen only on success.
        setContentView(R.layout.activity_add_lesson);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        ScrollView scrollView = (ScrollView) findViewCached(R.id.add_lesson_layout);
        Intrinsics.checkExpressionValueIsNotNull(scrollView, "add_lesson_layout");
        changeBackgroundColor(scrollView);        ((Button) findViewCached(R.id.add_lesson_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                saveAndContinue();
            }
        });
        ((Button) findViewCached(R.id.add_lesson_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                saveAndFinish();
            }
        });
    }

    /* 重写 */
    @Override
    protected void loadData() {
        // Opens the Realm that initViews' handlers, afterInit and onDestroy all use; the close in
        // onDestroy balances this open.
        Realm instance = Realm.getDefaultInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "Realm.getDefaultInstance()");
        this.realm = instance;
    }

    /* 重写 */
    @Override
    protected void afterInit() {
        // Lists every Record name sorted on the type field. A null name becomes an empty string,
        // so the adapter holds no nulls. saveGoalNumber later matches the selected label against
        // the name field and takes the first record that matches.
        Realm currentRealm = this.realm;
        if (currentRealm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("realm");
            throw null;
        }
        RealmQuery query = currentRealm.where(Record.class);
        Intrinsics.checkExpressionValueIsNotNull(query, "this.where(T::class.java)");
        RealmResults results = query.findAll().sort("type");
        ArrayList arrayList = new ArrayList(results.size());
        for (Object obj : results) {
            String name = ((Record) obj).getName();
            if (name == null) {
                name = "";
            }
            arrayList.add(name);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, 17367048, arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        Spinner spinner = (Spinner) findViewCached(R.id.add_lesson_spinner);
        Intrinsics.checkExpressionValueIsNotNull(spinner, "add_lesson_spinner");
        spinner.setAdapter(arrayAdapter);
        spinner = (Spinner) findViewCached(R.id.add_lesson_spinner);
        Intrinsics.checkExpressionValueIsNotNull(spinner, "add_lesson_spinner");
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm from loadData; if loadData never ran, the field is null and the
        // uninitialized-property exception is thrown instead.
        super.onDestroy();
        Realm currentRealm = this.realm;
        if (currentRealm != null) {
            currentRealm.close();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("realm");
            throw null;
        }
    }

    /* 重写 */
    @Override
    public void onPause() {
        super.onPause();
    }

    /* 重写 */
    @Override
    public void onResume() {
        super.onResume();
    }

    /* 重写 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        getMenuInflater().inflate(R.menu.activity_add_lesson, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /* 重写 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, and action_help shows the help Snackbar.
        Intrinsics.checkParameterIsNotNull(item, "item");
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_help:
                showHelpSnackbar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Looks up views by id once and keeps them.
    public View findViewCached(int resId) {
        // A null lookup is stored as null and still counts as a miss, so an id with no view is
        // searched again on every call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View viewById = (View) viewCache.get(resId);
        if (viewById == null) {
            viewById = findViewById(resId);
            viewCache.put(resId, viewById);
        }
        return viewById;
    }
}
