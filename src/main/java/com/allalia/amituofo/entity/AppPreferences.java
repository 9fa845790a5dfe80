/*
 * Gives the app one shared object, INSTANCE, through which about ninety settings are read and
 * written as plain Java getters and setters. Each accessor forwards to its own static
 * PreferenceDelegate, built from a key string and a default value, and passes this object plus the
 * KProperty at a fixed index of PROPERTIES. All state lives in static fields, so every caller
 * works through the same delegates. Java runs static initializers in textual order: INSTANCE
 * first, then PROPERTIES and its registration loop, then the delegates, so no accessor works until
 * class loading completes. String setters reject null before the delegate is reached, and the
 * other getters unbox the delegate's result into a primitive.
 */
package com.allalia.amituofo.entity;

import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.PreferenceDelegate;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * App settings, each one stored through a preference delegate.
 */
public final class AppPreferences {
    /**
     * Created before PROPERTIES and every delegate, because static fields initialize top to
     * bottom. The object therefore exists while all of those are still null, and it only becomes
     * usable once the whole class has finished loading.
     */
    public static final AppPreferences INSTANCE = new AppPreferences();

    /**
     * Private and empty, so INSTANCE is the only object there will be. It must stay empty: an
     * accessor called from here would index a PROPERTIES that is still null and use a delegate
     * field that has not been assigned yet.
     */
    private AppPreferences() {
    }

    /**
     * Accessors look up their entry by position, so the order of this array is a contract. Entry N
     * must describe the property whose getter and setter pass PROPERTIES[N]. Inserting or removing
     * an entry shifts every later index and hands the delegates the wrong property. There are 93
     * entries, indices 0 to 92. Entry 28, isPlayAudio, has no accessors, but it must stay so that
     * isPlayMuYuOneTime keeps 29 and everything after it keeps its place.
     */
    static final KProperty[] PROPERTIES = new KProperty[]{
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isTenChecked", "isTenChecked()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "addCountNum", "getAddCountNum()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isUnread1", "isUnread1()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isUnread2", "isUnread2()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isUnread3", "isUnread3()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isUnread4", "isUnread4()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isUnread5", "isUnread5()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isZhiYinShiGuoUnread", "isZhiYinShiGuoUnread()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isWenChaoUnread", "isWenChaoUnread()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isYinGuoUnread", "isYinGuoUnread()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isMeiRiJianWenUnread", "isMeiRiJianWenUnread()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isJingTuShengXianLuUnread", "isJingTuShengXianLuUnread()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isDaJingJieUnread", "isDaJingJieUnread()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isCommonlyClassicUnread", "isCommonlyClassicUnread()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isNewbornUnread", "isNewbornUnread()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isFutureLifePureLandUnread", "isFutureLifePureLandUnread()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isShowNotify", "isShowNotify()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isLoginUser", "isLoginUser()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isOpenService", "isOpenService()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isApproveDiscrimination", "isApproveDiscrimination()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isBirdRemind", "isBirdRemind()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isRememberPassword", "isRememberPassword()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isFirstLogin", "isFirstLogin()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isSetMp3", "isSetMp3()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isAddWuHuiNianFo", "isAddWuHuiNianFo()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isInitialize", "isInitialize()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isShownOfflineNianFoTips", "isShownOfflineNianFoTips()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isSetLesson", "isSetLesson()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isPlayAudio", "isPlayAudio()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isPlayMuYuOneTime", "isPlayMuYuOneTime()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isCountVibrate", "isCountVibrate()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isShowFoXiang", "isShowFoXiang()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isStudyTogetherFoHaoVoice", "isStudyTogetherFoHaoVoice()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isLotusLive", "isLotusLive()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isHideGetLotusTips", "isHideGetLotusTips()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isFixDayStatisticData", "isFixDayStatisticData()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isLightOff", "isLightOff()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isNianFoAlone", "isNianFoAlone()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isUseTheSameDBNew", "isUseTheSameDBNew()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isReadPrivacy", "isReadPrivacy()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isShowCommonFoJing", "isShowCommonFoJing()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isShowDownloadFastRecord", "isShowDownloadFastRecord()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isOpenStorage", "isOpenStorage()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isOpenLocation", "isOpenLocation()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "isOpenRecord", "isOpenRecord()Z"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "yinGuoReadTime", "getYinGuoReadTime()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "netQianUpdateTime", "getNetQianUpdateTime()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "countDownAlarmMinutes", "getCountDownAlarmMinutes()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "getScoreTime", "getGetScoreTime()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "seePosition", "getSeePosition()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "skipVersion", "getSkipVersion()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "countDownInitNum", "getCountDownInitNum()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "countDownCurrentNum", "getCountDownCurrentNum()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "yinGuangMasterReminderNum", "getYinGuangMasterReminderNum()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "helpReminderNum", "getHelpReminderNum()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "commonFoJingReminderNum", "getCommonFoJingReminderNum()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "gongXiuReminderNum", "getGongXiuReminderNum()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "foJingLibReminderNum", "getFoJingLibReminderNum()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "lessonBackReminderNum", "getLessonBackReminderNum()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "nianJingCountReminderNum", "getNianJingCountReminderNum()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "myLotusColor", "getMyLotusColor()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "myLotusScore", "getMyLotusScore()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "showLoginInfo", "getShowLoginInfo()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "nianFoAloneNum", "getNianFoAloneNum()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "countSize", "getCountSize()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "appStartCount", "getAppStartCount()I"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "fontSize", "getFontSize()F"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "loginName", "getLoginName()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "password", "getPassword()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "morningRemindTime", "getMorningRemindTime()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "eveningRemindTime", "getEveningRemindTime()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "morningPunchDate", "getMorningPunchDate()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "eveningPunchDate", "getEveningPunchDate()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "readerName", "getReaderName()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "engineType", "getEngineType()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "backgroundColor", "getBackgroundColor()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "networkStatus", "getNetworkStatus()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "language", "getLanguage()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "userId", "getUserId()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "userName", "getUserName()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "backPeopleTips", "getBackPeopleTips()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "backContentTips", "getBackContentTips()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "lotusScoreLongitude", "getLotusScoreLongitude()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "lotusScoreLatitude", "getLotusScoreLatitude()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "zeroScoreUploadDate", "getZeroScoreUploadDate()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "uniqueCoding", "getUniqueCoding()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "backToPureLandTips", "getBackToPureLandTips()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "startupScreen", "getStartupScreen()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "uploadUUID", "getUploadUUID()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "deviceAddress", "getDeviceAddress()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "LastFoName", "getLastFoName()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "activityToast", "getActivityToast()Ljava/lang/String;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppPreferences.class), "deviceNumber", "getDeviceNumber()Ljava/lang/String;")
    };

    static {
        // Each reference is registered with the reflection factory; the array keeps the reference itself
        for (KProperty property : PROPERTIES) {
            // The cast holds because every entry above is built as a
            // MutablePropertyReference1Impl. The call's return value is dropped, and the array
            // entry stays the object the accessors pass on.
            Reflection.mutableProperty1((MutablePropertyReference1) property);
        }
    }

    /**
     * The stored key says PLUS_TEN while the accessors say TenChecked. Renaming the accessors
     * leaves the key untouched, but changing the key string makes the delegate look under a
     * different key than before.
     */
    private static final PreferenceDelegate<Boolean> plusTenCheckedKey = new PreferenceDelegate<>("IS_PLUS_TEN_CHECKED", false);

    /**
     * Starts false. Its accessors use index 1, whose descriptor names a getter spelled differently
     * from isAddCountNum below; the accessors and the delegate are linked only by that index.
     */
    private static final PreferenceDelegate<Boolean> addCountNumKey = new PreferenceDelegate<>("ADD_COUNT_NUM", false);

    /**
     * The five numbered unread flags share one key prefix that differs only in its trailing digit,
     * and all start true. They map to indices 2 through 6 in the same order, so unread3Key goes
     * with PROPERTIES[4].
     */
    private static final PreferenceDelegate<Boolean> unread1Key = new PreferenceDelegate<>("IS_FO_JING_UNREAD_1", true);

    private static final PreferenceDelegate<Boolean> unread2Key = new PreferenceDelegate<>("IS_FO_JING_UNREAD_2", true);

    private static final PreferenceDelegate<Boolean> unread3Key = new PreferenceDelegate<>("IS_FO_JING_UNREAD_3", true);

    private static final PreferenceDelegate<Boolean> unread4Key = new PreferenceDelegate<>("IS_FO_JING_UNREAD_4", true);

    private static final PreferenceDelegate<Boolean> unread5Key = new PreferenceDelegate<>("IS_FO_JING_UNREAD_5", true);

    /**
     * This and the named unread flags below it, up to the future-life one, all default to true.
     * Each maps in declaration order to indices 7 through 15.
     */
    private static final PreferenceDelegate<Boolean> zhiYinShiGuoUnreadKey = new PreferenceDelegate<>("IS_ZHI_YIN_SHI_GUO_UNREAD", true);

    private static final PreferenceDelegate<Boolean> wenChaoUnreadKey = new PreferenceDelegate<>("IS_WEN_CHAO_UNREAD", true);

    private static final PreferenceDelegate<Boolean> yinGuoUnreadKey = new PreferenceDelegate<>("IS_YIN_GUO_UNREAD", true);

    private static final PreferenceDelegate<Boolean> meiRiJianWenUnreadKey = new PreferenceDelegate<>("IS_MEI_RI_JIAN_WEN_UNREAD", true);

    private static final PreferenceDelegate<Boolean> jingTuShengXianLuUnreadKey = new PreferenceDelegate<>("IS_JING_TU_SHENG_XIAN_LU_UNREAD", true);

    private static final PreferenceDelegate<Boolean> daJingJieUnreadKey = new PreferenceDelegate<>("IS_DA_JING_JIE_UNREAD", true);

    private static final PreferenceDelegate<Boolean> commonlyClassicUnreadKey = new PreferenceDelegate<>("IS_COMMONLY_CLASSIC_UNREAD", true);

    private static final PreferenceDelegate<Boolean> newbornUnreadKey = new PreferenceDelegate<>("IS_NEWBORN_UNREAD", true);

    private static final PreferenceDelegate<Boolean> futureLifePureLandUnreadKey = new PreferenceDelegate<>("IS_FUTURE_LIFE_PURE_LAND_UNREAD", true);

    /**
     * The key is built once, at class load, by appending the version code to a fixed prefix: a
     * code of 12 gives "IS_SHOW_NOTIFY_12". When the code changes, the flag reads a fresh key and
     * starts again from false. This line also calls into FoJingDataManager while AppPreferences is
     * still initializing. If that call read a setting back through AppPreferences, it would meet
     * null delegates and fail.
     */
    private static final PreferenceDelegate<Boolean> showNotifyKey = new PreferenceDelegate<>("IS_SHOW_NOTIFY_" + FoJingDataManager.INSTANCE.getVersionCode(), false);

    /**
     * Starts false. Read through isLoginUser at index 17.
     */
    private static final PreferenceDelegate<Boolean> loginUserKey = new PreferenceDelegate<>("IS_LOGIN_USER", false);

    /**
     * The key names a background service even though the accessor is just isOpenService. Only the
     * key string ties this flag to any value already stored.
     */
    private static final PreferenceDelegate<Boolean> openServiceKey = new PreferenceDelegate<>("IS_OPEN_BACKGROUND_SERVICE", false);

    /**
     * One of the few flags outside the unread group that start true, along with the bird reminder,
     * remember-password, first-login, initialize and the three open-permission flags further down.
     */
    private static final PreferenceDelegate<Boolean> approveDiscriminationKey = new PreferenceDelegate<>("IS_APPROVE_DISCRIMINATION", true);

    /**
     * The key carries an extra SAN_BAO segment that the accessor name leaves out, so searching for
     * the accessor name will not find the stored key.
     */
    private static final PreferenceDelegate<Boolean> birdRemindKey = new PreferenceDelegate<>("IS_SAN_BAO_BIRD_REMIND", true);

    /**
     * Unlike most boolean keys, this one has no IS_ prefix. It starts true, so password
     * remembering is on until a caller turns it off.
     */
    private static final PreferenceDelegate<Boolean> rememberPasswordKey = new PreferenceDelegate<>("REMEMBER_PASSWORD", true);

    /**
     * Starts true, so code that checks isFirstLogin sees true until something calls
     * setFirstLogin(false).
     */
    private static final PreferenceDelegate<Boolean> firstLoginKey = new PreferenceDelegate<>("IS_FIRST_LOGIN", true);

    private static final PreferenceDelegate<Boolean> setMp3Key = new PreferenceDelegate<>("IS_SET_MP3", false);

    private static final PreferenceDelegate<Boolean> addWuHuiNianFoKey = new PreferenceDelegate<>("IS_ADD_WU_HUI_NIAN_FO", false);

    /**
     * Starts true. Like first login, it stays true until a caller stores false.
     */
    private static final PreferenceDelegate<Boolean> initializeKey = new PreferenceDelegate<>("IS_INITIALIZE", true);

    private static final PreferenceDelegate<Boolean> shownOfflineNianFoTipsKey = new PreferenceDelegate<>("IS_SHOWN_OFFLINE_NIAN_FO_TIPS", false);

    /**
     * The key is plural, SET_LESSONS, while the accessor is singular. This is the last delegate
     * before the one that is created but not kept.
     */
    private static final PreferenceDelegate<Boolean> setLessonKey = new PreferenceDelegate<>("IS_SET_LESSONS", false);

    static {
        // The play-audio delegate is created but not kept; the property has no accessors
        new PreferenceDelegate<>("IS_PLAY_AUDIO", false);
    }

    /**
     * The first delegate after the unkept play-audio one. Its accessors reach past PROPERTIES[28]
     * to index 29, so declaration order and array order no longer match one for one from here on.
     */
    private static final PreferenceDelegate<Boolean> playMuYuOneTimeKey = new PreferenceDelegate<>("IS_PLAY_MU_YU_ONE_TIME", false);

    private static final PreferenceDelegate<Boolean> countVibrateKey = new PreferenceDelegate<>("IS_COUNT_VIBRATE", false);

    private static final PreferenceDelegate<Boolean> showFoXiangKey = new PreferenceDelegate<>("IS_SHOW_FO_XIANG", false);

    private static final PreferenceDelegate<Boolean> studyTogetherFoHaoVoiceKey = new PreferenceDelegate<>("IS_STUDY_TOGETHER_FO_HAO_VOICE", false);

    private static final PreferenceDelegate<Boolean> lotusLiveKey = new PreferenceDelegate<>("IS_LOTUS_LIVE", false);

    private static final PreferenceDelegate<Boolean> hideGetLotusTipsKey = new PreferenceDelegate<>("IS_HIDE_GET_LOTUS_TIPS", false);

    /**
     * Starts false and maps to index 35. Whatever the flag gates, it runs only while this is false
     * unless a caller has stored true.
     */
    private static final PreferenceDelegate<Boolean> fixDayStatisticDataKey = new PreferenceDelegate<>("IS_FIX_DAY_STATISTIC_DATA", false);

    private static final PreferenceDelegate<Boolean> lightOffKey = new PreferenceDelegate<>("IS_LIGHT_OFF", false);

    private static final PreferenceDelegate<Boolean> nianFoAloneKey = new PreferenceDelegate<>("IS_NIAN_FO_ALONE", false);

    /**
     * Starts false and maps to index 38. The DB_NEW suffix in the key matches the accessor name
     * exactly.
     */
    private static final PreferenceDelegate<Boolean> useTheSameDBNewKey = new PreferenceDelegate<>("IS_USE_THE_SAME_DB_NEW", false);

    private static final PreferenceDelegate<Boolean> readPrivacyKey = new PreferenceDelegate<>("IS_READ_PRIVACY", false);

    private static final PreferenceDelegate<Boolean> showCommonFoJingKey = new PreferenceDelegate<>("IS_SHOW_COMMON_FO_JING", false);

    private static final PreferenceDelegate<Boolean> showDownloadFastRecordKey = new PreferenceDelegate<>("IS_SHOW_DOWNLOAD_FAST_RECORD", false);

    /**
     * This and the next two open-permission flags all start true, and they close the boolean block
     * at indices 42 to 44.
     */
    private static final PreferenceDelegate<Boolean> openStorageKey = new PreferenceDelegate<>("IS_OPEN_STORAGE", true);

    private static final PreferenceDelegate<Boolean> openLocationKey = new PreferenceDelegate<>("IS_OPEN_LOCATION", true);

    private static final PreferenceDelegate<Boolean> openRecordKey = new PreferenceDelegate<>("IS_OPEN_RECORD", true);

    /**
     * The first Integer delegate. Its key names ZHI_YIN_SHI_GUO while the property is
     * yinGuoReadTime, and it starts at 0.
     */
    private static final PreferenceDelegate<Integer> yinGuoReadTimeKey = new PreferenceDelegate<>("ZHI_YIN_SHI_GUO_READ_TIME", 0);

    private static final PreferenceDelegate<Integer> netQianUpdateTimeKey = new PreferenceDelegate<>("NET_QIAN_UPDATE_TIME", 0);

    /**
     * Starts at 60. It is read through getCountDownAlarmMinutes at index 47.
     */
    private static final PreferenceDelegate<Integer> countDownAlarmMinutesKey = new PreferenceDelegate<>("COUNT_DOWN_ALARM_MINUTES", 60);

    private static final PreferenceDelegate<Integer> getScoreTimeKey = new PreferenceDelegate<>("GET_SCORE_TIME", 0);

    /**
     * The key names a list selection while the accessors call it seePosition. Both start at 0, so
     * a fresh install reports the first position.
     */
    private static final PreferenceDelegate<Integer> seePositionKey = new PreferenceDelegate<>("FO_JING_LIST_SELECTION", 0);

    private static final PreferenceDelegate<Integer> skipVersionKey = new PreferenceDelegate<>("SKIP_VERSION", 0);

    /**
     * The initial and current countdown delegates both default to 108. On a fresh install the
     * current count equals the initial one until setCountDownCurrentNum stores something else.
     */
    private static final PreferenceDelegate<Integer> countDownInitNumKey = new PreferenceDelegate<>("COUNT_DOWN_INIT_NUM", 108);

    private static final PreferenceDelegate<Integer> countDownCurrentNumKey = new PreferenceDelegate<>("COUNT_DOWN_CURRENT_NUM", 108);

    /**
     * This and the next six reminder counters all start at 0 and occupy indices 53 to 59 in
     * declaration order.
     */
    private static final PreferenceDelegate<Integer> yinGuangMasterReminderNumKey = new PreferenceDelegate<>("YIN_GUANG_MASTER_REMINDER_NUM", 0);

    private static final PreferenceDelegate<Integer> helpReminderNumKey = new PreferenceDelegate<>("HELP_REMINDER_NUM", 0);

    private static final PreferenceDelegate<Integer> commonFoJingReminderNumKey = new PreferenceDelegate<>("COMMON_FO_JING_REMINDER_NUM", 0);

    private static final PreferenceDelegate<Integer> gongXiuReminderNumKey = new PreferenceDelegate<>("GONG_XIU_REMINDER_NUM", 0);

    private static final PreferenceDelegate<Integer> foJingLibReminderNumKey = new PreferenceDelegate<>("FO_JING_LIB_REMINDER_NUM", 0);

    private static final PreferenceDelegate<Integer> lessonBackReminderNumKey = new PreferenceDelegate<>("LESSON_BACK_REMINDER_NUM", 0);

    private static final PreferenceDelegate<Integer> nianJingCountReminderNumKey = new PreferenceDelegate<>("NIAN_JING_COUNT_REMINDER_NUM", 0);

    /**
     * Lotus colour and score both start at 0. They are plain ints, so any range rule for them has
     * to be enforced by the callers.
     */
    private static final PreferenceDelegate<Integer> myLotusColorKey = new PreferenceDelegate<>("MY_LOTUS_COLOR", 0);

    private static final PreferenceDelegate<Integer> myLotusScoreKey = new PreferenceDelegate<>("MY_LOTUS_SCORE", 0);

    private static final PreferenceDelegate<Integer> showLoginInfoKey = new PreferenceDelegate<>("SHOW_LOGIN_INFO", 0);

    /**
     * Starts at 10000, the largest default in the class. It pairs with the isNianFoAlone flag at
     * index 37 only by name; nothing here links the two.
     */
    private static final PreferenceDelegate<Integer> nianFoAloneNumKey = new PreferenceDelegate<>("NIAN_FO_ALONE_NUM", 10000);

    /**
     * Starts at 1 rather than 0, unlike the counters around it.
     */
    private static final PreferenceDelegate<Integer> countSizeKey = new PreferenceDelegate<>("COUNT_SIZE", 1);

    /**
     * Starts at 0. Any counting up is done by callers through getAppStartCount and
     * setAppStartCount; no code here increments it.
     */
    private static final PreferenceDelegate<Integer> appStartCountKey = new PreferenceDelegate<>("APP_START_COUNT", 0);

    /**
     * The only Float delegate, starting at 30.0f. getFontSize unboxes it into a primitive float.
     */
    private static final PreferenceDelegate<Float> fontSizeKey = new PreferenceDelegate<>("SYSTEM_FONT_SIZE", 30.0f);

    /**
     * Stored under the lower-case key "userName", while userNameKey further down uses "USER_NAME".
     * These are two separate entries. Swapping the key strings would make the login name and the
     * display name read each other's values.
     */
    private static final PreferenceDelegate<String> loginNameKey = new PreferenceDelegate<>("userName", "");

    /**
     * Lower-case key like the login name, with an empty default. Every string delegate from here
     * down to deviceNumberKey maps to indices 68 to 92 in declaration order.
     */
    private static final PreferenceDelegate<String> passwordKey = new PreferenceDelegate<>("password", "");

    private static final PreferenceDelegate<String> morningRemindTimeKey = new PreferenceDelegate<>("MORNING_REMIND_TIME", "");

    private static final PreferenceDelegate<String> eveningRemindTimeKey = new PreferenceDelegate<>("EVENING_REMIND_TIME", "");

    private static final PreferenceDelegate<String> morningPunchDateKey = new PreferenceDelegate<>("MORNING_PUNCH_DATE", "");

    private static final PreferenceDelegate<String> eveningPunchDateKey = new PreferenceDelegate<>("EVENING_PUNCH_DATE", "");

    /**
     * Defaults to the literal "xiaoyan". This file gives no list of valid reader names.
     */
    private static final PreferenceDelegate<String> readerNameKey = new PreferenceDelegate<>("READER_NAME", "xiaoyan");

    /**
     * The engine type and the network status both default to "cloud". They are still separate
     * keys, so changing one leaves the other alone.
     */
    private static final PreferenceDelegate<String> engineTypeKey = new PreferenceDelegate<>("READ_ENGINE_TYPE", "cloud");

    /**
     * The colour is stored as a name string, "lightYellow", not as a numeric colour.
     */
    private static final PreferenceDelegate<String> backgroundColorKey = new PreferenceDelegate<>("BACKGROUND_COLOR_TYPE", "lightYellow");

    private static final PreferenceDelegate<String> networkStatusKey = new PreferenceDelegate<>("NETWORK_STATUS", "cloud");

    /**
     * Defaults to "simplified". The converter calls below run once at class load, whatever this
     * setting holds at that moment.
     */
    private static final PreferenceDelegate<String> languageKey = new PreferenceDelegate<>("APP_CURRENT_LANGUAGE", "simplified");

    private static final PreferenceDelegate<String> userIdKey = new PreferenceDelegate<>("USER_ID", "");

    /**
     * The converter runs once, while this static field is initialized, so the default text is
     * fixed from then on. Changing the language later does not re-convert defaults that were
     * already built. The literal ends with a space, and that space is part of the default passed
     * to the converter.
     */
    private static final PreferenceDelegate<String> userNameKey = new PreferenceDelegate<>("USER_NAME", ChineseConverter.INSTANCE.toLocalChinese("妙音 "));

    /**
     * Like the user name, this default goes through the converter once at class load.
     */
    private static final PreferenceDelegate<String> backPeopleTipsKey = new PreferenceDelegate<>("BACK_PEOPLE", ChineseConverter.INSTANCE.toLocalChinese("法界众生"));

    /**
     * A multi-paragraph default joined with "\n\n" between paragraphs, passed through the
     * converter once at class load. The underscore runs are kept literally in the default text, so
     * any filling in of those blanks has to happen where the text is used.
     */
    private static final PreferenceDelegate<String> backContentTipsKey = new PreferenceDelegate<>("BACK_CONTENT", ChineseConverter.INSTANCE.toLocalChinese("尽虚空遍法界一切苦难众生，愿一切苦难众生早闻佛法、早日破迷开悟，念佛求生净土，早日离苦得乐！\n" +
            "\n" +
            "回向给弟子_____生生世世的父母师长、历代宗亲、六亲眷属、有缘众生以及堕胎婴灵，念佛求生净土，早日离苦得乐！\n" +
            "\n" +
            "回向给弟子_____的现世父母吉祥安康，阖家幸福，吉祥如意！\n" +
            "\n" +
            "七世父母离苦得乐！\n" +
            "\n" +
            "愿天下无灾，世界祥和！\n" +
            "\n" +
            "祈愿：天下和顺，日月清明。风雨以时，灾厉不起。国丰民安，兵戈无用。崇德兴仁，务修礼让。国无盗贼。无有怨枉。强不凌弱，各得其所。\n" +
            "\n" +
            "愿以此功德。庄严佛净土。\n" +
            "\n" +
            "上报四重恩。下济三途苦。\n" +
            "\n" +
            "若有见闻者。悉发菩提心。\n" +
            "\n" +
            "尽此一报身。同生极乐国。"));

    /**
     * The coordinate is kept as text. String.valueOf(117.227308) produces "117.227308", and a
     * caller that needs a number must parse the string returned by getLotusScoreLongitude.
     */
    private static final PreferenceDelegate<String> lotusScoreLongitudeKey = new PreferenceDelegate<>("LOTUS_SCORE_LONGITUDE", String.valueOf(117.227308));

    /**
     * Same conversion as the longitude: String.valueOf(31.82057) yields "31.82057".
     */
    private static final PreferenceDelegate<String> lotusScoreLatitudeKey = new PreferenceDelegate<>("LOTUS_SCORE_LATITUDE", String.valueOf(31.82057));

    private static final PreferenceDelegate<String> zeroScoreUploadDateKey = new PreferenceDelegate<>("ZERO_SCORE_UPLOAD_DATE", "");

    private static final PreferenceDelegate<String> uniqueCodingKey = new PreferenceDelegate<>("UNIQUE_CODING", "");

    private static final PreferenceDelegate<String> backToPureLandTipsKey = new PreferenceDelegate<>("BACK_TO_PURE_LAND_TIPS", "");

    /**
     * Defaults to the identifier "jie_yin_fo", a plain string compared or looked up by whatever
     * reads getStartupScreen.
     */
    private static final PreferenceDelegate<String> startupScreenKey = new PreferenceDelegate<>("STARTUP_SCREEN", "jie_yin_fo");

    private static final PreferenceDelegate<String> uploadUUIDKey = new PreferenceDelegate<>("UPLOAD_UUID", "");

    private static final PreferenceDelegate<String> deviceAddressKey = new PreferenceDelegate<>("DEVICE_ADDRESS", "");

    /**
     * The key is upper case, while the PROPERTIES entry at index 90 spells the property name with
     * a capital L. The accessors still match by index.
     */
    private static final PreferenceDelegate<String> lastFoNameKey = new PreferenceDelegate<>("LAST_FO_NAME", "");

    private static final PreferenceDelegate<String> activityToastKey = new PreferenceDelegate<>("ACTIVITY_TOAST", "");

    private static final PreferenceDelegate<String> deviceNumberKey = new PreferenceDelegate<>("DEVICE_NUMBER", "");

    /**
     * Every accessor follows this shape: call its own delegate with INSTANCE's this and the
     * KProperty at its index. The Boolean result is auto-unboxed, so a null from the delegate
     * would throw a NullPointerException here.
     */
    public final boolean isTenChecked() {
        return plusTenCheckedKey.getValue(this, PROPERTIES[0]);
    }

    /**
     * The primitive argument is boxed into a Boolean and handed to the delegate along with the
     * same PROPERTIES[0] the getter uses. A getter and its setter must always share one index.
     */
    public final void setTenChecked(boolean value) {
        plusTenCheckedKey.setValue(this, PROPERTIES[0], value);
    }

    /**
     * Index 1. The getter is named isAddCountNum, while the reference at index 1 describes
     * getAddCountNum, so only the index connects them.
     */
    public final boolean isAddCountNum() {
        return addCountNumKey.getValue(this, PROPERTIES[1]);
    }

    public final void setAddCountNum(boolean value) {
        addCountNumKey.setValue(this, PROPERTIES[1], value);
    }

    /**
     * The five unread accessors run from index 2 to index 6, one above each digit in their names.
     */
    public final boolean isUnread1() {
        return unread1Key.getValue(this, PROPERTIES[2]);
    }

    public final void setUnread1(boolean value) {
        unread1Key.setValue(this, PROPERTIES[2], value);
    }

    public final boolean isUnread2() {
        return unread2Key.getValue(this, PROPERTIES[3]);
    }

    public final void setUnread2(boolean value) {
        unread2Key.setValue(this, PROPERTIES[3], value);
    }

    public final boolean isUnread3() {
        return unread3Key.getValue(this, PROPERTIES[4]);
    }

    public final void setUnread3(boolean value) {
        unread3Key.setValue(this, PROPERTIES[4], value);
    }

    public final boolean isUnread4() {
        return unread4Key.getValue(this, PROPERTIES[5]);
    }

    public final void setUnread4(boolean value) {
        unread4Key.setValue(this, PROPERTIES[5], value);
    }

    public final boolean isUnread5() {
        return unread5Key.getValue(this, PROPERTIES[6]);
    }

    public final void setUnread5(boolean value) {
        unread5Key.setValue(this, PROPERTIES[6], value);
    }

    /**
     * The named unread flags continue at index 7 and run through index 15 with the future-life
     * one.
     */
    public final boolean isZhiYinShiGuoUnread() {
        return zhiYinShiGuoUnreadKey.getValue(this, PROPERTIES[7]);
    }

    public final void setZhiYinShiGuoUnread(boolean value) {
        zhiYinShiGuoUnreadKey.setValue(this, PROPERTIES[7], value);
    }

    public final boolean isWenChaoUnread() {
        return wenChaoUnreadKey.getValue(this, PROPERTIES[8]);
    }

    public final void setWenChaoUnread(boolean value) {
        wenChaoUnreadKey.setValue(this, PROPERTIES[8], value);
    }

    public final boolean isYinGuoUnread() {
        return yinGuoUnreadKey.getValue(this, PROPERTIES[9]);
    }

    public final void setYinGuoUnread(boolean value) {
        yinGuoUnreadKey.setValue(this, PROPERTIES[9], value);
    }

    public final boolean isMeiRiJianWenUnread() {
        return meiRiJianWenUnreadKey.getValue(this, PROPERTIES[10]);
    }

    public final void setMeiRiJianWenUnread(boolean value) {
        meiRiJianWenUnreadKey.setValue(this, PROPERTIES[10], value);
    }

    public final boolean isJingTuShengXianLuUnread() {
        return jingTuShengXianLuUnreadKey.getValue(this, PROPERTIES[11]);
    }

    public final void setJingTuShengXianLuUnread(boolean value) {
        jingTuShengXianLuUnreadKey.setValue(this, PROPERTIES[11], value);
    }

    public final boolean isDaJingJieUnread() {
        return daJingJieUnreadKey.getValue(this, PROPERTIES[12]);
    }

    public final void setDaJingJieUnread(boolean value) {
        daJingJieUnreadKey.setValue(this, PROPERTIES[12], value);
    }

    public final boolean isCommonlyClassicUnread() {
        return commonlyClassicUnreadKey.getValue(this, PROPERTIES[13]);
    }

    public final void setCommonlyClassicUnread(boolean value) {
        commonlyClassicUnreadKey.setValue(this, PROPERTIES[13], value);
    }

    public final boolean isNewbornUnread() {
        return newbornUnreadKey.getValue(this, PROPERTIES[14]);
    }

    public final void setNewbornUnread(boolean value) {
        newbornUnreadKey.setValue(this, PROPERTIES[14], value);
    }

    public final boolean isFutureLifePureLandUnread() {
        return futureLifePureLandUnreadKey.getValue(this, PROPERTIES[15]);
    }

    public final void setFutureLifePureLandUnread(boolean value) {
        futureLifePureLandUnreadKey.setValue(this, PROPERTIES[15], value);
    }

    /**
     * Reads the flag stored under the version-suffixed key built at class load. After a version
     * change it reports false until setShowNotify is called again.
     */
    public final boolean isShowNotify() {
        return showNotifyKey.getValue(this, PROPERTIES[16]);
    }

    public final void setShowNotify(boolean value) {
        showNotifyKey.setValue(this, PROPERTIES[16], value);
    }

    /**
     * Index 17. The flag and loginNameKey are independent: setting one never touches the other.
     */
    public final boolean isLoginUser() {
        return loginUserKey.getValue(this, PROPERTIES[17]);
    }

    public final void setLoginUser(boolean value) {
        loginUserKey.setValue(this, PROPERTIES[17], value);
    }

    public final boolean isOpenService() {
        return openServiceKey.getValue(this, PROPERTIES[18]);
    }

    public final void setOpenService(boolean value) {
        openServiceKey.setValue(this, PROPERTIES[18], value);
    }

    public final boolean isApproveDiscrimination() {
        return approveDiscriminationKey.getValue(this, PROPERTIES[19]);
    }

    public final void setApproveDiscrimination(boolean value) {
        approveDiscriminationKey.setValue(this, PROPERTIES[19], value);
    }

    public final boolean isBirdRemind() {
        return birdRemindKey.getValue(this, PROPERTIES[20]);
    }

    public final void setBirdRemind(boolean value) {
        birdRemindKey.setValue(this, PROPERTIES[20], value);
    }

    /**
     * Index 21. It starts true, so this returns true until a caller stores false.
     */
    public final boolean isRememberPassword() {
        return rememberPasswordKey.getValue(this, PROPERTIES[21]);
    }

    public final void setRememberPassword(boolean value) {
        rememberPasswordKey.setValue(this, PROPERTIES[21], value);
    }

    public final boolean isFirstLogin() {
        return firstLoginKey.getValue(this, PROPERTIES[22]);
    }

    public final void setFirstLogin(boolean value) {
        firstLoginKey.setValue(this, PROPERTIES[22], value);
    }

    public final boolean isSetMp3() {
        return setMp3Key.getValue(this, PROPERTIES[23]);
    }

    public final void setSetMp3(boolean value) {
        setMp3Key.setValue(this, PROPERTIES[23], value);
    }

    public final boolean isAddWuHuiNianFo() {
        return addWuHuiNianFoKey.getValue(this, PROPERTIES[24]);
    }

    public final void setAddWuHuiNianFo(boolean value) {
        addWuHuiNianFoKey.setValue(this, PROPERTIES[24], value);
    }

    public final boolean isInitialize() {
        return initializeKey.getValue(this, PROPERTIES[25]);
    }

    public final void setInitialize(boolean value) {
        initializeKey.setValue(this, PROPERTIES[25], value);
    }

    public final boolean isShownOfflineNianFoTips() {
        return shownOfflineNianFoTipsKey.getValue(this, PROPERTIES[26]);
    }

    public final void setShownOfflineNianFoTips(boolean value) {
        shownOfflineNianFoTipsKey.setValue(this, PROPERTIES[26], value);
    }

    /**
     * Index 27, the last boolean before the unkept play-audio entry.
     */
    public final boolean isSetLesson() {
        return setLessonKey.getValue(this, PROPERTIES[27]);
    }

    public final void setSetLesson(boolean value) {
        setLessonKey.setValue(this, PROPERTIES[27], value);
    }

    /**
     * Jumps from 27 straight to 29. Copying the index from the accessor above would hand this
     * delegate the set-lesson property.
     */
    public final boolean isPlayMuYuOneTime() {
        return playMuYuOneTimeKey.getValue(this, PROPERTIES[29]);
    }

    public final void setPlayMuYuOneTime(boolean value) {
        playMuYuOneTimeKey.setValue(this, PROPERTIES[29], value);
    }

    /**
     * Index 30. From here to the end, each index is one more than this accessor's position among
     * the accessors, because 28 is skipped.
     */
    public final boolean isCountVibrate() {
        return countVibrateKey.getValue(this, PROPERTIES[30]);
    }

    public final void setCountVibrate(boolean value) {
        countVibrateKey.setValue(this, PROPERTIES[30], value);
    }

    public final boolean isShowFoXiang() {
        return showFoXiangKey.getValue(this, PROPERTIES[31]);
    }

    public final void setShowFoXiang(boolean value) {
        showFoXiangKey.setValue(this, PROPERTIES[31], value);
    }

    public final boolean isStudyTogetherFoHaoVoice() {
        return studyTogetherFoHaoVoiceKey.getValue(this, PROPERTIES[32]);
    }

    public final void setStudyTogetherFoHaoVoice(boolean value) {
        studyTogetherFoHaoVoiceKey.setValue(this, PROPERTIES[32], value);
    }

    public final boolean isLotusLive() {
        return lotusLiveKey.getValue(this, PROPERTIES[33]);
    }

    public final void setLotusLive(boolean value) {
        lotusLiveKey.setValue(this, PROPERTIES[33], value);
    }

    public final boolean isHideGetLotusTips() {
        return hideGetLotusTipsKey.getValue(this, PROPERTIES[34]);
    }

    public final void setHideGetLotusTips(boolean value) {
        hideGetLotusTipsKey.setValue(this, PROPERTIES[34], value);
    }

    public final boolean isFixDayStatisticData() {
        return fixDayStatisticDataKey.getValue(this, PROPERTIES[35]);
    }

    public final void setFixDayStatisticData(boolean value) {
        fixDayStatisticDataKey.setValue(this, PROPERTIES[35], value);
    }

    /**
     * Index 36. The getter returns the delegate's Boolean unboxed.
     */
    public final boolean isLightOff() {
        return lightOffKey.getValue(this, PROPERTIES[36]);
    }

    public final void setLightOff(boolean value) {
        lightOffKey.setValue(this, PROPERTIES[36], value);
    }

    public final boolean isNianFoAlone() {
        return nianFoAloneKey.getValue(this, PROPERTIES[37]);
    }

    public final void setNianFoAlone(boolean value) {
        nianFoAloneKey.setValue(this, PROPERTIES[37], value);
    }

    public final boolean isUseTheSameDBNew() {
        return useTheSameDBNewKey.getValue(this, PROPERTIES[38]);
    }

    public final void setUseTheSameDBNew(boolean value) {
        useTheSameDBNewKey.setValue(this, PROPERTIES[38], value);
    }

    public final boolean isReadPrivacy() {
        return readPrivacyKey.getValue(this, PROPERTIES[39]);
    }

    public final void setReadPrivacy(boolean value) {
        readPrivacyKey.setValue(this, PROPERTIES[39], value);
    }

    public final boolean isShowCommonFoJing() {
        return showCommonFoJingKey.getValue(this, PROPERTIES[40]);
    }

    public final void setShowCommonFoJing(boolean value) {
        showCommonFoJingKey.setValue(this, PROPERTIES[40], value);
    }

    public final boolean isShowDownloadFastRecord() {
        return showDownloadFastRecordKey.getValue(this, PROPERTIES[41]);
    }

    public final void setShowDownloadFastRecord(boolean value) {
        showDownloadFastRecordKey.setValue(this, PROPERTIES[41], value);
    }

    public final boolean isOpenStorage() {
        return openStorageKey.getValue(this, PROPERTIES[42]);
    }

    public final void setOpenStorage(boolean value) {
        openStorageKey.setValue(this, PROPERTIES[42], value);
    }

    public final boolean isOpenLocation() {
        return openLocationKey.getValue(this, PROPERTIES[43]);
    }

    public final void setOpenLocation(boolean value) {
        openLocationKey.setValue(this, PROPERTIES[43], value);
    }

    /**
     * Index 44, the last boolean. The next index, 45, starts the Integer block.
     */
    public final boolean isOpenRecord() {
        return openRecordKey.getValue(this, PROPERTIES[44]);
    }

    public final void setOpenRecord(boolean value) {
        openRecordKey.setValue(this, PROPERTIES[44], value);
    }

    /**
     * The first int getter, at index 45. Auto-unboxing the delegate's Integer would throw if the
     * delegate returned null.
     */
    public final int getYinGuoReadTime() {
        return yinGuoReadTimeKey.getValue(this, PROPERTIES[45]);
    }

    public final void setYinGuoReadTime(int value) {
        yinGuoReadTimeKey.setValue(this, PROPERTIES[45], value);
    }

    public final int getNetQianUpdateTime() {
        return netQianUpdateTimeKey.getValue(this, PROPERTIES[46]);
    }

    public final void setNetQianUpdateTime(int value) {
        netQianUpdateTimeKey.setValue(this, PROPERTIES[46], value);
    }

    public final int getCountDownAlarmMinutes() {
        return countDownAlarmMinutesKey.getValue(this, PROPERTIES[47]);
    }

    public final void setCountDownAlarmMinutes(int value) {
        countDownAlarmMinutesKey.setValue(this, PROPERTIES[47], value);
    }

    /**
     * The doubled "Get" comes from the property being named getScoreTime. The accessors are
     * getGetScoreTime and setGetScoreTime, at index 48.
     */
    public final int getGetScoreTime() {
        return getScoreTimeKey.getValue(this, PROPERTIES[48]);
    }

    public final void setGetScoreTime(int value) {
        getScoreTimeKey.setValue(this, PROPERTIES[48], value);
    }

    public final int getSeePosition() {
        return seePositionKey.getValue(this, PROPERTIES[49]);
    }

    public final void setSeePosition(int value) {
        seePositionKey.setValue(this, PROPERTIES[49], value);
    }

    public final int getSkipVersion() {
        return skipVersionKey.getValue(this, PROPERTIES[50]);
    }

    public final void setSkipVersion(int value) {
        skipVersionKey.setValue(this, PROPERTIES[50], value);
    }

    /**
     * Paired with getCountDownCurrentNum at index 52. Both default to 108, and each is written
     * separately, so storing a new initial count does not reset the current one.
     */
    public final int getCountDownInitNum() {
        return countDownInitNumKey.getValue(this, PROPERTIES[51]);
    }

    public final void setCountDownInitNum(int value) {
        countDownInitNumKey.setValue(this, PROPERTIES[51], value);
    }

    /**
     * Index 52. Nothing here keeps this at or below the initial count; callers must keep the two
     * consistent.
     */
    public final int getCountDownCurrentNum() {
        return countDownCurrentNumKey.getValue(this, PROPERTIES[52]);
    }

    public final void setCountDownCurrentNum(int value) {
        countDownCurrentNumKey.setValue(this, PROPERTIES[52], value);
    }

    public final int getYinGuangMasterReminderNum() {
        return yinGuangMasterReminderNumKey.getValue(this, PROPERTIES[53]);
    }

    public final void setYinGuangMasterReminderNum(int value) {
        yinGuangMasterReminderNumKey.setValue(this, PROPERTIES[53], value);
    }

    public final int getHelpReminderNum() {
        return helpReminderNumKey.getValue(this, PROPERTIES[54]);
    }

    public final void setHelpReminderNum(int value) {
        helpReminderNumKey.setValue(this, PROPERTIES[54], value);
    }

    public final int getCommonFoJingReminderNum() {
        return commonFoJingReminderNumKey.getValue(this, PROPERTIES[55]);
    }

    public final void setCommonFoJingReminderNum(int value) {
        commonFoJingReminderNumKey.setValue(this, PROPERTIES[55], value);
    }

    public final int getGongXiuReminderNum() {
        return gongXiuReminderNumKey.getValue(this, PROPERTIES[56]);
    }

    public final void setGongXiuReminderNum(int value) {
        gongXiuReminderNumKey.setValue(this, PROPERTIES[56], value);
    }

    public final int getFoJingLibReminderNum() {
        return foJingLibReminderNumKey.getValue(this, PROPERTIES[57]);
    }

    public final void setFoJingLibReminderNum(int value) {
        foJingLibReminderNumKey.setValue(this, PROPERTIES[57], value);
    }

    public final int getLessonBackReminderNum() {
        return lessonBackReminderNumKey.getValue(this, PROPERTIES[58]);
    }

    public final void setLessonBackReminderNum(int value) {
        lessonBackReminderNumKey.setValue(this, PROPERTIES[58], value);
    }

    public final int getNianJingCountReminderNum() {
        return nianJingCountReminderNumKey.getValue(this, PROPERTIES[59]);
    }

    public final void setNianJingCountReminderNum(int value) {
        nianJingCountReminderNumKey.setValue(this, PROPERTIES[59], value);
    }

    /**
     * Index 60. Returned as a raw int, with no mapping to a real colour in this class.
     */
    public final int getMyLotusColor() {
        return myLotusColorKey.getValue(this, PROPERTIES[60]);
    }

    public final void setMyLotusColor(int value) {
        myLotusColorKey.setValue(this, PROPERTIES[60], value);
    }

    public final int getMyLotusScore() {
        return myLotusScoreKey.getValue(this, PROPERTIES[61]);
    }

    public final void setMyLotusScore(int value) {
        myLotusScoreKey.setValue(this, PROPERTIES[61], value);
    }

    public final int getShowLoginInfo() {
        return showLoginInfoKey.getValue(this, PROPERTIES[62]);
    }

    public final void setShowLoginInfo(int value) {
        showLoginInfoKey.setValue(this, PROPERTIES[62], value);
    }

    /**
     * Index 63. It defaults to 10000 until setNianFoAloneNum stores another value.
     */
    public final int getNianFoAloneNum() {
        return nianFoAloneNumKey.getValue(this, PROPERTIES[63]);
    }

    public final void setNianFoAloneNum(int value) {
        nianFoAloneNumKey.setValue(this, PROPERTIES[63], value);
    }

    public final int getCountSize() {
        return countSizeKey.getValue(this, PROPERTIES[64]);
    }

    public final void setCountSize(int value) {
        countSizeKey.setValue(this, PROPERTIES[64], value);
    }

    public final int getAppStartCount() {
        return appStartCountKey.getValue(this, PROPERTIES[65]);
    }

    public final void setAppStartCount(int value) {
        appStartCountKey.setValue(this, PROPERTIES[65], value);
    }

    /**
     * Index 66, the only float. The getter unboxes the delegate's Float.
     */
    public final float getFontSize() {
        return fontSizeKey.getValue(this, PROPERTIES[66]);
    }

    public final void setFontSize(float value) {
        fontSizeKey.setValue(this, PROPERTIES[66], value);
    }

    /**
     * The first String getter, at index 67. No unboxing happens, and the result is whatever the
     * delegate returns for the "userName" key.
     */
    public final String getLoginName() {
        return loginNameKey.getValue(this, PROPERTIES[67]);
    }

    /**
     * From here on, every String setter checks its argument first. A null throws from the Kotlin
     * intrinsic, with "<set-?>" as the reported parameter name, and the delegate is never called.
     * Int, float and boolean setters need no such check because primitives cannot be null.
     */
    public final void setLoginName(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        loginNameKey.setValue(this, PROPERTIES[67], value);
    }

    public final String getPassword() {
        return passwordKey.getValue(this, PROPERTIES[68]);
    }

    /**
     * Index 68. The same null check runs before the value reaches the lower-case "password" key.
     */
    public final void setPassword(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        passwordKey.setValue(this, PROPERTIES[68], value);
    }

    public final String getMorningRemindTime() {
        return morningRemindTimeKey.getValue(this, PROPERTIES[69]);
    }

    public final void setMorningRemindTime(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        morningRemindTimeKey.setValue(this, PROPERTIES[69], value);
    }

    public final String getEveningRemindTime() {
        return eveningRemindTimeKey.getValue(this, PROPERTIES[70]);
    }

    public final void setEveningRemindTime(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        eveningRemindTimeKey.setValue(this, PROPERTIES[70], value);
    }

    public final String getMorningPunchDate() {
        return morningPunchDateKey.getValue(this, PROPERTIES[71]);
    }

    public final void setMorningPunchDate(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        morningPunchDateKey.setValue(this, PROPERTIES[71], value);
    }

    public final String getEveningPunchDate() {
        return eveningPunchDateKey.getValue(this, PROPERTIES[72]);
    }

    public final void setEveningPunchDate(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        eveningPunchDateKey.setValue(this, PROPERTIES[72], value);
    }

    /**
     * Index 73. When the stored value comes from the default, this returns "xiaoyan".
     */
    public final String getReaderName() {
        return readerNameKey.getValue(this, PROPERTIES[73]);
    }

    public final void setReaderName(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        readerNameKey.setValue(this, PROPERTIES[73], value);
    }

    public final String getEngineType() {
        return engineTypeKey.getValue(this, PROPERTIES[74]);
    }

    public final void setEngineType(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        engineTypeKey.setValue(this, PROPERTIES[74], value);
    }

    public final String getBackgroundColor() {
        return backgroundColorKey.getValue(this, PROPERTIES[75]);
    }

    public final void setBackgroundColor(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        backgroundColorKey.setValue(this, PROPERTIES[75], value);
    }

    public final String getNetworkStatus() {
        return networkStatusKey.getValue(this, PROPERTIES[76]);
    }

    public final void setNetworkStatus(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        networkStatusKey.setValue(this, PROPERTIES[76], value);
    }

    /**
     * Index 77. The converter-built defaults were produced at class load, so switching this value
     * later does not rewrite them.
     */
    public final String getLanguage() {
        return languageKey.getValue(this, PROPERTIES[77]);
    }

    public final void setLanguage(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        languageKey.setValue(this, PROPERTIES[77], value);
    }

    public final String getUserId() {
        return userIdKey.getValue(this, PROPERTIES[78]);
    }

    public final void setUserId(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        userIdKey.setValue(this, PROPERTIES[78], value);
    }

    /**
     * Index 79. Reads the "USER_NAME" key, not the "userName" key that getLoginName uses.
     */
    public final String getUserName() {
        return userNameKey.getValue(this, PROPERTIES[79]);
    }

    public final void setUserName(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        userNameKey.setValue(this, PROPERTIES[79], value);
    }

    public final String getBackPeopleTips() {
        return backPeopleTipsKey.getValue(this, PROPERTIES[80]);
    }

    public final void setBackPeopleTips(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        backPeopleTipsKey.setValue(this, PROPERTIES[80], value);
    }

    /**
     * Index 81. Unless something has been stored, this returns the long converted text with its
     * underscore blanks still in place.
     */
    public final String getBackContentTips() {
        return backContentTipsKey.getValue(this, PROPERTIES[81]);
    }

    public final void setBackContentTips(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        backContentTipsKey.setValue(this, PROPERTIES[81], value);
    }

    /**
     * Index 82. Returns text, so a caller needing a number must parse it and handle whatever
     * parsing does with a malformed stored string.
     */
    public final String getLotusScoreLongitude() {
        return lotusScoreLongitudeKey.getValue(this, PROPERTIES[82]);
    }

    public final void setLotusScoreLongitude(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        lotusScoreLongitudeKey.setValue(this, PROPERTIES[82], value);
    }

    /**
     * Index 83, paired with the longitude and stored the same way as text.
     */
    public final String getLotusScoreLatitude() {
        return lotusScoreLatitudeKey.getValue(this, PROPERTIES[83]);
    }

    public final void setLotusScoreLatitude(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        lotusScoreLatitudeKey.setValue(this, PROPERTIES[83], value);
    }

    public final String getZeroScoreUploadDate() {
        return zeroScoreUploadDateKey.getValue(this, PROPERTIES[84]);
    }

    public final void setZeroScoreUploadDate(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        zeroScoreUploadDateKey.setValue(this, PROPERTIES[84], value);
    }

    public final String getUniqueCoding() {
        return uniqueCodingKey.getValue(this, PROPERTIES[85]);
    }

    public final void setUniqueCoding(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        uniqueCodingKey.setValue(this, PROPERTIES[85], value);
    }

    /**
     * Index 86. This is a different key from BACK_PEOPLE and BACK_CONTENT, and each of the three
     * is written only through its own setter.
     */
    public final String getBackToPureLandTips() {
        return backToPureLandTipsKey.getValue(this, PROPERTIES[86]);
    }

    public final void setBackToPureLandTips(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        backToPureLandTipsKey.setValue(this, PROPERTIES[86], value);
    }

    /**
     * Index 87. Returns the stored identifier string, or "jie_yin_fo" from the delegate's default.
     */
    public final String getStartupScreen() {
        return startupScreenKey.getValue(this, PROPERTIES[87]);
    }

    public final void setStartupScreen(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        startupScreenKey.setValue(this, PROPERTIES[87], value);
    }

    public final String getUploadUUID() {
        return uploadUUIDKey.getValue(this, PROPERTIES[88]);
    }

    public final void setUploadUUID(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        uploadUUIDKey.setValue(this, PROPERTIES[88], value);
    }

    public final String getDeviceAddress() {
        return deviceAddressKey.getValue(this, PROPERTIES[89]);
    }

    public final void setDeviceAddress(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        deviceAddressKey.setValue(this, PROPERTIES[89], value);
    }

    /**
     * Index 90. The accessor spells it LastFoName with a lower-case l after get, while the array
     * entry's property name starts with a capital L.
     */
    public final String getLastFoName() {
        return lastFoNameKey.getValue(this, PROPERTIES[90]);
    }

    public final void setLastFoName(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        lastFoNameKey.setValue(this, PROPERTIES[90], value);
    }

    public final String getActivityToast() {
        return activityToastKey.getValue(this, PROPERTIES[91]);
    }

    public final void setActivityToast(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        activityToastKey.setValue(this, PROPERTIES[91], value);
    }

    /**
     * Index 92, the last entry in PROPERTIES. A property added after it would take index 93 and
     * needs a matching array entry.
     */
    public final String getDeviceNumber() {
        return deviceNumberKey.getValue(this, PROPERTIES[92]);
    }

    /**
     * The last setter. Like every String setter, it throws on null before reaching the delegate,
     * and it passes the same PROPERTIES[92] as its getter.
     */
    public final void setDeviceNumber(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        deviceNumberKey.setValue(this, PROPERTIES[92], value);
    }
}
