/*
 * Lets the user add a chant record, either by picking one from a bundled list or by typing a name
 * and text by hand. afterInit reads a raw list resource line by line, converts each line with
 * ChineseConverter, keeps the full line in foZhouArray and shows only the part before the first
 * colon in the spinner. Picking a spinner entry copies its name and text into the two edit fields,
 * and the pinyin menu action swaps the content field between that entry's plain text and its
 * pinyin. The add button passes name and text to FoJingDataManager and, when that reports success,
 * refreshes AppConfig's item list and closes the screen.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.FoJingDataManager;
import com.allalia.amituofo.entity.MyApplication;
import com.allalia.amituofo.util.AppConfig;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.StringUtils;
import com.allalia.amituofo.view.ClearEditText;

import kotlin.text.StringsKt;
import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public final class AddFoZhouActivity extends BaseActivity {
    /**
     * Full converted lines from the raw list, in file order, so spinner position i always matches
     * foZhouArray[i], while the spinner itself shows only the name part.
     */
    private ArrayList<String> foZhouArray = new ArrayList<>();
    /**
     * Set by the input button and cleared by the select button; while true, the pinyin action only
     * shows a toast, because a typed entry has no list line to read pinyin from.
     */
    private boolean manualInput;
    /**
     * True while the content field holds the third colon field (pinyin) of the selected entry
     * rather than the second (plain text); each new spinner selection resets it to false.
     */
    private boolean pinyinMode;
    /**
     * Spinner position of the last selected entry, starting at -1 until onItemSelected first runs;
     * the pinyin action reads foZhouArray at this index.
     */
    private int selectedIndex = -1;
    /**
     * Created on the first findViewCached call and maps view id to the view found for it.
     */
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
     * An empty name field only shows a toast and saves nothing. Otherwise the name and the content
     * text go to FoJingDataManager.addContentRecord. Only a true result refreshes AppConfig's item
     * list from getLessonNames(), shows the done toast and finishes the activity; on false the
     * screen stays open and this method shows no message.
     */
    private final void addFoZhou() {
        Toast makeText;
        EditText editText = (ClearEditText) findViewCached(R.id.add_fo_zhou_edit_text);
        Intrinsics.checkExpressionValueIsNotNull(editText, "add_fo_zhou_edit_text");
        if (StringUtils.isNullOrEmpty(editText.getText().toString())) {
            makeText = Toast.makeText(this, ChineseConverter.INSTANCE.toLocalChinese("请选择或输入佛咒名称"), Toast.LENGTH_SHORT);
            makeText.show();
            Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText…         show()\n        }");
            return;
        }
        FoJingDataManager instance = FoJingDataManager.INSTANCE;
        editText = (ClearEditText) findViewCached(R.id.add_fo_zhou_edit_text);
        Intrinsics.checkExpressionValueIsNotNull(editText, "add_fo_zhou_edit_text");
        String obj = editText.getText().toString();
        EditText editText2 = (EditText) findViewCached(R.id.content_edit_text);
        Intrinsics.checkExpressionValueIsNotNull(editText2, "content_edit_text");
        if (instance.addContentRecord(obj, editText2.getText().toString())) {
            AppConfig companion = AppConfig.INSTANCE;
            FoJingDataManager instance2 = FoJingDataManager.INSTANCE;
            // The refresh runs after the record has been added, so the list handed to AppConfig
            // already holds the new name.
            companion.setItemList(instance2.getLessonNames());
            makeText = Toast.makeText(this, ChineseConverter.INSTANCE.toLocalChinese("添加佛咒完成"), Toast.LENGTH_SHORT);
            makeText.show();
            Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText…         show()\n        }");
            finish();
        }
    }

    /* 重写 */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Builds the screen: layout, up navigation, tint and background, then wires the add, input
        // and select buttons and the spinner listener. The spinner gets no adapter here; afterInit
        // supplies its entries.
        setContentView(R.layout.activity_add_fo_zhou);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        ScrollView scrollView = (ScrollView) findViewCached(R.id.add_fo_zhou_layout);
        Intrinsics.checkExpressionValueIsNotNull(scrollView, "add_fo_zhou_layout");
        changeBackgroundColor(scrollView);
                 ( (Button )findViewCached(R.id.add_fo_zhou_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                addFoZhou();
            }
        });
    ((Button) findViewCached(R.id.add_fo_zhou_input_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Switches to typed entry: shows the name input row and the select button,
                        // hides the select row and the input button itself, then sets manualInput.
                        // The select handler below reverses the same four visibility changes and
                        // clears the flag.
                        LinearLayout linearLayout = (LinearLayout) findViewCached(R.id.add_fo_zhou_name_input);
                        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "add_fo_zhou_name_input");
                        linearLayout.setVisibility(View.VISIBLE);
                        Button button = (Button) findViewCached(R.id.add_fo_zhou_select_button);
                        Intrinsics.checkExpressionValueIsNotNull(button, "add_fo_zhou_select_button");
                        button.setVisibility(View.VISIBLE);
                        linearLayout = (LinearLayout) findViewCached(R.id.add_fo_zhou_name_select);
                        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "add_fo_zhou_name_select");
                        linearLayout.setVisibility(View.GONE);
                        button = (Button) findViewCached(R.id.add_fo_zhou_input_button);
                        Intrinsics.checkExpressionValueIsNotNull(button, "add_fo_zhou_input_button");
                        button.setVisibility(View.GONE);
                        manualInput = true;
                    }
                });
                ((Button) findViewCached(R.id.add_fo_zhou_select_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        LinearLayout linearLayout = (LinearLayout) findViewCached(R.id.add_fo_zhou_name_input);
                        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "add_fo_zhou_name_input");
                        linearLayout.setVisibility(View.GONE);
                        Button button = (Button) findViewCached(R.id.add_fo_zhou_select_button);
                        Intrinsics.checkExpressionValueIsNotNull(button, "add_fo_zhou_select_button");
                        button.setVisibility(View.GONE);
                        linearLayout = (LinearLayout) findViewCached(R.id.add_fo_zhou_name_select);
                        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "add_fo_zhou_name_select");
                        linearLayout.setVisibility(View.VISIBLE);
                        button = (Button) findViewCached(R.id.add_fo_zhou_input_button);
                        Intrinsics.checkExpressionValueIsNotNull(button, "add_fo_zhou_input_button");
                        button.setVisibility(View.VISIBLE);
                        manualInput = false;
                    }
                });
                Spinner spinner = (Spinner) findViewCached(R.id.add_fo_zhou_spinner);
                Intrinsics.checkExpressionValueIsNotNull(spinner, "add_fo_zhou_spinner");
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Each entry is "name:text:pinyin text"; literal "\n" marks line breaks.
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Kotlin split with limit 0 splits at every colon. For the line A:x\ny:p
                        // this gives [A, x\ny, p]: the name field gets A, and the content field
                        // gets x, a real newline, then y.
                        EditText editText = (ClearEditText) findViewCached(R.id.add_fo_zhou_edit_text);
                        Object obj = foZhouArray.get(position);
                        Intrinsics.checkExpressionValueIsNotNull(obj, "foZhouArray[position]");
                        editText.setText((CharSequence) StringsKt.split((CharSequence) obj, new String[]{":"}, false, 0).get(0));
                        editText = (EditText) findViewCached(R.id.content_edit_text);
                        obj = foZhouArray.get(position);
                        Intrinsics.checkExpressionValueIsNotNull(obj, "foZhouArray[position]");
                        editText.setText(StringsKt.replace((String) StringsKt.split((CharSequence) obj, new String[]{":"}, false, 0).get(1), "\\n", "\n", false));
                        // The position is kept so the pinyin action can read the same entry later,
                        // and pinyinMode is reset because the content field now holds the plain
                        // text again.
                        selectedIndex = position;
                        pinyinMode = false;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
        // Long toast, shown each time the screen is built, telling the user that the chant text
        // and pinyin are only a reference, may be edited, and that the pinyin button removes the
        // pinyin.
        Toast makeText = Toast.makeText(this, ChineseConverter.INSTANCE.toLocalChinese("佛咒、拼音仅供参考，可自行修改。点击拼音按钮，去掉佛咒拼音。"), Toast.LENGTH_LONG);
        makeText.show();
        Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText…         show()\n        }");
    }

    /* 重写 */
    @Override
    protected void loadData() {
    }

    /* 重写 */
    @Override
    protected void afterInit() {
        // Reads the raw list through the application context, one entry per line. Each line is
        // converted with toLocalChinese before it is split, so the spinner label and the stored
        // line share the converted form. The label list and foZhouArray are appended in the same
        // loop step, which keeps their indices aligned with spinner positions.
        try {
            ArrayList list = new ArrayList();
            InputStream openRawResource = MyApplication.Companion.getAppContext().getResources().openRawResource(R.raw.fo_zhou_list);
            InputStreamReader inputStreamReader = new InputStreamReader(openRawResource);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                String toLocalChinese = ChineseConverter.INSTANCE.toLocalChinese(readLine);
                list.add(StringsKt.split(toLocalChinese, new String[]{":"}, false, 0).get(0));
                foZhouArray.add(toLocalChinese);
            }
            // The adapter holds only the name parts; later selections use the same position to
            // index foZhouArray for the text and pinyin.
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, 17367048, list);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            Spinner spinner = (Spinner) findViewCached(R.id.add_fo_zhou_spinner);
            Intrinsics.checkExpressionValueIsNotNull(spinner, "add_fo_zhou_spinner");
            spinner.setAdapter(arrayAdapter);
            spinner = (Spinner) findViewCached(R.id.add_fo_zhou_spinner);
            Intrinsics.checkExpressionValueIsNotNull(spinner, "add_fo_zhou_spinner");
            spinner.setVisibility(View.VISIBLE);
            if (openRawResource != null) {
                openRawResource.close();
            }
        } catch (Throwable thrown) {
            // Any Throwable from opening or reading the resource is rethrown unchanged through
            // sneakyThrow, so afterInit needs no throws clause.
            throw sneakyThrow(thrown);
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
        getMenuInflater().inflate(R.menu.activity_add_fo_zhou, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /* 重写 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen. The tips item opens DisplayFoJingActivity with a foJingTitle
        // extra set to the fo_zhou_tips string. The pinyin item toggles the content field.
        Intrinsics.checkParameterIsNotNull(item, "item");
        Toast makeText;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_show_fo_zhou_tips:
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, DisplayFoJingActivity.class, new Pair[]{new Pair<>("foJingTitle", getString(R.string.fo_zhou_tips))});
                return true;
            case R.id.action_pinyin:
                // The toggle works on the entry at selectedIndex, so it expects a spinner
                // selection. In pinyin mode it restores field 1, the plain text. Otherwise it
                // shows field 2, the pinyin, and sets pinyinMode. Both branches turn each
                // backslash-n pair into a real newline.
                if (manualInput) {
                    makeText = Toast.makeText(this, ChineseConverter.INSTANCE.toLocalChinese("手动输入不支持添加拼音"), Toast.LENGTH_LONG);
                    makeText.show();
                    Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText…         show()\n        }");
                    return true;
                } else if (pinyinMode) {
                    EditText editText = (EditText) findViewCached(R.id.content_edit_text);
                     Object obj1 = foZhouArray.get(selectedIndex);
                    Intrinsics.checkExpressionValueIsNotNull(obj1, "foZhouArray[selectedIndex]");
                    editText.setText(StringsKt.replace((String) StringsKt.split((CharSequence) obj1, new String[]{":"}, false, 0).get(1), "\\n", "\n", false));
                    pinyinMode = false;
                    return true;
                } else {
                    EditText editText = (EditText) findViewCached(R.id.content_edit_text);
                    Object obj1 = foZhouArray.get(selectedIndex);
                    Intrinsics.checkExpressionValueIsNotNull(obj1, "foZhouArray[selectedIndex]");
                    editText.setText(StringsKt.replace((String) StringsKt.split((CharSequence) obj1, new String[]{":"}, false, 0).get(2), "\\n", "\n", false));
                    pinyinMode = true;
                    makeText = Toast.makeText(this, ChineseConverter.INSTANCE.toLocalChinese("再次点击添加拼音"), Toast.LENGTH_LONG);
                    makeText.show();
                    Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText…         show()\n        }");
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Looks up views by id once and keeps them.
    public View findViewCached(int resId) {
        // findViewById results are stored even when null, but a null is treated as a miss, so ids
        // that find no view are looked up again on each call.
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

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
