/*
 * Edits the text of one stored Notes record in Realm. loadData opens the default Realm and reads
 * the "notes" and "original" intent extras. initViews shows that text in the editor and wires the
 * button to saveNotes, which finds the record whose original field equals the stored key and
 * writes the edited text inside a transaction. The Realm stays open from loadData until onDestroy,
 * and initViews needs loadData to have run first because it reads the notes field.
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

import io.realm.Realm;

import java.util.HashMap;

public final class EditNotesActivity extends BaseActivity {
  
    /**
     * Key from the "original" intent extra; saveNotes matches it against the original field of
     * Notes records.
     */
    private String original;

    /**
     * Starting text from the "notes" intent extra, put into the editor when the views are built.
     */
    private String notes;

    /**
     * Opened in loadData and closed in onDestroy; saveNotes runs its query and transaction on it.
     */
    private Realm realm;

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
    }

    /**
     * 保存修改并退出
     */
    private final void saveNotes() {
        EditText editText = (EditText) findCachedView(R.id.notes_edit_text);
        CharSequence text = editText.getText();
        // Only zero-length text is refused; any other text, even a single space, is saved.
        if (!TextUtils.isEmpty(text.toString())) {
            this.realm.beginTransaction();

            // Takes the first record whose original field equals the key. If none matches, the
            // transaction still commits with no change, and the saved message and finish still
            // follow.
            Notes notes = (Notes) this.realm.where(Notes.class).equalTo("original", this.original).findFirst();
            if (notes != null) {
                EditText editText2 = (EditText) findCachedView(R.id.notes_edit_text);
                notes.setNotes(editText2.getText().toString());
            }
            this.realm.commitTransaction();
            Toast makeText = Toast.makeText(this, R.string.modificationSaved, Toast.LENGTH_SHORT);
            makeText.show();
            finish();
        } else {
            Toast makeText2 = Toast.makeText(this, R.string.pleaseInputAContent, Toast.LENGTH_SHORT);
            makeText2.show();
        }
    }

    @Override
    protected void initViews(Bundle  paramBundle) {
        setContentView(R.layout.activity_edit_notes);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        ScrollView editNotesLayout = (ScrollView) findCachedView(R.id.edit_notes_layout);
        changeBackgroundColor(editNotesLayout);

        EditText notesEditText = (EditText) findCachedView(R.id.notes_edit_text);
        notesEditText.setText(this.notes);

        EditText notesEditText2 = (EditText) findCachedView(R.id.notes_edit_text);
        // Puts the cursor after the last character. The intent must carry a "notes" extra, since
        // its length is read here.
        notesEditText2.setSelection(this.notes.length());

        ((Button) findCachedView(R.id.edit_notes_button))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View it) {
                        saveNotes();
                    }
                });

    }

    @Override
    protected void afterInit() {
    }

    @Override
    protected void loadData() {
        Realm realmInstance = Realm.getDefaultInstance();
        this.realm = realmInstance;

        String stringExtra = getIntent().getStringExtra("notes");
        this.notes = stringExtra;

        String stringExtra2 = getIntent().getStringExtra("original");
        this.original = stringExtra2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Realm instance opened in loadData.
        this.realm.close();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private HashMap cachedViews;

    // Looks a view up by id once and keeps it for later calls.
    public View findCachedView(int paramId) {
        // The map is created on first use.
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        // Keys are the int ids boxed to Integer. A null result, whether the id was never looked up
        // or no view was found, leads to a fresh findViewById.
        View cachedView = (View) this.cachedViews.get(paramId);
        View view = cachedView;
        if (cachedView == null) {
            view = findViewById(paramId);
            this.cachedViews.put(paramId, view);
        }
        return view;
    }
}
