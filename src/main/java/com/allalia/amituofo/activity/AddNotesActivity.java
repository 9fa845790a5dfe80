/*
 * Saves the user's note on an article as a new Notes object in Realm. loadData opens the default
 * Realm and reads the articleName and original string extras from the launching intent. saveNotes,
 * run from the button, creates the object inside executeTransaction with the typed text, both
 * extras and the current time, then closes the screen. onDestroy closes the Realm.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.model.Notes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.Realm;
import io.realm.RealmModel;

import java.util.Date;
import java.util.HashMap;

public final class AddNotesActivity extends BaseActivity {
    /**
     * Both come from the intent in loadData and are copied unchanged into every note saved from
     * this screen.
     */
    private String articleName;
    private String original;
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

    /**
     * Empty text shows no_content_input and writes nothing. The success toast and finish come
     * after executeTransaction returns, so they run only when the transaction did not throw.
     */
    private final void saveNotes() {
        Toast makeText;
        EditText editText = (EditText) findViewCached(R.id.add_notes_edit_text);
        Intrinsics.checkExpressionValueIsNotNull(editText, "add_notes_edit_text");
        if (TextUtils.isEmpty(editText.getText().toString())) {
            makeText = Toast.makeText(this, R.string.no_content_input, Toast.LENGTH_SHORT);
            makeText.show();
            Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText…         show()\n        }");
            return;
        }
        Realm currentRealm = this.realm;
        if (currentRealm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("realm");
            throw null;
        }
        currentRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public final void execute(Realm it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                Realm activityRealm = AddNotesActivity.this.realm;
                if (activityRealm == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("realm");
                    throw null;
                }
                // createObject needs an open transaction. The new object is stored when
                // executeTransaction commits after execute returns.
                RealmModel model = activityRealm.createObject(Notes.class);
                Intrinsics.checkExpressionValueIsNotNull(model, "this.createObject(T::class.java)");
                Notes notes = (Notes) model;
                String name = AddNotesActivity.this.articleName;
                if (name == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("articleName");
                    throw null;
                }
                notes.setArticleName(name);
                EditText notesText = (EditText) findViewCached(R.id.add_notes_edit_text);
                Intrinsics.checkExpressionValueIsNotNull(notesText, "add_notes_edit_text");
                notes.setNotes(notesText.getText().toString());
                String originalText = AddNotesActivity.this.original;
                if (originalText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("original");
                    throw null;
                }
                notes.setOriginal(originalText);
                notes.setCreateTime(new Date());
            }
        });
        makeText = Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT);
        makeText.show();
        Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText…         show()\n        }");
        finish();
    }

    /* 重写 */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_notes);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        ScrollView scrollView = (ScrollView) findViewCached(R.id.add_notes_layout);
        Intrinsics.checkExpressionValueIsNotNull(scrollView, "add_notes_layout");
        changeBackgroundColor(scrollView);
                 ( (Button )findViewCached(R.id.add_notes_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                saveNotes();
            }
        });
    }

    @Override
    protected void loadData() {
        Realm instance = Realm.getDefaultInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "Realm.getDefaultInstance()");
        this.realm = instance;
        // getStringExtra returns null for a missing extra, and the check that follows then throws,
        // so this screen must be started with both articleName and original.
        String stringExtra = getIntent().getStringExtra("articleName");
        Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(\"articleName\")");
        this.articleName = stringExtra;
        stringExtra = getIntent().getStringExtra("original");
        Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(\"original\")");
        this.original = stringExtra;
    }

    @Override
    protected void afterInit() {
    }

    @Override
    protected void onDestroy() {
        // Releases the Realm from loadData; if loadData never ran, the field is null and the
        // uninitialized-property exception is thrown.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Looks up views by id once and keeps them.
    public View findViewCached(int resId) {
        // Null lookups are cached as null and treated as misses, so they are repeated on each
        // call.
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
