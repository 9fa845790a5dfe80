/*
 * Runs a data sync with cloud storage when the user presses this screen's sync button. syncData
 * first checks the network and the login, then fetches the latest upload record through
 * DataSyncHelper. If that record's upload UUID differs from the one kept in AppPreferences, a
 * dialog lets the user either take over the cloud data or force an upload; otherwise it uploads at
 * once. Each path creates a loading dialog in progressDialog and hands its work object to AsyncKt.doAsync. A
 * completion object then dismisses that dialog, shows a toast and returns to MainActivity, so
 * every finished sync leaves this screen.
 */
package com.allalia.amituofo.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.cloud.DataSyncHelper;
import com.allalia.amituofo.cloud.GetObjectHelper;
import com.allalia.amituofo.cloud.LoginGuard;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.entity.MyApplication;
import com.allalia.amituofo.entity.UserData;
import com.allalia.amituofo.model.UploadDataTimeModel;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.LoadingDialogs;
import com.allalia.amituofo.util.NetworkHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AsyncKt;

import java.util.HashMap;

public final class DataSyncActivity extends BaseActivity {
   /**
    * Set to a new loading dialog each time a sync path starts, and read by the inner action
    * classes through the static accessors; it stays unset until the first sync, so reading it
    * earlier reaches the throwUninitializedPropertyAccessException branch with the field name.
    */
   private ProgressDialog progressDialog;
   /**
    * Map from view id to View, created on first use by findCachedView.
    */
   private HashMap viewCache;

   /**
    * Inner listener and action classes reach the private field through this accessor, so they
    * always get the instance the current sync path stored.
    */
   public static final ProgressDialog access$getProgressDialog$p(DataSyncActivity activity) {
      ProgressDialog dialog = activity.progressDialog;
      if(dialog == null) {
         Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
      }

      return dialog;
   }

   public static final void access$setProgressDialog$p(DataSyncActivity activity, ProgressDialog dialog) {
      activity.progressDialog = dialog;
   }

   /**
    * Lets the completion classes call the private returnToMain.
    */
   public static final void access$returnToMain(DataSyncActivity activity) {
      activity.returnToMain();
   }

   /**
    * Lets the button listener in initViews call the private syncData.
    */
   public static final void access$startDataSync(DataSyncActivity activity) {
      activity.syncData();
   }

   /**
    * finish() comes before the launch, so this screen is gone from the back stack once
    * MainActivity starts with extra "message" set to 4; completed syncs, the Back key and the home
    * item all end here.
    */
   private final void returnToMain() {
      this.finish();
      org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, MainActivity.class, new Pair[]{new Pair("message", Integer.valueOf(4))});
   }

   /**
    * Runs its checks and the upload-record fetch on the calling thread, which is the button's
    * click handler. Only the download or upload itself runs inside the objects given to AsyncKt.doAsync.
    */
   private final void syncData() {
      // Without a network only a short toast is shown; nothing is fetched and the screen stays
      // open.
      if(!NetworkHelper.instance.isNetworkAvailable(MyApplication.Companion.getAppContext())) {
         Toast toast = Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
      } else {
         // When the login check fails, this screen is finished before the login prompt is shown,
         // so it does not come back after login.
         if(!LoginGuard.INSTANCE.checkLogin()) {
            this.finish();
            LoginGuard.INSTANCE.showLoginPrompt();
         } else {
            // The catch covers only what runs synchronously here, such as downloadUploadData;
            // failures inside the action objects happen later and never reach it.
            try {
               // A null result means there is no remote upload record, which sends control to the
               // direct-upload branch below.
               UploadDataTimeModel uploadData = DataSyncHelper.INSTANCE.downloadUploadData();
               // Another phone uploaded data: ask whether to take it over or to force an upload
               if(uploadData != null && (Intrinsics.areEqual(uploadData.getUploadUUID(), AppPreferences.INSTANCE.getUploadUUID()) ^ true)) {
                  // A phone type of 0 picks the first text and any other value picks the second;
                  // the chosen text passes through ChineseConverter before display, as do the two
                  // button labels.
                  String message = uploadData.getPhoneType() == 0?"\u60a8\u6709\u4e00\u90e8\u5b89\u5353\u624b\u673a\u4e0a\u4f20\u4e86\u6570\u636e\uff0c\u662f\u5426\u66f4\u65b0\uff1f":"\u60a8\u6709\u4e00\u90e8\u82f9\u679c\u624b\u673a\u4e0a\u4f20\u4e86\u6570\u636e\uff0c\u662f\u5426\u66f4\u65b0\uff1f";
                  // Three choices are attached: the listener paired with the first converted label
                  // takes over the cloud data, the one paired with the second forces an upload,
                  // and the resource-labelled choice has a null listener, so picking it starts no
                  // sync.
                  android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                  builder.setTitle(R.string.title_data_sync);
                  builder.setMessage(ChineseConverter.INSTANCE.toLocalChinese(message));
                  builder.setPositiveButton(ChineseConverter.INSTANCE.toLocalChinese("\u66f4\u65b0"), new DialogInterface.OnClickListener() {
                     @Override
                     public final void onClick(DialogInterface dialog, int which) {
                        // A fresh loading dialog is stored before show() so that the completion
                        // code dismisses this same instance.
                        DataSyncActivity.access$setProgressDialog$p(DataSyncActivity.this, LoadingDialogs.INSTANCE.createLoadingDialog(DataSyncActivity.this));
                        DataSyncActivity.access$getProgressDialog$p(DataSyncActivity.this).show();
                        final class UpdateAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                           UpdateAction() {
                              super(1);
                           }

                           @Override
                           public Object invoke(Object receiver) {
                              this.runAction((org.jetbrains.anko.AnkoAsyncContext)receiver);
                              return Unit.INSTANCE;
                           }

                           /**
                            * Downloads the cloud data, then reloads UserData so memory reflects
                            * what was downloaded, then stores the remote UUID as uploadUUID. With
                            * the UUIDs equal, the next sync takes the direct-upload branch instead
                            * of asking again.
                            */
                           public final void runAction(org.jetbrains.anko.AnkoAsyncContext<DataSyncActivity> $this$doAsync) {
                              Intrinsics.checkParameterIsNotNull($this$doAsync, "$receiver");
                              GetObjectHelper.INSTANCE.downloadConfigFile();
                              UserData.INSTANCE.reload();
                              // uploadData is the value captured from syncData, so the UUID saved
                              // is the one the user was asked about.
                              AppPreferences.INSTANCE.setUploadUUID(uploadData.getUploadUUID());
                              final class UpdateDone extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                                 UpdateDone() {
                                    super(1);
                                 }

                                 @Override
                                 public Object invoke(Object receiver) {
                                    this.onDone((DataSyncActivity)receiver);
                                    return Unit.INSTANCE;
                                 }

                                 /**
                                  * Order: dismiss the dialog, toast, returnToMain (which calls
                                  * finish), and only then load the preferences stored for the remote
                                  * phone type through DataSyncHelper, as LoginActivity does.
                                  */
                                 public final void onDone(DataSyncActivity activity) {
                                    Intrinsics.checkParameterIsNotNull(activity, "it");
                                    DataSyncActivity.access$getProgressDialog$p(DataSyncActivity.this).dismiss();
                                    Toast toast = Toast.makeText(DataSyncActivity.this, R.string.success, Toast.LENGTH_SHORT);
                                    toast.show();
                                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                                    DataSyncActivity.access$returnToMain(DataSyncActivity.this);
                                    DataSyncHelper.INSTANCE.loadPreferences(uploadData.getPhoneType());
                                 }
                              }

                              // The completion object receives the activity as its argument, but
                              // its body works through the enclosing DataSyncActivity.this.
                              AsyncKt.uiThread($this$doAsync, new UpdateDone());
                           }
                        }

                        AsyncKt.doAsync(DataSyncActivity.this, null, new UpdateAction());
                     }
                  });
                  builder.setNeutralButton(ChineseConverter.INSTANCE.toLocalChinese("\u5f3a\u5236\u4e0a\u4f20"), new DialogInterface.OnClickListener() {
                     @Override
                     public final void onClick(DialogInterface dialog, int which) {
                        DataSyncActivity.access$setProgressDialog$p(DataSyncActivity.this, LoadingDialogs.INSTANCE.createLoadingDialog(DataSyncActivity.this));
                        DataSyncActivity.access$getProgressDialog$p(DataSyncActivity.this).show();
                        final class ForceUploadAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                           ForceUploadAction() {
                              super(1);
                           }

                           @Override
                           public Object invoke(Object receiver) {
                              this.runAction((org.jetbrains.anko.AnkoAsyncContext)receiver);
                              return Unit.INSTANCE;
                           }

                           public final void runAction(org.jetbrains.anko.AnkoAsyncContext<DataSyncActivity> $this$doAsync) {
                              Intrinsics.checkParameterIsNotNull($this$doAsync, "$receiver");
                              // Runs the same initializeSettings(true) call as the direct path.
                              // Unlike the take-over path, nothing in this class updates
                              // uploadUUID here, so the next sync compares against the old stored
                              // UUID.
                              DataSyncHelper.INSTANCE.initializeSettings(true);
                              final class ForceUploadDone extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                                 ForceUploadDone() {
                                    super(1);
                                 }

                                 @Override
                                 public Object invoke(Object receiver) {
                                    this.onDone((DataSyncActivity)receiver);
                                    return Unit.INSTANCE;
                                 }

                                 /**
                                  * Same ending as the take-over path, without saving the phone
                                  * type.
                                  */
                                 public final void onDone(DataSyncActivity activity) {
                                    Intrinsics.checkParameterIsNotNull(activity, "it");
                                    DataSyncActivity.access$getProgressDialog$p(DataSyncActivity.this).dismiss();
                                    Toast toast = Toast.makeText(DataSyncActivity.this, R.string.success, Toast.LENGTH_SHORT);
                                    toast.show();
                                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                                    DataSyncActivity.access$returnToMain(DataSyncActivity.this);
                                 }
                              }

                              AsyncKt.uiThread($this$doAsync, new ForceUploadDone());
                           }
                        }

                        AsyncKt.doAsync(DataSyncActivity.this, null, new ForceUploadAction());
                     }
                  });
                  // This choice has no listener: the dialog closes and no loading dialog or sync
                  // starts.
                  builder.setNegativeButton(R.string.cancel, null);
                  builder.show();
               } else {
                  // Reached when there is no remote record or when its UUID equals the stored
                  // uploadUUID; for example, a null uploadData always lands here.
                  this.progressDialog = LoadingDialogs.INSTANCE.createLoadingDialog(this);
                  ProgressDialog dialog = this.progressDialog;
                  if(dialog == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
                  }

                  dialog.show();
                  final class SyncAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                     SyncAction() {
                        super(1);
                     }

                     @Override
                     public Object invoke(Object receiver) {
                        this.runAction((org.jetbrains.anko.AnkoAsyncContext)receiver);
                        return Unit.INSTANCE;
                     }

                     /**
                      * Uploads via initializeSettings(true) and then queues SyncDone.
                      */
                     public final void runAction(org.jetbrains.anko.AnkoAsyncContext<DataSyncActivity> $this$doAsync) {
                        Intrinsics.checkParameterIsNotNull($this$doAsync, "$receiver");
                        DataSyncHelper.INSTANCE.initializeSettings(true);
                        final class SyncDone extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                           SyncDone() {
                              super(1);
                           }

                           @Override
                           public Object invoke(Object receiver) {
                              this.onDone((DataSyncActivity)receiver);
                              return Unit.INSTANCE;
                           }

                           /**
                            * Dismisses the dialog created at the start of this branch, shows a
                            * toast and leaves for MainActivity.
                            */
                           public final void onDone(DataSyncActivity activity) {
                              Intrinsics.checkParameterIsNotNull(activity, "it");
                              DataSyncActivity.access$getProgressDialog$p(DataSyncActivity.this).dismiss();
                              Toast toast = Toast.makeText(DataSyncActivity.this, R.string.success, Toast.LENGTH_SHORT);
                              toast.show();
                              Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                              DataSyncActivity.access$returnToMain(DataSyncActivity.this);
                           }
                        }

                        AsyncKt.uiThread($this$doAsync, new SyncDone());
                     }
                  }

                  AsyncKt.doAsync(this, null, new SyncAction());
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   @Override
   protected void initViews(Bundle savedInstanceState) {
      // Sets the layout, enables the action bar option, tints and recolours the root, and wires
      // the sync button.
      this.setContentView(R.layout.activity_data_sync);
      android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      this.initTintManager();
      LinearLayout layout = (LinearLayout)this.findCachedView(R.id.data_sync_layout);
      Intrinsics.checkExpressionValueIsNotNull(layout, "data_sync_layout");
      this.changeBackgroundColor(layout);
      ((Button)this.findCachedView(R.id.data_sync_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // A click runs the whole syncData sequence, so pressing the button again while a sync
            // runs starts another one with a new loading dialog.
            DataSyncActivity.access$startDataSync(DataSyncActivity.this);
         }
      });
   }

   /**
    * Looks each id up once and caches the View. findViewById's result is cached even when null,
    * but a null is treated the same as a cache miss, so such ids are looked up again on every
    * call.
    */
   public View findCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(viewId));
      if(view == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   /**
    * Nothing is loaded before the views; every fetch starts from the button.
    */
   @Override
   protected void loadData() {
   }

   @Override
   protected void afterInit() {
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      Intrinsics.checkParameterIsNotNull(menu, "menu");
      // Inflates this screen's menu; its item with id R.id.action_data_sync_detail is handled in
      // onOptionsItemSelected.
      this.getMenuInflater().inflate(R.menu.activity_data_sync, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      Intrinsics.checkParameterIsNotNull(event, "event");
      if(keyCode == 4 && event.getRepeatCount() == 0) {
         this.returnToMain();
      }

      return false;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      switch(item.getItemId()) {
      // android.R.id.home, the action-bar up arrow, leaves the same way as Back.
      case android.R.id.home:
         this.returnToMain();
         return true;
      // Opens DisplayFoJingActivity with a string resource as its "foJingTitle" extra; this screen
      // stays open underneath.
      case R.id.action_data_sync_detail:
         org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, DisplayFoJingActivity.class, new Pair[]{new Pair("foJingTitle", this.getString(R.string.data_sync_detail))});
         return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   }
}
