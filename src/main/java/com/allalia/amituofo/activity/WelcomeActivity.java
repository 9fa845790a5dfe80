/*
 * Shows a full-screen startup image chosen from preferences, then opens MainActivity and finishes
 * itself four seconds later. Meanwhile loadData runs DataSyncTask off the UI thread: it ensures
 * today's statistic rows exist in Realm, copies the login name into AppConfig, and, when online,
 * flags reading sections unread if a remote file is newer than the last read time. It then reads a
 * data-source number and, when that number is 1, builds an OSS client from a backup JSON. When
 * online, afterInit also runs UploadCheck in the background.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.allalia.amituofo.R;
import com.allalia.amituofo.cloud.FileDateReader;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.entity.FoJingDataManager;
import com.allalia.amituofo.entity.MyApplication;
import com.allalia.amituofo.entity.StudyRecordRepository;
import com.allalia.amituofo.model.Record;
import com.allalia.amituofo.util.AppConfig;
import com.allalia.amituofo.util.NetworkHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AsyncKt;

import io.realm.Realm;

import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public final class WelcomeActivity extends BaseActivity {
    /**
     * Maps view ids to views for findCachedView; the map is created on first use.
     */
    private HashMap _$_findViewCache;

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_welcome);
        WelcomeActivity welcomeActivity = this;

        welcomeActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // pick the startup image configured in the preferences
        String startupScreen = AppPreferences.INSTANCE.getStartupScreen();
        // Matching on hashCode only narrows the choice and equals confirms it, so any unmatched or
        // colliding value falls back to startup_si; for example, "abc" shows startup_si.
        switch (startupScreen.hashCode()) {
            case 109403753:
                if (startupScreen.equals("sheng")) {
                    ((ImageView) findCachedView(R.id.startup_screen_image_view)).setImageResource(R.mipmap.startup_sheng);
                    break;
                }
                else {
                    ((ImageView) findCachedView(R.id.startup_screen_image_view)).setImageResource(R.mipmap.startup_si);

                    break;
                }
            case 1748404387:
                // Only jie_yin_fo is stretched with FIT_XY; the other images keep the layout's
                // scale type.
                if (startupScreen.equals("jie_yin_fo")) {
                    ((ImageView) findCachedView(R.id.startup_screen_image_view)).setImageResource(R.mipmap.startup_jie_yin_fo);

                    ((ImageView) findCachedView(R.id.startup_screen_image_view)).setScaleType(ImageView.ScaleType.FIT_XY);
                }
                else {
                    ((ImageView) findCachedView(R.id.startup_screen_image_view)).setImageResource(R.mipmap.startup_si);
                }
                break;
            default:
                ((ImageView) findCachedView(R.id.startup_screen_image_view)).setImageResource(R.mipmap.startup_si);
                break;

        }


        // Runs 4 * 1000 = 4000 ms later on the thread that set the content view, because a Handler
        // built with no arguments binds to the current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        }, 4 * 1000L);
    }

    /**
     * An empty Pair array starts MainActivity with no extras; finish removes the splash so Back
     * does not return to it.
     */
    private void startMainActivity() {
        Pair[] temp = {};
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, MainActivity.class, temp);
        finish();
    }


    /**
     * Looks the id up in the lazily created map and calls findViewById only on a miss; a stored
     * null still counts as a miss the next time.
     */
    public View findCachedView(int viewId) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            _$_findViewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    protected void loadData() {
        // Runs DataSyncTask off the UI thread because it reads Realm and downloads over the
        // network.
        AsyncKt.doAsync(this, null, new DataSyncTask());
    }


    final class DataSyncTask extends Lambda implements Function1 {
        DataSyncTask() {
            super(1);
        }

        @Override
        public Object invoke(Object argument) {
            this.syncData((org.jetbrains.anko.AnkoAsyncContext) argument);
            return Unit.INSTANCE;
        }

        public final void syncData(org.jetbrains.anko.AnkoAsyncContext<WelcomeActivity> $receiver) {

            // The Realm is opened on the worker thread and must be closed there, which both
            // closeFinally calls below do.
            Realm realm = Realm.getDefaultInstance();
            try {
                StudyRecordRepository recordRepository = StudyRecordRepository.INSTANCE;

                for (Record record : recordRepository.getRecords(realm)) {
                    // Ensures a statistic row for today exists for each record, using the
                    // localized amituofo string when the record has no name.
                    StudyRecordRepository.INSTANCE.getOrCreateDayStatistic(realm, record.getName() != null ? record.getName() : WelcomeActivity.this.getString(R.string.amituofo), record != null ? record.getType() : 0, com.allalia.amituofo.util.DateHelper.INSTANCE.today());

                    Log.d("WelcomeActivity", String.valueOf(record.getName()));
                }


                // Also ensures today's shared study-together entry under the amituofo name.
                StudyRecordRepository.INSTANCE.getOrCreateStudyTogether(realm, WelcomeActivity.this.getString(R.string.amituofo), com.allalia.amituofo.util.DateHelper.INSTANCE.today());

            } catch (Throwable e) {
                // close the realm while keeping the original failure
                try {
                    throw e;
                } finally {
                    // If close also throws, closeFinally attaches that failure to e as suppressed
                    // before e propagates, so a Realm failure skips the login and network steps.
                    kotlin.io.CloseableKt.closeFinally(realm, e);
                }
            }
            // Reached only when the loop succeeds; with a null cause, a close failure propagates
            // directly.
            kotlin.io.CloseableKt.closeFinally(realm, null);
            // Logged-in users get their login name as the AppConfig user id before any network
            // work starts.
            if (AppPreferences.INSTANCE.isLoginUser()) {
                AppConfig.INSTANCE.setUserId(AppPreferences.INSTANCE.getLoginName());
            }

            // Any network, URL or JSON failure below is printed and ends the task, so the later
            // steps do not run.
            try {
                if (NetworkHelper.INSTANCE.isNetworkAvailable(MyApplication.Companion.getAppContext())) {

                    Date yinGuoFileDate = FileDateReader.INSTANCE.readFileDate("fojing/ZhiYinShiGuo/1.txt");
                    // A missing remote date becomes 0, so the flags are set only when the file
                    // date is later than the stored read time converted to milliseconds.
                    long yinGuoUpdateTime = yinGuoFileDate == null ? 0L : yinGuoFileDate.getTime();
                    // Newer content marks the notification and all five reading sections as unread
                    // at once.
                    if (yinGuoUpdateTime > FoJingDataManager.INSTANCE.toMillis(AppPreferences.INSTANCE.getYinGuoReadTime())) {
                        AppPreferences.INSTANCE.setShowNotify(true);
                        AppPreferences.INSTANCE.setZhiYinShiGuoUnread(true);
                        AppPreferences.INSTANCE.setYinGuoUnread(true);
                        AppPreferences.INSTANCE.setWenChaoUnread(true);
                        AppPreferences.INSTANCE.setMeiRiJianWenUnread(true);
                        AppPreferences.INSTANCE.setJingTuShengXianLuUnread(true);

                    }

                    // With no arguments, MessageFormat leaves this address as written before
                    // serverUrl is applied.
                    String dataSourceAddress = AppConfig.serverUrl(MessageFormat.format("https://oss.app-data.example/dataSource.json", new Object[0]));

                    URL dataSourceUrl = new URL(dataSourceAddress);
                    Charset dataSourceCharset = kotlin.text.Charsets.UTF_8;
                    // readBytes blocks until the whole response has downloaded, which is why this
                    // runs on the worker thread.
                    byte[] dataSourceBytes = TextStreamsKt.readBytes(dataSourceUrl);
                    String dataSourceJson = new String(dataSourceBytes, dataSourceCharset);
                    // getInt throws if the field is missing or not numeric, and that exception
                    // lands in the catch below.
                    int dataSource = (new JSONObject(dataSourceJson)).getInt("dataSource");
                    if (dataSource != AppConfig.INSTANCE.getCount()) {
                        AppConfig.INSTANCE.setCount(dataSource);
                    }
                    //1.备份
                    if (AppConfig.INSTANCE.getCount() == 1) {
                        // Backup mode is used only when the stored count is 1; the JSON supplies
                        // the key pair, endpoint and bucket for the shared OSS client.
                        String backupAddress = AppConfig.serverUrl(MessageFormat.format("https://oss.app-data.example/backupOss.json", new Object[0]));

                        URL backupUrl = new URL(backupAddress);
                        Charset backupCharset = kotlin.text.Charsets.UTF_8;
                        byte[] backupBytes = TextStreamsKt.readBytes(backupUrl);
                        String backupJson = new String(backupBytes, backupCharset);
                        JSONObject ossObject = new JSONObject(backupJson);

                        OSSPlainTextAKSKCredentialProvider ossCredentialProvider = new OSSPlainTextAKSKCredentialProvider(ossObject.getString("accessKeyID"), ossObject.getString("accessKeySecret"));
                        AppConfig.INSTANCE.setOssClient(new OSSClient(MyApplication.Companion.getAppContext(), ossObject.getString("endPoint"), ossCredentialProvider));
                        AppConfig appConfig = AppConfig.INSTANCE;
                        final String bucket = ossObject.getString("bucket");
                        appConfig.setBucketName(bucket);
                        // The base URL is fixed here and is not derived from the JSON endpoint.
                        AppConfig.INSTANCE.setOssBaseUrl("https://oss.app-data.example/");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    protected void afterInit() {

        // When offline, the upload check is skipped entirely.
        if (!NetworkHelper.INSTANCE.isNetworkAvailable(MyApplication.Companion.getAppContext())) {
            return;
        }
        // UploadCheck runs its own login check before downloading anything.
        AsyncKt.doAsync(this, null, UploadCheck.INSTANCE);
    }


}
