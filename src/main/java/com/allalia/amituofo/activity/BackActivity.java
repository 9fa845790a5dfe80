/*
 * A dedication (回向) is recorded here against counted practice records. loadData opens the default
 * Realm, and afterInit fills the spinner with the names of Record rows that still have an
 * undedicated remainder. Choosing a spinner entry runs updateMaxCount, which stores that remainder
 * in maxBackCount and prefills the number field. Both buttons call trySaveBack. It checks every
 * field, writes a new Back, adds the amount to the record's backNumber, remembers the person and
 * content text in AppPreferences and rebuilds the spinner. The second button also may record a
 * score of 7 after a successful save, and the Realm opened in loadData is closed in onDestroy.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.entity.StudyRecordRepository;
import com.allalia.amituofo.model.Back;
import com.allalia.amituofo.model.Record;
import com.allalia.amituofo.model.Score;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.DateHelper;
import com.allalia.amituofo.util.StringUtils;
import com.allalia.amituofo.view.ClearEditText;

import kotlin.text.StringsKt;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/*
* 回向 根据计数情况来记录回向
*/
public final class BackActivity extends BaseActivity {
    
    /**
     * Taken from the spinner once all field checks pass, before the record lookup; the second
     * button's listener reads it after trySaveBack returns true.
     */
    private String selectedName = "";
    
    private Realm realm;
    
    /**
     * Remainder (count minus backNumber) of the selected record, set only by updateMaxCount; it
     * stays 0 until that method first finds a match, and it is the upper bound for the number
     * field.
     */
    private int maxBackCount;
    
    /**
     * Filled by refreshSpinner; updateMaxCount searches it, so it must be loaded before a
     * spinner selection is handled.
     */
    private RealmResults<Record> records;

    /**
     * Created lazily by _$_findCachedViewById, keyed by view id.
     */
    private HashMap _$_findViewCache;
    
    static {
        new Companion();
    }

    /**
     * Entry point for the button listeners; returns true only when a Back was actually written.
     */
    public static final boolean trySaveBack(BackActivity activity) {
        return activity.saveBack();
    }

    public static final void access$updateMaxCount(BackActivity activity) {
        activity.updateMaxCount();
    }

    public static final String access$getSelectedName$p(BackActivity activity) {
        return activity.selectedName;
    }

    public static final Realm getRealm(BackActivity activity) {
        return activity.realm;
    }
    
    /**
     * Rebuilds the spinner from Record rows; showEmptyWarning asks for a toast when no record has
     * anything left to dedicate.
     */
    private final void refreshSpinner(boolean showEmptyWarning) {
        Realm realm = this.realm;
        RealmQuery query = realm.where(Record.class);
        query.greaterThan("count", 0);
        
        records = query.findAll().sort("type");
        RealmResults<Record> records2 = records;

        int records_size = records2.size();
        List<String> items = new ArrayList(records_size);

        RealmResults<Record> records = this.records;
        for (Record pojo : records) {
            // Only records with a positive remainder are offered, e.g. count 108 with backNumber
            // 108 gives 0 and the name is left out, so a fully dedicated record drops out of the
            // spinner.
            if (pojo.getCount() - pojo.getBackNumber() > 0) {

               String front = pojo.getName();
               // A null name is listed as an empty string so the adapter never holds null.
               if (front == null) {
                   front = "";
               }

                items.add(front);
            }
        }
        ArrayAdapter<String> adapter1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items);
        adapter1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        Spinner spinner = (Spinner) _$_findCachedViewById(R.id.back_spinner);
        spinner.setAdapter(adapter1);
        Spinner spinner2 = (Spinner) _$_findCachedViewById(R.id.back_spinner);
        spinner2.setVisibility(View.VISIBLE);
        // afterInit passes true, while the refresh after a successful save passes false, so the
        // warning is not shown right after the last remainder is used up.
        if(showEmptyWarning && items.size()==0){
            ChineseConverter converter = ChineseConverter.INSTANCE;
            Toast toast = Toast.makeText(this, converter.toLocalChinese("请先计数再回向"), Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    /**
     * Checks run in a fixed order: spinner selection, number filled, number within maxBackCount,
     * person, content. Each failure shows one toast and returns false before anything is written.
     */
    private final boolean saveBack() {
        Toast toast;
        boolean returnBoolean;
        Spinner spinner = (Spinner) _$_findCachedViewById(R.id.back_spinner);
        if (spinner.getSelectedItem() == null || StringsKt.isBlank(((Spinner) _$_findCachedViewById(R.id.back_spinner)).getSelectedItem().toString())) {
            ChineseConverter converter = ChineseConverter.INSTANCE;
            toast = Toast.makeText(this, converter.toLocalChinese("请先计数再回向"), Toast.LENGTH_LONG);
            toast.show();

        return false;
        }
        ClearEditText clearEditText = (ClearEditText) _$_findCachedViewById(R.id.back_num_edit_text);
        if (StringUtils.isEmpty(clearEditText.getText().toString())) {
        ChineseConverter converter2 = ChineseConverter.INSTANCE;
        toast = Toast.makeText(this, converter2.toLocalChinese("请填写回向数量"), Toast.LENGTH_SHORT);
        toast.show();

        return false;
        }
    ClearEditText clearEditText2 = (ClearEditText) _$_findCachedViewById(R.id.back_num_edit_text);
    // Over the limit the field is reset rather than clamped silently, e.g. maxBackCount 100 and
    // entry 150 sets the text to "100", puts the cursor after its three characters, shows the
    // toast and returns false, so the user must press again.
    if (Integer.parseInt(clearEditText2.getText().toString()) > maxBackCount) {
        ((ClearEditText) _$_findCachedViewById(R.id.back_num_edit_text)).setText(String.valueOf(maxBackCount));
        ((ClearEditText) _$_findCachedViewById(R.id.back_num_edit_text)).setSelection(String.valueOf(maxBackCount).length());
        ChineseConverter converter3 = ChineseConverter.INSTANCE;
        toast = Toast.makeText(this, converter3.toLocalChinese("回向数量最大为" + maxBackCount), Toast.LENGTH_SHORT);
        toast.show();

        return false;
        }
        ClearEditText clearEditText3 = (ClearEditText) _$_findCachedViewById(R.id.back_people_edit_text);
        if (StringUtils.isEmpty(clearEditText3.getText().toString())) {
        ChineseConverter converter4 = ChineseConverter.INSTANCE;
        toast = Toast.makeText(this, converter4.toLocalChinese("请填写回向对象"), Toast.LENGTH_SHORT);
        toast.show();

        return false;
        }
        EditText editText = (EditText) _$_findCachedViewById(R.id.back_content_edit_text);
        if (StringUtils.isEmpty(editText.getText().toString())) {
        ChineseConverter converter5 = ChineseConverter.INSTANCE;
        toast = Toast.makeText(this, converter5.toLocalChinese("请填写回向内容"), Toast.LENGTH_SHORT);
        toast.show();

        return false;
        }
        Spinner spinner2 = (Spinner) _$_findCachedViewById(R.id.back_spinner);
        selectedName = spinner2.getSelectedItem().toString();
        // The record is looked up again by name instead of reusing records, so the remainder
        // checked here is the one currently stored.
        Realm realm = this.realm;
        RealmQuery query = realm.where(Record.class);
        query.equalTo("name", this.selectedName);
        Record record = (Record) query.findFirst();
        int i = 0;
        int count = record != null ? record.getCount() : 0;
        if (record != null) {
        i = record.getBackNumber();
        }
        // A missing record gives count 0 and backNumber 0, so 0 >= 0 also lands here; the spinner
        // is rebuilt with the empty warning and nothing is saved.
        if (i >= count) {
        BackActivity.this.refreshSpinner(true);

        return false;
        }
        // Back takes its name, count, person and content from the form, and its type from the
        // record.
        Back back2 = new Back();
        Spinner spinner3 = (Spinner) _$_findCachedViewById(R.id.back_spinner);
        back2.setName(spinner3.getSelectedItem().toString());
        ClearEditText clearEditText4 = (ClearEditText) _$_findCachedViewById(R.id.back_num_edit_text);
        back2.setCount(Integer.parseInt(clearEditText4.getText().toString()));
        ClearEditText clearEditText5 = (ClearEditText) _$_findCachedViewById(R.id.back_people_edit_text);
        back2.setPerson(clearEditText5.getText().toString());
        EditText editText2 = (EditText) _$_findCachedViewById(R.id.back_content_edit_text);
        back2.setContent(editText2.getText().toString());
        back2.setType(record != null ? record.getType() : 0);
        back2.setCreateTime(new Date());
        Realm realm2 = this.realm;
        realm2.beginTransaction();
        Realm realm3 = this.realm;
        realm3.copyToRealm(back2);
        // backNumber grows by the entered amount, e.g. 30 plus 50 gives 80, which lowers the
        // remainder the spinner and updateMaxCount will show next.
        if (record != null) {
        ClearEditText clearEditText6 = (ClearEditText) _$_findCachedViewById(R.id.back_num_edit_text);
        record.setBackNumber(i + Integer.parseInt(clearEditText6.getText().toString()));
        }
        Realm realm4 = this.realm;
        realm4.commitTransaction();
        // Person and content are stored so initViews can prefill them on the next visit.
        AppPreferences appPreferences = AppPreferences.INSTANCE;
        ClearEditText clearEditText7 = (ClearEditText) _$_findCachedViewById(R.id.back_people_edit_text);
        appPreferences.setBackPeopleTips(clearEditText7.getText().toString());
        AppPreferences appPreferences2 = AppPreferences.INSTANCE;
        EditText editText3 = (EditText) _$_findCachedViewById(R.id.back_content_edit_text);
        appPreferences2.setBackContentTips(editText3.getText().toString());
        ((ClearEditText) _$_findCachedViewById(R.id.back_num_edit_text)).setText("");
        BackActivity.this.refreshSpinner(false);
        ChineseConverter converter6 = ChineseConverter.INSTANCE;
        toast = Toast.makeText(this, converter6.toLocalChinese("回向完成"), Toast.LENGTH_SHORT);
        returnBoolean = true;


        toast.show();
        return returnBoolean;
    }
    
    /**
     * Linear search of records for the name shown in the spinner; the first match sets
     * maxBackCount and writes it into the number field, and if nothing matches both keep their
     * previous values.
     */
    private final void updateMaxCount() {
        RealmResults<Record> results = records;
        for (Record record : results) {
            String name = record.getName();
            Spinner spinner = (Spinner) _$_findCachedViewById(R.id.back_spinner);
            if (TextUtils.equals(name, spinner.getSelectedItem().toString())) {
                maxBackCount = record.getCount() - record.getBackNumber();
                ClearEditText clearEditText = (ClearEditText) _$_findCachedViewById(R.id.back_num_edit_text);
                clearEditText.setText(String.valueOf(maxBackCount));
                return;
            }
        }
    }
    
    /**
     * The first request for an id calls findViewById and stores the result; a stored null is
     * looked up again on the next call because get returns null for it too.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
    
    @Override
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_back);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initTintManager();
        ScrollView scrollView = (ScrollView) _$_findCachedViewById(R.id.back_layout);
        changeBackgroundColor(scrollView);
        ((ClearEditText) _$_findCachedViewById(R.id.back_people_edit_text)).setText(AppPreferences.INSTANCE.getBackPeopleTips());
        ((EditText) _$_findCachedViewById(R.id.back_content_edit_text)).setText(AppPreferences.INSTANCE.getBackContentTips());
        ((Button) _$_findCachedViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
               // The result is ignored here; the toasts already report the outcome.
               BackActivity.trySaveBack(BackActivity.this);
            }
        });
        ((Button) _$_findCachedViewById(R.id.back_to_ji_le_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               // Score handling runs only after a Back has been saved.
               if(BackActivity.trySaveBack(BackActivity.this)){

            // Looks for a Score dated today with type 1.
            RealmQuery query = BackActivity.getRealm(BackActivity.this).where(Score.class);
            query.equalTo("scoreDate", DateHelper.instance.today());
            query.equalTo("type", Integer.valueOf(1));

            boolean JiLeScoreExists = query.findFirst() != null;

             ChineseConverter converter = ChineseConverter.INSTANCE;
             // The name is converted to simplified script so the tests below compare in one script
             // whichever the user sees.
             String simplifiedName = converter.toSimplified(selectedName);

            // Score 7 is recorded when no such Score exists today, or when none of the four contains
            // tests against the listed names passes for the chosen name.
            if (! JiLeScoreExists || (
                  !(StringsKt.contains((CharSequence) simplifiedName, (CharSequence) "阿弥陀佛", false)) &&
                  !(StringsKt.contains((CharSequence) simplifiedName, (CharSequence) "观音菩萨", false)) &&
                  !(StringsKt.contains((CharSequence) simplifiedName, (CharSequence) "观世音菩萨", false)) &&
                  !(StringsKt.contains((CharSequence) simplifiedName, (CharSequence) "大势至菩萨", false))
               )
             )
                 {
                 StudyRecordRepository.INSTANCE.recordScore(7);
                 }

            }

        }
        });
        ((Spinner) _$_findCachedViewById(R.id.back_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each new selection refreshes maxBackCount and the prefilled number.
        updateMaxCount();
        }
        });
    }
    
    @Override
    protected void loadData() {
        // realm must be set before refreshSpinner or the save path runs, since both query
        // it directly.
        Realm defaultInstance = Realm.getDefaultInstance();
        realm = defaultInstance;
    }
    
    @Override
    protected void afterInit() {
        // First fill of the spinner, with the warning when nothing is left to dedicate.
        refreshSpinner(true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Realm realm2 = realm;
        // Closed after super.onDestroy; records belongs to this Realm and is not read after this
        // point.
        realm2.close();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId != R.id.action_show_back_list) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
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
    }
}
