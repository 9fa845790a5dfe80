/*
 * Runs a login screen: it fills the form from saved preferences, checks input when the login
 * button is pressed, then on a worker thread reads a JSON user record from an OSS bucket keyed by
 * the typed name and compares its password with the typed one. On a match it saves login
 * preferences, runs the sync helpers and, back on the UI thread, dismisses the loading dialog,
 * shows a toast and opens MainActivity. The fields userName, password, lastUserName,
 * userLoadFailed and progressDialog carry state from attemptLogin into the worker block and its UI
 * callback, so attemptLogin must set them before loadUser, saveLoginPrefs or syncUserData run.
 */
package com.allalia.amituofo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.allalia.amituofo.R;
import com.allalia.amituofo.cloud.DataSyncHelper;
import com.allalia.amituofo.cloud.FileUtils;
import com.allalia.amituofo.cloud.GetObjectHelper;
import com.allalia.amituofo.util.AppConfig;
import com.allalia.amituofo.util.DisplayHelper;
import com.allalia.amituofo.util.LoadingDialogs;
import com.allalia.amituofo.util.NetworkChecker;
import com.allalia.amituofo.util.NetworkHelper;
import com.allalia.amituofo.util.StringUtils;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.entity.MyApplication;
import com.allalia.amituofo.entity.UserData;
import com.allalia.amituofo.model.UploadDataTimeModel;
import com.allalia.amituofo.model.User;
import com.allalia.amituofo.view.ClearEditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.internals.AnkoInternals;

public final class LoginActivity extends BaseActivity {

    /**
     * Read from the "fromPage" intent extra in loadData (0 when absent) and passed on to
     * MainActivity as its "message" extra by returnToMain.
     */
    private int fromPage;
    /**
     * Holds the login name saved before this login overwrote it, so syncUserData can tell whether
     * a different user has just logged in.
     */
    private String lastUserName;
    private ProgressDialog progressDialog;
    /**
     * Maps view ids to views found earlier; created on first use by findView.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view for an id, or calls findViewById and caches the result. A null
     * result is stored too, but a null hit falls through, so the lookup runs again on the next
     * call.
     */
    public View findView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * userName and password are copied from the edit texts by attemptLogin; every reader throws an
     * uninitialized-property exception if they are still null.
     */
    private String userName;
    private String password;
    /**
     * Set by loadUser on the worker thread; true only after a ClientException, which selects the
     * network-disabled message instead of the wrong-user-name one. Being volatile, its writes are
     * visible to other threads.
     */
    private volatile boolean userLoadFailed;

    @Override
    protected void initViews(Bundle bundle) {
        // The layout must be set before any findView call, or the lookups would return null.
        setContentView(R.layout.activity_login);
        LinearLayout linearLayout = (LinearLayout) findView(R.id.login_layout);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "login_layout");
        changeBackgroundColor(linearLayout);
        ((Button) findView(R.id.login_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                attemptLogin();
            }
        });
        ((TextView) findView(R.id.register_tip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Both the register tip and the floating button open RegisterActivity with no
                // extras.
                AnkoInternals.internalStartActivity(LoginActivity.this, RegisterActivity.class, new Pair[0]);
            }
        });
        ((FloatingActionButton) findView(R.id.register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AnkoInternals.internalStartActivity(LoginActivity.this, RegisterActivity.class, new Pair[0]);
            }
        });
        ((ClearEditText) findView(R.id.userNameEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                Intrinsics.checkParameterIsNotNull(editable, "s");
                // Reads the field itself rather than the editable passed in, so the check sees the
                // field's full current text.
                EditText editText = (ClearEditText) findView(R.id.userNameEditText);
                Intrinsics.checkExpressionValueIsNotNull(editText, "userNameEditText");
                // a cleared user name also clears the password
                if (StringUtils.isEmpty(editText.getText().toString())) {
                    ((ClearEditText) findView(R.id.pwdEditText)).setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Intrinsics.checkParameterIsNotNull(charSequence, "s");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Intrinsics.checkParameterIsNotNull(charSequence, "s");
            }
        });
    }

    @Override
    protected void loadData() {
        // Runs before afterInit in the base class flow; a missing extra leaves fromPage at 0.
        this.fromPage = getIntent().getIntExtra("fromPage", 0);
    }

    @Override
    protected void afterInit() {
        ((ClearEditText) findView(R.id.userNameEditText)).setText(AppPreferences.INSTANCE.getLoginName());
        ((ClearEditText) findView(R.id.pwdEditText)).setText(AppPreferences.INSTANCE.getPassword());
        // When a login name was saved, focus moves to the password field with the cursor at its
        // start, so the user only has to type the password.
        if (!TextUtils.isEmpty(AppPreferences.INSTANCE.getLoginName())) {
            ((ClearEditText) findView(R.id.pwdEditText)).requestFocus();
            ((ClearEditText) findView(R.id.pwdEditText)).setSelection(0);
        }
        CheckBox checkBox = (CheckBox) findView(R.id.autoLogin);
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "autoLogin");
        // The checkbox mirrors the remember-password preference, except on the first login, when
        // it is forced on and the first-login flag is cleared so this happens once.
        checkBox.setChecked(AppPreferences.INSTANCE.isRememberPassword());
        if (AppPreferences.INSTANCE.isFirstLogin()) {
            CheckBox checkBox2 = (CheckBox) findView(R.id.autoLogin);
            Intrinsics.checkExpressionValueIsNotNull(checkBox2, "autoLogin");
            checkBox2.setChecked(true);
            AppPreferences.INSTANCE.setFirstLogin(false);
        }
    }

    /**
     * Called only after saveLoginPrefs has set the user id. If the user's data file, at
     * "<userId>/<data file name>", is missing locally, settings are initialized and nothing is
     * downloaded. Otherwise, only when the user differs from lastUserName, it downloads the config
     * file, reloads UserData and stores the upload UUID.
     */
    private final void syncUserData() {
        if (!FileUtils.INSTANCE.exists(AppConfig.INSTANCE.getUserId() + "/" + UserData.Companion.getDataFileName())) {
            DataSyncHelper.INSTANCE.initializeSettings(true);
            return;
        }
        String str = this.userName;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userName");
            throw null;
        } else if (!Intrinsics.areEqual((Object) str, (Object) this.lastUserName)) {
            try {
                GetObjectHelper.INSTANCE.downloadConfigFile();
                UserData.Companion.reload();
                UploadDataTimeModel downloadUploadData = DataSyncHelper.INSTANCE.downloadUploadData();
                AppPreferences appPreferences = AppPreferences.INSTANCE;
                // An empty string is stored when either the downloaded model or its UUID is null;
                // any exception in this block is printed and swallowed.
                String str2 = "";
                if (downloadUploadData != null) {
                    String uploadUUID = downloadUploadData.getUploadUUID();
                    if (uploadUUID != null) {
                        str2 = uploadUUID;
                    }
                }
                appPreferences.setUploadUUID(str2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves the screen first, then loads preferences using the phone type taken from the upload
     * data.
     */
    private final void completeLogin(int i) {
        returnToMain();
        DataSyncHelper.INSTANCE.loadPreferences(i);
    }

    /**
     * Fetches "<userName>/user.txt" from the configured bucket and maps its JSON to a User with
     * Gson; for user "abc" the key is "abc/user.txt". Every failure returns null, and callers tell
     * the cases apart only through userLoadFailed.
     */
    private final User loadUser() {
        // Reset on each call so a failure from an earlier attempt does not change the message for
        // this one.
        this.userLoadFailed = false;
        try {
            String bucketName = AppConfig.INSTANCE.getBucketName();
            StringBuilder builder = new StringBuilder();
            String str = this.userName;
            if (str != null) {
                GetObjectRequest request = new GetObjectRequest(bucketName, builder.append(str).append("/user.txt").toString());
                try {
                    GetObjectResult result = AppConfig.INSTANCE.getOssClient().getObject(request);
                    Intrinsics.checkExpressionValueIsNotNull(result, "getResult");
                    InputStream objectContent = result.getObjectContent();
                    try {
                        JsonElement element = new JsonParser().parse(new InputStreamReader(objectContent));
                        return AppConfig.INSTANCE.getGson().fromJson(element, User.class);
                    } finally {
                        // The object stream is closed whether or not parsing succeeds.
                        objectContent.close();
                    }
                } catch (ClientException e) {
                    e.printStackTrace();
                    this.userLoadFailed = true;
                    return null;
                } catch (ServiceException e2) {
                    // A service error is only logged, and userLoadFailed stays false, so the
                    // caller reports a wrong user name.
                    Log.e("RequestId", e2.getRequestId());
                    Log.e("ErrorCode", e2.getErrorCode());
                    Log.e("HostId", e2.getHostId());
                    Log.e("RawMessage", e2.getRawMessage());
                    return null;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    return null;
                }
            }
            // This exception is thrown inside the outer try, so the catch below turns a missing
            // user name into a null result as well.
            Intrinsics.throwUninitializedPropertyAccessException("userName");
        } catch (Exception e4) {
            e4.printStackTrace();
            return null;
        }
        throw null;
    }

    /**
     * Finishes this screen and opens MainActivity with the "message" extra set to fromPage.
     */
    private final void returnToMain() {
        finish();
        AnkoInternals.internalStartActivity(this, MainActivity.class, new Pair[]{new Pair("message", Integer.valueOf(this.fromPage))});
    }

    /**
     * Checks in order: network available, the open-service flag, then NetworkChecker, then empty
     * name and empty password. Each failing check ends in the one toast at the bottom. Only when
     * all pass does it show the loading dialog, start the background login and return early.
     */
    private final void attemptLogin() {
        Toast toast;
        if (NetworkHelper.instance.isNetworkAvailable(this)) {
            boolean isOpenService2 = AppPreferences.INSTANCE.isOpenService();
            int i;
            if (isOpenService2) {
                // With the service flag on, login is not attempted; the user is sent to
                // ReadSettingsActivity and shown a long tip.
                AnkoInternals.internalStartActivity(this, ReadSettingsActivity.class, new Pair[0]);
                toast = Toast.makeText(this, R.string.login_close_service_tip, Toast.LENGTH_LONG);
            } else if (!NetworkChecker.check(MyApplication.Companion.getAppContext())) {
                EditText editText = (ClearEditText) findView(R.id.userNameEditText);
                Intrinsics.checkExpressionValueIsNotNull(editText, "userNameEditText");
                this.userName = editText.getText().toString();
                EditText editText2 = (ClearEditText) findView(R.id.pwdEditText);
                Intrinsics.checkExpressionValueIsNotNull(editText2, "pwdEditText");
                this.password = editText2.getText().toString();
                String str = this.userName;
                if (str == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("userName");
                    throw null;
                } else if (TextUtils.isEmpty(str)) {
                    i = R.string.user_name_empty;
                } else {
                    String str2 = this.password;
                    if (str2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("password");
                        throw null;
                    } else if (!TextUtils.isEmpty(str2)) {
                        // A new dialog is made on each attempt and kept in the field so the UI
                        // callback can dismiss it.
                        this.progressDialog = LoadingDialogs.INSTANCE.createLoadingDialog(this);
                        ProgressDialog progressDialog2 = this.progressDialog;
                        if (progressDialog2 != null) {
                            progressDialog2.show();
                            try {
                                // When getCount() is 2, an extra Volley GET is queued from a
                                // worker thread with the URL-encoded user name appended to the
                                // path. Its response is only logged on the UI thread and its
                                // errors go to VolleyErrorLogger, so it never affects the login
                                // result.
                                if (AppConfig.INSTANCE.getCount() == 2) {
                                    AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<LoginActivity>, Unit>() {
                                        @Override
                                        public Unit invoke(AnkoAsyncContext<LoginActivity> receiver) {
                                            Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                                            Request<String> request = new StringRequest(0,
                                                    AppConfig.serverUrl("http://api.example/app/user/getUser/"
                                                    + Uri.encode(LoginActivity.this.userName)),
                                                    response -> AsyncKt.uiThread(receiver, it -> { Log.d("Volley", response); return Unit.INSTANCE; }), VolleyErrorLogger.INSTANCE);
                                            // 10-second timeout, zero retries, backoff multiplier
                                            // 1.0.
                                            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
                                            AppConfig.INSTANCE.getRequestQueue().add(request);
                                            return Unit.INSTANCE;
                                        }
                                    });
                                }
                                AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<LoginActivity>, Unit>() {
                                    @Override
                                    public Unit invoke(AnkoAsyncContext<LoginActivity> receiver) {
                                        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                                        final boolean loginSucceeded;
                                        final String message;
                                        // Network and file work happens here, off the UI thread.
                                        // The outcome is kept in the final locals so the UI
                                        // callback can read it.
                                        User user = loadUser();
                                        if (user == null) {
                                            // A null user means the record could not be read;
                                            // userLoadFailed picks between the network message and
                                            // the wrong-name message.
                                            message = LoginActivity.this.getString(LoginActivity.this.userLoadFailed ? R.string.network_disabled : R.string.login_userName_error);
                                            Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.login_userName_error)");
                                            loginSucceeded = false;
                                        } else if (Intrinsics.areEqual((Object) LoginActivity.this.password, (Object) user.getPassword())) {
                                            message = LoginActivity.this.getString(R.string.login_success_tips);
                                            Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.login_success_tips)");
                                            loginSucceeded = true;
                                            // Must come before saveLoginPrefs, which overwrites
                                            // the stored login name. If the previous login was
                                            // "alice" and now "bob" logs in, syncUserData sees the
                                            // two differ and downloads the config.
                                            LoginActivity.this.lastUserName = AppPreferences.INSTANCE.getLoginName();
                                            saveLoginPrefs();
                                            // Both syncs use the user id that saveLoginPrefs has
                                            // just set.
                                            GetObjectHelper.INSTANCE.syncFoxiang(AppConfig.INSTANCE.getUserId());
                                            GetObjectHelper.INSTANCE.syncFojing(AppConfig.INSTANCE.getUserId());
                                            syncUserData();
                                        } else {
                                            message = LoginActivity.this.getString(R.string.login_pwd_error);
                                            Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.login_pwd_error)");
                                            loginSucceeded = false;
                                        }
                                        // Runs whatever the outcome; its phone type, or 0 when the
                                        // result is null, is what completeLogin receives.
                                        final UploadDataTimeModel uploadData = DataSyncHelper.INSTANCE.downloadUploadData();
                                        AsyncKt.uiThread(receiver, new Function1<LoginActivity, Unit>() {
                                            @Override
                                            public Unit invoke(LoginActivity it) {
                                                Intrinsics.checkParameterIsNotNull(it, "it");
                                                // Runs on the UI thread. On failure the dialog
                                                // closes and the toast shows, but the screen stays
                                                // open for another try.
                                                LoginActivity.this.progressDialog.dismiss();
                                                Toast toast1 = Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT);
                                                toast1.show();
                                                Intrinsics.checkExpressionValueIsNotNull(toast1, "Toast\n        .makeText(\u2026         show()\n        }");
                                                if (loginSucceeded) {
                                                    DisplayHelper.INSTANCE.hideKeyboard(LoginActivity.this);
                                                    completeLogin(uploadData != null ? uploadData.getPhoneType() : 0);
                                                }
                                                return Unit.INSTANCE;
                                            }
                                        });
                                        return Unit.INSTANCE;
                                    }
                                });
                                // Returning here skips the toast at the end of the method, since
                                // this path shows its own toast from the UI callback.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
                            throw null;
                        }
                    } else {
                        i = R.string.password_empty;
                    }
                }
                // The message id here is whichever empty-field message was chosen above.
                toast = Toast.makeText(this, i, Toast.LENGTH_SHORT);
            } else {
                // Reached when NetworkChecker.check returns true; the system accessibility
                // settings open instead of a login.
                startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                toast = Toast.makeText(this, R.string.login_accessibility_tip, Toast.LENGTH_LONG);
            }
        } else {
            toast = Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT);
        }
        // One toast is shown for every path that did not start a background login.
        toast.show();
        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
    }

    /**
     * Runs on the worker thread after a password match. It sets the user id and login name, then
     * reads the auto-login checkbox: when checked it saves the password and sets remember-password
     * and login-user to true; otherwise it clears the saved password and sets both flags to false.
     */
    private final void saveLoginPrefs() {
        AppConfig appConfig = AppConfig.INSTANCE;
        String str = this.userName;
        if (str != null) {
            appConfig.setUserId(str);
            AppPreferences appPreferences = AppPreferences.INSTANCE;
            String str2 = this.userName;
            if (str2 != null) {
                appPreferences.setLoginName(str2);
                CheckBox checkBox = (CheckBox) findView(R.id.autoLogin);
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "autoLogin");
                if (checkBox.isChecked()) {
                    AppPreferences appPreferences2 = AppPreferences.INSTANCE;
                    String str3 = this.password;
                    if (str3 != null) {
                        appPreferences2.setPassword(str3);
                        AppPreferences.INSTANCE.setRememberPassword(true);
                        AppPreferences.INSTANCE.setLoginUser(true);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("password");
                    throw null;
                }
                AppPreferences.INSTANCE.setPassword("");
                AppPreferences.INSTANCE.setRememberPassword(false);
                AppPreferences.INSTANCE.setLoginUser(false);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("userName");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("userName");
        throw null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        Intrinsics.checkParameterIsNotNull(keyEvent, "event");
        // Key code 4 is the back key; its first press, ignoring auto-repeats, goes to MainActivity
        // instead of simply closing. False is returned in every case.
        if (i == 4 && keyEvent.getRepeatCount() == 0) {
            returnToMain();
        }
        return false;
    }

    static {
        new Companion((DefaultConstructorMarker) null);
    }

    /**
     * Has no members; the static block above builds one instance and keeps no reference to it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
