/*
 * Hosts the app's five main tabs: a ViewPager fed by an inner adapter over a fixed fragment list,
 * linked to a BottomBarLayout whose selection listener shows one-time Snackbar tips for some tabs.
 * On creation it converts older stored preference values once, shows a notice chosen from the
 * lotus status or the day's holiday text, and may raise a prompt through AppUpdater. loadData
 * reads the requested start tab before afterInit builds the tabs, moves to that tab, registers the
 * reminder receiver, schedules two reminders and may start VolumeCountService; onDestroy
 * unregisters the receiver and may stop the service. All view lookups go through findCachedView,
 * which memoizes findViewById results by id.
 */
package com.allalia.amituofo.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chaychan.library.BottomBarItem;
import com.chaychan.library.BottomBarLayout;
import com.allalia.amituofo.R;
import com.allalia.amituofo.cloud.PrefsStore;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.entity.AppUpdater;
import com.allalia.amituofo.entity.FoJingDataManager;
import com.allalia.amituofo.entity.PunchReminderReceiver;
import com.allalia.amituofo.entity.StudyRecordRepository;
import com.allalia.amituofo.entity.VolumeCountService;
import com.allalia.amituofo.fragment.BaseFragment;
import com.allalia.amituofo.fragment.DuJingFragment;
import com.allalia.amituofo.fragment.JingJinFragment;
import com.allalia.amituofo.fragment.NianFoFragment;
import com.allalia.amituofo.fragment.NianJingFragment;
import com.allalia.amituofo.fragment.SettingsFragment;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.NetworkHelper;
import com.allalia.amituofo.util.PreferenceDelegate;
import com.allalia.amituofo.util.ReminderHelper;
import com.allalia.amituofo.util.SoundPlayer;

import kotlin.text.StringsKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MainActivity extends BaseActivity {
   /**
    * Tab index read from the "message" extra in loadData; afterInit depends on it, so loadData has
    * to run before afterInit for the requested tab to be selected.
    */
   private int startTab;
   /**
    * Time of the last back press that showed the exit toast; it stays 0 until then, so the first
    * press can never pass the two-second check.
    */
   private long lastBackPressTime;
   /**
    * These per-instance flags stop a tab tip from repeating while this activity lives; the
    * persisted reminder counts in AppPreferences stop it on later launches.
    */
   private boolean sutraLibTipShown;
   private boolean helpTipShown;
   private boolean nianJingTipShown;
   private boolean commonSutraTipShown;
   private boolean guanYinTipShown;
   private boolean deityTipShown;
   /**
    * Maps a view id to the view found for it; created lazily on the first findCachedView call.
    */
   private HashMap viewCache;
   /**
    * Set once in the constructor; a fragment's index in this list is also its pager and bottom-bar
    * position.
    */
   private final List<Fragment> fragments;
   private IntentFilter reminderFilter;
   /**
    * Registered in afterInit and unregistered in onDestroy, so the two calls have to stay paired.
    */
   private PunchReminderReceiver reminderReceiver;

   static {
      new MainActivity.Companion();
   }

   /**
    * These static accessors let the anonymous listeners in setupTabs read and write the
    * per-instance tip flags.
    */
   public static final void setSutraLibTipShown(MainActivity activity, boolean shown) {
      activity.sutraLibTipShown = shown;
   }

   public static final boolean getSutraLibTipShown(MainActivity activity) {
      return activity.sutraLibTipShown;
   }

   public static final void setHelpTipShown(MainActivity activity, boolean shown) {
      activity.helpTipShown = shown;
   }

   public static final boolean getHelpTipShown(MainActivity activity) {
      return activity.helpTipShown;
   }

   public static final void setNianJingTipShown(MainActivity activity, boolean shown) {
      activity.nianJingTipShown = shown;
   }

   public static final boolean getNianJingTipShown(MainActivity activity) {
      return activity.nianJingTipShown;
   }

   public static final void setCommonSutraTipShown(MainActivity activity, boolean shown) {
      activity.commonSutraTipShown = shown;
   }

   public static final boolean getCommonSutraTipShown(MainActivity activity) {
      return activity.commonSutraTipShown;
   }

   public static final void setGuanYinTipShown(MainActivity activity, boolean shown) {
      activity.guanYinTipShown = shown;
   }

   public static final boolean getGuanYinTipShown(MainActivity activity) {
      return activity.guanYinTipShown;
   }

   public static final void setDeityTipShown(MainActivity activity, boolean shown) {
      activity.deityTipShown = shown;
   }

   public static final boolean getDeityTipShown(MainActivity activity) {
      return activity.deityTipShown;
   }

   /**
    * Has to run after setContentView, because every view used here comes from findCachedView.
    */
   private final void setupTabs() {
      ViewPager viewPager = (ViewPager)this.findCachedView(R.id.vp_content);
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      viewPager.setAdapter(new MainActivity.MainPagerAdapter(fragmentManager));
      ((BottomBarLayout)this.findCachedView(R.id.bbl)).setViewPager((ViewPager)this.findCachedView(R.id.vp_content));
      ((BottomBarLayout)this.findCachedView(R.id.bbl)).setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
         // Called on each tab selection; only currentPosition is used, and position 0 or any value
         // above 4 shows no tip.
         @Override
         public final void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition) {
            String actionText;
            View.OnClickListener listener;
            Snackbar snackbar;
            if(currentPosition == 1) {
               // Tab 1 tries the deity tip first. With the flag false and a stored count of 0, the
               // tip shows and the count becomes 1. On the next selection of tab 1 the check
               // fails, and control moves to the help tip instead.
               if(!MainActivity.getDeityTipShown(MainActivity.this) && AppPreferences.INSTANCE.getYinGuangMasterReminderNum() < 1) {
                  MainActivity.setDeityTipShown(MainActivity.this, true);
                  AppPreferences.INSTANCE.setYinGuangMasterReminderNum(AppPreferences.INSTANCE.getYinGuangMasterReminderNum() + 1);
                  // The message and the action label both pass through
                  // ChineseConverter.toLocalChinese before display, as with every tip in this
                  // listener.
                  snackbar = Snackbar.make((LinearLayout)MainActivity.this.findCachedView(R.id.main_layout), ChineseConverter.INSTANCE.toLocalChinese("点击慎勿放逸标题，查看印光法师德像。"), -2);
                  actionText = ChineseConverter.INSTANCE.toLocalChinese("查看德像");
                  listener = new View.OnClickListener() {
                     @Override
                     public final void onClick(View it) {
                        // The action passes ShowCodeActivity and the pair ("param",
                        // "yinGuangFaShi") to AnkoInternals.internalStartActivity.
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, ShowCodeActivity.class, new Pair[]{new Pair<>("param", "yinGuangFaShi")});
                     }
                  };
                  snackbar.setAction(actionText, listener);
                  snackbar.show();
               } else {
                  // Reached only once the deity tip is used up; the help tip then applies the same
                  // two checks, using its own flag and its own stored count.
                  if(MainActivity.getHelpTipShown(MainActivity.this) || AppPreferences.INSTANCE.getHelpReminderNum() >= 1) {
                     return;
                  }

                  MainActivity.setHelpTipShown(MainActivity.this, true);
                  // The stored count is raised before the snackbar is built, so the tip counts as
                  // used even if the user never taps its action.
                  AppPreferences.INSTANCE.setHelpReminderNum(AppPreferences.INSTANCE.getHelpReminderNum() + 1);
                  snackbar = Snackbar.make((LinearLayout)MainActivity.this.findCachedView(R.id.main_layout), ChineseConverter.INSTANCE.toLocalChinese("点击 ? 按钮查看帮助。"), -2);
                  actionText = ChineseConverter.INSTANCE.toLocalChinese("查看帮助");
                  listener = new View.OnClickListener() {
                     @Override
                     public final void onClick(View it) {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, DisplayFoJingActivity.class, new Pair[]{new Pair<>("foJingTitle", MainActivity.this.getString(R.string.app_help))});
                     }
                  };
                  snackbar.setAction(actionText, listener);
                  snackbar.show();
               }
            } else if(currentPosition == 2) {
               // Tab 2 uses the same show-once pattern. The session flag blocks a repeat during
               // this activity, and the stored count blocks it on later launches.
               if(MainActivity.getSutraLibTipShown(MainActivity.this) || AppPreferences.INSTANCE.getFoJingLibReminderNum() >= 1) {
                  return;
               }

               MainActivity.setSutraLibTipShown(MainActivity.this, true);
               AppPreferences.INSTANCE.setFoJingLibReminderNum(AppPreferences.INSTANCE.getFoJingLibReminderNum() + 1);
               snackbar = Snackbar.make((LinearLayout)MainActivity.this.findCachedView(R.id.main_layout), ChineseConverter.INSTANCE.toLocalChinese("点击查找按钮进入佛经库。"), -2);
               actionText = ChineseConverter.INSTANCE.toLocalChinese("进入佛经库");
               listener = new View.OnClickListener() {
                  @Override
                  public final void onClick(View it) {
                     org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, FoJingLibActivity.class, new Pair[0]);
                  }
               };
               snackbar.setAction(actionText, listener);
               snackbar.show();
            } else if(currentPosition == 3) {
               if(MainActivity.getNianJingTipShown(MainActivity.this) || AppPreferences.INSTANCE.getNianJingCountReminderNum() >= 1) {
                  return;
               }

               MainActivity.setNianJingTipShown(MainActivity.this, true);
               AppPreferences.INSTANCE.setNianJingCountReminderNum(AppPreferences.INSTANCE.getNianJingCountReminderNum() + 1);
               // This tip anchors on nian_jing_layout rather than main_layout, so it relies on
               // that id being present in the current view hierarchy.
               snackbar = Snackbar.make((LinearLayout)MainActivity.this.findCachedView(R.id.nian_jing_layout), ChineseConverter.INSTANCE.toLocalChinese("1/1，左侧是今日计数，右侧是总计数"), -2);
               actionText = ChineseConverter.INSTANCE.toLocalChinese("知道了");
               // The action listener does nothing, so the button adds no behaviour beyond what
               // Snackbar itself does on an action click.
               listener = EmptyClickListener.INSTANCE;
               snackbar.setAction(actionText, listener);
               snackbar.show();
            } else if(currentPosition == 4) {
               // Tab 4 mirrors tab 1: the GuanYin tip comes first, and the common-sutra tip gets
               // its single showing only after that one is used up.
               if(!MainActivity.getGuanYinTipShown(MainActivity.this) && AppPreferences.INSTANCE.getGongXiuReminderNum() < 1) {
                  MainActivity.setGuanYinTipShown(MainActivity.this, true);
                  AppPreferences.INSTANCE.setGongXiuReminderNum(AppPreferences.INSTANCE.getGongXiuReminderNum() + 1);
                  snackbar = Snackbar.make((LinearLayout)MainActivity.this.findCachedView(R.id.main_layout), ChineseConverter.INSTANCE.toLocalChinese("点击电话按钮进入观音灵签。"), -2);
                  actionText = ChineseConverter.INSTANCE.toLocalChinese("观音灵签");
                  listener = new View.OnClickListener() {
                     @Override
                     public final void onClick(View it) {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, GuanYinLingQianActivity.class, new Pair[0]);
                     }
                  };
                  snackbar.setAction(actionText, listener);
                  snackbar.show();
               } else {
                  if(MainActivity.getCommonSutraTipShown(MainActivity.this) || AppPreferences.INSTANCE.getCommonFoJingReminderNum() >= 1) {
                     return;
                  }

                  MainActivity.setCommonSutraTipShown(MainActivity.this, true);
                  AppPreferences.INSTANCE.setCommonFoJingReminderNum(AppPreferences.INSTANCE.getCommonFoJingReminderNum() + 1);
                  snackbar = Snackbar.make((LinearLayout)MainActivity.this.findCachedView(R.id.main_layout), ChineseConverter.INSTANCE.toLocalChinese("请在设置中开启显示常用佛经。"), -2);
                  actionText = ChineseConverter.INSTANCE.toLocalChinese("开启显示");
                  listener = new View.OnClickListener() {
                     @Override
                     public final void onClick(View it) {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, ReadSettingsActivity.class, new Pair[0]);
                     }
                  };
                  snackbar.setAction(actionText, listener);
                  snackbar.show();
               }
            }
         }
      });
   }

   /**
    * Runs on every initViews call and increments the stored start count each time, whether or not
    * the prompt is shown.
    */
   private final void maybeShowPrompt() {
      AppPreferences.INSTANCE.setAppStartCount(AppPreferences.INSTANCE.getAppStartCount() + 1);
      // All three conditions must hold. For example, a stored count of 2 becomes 3 on this start,
      // which passes the >= 3 check, provided the network is available and the flag is still
      // false.
      if(NetworkHelper.INSTANCE.isNetworkAvailable(this) && AppPreferences.INSTANCE.getAppStartCount() >= 3 && !AppPreferences.INSTANCE.isShowDownloadFastRecord()) {
         new AppUpdater(this).showNewAppDialog(0);
         // The flag is saved right after the prompt is shown, so later starts skip it for as long
         // as the flag stays true.
         AppPreferences.INSTANCE.setShowDownloadFastRecord(true);
      }

   }

   /**
    * Does two jobs in order: a one-time preference conversion guarded by isUseTheSameDBNew2, then
    * at most one Snackbar chosen by lotus status and then by holiday text.
    */
   private final void showTodayNotice() {
      if(!AppPreferences.INSTANCE.isUseTheSameDBNew()) {
         // One-time migration of older preference values into the current storage format
         Iterator iterator = PrefsStore.INSTANCE.getAll2().entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String preKey = (String)entry.getKey();
            Object preValue = entry.getValue();
            // Only these four keys are converted. Long values are rewritten as Integer
            // preferences, and Integer values have their stored type adjusted in the database.
            if("ZHI_YIN_SHI_GUO_READ_TIME".equals(preKey) || "NET_QIAN_UPDATE_TIME".equals(preKey) || "GET_SCORE_TIME".equals(preKey) || "COUNT_DOWN_ALARM_MINUTES".equals(preKey)) {
               if(preValue instanceof Long) {
                  // Millisecond timestamps (13 digits) are stored as seconds
                  int timeInt = (int)(preValue.toString().length() >= 13?((Number)preValue).longValue() / (long)1000:((Number)preValue).longValue());
                  // The Long entry is removed first; the same key is then saved through a
                  // PreferenceDelegate whose default is an Integer.
                  PrefsStore.INSTANCE.removePref(preKey);
                  (new PreferenceDelegate(preKey, Integer.valueOf(0))).saveValue(Integer.valueOf(timeInt));
               } else if(preValue instanceof Integer) {
                  // Integer values are not rewritten here. PreferenceTypeUpdater runs against the
                  // stored Preference row for this key and changes its type from 4 to 1.
                  Realm realm = Realm.getDefaultInstance();
                  Throwable cause = null;

                  // Any throwable is recorded and rethrown, and the finally block always passes
                  // the realm and that cause to closeFinally, on both the normal and the failing path.
                  try {
                     realm.executeTransaction(new PreferenceTypeUpdater(realm, preKey));
                  } catch (Throwable throwable) {
                     cause = throwable;
                     throw throwable;
                  } finally {
                     CloseableKt.closeFinally(realm, cause);
                  }
               }
            }

            // Converts the value from Integer to Float under the same key; for example, 24 is
            // saved as 24.0F. The 30.0F is only the delegate's default.
            if("SYSTEM_FONT_SIZE".equals(preKey) && preValue instanceof Integer) {
               PrefsStore.INSTANCE.removePref(preKey);
               (new PreferenceDelegate(preKey, Float.valueOf(30.0F))).saveValue(Float.valueOf((float)((Number)preValue).intValue()));
            }
         }

         // The flag is set only after the whole loop finishes, so an exception partway through
         // leaves it false and the conversion runs again on the next call.
         AppPreferences.INSTANCE.setUseTheSameDBNew(true);
      }

      String holiday = FoJingDataManager.INSTANCE.getHolidayText();
      String snackText;
      Snackbar snackbar;
      // Status 0 and status 2 each build a snackbar that is shown by the shared tail at the end;
      // any other status goes on to the holiday check.
      int status = StudyRecordRepository.INSTANCE.getLotusStatus();
      View.OnClickListener listener;
      if(status == 0) {
         // recordLotus(0) runs before the notice is built, every time status 0 is seen.
         FoJingDataManager.INSTANCE.recordLotus(0);
         snackbar = Snackbar.make((LinearLayout)this.findCachedView(R.id.main_layout), ChineseConverter.INSTANCE.toLocalChinese("您已领取莲花，请到百宝箱中查看！"), -2);
         snackText = ChineseConverter.INSTANCE.toLocalChinese("莲池海会");
         listener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               // The choice is made at tap time: with a network the action opens
               // LotusPondActivity, and without one it opens ShowMyLotusActivity.
               if(NetworkHelper.INSTANCE.isNetworkAvailable(MainActivity.this)) {
                  org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, LotusPondActivity.class, new Pair[0]);
               } else {
                  org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, ShowMyLotusActivity.class, new Pair[0]);
               }

            }
         };
      } else if(!AppPreferences.INSTANCE.isHideGetLotusTips() && status == 2) {
         // Status 2 is handled here only while isHideGetLotusTips2 is false; with those tips
         // hidden, status 2 falls through to the holiday check.
         snackbar = Snackbar.make((LinearLayout)this.findCachedView(R.id.main_layout), ChineseConverter.INSTANCE.toLocalChinese("您领取的莲花已死亡，请重新领取！"), 0);
         snackText = ChineseConverter.INSTANCE.toLocalChinese("领取莲花");
         listener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, ReadSettingsActivity.class, new Pair[0]);
            }
         };
      } else {
         // When isBlank(holiday) is false, exactly one of three holiday snackbars is shown and the
         // method returns; otherwise it returns without showing anything.
         if(!StringsKt.isBlank(holiday)) {
            snackText = "今天是: " + holiday + "，进入共修页面参加共修！";
            // The text built here, including the special 弥陀圣诞 text, reaches the screen only
            // through the final else. The 观音 and 地藏 branches replace it with their own text.
            if("弥陀圣诞".equals(holiday)) {
               snackText = "今天是: " + holiday + "，共修排行榜前三名免费结缘语音念佛计数器！";
            }

            if(StringsKt.contains((CharSequence)holiday, (CharSequence)"观音", false)) {
               snackText = "今天是: " + holiday + "，进入共修页面参加观音共修！";
               snackbar = Snackbar.make((LinearLayout)this.findCachedView(R.id.main_layout), ChineseConverter.INSTANCE.toLocalChinese(snackText), 0);
               snackText = ChineseConverter.INSTANCE.toLocalChinese("观音共修");
               listener = new View.OnClickListener() {
                  @Override
                  public final void onClick(View it) {
                     org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, GuanYinStudyTogetherActivity.class, new Pair[0]);
                  }
               };
               snackbar.setAction(snackText, listener);
               snackbar.show();
            } else if(StringsKt.contains((CharSequence)holiday, (CharSequence)"地藏", false)) {
               snackText = "今天是: " + holiday + "，进入共修页面参加地藏共修！";
               snackbar = Snackbar.make((LinearLayout)this.findCachedView(R.id.main_layout), ChineseConverter.INSTANCE.toLocalChinese(snackText), 0);
               snackText = ChineseConverter.INSTANCE.toLocalChinese("地藏共修");
               listener = new View.OnClickListener() {
                  @Override
                  public final void onClick(View it) {
                     org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, DiZangStudyTogetherActivity.class, new Pair[0]);
                  }
               };
               snackbar.setAction(snackText, listener);
               snackbar.show();
            } else {
               snackbar = Snackbar.make((LinearLayout)this.findCachedView(R.id.main_layout), ChineseConverter.INSTANCE.toLocalChinese(snackText), 0);
               snackText = ChineseConverter.INSTANCE.toLocalChinese("参加共修");
               listener = new View.OnClickListener() {
                  @Override
                  public final void onClick(View it) {
                     org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, StudyTogetherActivity.class, new Pair[0]);
                  }
               };
               snackbar.setAction(snackText, listener);
               snackbar.show();
            }

            return;
         }

         return;
      }

      // Shared tail for the status 0 and status 2 branches, the only paths that reach this line
      // with a snackbar and listener assigned.
      snackbar.setAction(snackText, listener);
      snackbar.show();
   }

   @Override
   protected void initViews(Bundle savedInstanceState) {
      // The content view has to be set before showTodayNotice, because that method anchors its
      // snackbars on main_layout found through findCachedView.
      this.setContentView(R.layout.activity_main);
      this.initTintManager();
      this.getWindow().addFlags(128);
      // The preference conversion inside showTodayNotice therefore always runs before
      // maybeShowPrompt reads and updates AppPreferences.
      this.showTodayNotice();
      this.maybeShowPrompt();
   }

   /**
    * Returns the view for an id from the cache, falling back to findViewById on a miss and storing
    * whatever that lookup returns.
    */
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(id));
      // A stored null is indistinguishable from a miss, so an id that was not found is looked up
      // again on every call instead of staying cached as absent.
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   protected void loadData() {
      SoundPlayer.INSTANCE.ensureInstance();
      // A missing extra gives 0, which leaves afterInit on the default first page.
      this.startTab = this.getIntent().getIntExtra("message", 0);
      Log.d("MainActivity", "I'm in initVariables");
   }

   @Override
   protected void afterInit() {
      this.setupTabs();
      // Values 1 to 4 select that tab; 0 and any other value change nothing.
      switch(this.startTab) {
      case 0:
         break;
      case 1:
         ((BottomBarLayout)this.findCachedView(R.id.bbl)).setCurrentItem(1);
         break;
      case 2:
         ((BottomBarLayout)this.findCachedView(R.id.bbl)).setCurrentItem(2);
         break;
      case 3:
         ((BottomBarLayout)this.findCachedView(R.id.bbl)).setCurrentItem(3);
         break;
      case 4:
         ((BottomBarLayout)this.findCachedView(R.id.bbl)).setCurrentItem(4);
      }

      this.reminderFilter = new IntentFilter("com.allalia.reminder");
      this.reminderReceiver = new PunchReminderReceiver();
      // The receiver matches only broadcasts with the action "com.allalia.reminder".
      this.registerReceiver(this.reminderReceiver, this.reminderFilter);
      // The two calls differ in their last argument: 0 is used with the morning time and punch
      // date, and 1 with the evening pair.
      ReminderHelper.INSTANCE.scheduleReminder(AppPreferences.INSTANCE.getMorningRemindTime(), AppPreferences.INSTANCE.getMorningPunchDate(), 0);
      ReminderHelper.INSTANCE.scheduleReminder(AppPreferences.INSTANCE.getEveningRemindTime(), AppPreferences.INSTANCE.getEveningPunchDate(), 1);
      // onDestroy checks the same setting before stopping the service; a start here and a stop
      // there pair up only while the setting keeps the same value.
      if(AppPreferences.INSTANCE.isOpenService()) {
         this.startService(new Intent(this, VolumeCountService.class));
      }

   }

   public final List<Fragment> getFragments() {
      return this.fragments;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      this.unregisterReceiver(this.reminderReceiver);
      if(AppPreferences.INSTANCE.isOpenService()) {
         this.stopService(new Intent(this, VolumeCountService.class));
      }

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Only the back key on key down is intercepted; every other key goes to super.onKeyDown.
      if(keyCode == 4 && event.getAction() == 0) {
         // A second back press within two seconds exits the app
         if(System.currentTimeMillis() - this.lastBackPressTime <= 2000L) {
            this.finish();
            System.exit(0);
            // The throw is reached only if System.exit returns, which it does not; it just ends
            // the branch without needing a return value.
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
         }

         String exitTip = this.getString(R.string.exit_tip);
         Toast toast = Toast.makeText(this, exitTip, Toast.LENGTH_SHORT);
         toast.show();
         this.lastBackPressTime = System.currentTimeMillis();
         // Returning true consumes the key, so the first press only shows the toast and does not
         // close the activity.
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Unlike afterInit, value 0 here explicitly selects the first tab, and it is the only value
      // that repeats the today notice.
      switch(intent.getIntExtra("message", 0)) {
      case 0:
         ((BottomBarLayout)this.findCachedView(R.id.bbl)).setCurrentItem(0);
         // Calling showTodayNotice again re-runs its conversion check, which does nothing once
         // isUseTheSameDBNew2 is true.
         this.showTodayNotice();
         break;
      case 1:
         ((BottomBarLayout)this.findCachedView(R.id.bbl)).setCurrentItem(1);
         break;
      case 2:
         ((BottomBarLayout)this.findCachedView(R.id.bbl)).setCurrentItem(2);
         break;
      case 3:
         ((BottomBarLayout)this.findCachedView(R.id.bbl)).setCurrentItem(3);
         break;
      case 4:
         ((BottomBarLayout)this.findCachedView(R.id.bbl)).setCurrentItem(4);
      }

      Log.d("MainActivity", "I'm in onNewIntent");
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Runs on every resume, so colour and badge settings changed in other screens take effect
      // when the user returns here.
      BottomBarLayout bottomBar = (BottomBarLayout)this.findCachedView(R.id.bbl);
      this.changeBackgroundColor(bottomBar);
      ((BottomBarLayout)this.findCachedView(R.id.bbl)).setBackgroundColor(FoJingDataManager.INSTANCE.getTextColor());
      this.showSutraLibBadge();
   }

   public final void hideSutraLibBadge() {
      // Clearing the preference first means showSutraLibBadge does nothing on later resumes until
      // showNotify is set again.
      AppPreferences.INSTANCE.setShowNotify(false);
      ((BottomBarLayout)this.findCachedView(R.id.bbl)).hideNotify(2);
   }

   public final void showSutraLibBadge() {
      // Calls e(2) on the bar only while showNotify is stored as true; otherwise it makes no
      // change.
      if(AppPreferences.INSTANCE.isShowNotify()) {
         ((BottomBarLayout)this.findCachedView(R.id.bbl)).showNotify(2);
      }

   }

   public MainActivity() {
      // This order fixes the tab positions: 0 NianFoFragment, 1 JingJinFragment, 2 DuJingFragment,
      // 3 NianJingFragment, 4 SettingsFragment. The positions tested in setupTabs, afterInit and
      // onNewIntent rely on it.
      List fragmentList = CollectionsKt.listOf(new BaseFragment[]{new NianFoFragment(), new JingJinFragment(), new DuJingFragment(), new NianJingFragment(), new SettingsFragment()});
      this.fragments = fragmentList;
   }

   /**
    * Serves the pager straight from the activity's fragments list: getItem returns the entry at
    * position, and getCount returns the list size, which is 5 here.
    */
   public final class MainPagerAdapter extends FragmentPagerAdapter {
      @Override
      public Fragment getItem(int position) {
         // A position outside 0 to 4 makes List.get throw IndexOutOfBoundsException.
         return MainActivity.this.getFragments().get(position);
      }

      @Override
      public int getCount() {
         return MainActivity.this.getFragments().size();
      }

      public MainPagerAdapter(FragmentManager fm) {
         super(fm);
      }
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
