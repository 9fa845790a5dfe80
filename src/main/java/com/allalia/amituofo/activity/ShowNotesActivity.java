/*
 * Lists the notes stored in Realm for one article, newest first. loadData opens the default Realm
 * and reads the article name from the "param" intent extra. initViews only sets up the layout.
 * Every onResume runs the query again and binds a fresh adapter, so notes changed elsewhere appear
 * on return. onDestroy closes the Realm. The realm and articleName fields must be set by loadData
 * before the first onResume runs the query.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.NotesDisplayAdapter;
import com.allalia.amituofo.model.Notes;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 查看笔记
 */
public final class ShowNotesActivity extends BaseActivity {
    private String articleName;
    private List<? extends Notes> notesList;
    private NotesDisplayAdapter adapter;
    private Realm realm;

    static {
        new Companion(null);
    }

    /**
     * Filters Notes whose articleName equals the intent extra and sorts them by createTime,
     * descending. The RealmResults are kept in notesList and handed to a new NotesDisplayAdapter
     * each time.
     */
    private final void loadNotes() {
        Realm currentRealm = this.realm;

        RealmQuery<Notes> query = currentRealm.where(Notes.class);
        String articleName = this.articleName;

        query.equalTo("articleName", articleName);
        RealmResults<Notes> results = query.findAll().sort("createTime", Sort.DESCENDING);
        this.notesList = results;
        this.adapter = new NotesDisplayAdapter(this, R.layout.notes_display_item, notesList);
        NotesDisplayAdapter notesAdapter = this.adapter;

        ((ListView) _$_findCachedViewById(R.id.show_notes_list_view)).setAdapter(notesAdapter);
        // One of two string resources is chosen depending on whether any notes matched. A duration
        // of 0 is Toast.LENGTH_SHORT.
        Toast toast = Toast.makeText(this, notesList.isEmpty() ? R.string.no_notes : R.string.notes_tip, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Init Views
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_show_notes);
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        this.changeBackgroundColor(
                (LinearLayout) this._$_findCachedViewById(R.id.show_notes_layout));
    }

    @Override
    protected void loadData() {
        // This activity owns the Realm instance it opens here and releases it in onDestroy.
        this.realm = Realm.getDefaultInstance();
        this.articleName = this.getIntent().getStringExtra("param");
    }

    @Override
    protected void afterInit() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Realm currentRealm = this.realm;

        // After close, the RealmResults held in notesList and the adapter can no longer be read,
        // so this must stay the last use of them.
        currentRealm.close();
    }

    private HashMap<Integer, View> _$_sparseArrays;

    /**
     * This is the same lazy id-to-view cache as in the other screens; a null result is stored but
     * looked up again next time.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_sparseArrays == null) {
            this._$_sparseArrays = new HashMap<>();
        }
        View view = this._$_sparseArrays.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_sparseArrays.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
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
        super.onResume();
        this.loadNotes();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
