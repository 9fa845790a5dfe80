/*
 * Runs a copying exercise: five TextViews all show foHao, and the user must type each one exactly
 * into the paired EditText. loadData takes foHao from the intent and the Copy record from
 * StudyRecordRepository. initViews fills the five reference lines and attaches one watcher per
 * field, and afterInit restores saved text and places the cursor on the first line that does not
 * match. Each edit recolours its reference line; an exact match moves focus on and calls
 * submitIfMatched, which records five copies and clears the page once all five lines match. The
 * realm, copy and foHao fields are shared by these steps, and onPause writes the current five
 * lines back into copy.
 */
package com.allalia.amituofo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.StudyRecordRepository;
import com.allalia.amituofo.model.Copy;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.StringUtils;

import kotlin.text.StringsKt;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import io.realm.Realm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class CopyFoHaoActivity extends BaseActivity {
    /**
     * Created lazily by findCachedView and keyed by view id, so repeated lookups of the same id
     * skip findViewById.
     */
    private HashMap viewCache;
    private Realm realm;
    private Copy copy;
    private String foHao;

    /**
     * Match results for each line. Only allLinesMatch writes them, and it recomputes all five on
     * every call, so they hold the state as of the last check.
     */
    private boolean line1Matches;
    private boolean line2Matches;
    private boolean line3Matches;
    private boolean line4Matches;
    private boolean line5Matches;

    // Clears all five input lines.
    private final void clearInputLines() {
        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_1)).setText("");
        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_2)).setText("");
        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_3)).setText("");
        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_4)).setText("");
        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_5)).setText("");
    }

    private final void submitIfMatched() {
        if (allLinesMatch()) {
            // A completed page counts as five copies of foHao, one for each matched line.
            StudyRecordRepository.INSTANCE.addCopy(foHao, 5);
            resetInput();
            ScrollView scrollView = (ScrollView) findCachedView(R.id.copy_fo_hao_scrollView);
            // Scrolls back to the top so the first line is visible again after the reset.
            scrollView.setScrollY(0);
        }
    }

    /**
     * Compares each reference TextView's text with its EditText's text as a String through
     * Intrinsics.areEqual, so a partial or longer entry does not count. All five comparisons
     * always run, with no short-circuit, so every line*Matches field is refreshed before the
     * combined result is returned.
     */
    private final boolean allLinesMatch() {
        TextView referenceView1 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_1);
        CharSequence referenceText1 = referenceView1.getText();
        EditText inputEdit1 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_1);
        line1Matches = Intrinsics.areEqual(referenceText1, inputEdit1.getText().toString());

        TextView referenceView2 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_2);
        CharSequence referenceText2 = referenceView2.getText();
        EditText inputEdit2 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_2);
        line2Matches = Intrinsics.areEqual(referenceText2, inputEdit2.getText().toString());

        TextView referenceView3 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_3);
        CharSequence referenceText3 = referenceView3.getText();
        EditText inputEdit3 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_3);
        line3Matches = Intrinsics.areEqual(referenceText3, inputEdit3.getText().toString());

        TextView referenceView4 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_4);
        CharSequence referenceText4 = referenceView4.getText();
        EditText inputEdit4 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_4);
        line4Matches = Intrinsics.areEqual(referenceText4, inputEdit4.getText().toString());

        TextView referenceView5 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_5);
        CharSequence referenceText5 = referenceView5.getText();
        EditText inputEdit5 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_5);
        line5Matches = Intrinsics.areEqual(referenceText5, inputEdit5.getText().toString());

        // True only when every line matches. For example, four matching lines and one with a
        // missing character give false.
        return line1Matches && line2Matches && line3Matches && line4Matches && line5Matches;
    }

    /**
     * Used after a finished page: empties all five inputs, then puts focus on the first field.
     */
    private final void resetInput() {
        clearInputLines();
        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_1)).requestFocus();
    }

    /**
     * Stores the five inputs as a single string with four "\n" separators, for example
     * "A\nB\nC\nD\nE". afterInit splits this string back into five rows, so the separator and the
     * field order must stay in step with it. Relies on loadData having set realm and copy.
     */
    private final void savePageContent() {
        // The update of copy happens between beginTransaction and commitTransaction; both calls wrap the two
        // setters below.
        realm.beginTransaction();
        // String.valueOf on the first Editable makes the + chain build a String from the start;
        // the other Editables are appended through their toString.
        copy.setPageContent(String.valueOf(
                ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_1)).getText()) + "\n" +
                ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_2)).getText() + "\n" +
                ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_3)).getText() + "\n" +
                ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_4)).getText() + "\n" +
                ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_5)).getText()
        );
        // Records when the page text was last saved; this runs on every save, including saves with
        // no change.
        copy.setUpdateTime(new Date());
        realm.commitTransaction();
    }

    /**
     * Shows foHao on all five reference lines. The watchers and allLinesMatch compare input
     * against these TextViews, so this has to run before any input is checked, and foHao must
     * already be set by loadData.
     */
    private final void fillReferenceText() {
        TextView referenceView1 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_1);
        referenceView1.setText(foHao);

        TextView referenceView2 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_2);
        referenceView2.setText(foHao);

        TextView referenceView3 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_3);
        referenceView3.setText(foHao);

        TextView referenceView4 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_4);
        referenceView4.setText(foHao);

        TextView referenceView5 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_5);
        referenceView5.setText(foHao);
    }

    /**
     * Builds the screen: the layout, the action bar (setDisplayHomeAsUpEnabled runs only when an action bar
     * exists), tint and background, the reference text, and then one TextWatcher per input line.
     * The five watchers follow the same pattern and differ only in which line they check and which
     * field gets focus next.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_copy_fo_hao);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        LinearLayout layout = (LinearLayout) findCachedView(R.id.copy_fo_hao_layout);
        changeBackgroundColor(layout);

        fillReferenceText();

        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_1)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView referenceView1 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_1);
                CharSequence referenceText1 = referenceView1.getText();
                EditText inputEdit1 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_1);
                if (Intrinsics.areEqual(referenceText1, inputEdit1.getText().toString())) {
                    ((TextView) findCachedView(R.id.copy_fo_hao_text_view_1)).setTextColor(Color.GRAY);
                    ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_2)).requestFocus();
                    submitIfMatched();
                } else {
                    String inputText1 = inputEdit1.getText().toString();
                    TextView textView1 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_1);
                    // Both checks must pass for black; failing either the outer or the inner one
                    // gives red.
                    if (StringsKt.contains(referenceText1, inputText1, false)) {
                        if (StringsKt.startsWith(referenceText1, inputText1, false)) {
                            textView1.setTextColor(Color.BLACK);
                        } else {
                            textView1.setTextColor(Color.RED);
                        }
                    } else {
                        textView1.setTextColor(Color.RED);
                    }
                }
            }

        });
        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_2)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView referenceView2 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_2);
                CharSequence referenceText2 = referenceView2.getText();
                EditText inputEdit2 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_2);
                if (Intrinsics.areEqual(referenceText2, inputEdit2.getText().toString())) {
                    ((TextView) findCachedView(R.id.copy_fo_hao_text_view_2)).setTextColor(Color.GRAY);
                    ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_3)).requestFocus();
                    submitIfMatched();
                } else {
                    String inputText2 = inputEdit2.getText().toString();
                    TextView textView2 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_2);
                    if (StringsKt.contains(referenceText2, inputText2, false)) {
                        if (StringsKt.startsWith(referenceText2, inputText2, false)) {
                            textView2.setTextColor(Color.BLACK);
                        } else {
                            textView2.setTextColor(Color.RED);
                        }
                    } else {
                        textView2.setTextColor(Color.RED);
                    }
                }
            }
        });
        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_3)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView referenceView3 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_3);
                CharSequence referenceText3 = referenceView3.getText();
                EditText inputEdit3 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_3);
                if (Intrinsics.areEqual(referenceText3, inputEdit3.getText().toString())) {
                    ((TextView) findCachedView(R.id.copy_fo_hao_text_view_3)).setTextColor(Color.GRAY);
                    ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_4)).requestFocus();
                    submitIfMatched();
                } else {
                    String inputText3 = inputEdit3.getText().toString();
                    TextView textView3 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_3);
                    if (StringsKt.contains(referenceText3, inputText3, false)) {
                        if (StringsKt.startsWith(referenceText3, inputText3, false)) {
                            textView3.setTextColor(Color.BLACK);
                        } else {
                            textView3.setTextColor(Color.RED);
                        }
                    } else {
                        textView3.setTextColor(Color.RED);
                    }
                }
            }
        });
        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_4)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView referenceView4 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_4);
                CharSequence referenceText4 = referenceView4.getText();
                EditText inputEdit4 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_4);
                if (Intrinsics.areEqual(referenceText4, inputEdit4.getText().toString())) {
                    ((TextView) findCachedView(R.id.copy_fo_hao_text_view_4)).setTextColor(Color.GRAY);
                    ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_5)).requestFocus();
                    submitIfMatched();
                } else {
                    String inputText4 = inputEdit4.getText().toString();
                    TextView textView4 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_4);
                    if (StringsKt.contains(referenceText4, inputText4, false)) {
                        if (StringsKt.startsWith(referenceText4, inputText4, false)) {
                            textView4.setTextColor(Color.BLACK);
                        } else {
                            textView4.setTextColor(Color.RED);
                        }
                    } else {
                        textView4.setTextColor(Color.RED);
                    }
                }
            }
        });
        ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_5)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView referenceView5 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_5);
                CharSequence referenceText5 = referenceView5.getText();
                EditText inputEdit5 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_5);
                if (Intrinsics.areEqual(referenceText5, inputEdit5.getText().toString())) {
                    ((TextView) findCachedView(R.id.copy_fo_hao_text_view_5)).setTextColor(Color.GRAY);
                    ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_1)).requestFocus();
                    submitIfMatched();
                } else {
                    String inputText5 = inputEdit5.getText().toString();
                    TextView textView5 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_5);
                    if (StringsKt.contains(referenceText5, inputText5, false)) {
                        if (StringsKt.startsWith(referenceText5, inputText5, false)) {
                            textView5.setTextColor(Color.BLACK);
                        } else {
                            textView5.setTextColor(Color.RED);
                        }
                    } else {
                        textView5.setTextColor(Color.RED);
                    }
                }
            }
        });
    }

    /**
     * Returns the view for an id and remembers it in viewCache. A null from findViewById is stored
     * too, but get then returns null again, so the lookup is repeated on every call for that id.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    /**
     * Sets the shared state that the other steps read: realm for savePageContent, foHao for the
     * reference text, and copy for restoring and saving.
     */
    @Override
    protected void loadData() {
        realm = Realm.getDefaultInstance();
        foHao = getIntent().getStringExtra("foHao");
        // The rest of the screen dereferences copy without null checks, so this lookup is expected
        // to return a record for foHao.
        copy = StudyRecordRepository.INSTANCE.getOrCreateCopy(realm, foHao);
    }

    /**
     * Restores text saved by savePageContent and shows a hint. Each setText fires any TextWatcher
     * already attached to that field, so restored lines can recolour their references, move focus,
     * or complete the page.
     */
    @Override
    protected void afterInit() {
        if (StringUtils.isNotEmpty(copy.getPageContent())) {
            // Breaks the saved page into rows using the same "\n" that savePageContent puts
            // between fields.
            List contentRows = StringsKt.split(copy.getPageContent(), new String[] {"\n"}, false, 0);
            // Restores only when exactly five rows come back. Any other count leaves all fields as
            // they are, without a partial fill.
            if (contentRows.size() == 5) {
                ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_1)).setText((CharSequence) contentRows.get(0));
                ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_2)).setText((CharSequence) contentRows.get(1));
                ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_3)).setText((CharSequence) contentRows.get(2));
                ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_4)).setText((CharSequence) contentRows.get(3));
                ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_5)).setText((CharSequence) contentRows.get(4));
                // Walks the lines in order and stops at the first whose input differs from its
                // reference. Focus goes to that field, with the cursor at the end of its text so
                // typing continues the line. If all five match, focus is left unchanged.
                TextView ref1 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_1);
                CharSequence ref1Text = ref1.getText();
                EditText edit1 = ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_1));
                if (!Intrinsics.areEqual(ref1Text, edit1.getText().toString())) {
                    findCachedView(R.id.copy_fo_hao_edit_text_1).requestFocus();
                    EditText editText = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_1);
                    EditText editText2 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_1);
                    editText.setSelection(editText2.getText().length());
                } else {
                    TextView ref2 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_2);
                    CharSequence ref2Text = ref2.getText();
                    EditText edit2 = ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_2));
                    if (!Intrinsics.areEqual(ref2Text, edit2.getText().toString())) {
                        findCachedView(R.id.copy_fo_hao_edit_text_2).requestFocus();
                        EditText editText = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_2);
                        EditText editText2 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_2);
                        editText.setSelection(editText2.getText().length());
                    } else {
                        TextView ref3 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_3);
                        CharSequence ref3Text = ref3.getText();
                        EditText edit3 = ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_3));
                        if (!Intrinsics.areEqual(ref3Text, edit3.getText().toString())) {
                            findCachedView(R.id.copy_fo_hao_edit_text_3).requestFocus();
                            EditText editText = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_3);
                            EditText editText2 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_3);
                            editText.setSelection(editText2.getText().length());
                        } else {
                            TextView ref4 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_4);
                            CharSequence ref4Text = ref4.getText();
                            EditText edit4 = ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_4));
                            if (!Intrinsics.areEqual(ref4Text, edit4.getText().toString())) {
                                findCachedView(R.id.copy_fo_hao_edit_text_4).requestFocus();
                                EditText editText = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_4);
                                EditText editText2 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_4);
                                editText.setSelection(editText2.getText().length());
                            } else {
                                TextView ref5 = (TextView) findCachedView(R.id.copy_fo_hao_text_view_5);
                                CharSequence ref5Text = ref5.getText();
                                EditText edit5 = ((EditText) findCachedView(R.id.copy_fo_hao_edit_text_5));
                                if (!Intrinsics.areEqual(ref5Text, edit5.getText().toString())) {
                                    findCachedView(R.id.copy_fo_hao_edit_text_5).requestFocus();
                                    EditText editText = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_5);
                                    EditText editText2 = (EditText) findCachedView(R.id.copy_fo_hao_edit_text_5);
                                    editText.setSelection(editText2.getText().length());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Shows the hint on every call, whether or not text was restored. The Chinese text goes
        // through ChineseConverter before display.
        Toast toast = Toast.makeText(this, ChineseConverter.INSTANCE.toLocalChinese("支持输入法手写功能"), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Inflates fo_jing_tool_box_menu and then lets the base class add its own handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.fo_jing_tool_box_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes this screen; the saved state is written by onPause as the activity finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            // Passes this activity, DisplayFoJingActivity and a "foJingTitle" pair holding the
            // fo_42_shi_er_zhang_jing string to AnkoInternals.internalStartActivity.
            case R.id.menu_display_fo_jing: {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, DisplayFoJingActivity.class,
                    new Pair[]{new Pair<>("foJingTitle", getString(R.string.fo_42_shi_er_zhang_jing))}
                );
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves on every pause, not only on exit, so work in progress is kept when the user leaves and
     * comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Runs after super.onPause and uses realm and copy from loadData.
        savePageContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

}
