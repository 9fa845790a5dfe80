/*
 * Lets the user type feedback and send it as an uploaded text file, with links to an author
 * contact screen and a reply screen. initViews builds the views: a prompt with a trailing image
 * that opens ShowCodeActivity when tapped, and a send button. The send handler checks the network,
 * then checks for non-empty input, then names the file with buildFileName. It deletes any local
 * file of that name under the app files directory and hands the name, text and a "feedback/"
 * remote path to DataSyncHelper.writeFileAndUpload. After a successful handoff it clears the
 * input, thanks the user and opens FeedbackReplyActivity, which the action_feedback_reply menu
 * item also opens.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.cloud.DataSyncHelper;
import com.allalia.amituofo.entity.FoJingDataManager;
import com.allalia.amituofo.entity.MyApplication;
import com.allalia.amituofo.util.DateHelper;
import com.allalia.amituofo.util.NetworkHelper;

import kotlin.Pair;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {

  public static final class Companion {
    private Companion() {
    }
  }

  static {
    new Companion();
  }

  // Builds a timestamped .TXT file name for the feedback.
  private final String buildFileName() {
    Calendar localCalendar = Calendar.getInstance();
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(FoJingDataManager.Companion.getDeviceIdentifier());
    localStringBuilder.append("_");
    localStringBuilder.append(localCalendar.get(1));
    localStringBuilder.append(DateHelper.padLeadingZero(String.valueOf(localCalendar.get(2) + 1)));
    localStringBuilder.append(DateHelper.padLeadingZero(String.valueOf(localCalendar.get(5))));
    localStringBuilder.append("_");
    localStringBuilder.append(DateHelper.padLeadingZero(String.valueOf(localCalendar.get(11))));
    localStringBuilder.append(DateHelper.padLeadingZero(String.valueOf(localCalendar.get(12))));
    localStringBuilder.append(DateHelper.padLeadingZero(String.valueOf(localCalendar.get(13))));
    localStringBuilder.append(".TXT");
    String str = localStringBuilder.toString();
    return str;
  }

  @Override
  protected void initViews(Bundle  paramBundle) {
    setContentView(R.layout.activity_feedback);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    initTintManager();

    ScrollView feedbackLayout = (ScrollView) findCachedView(R.id.feedback_layout);
    changeBackgroundColor(feedbackLayout);

    // A SpannableStringBuilder, so the image can be attached to part of the text.
    Object localSpannableStringBuilder = new SpannableStringBuilder();
    ((SpannableStringBuilder) localSpannableStringBuilder).append(getString(R.string.helpToDevelopAndMaintain));
    ((SpannableStringBuilder) localSpannableStringBuilder).append(" ");
    ((SpannableStringBuilder) localSpannableStringBuilder).setSpan(
            new ImageSpan(this, R.drawable.smile_29faa7c8), ((SpannableStringBuilder) localSpannableStringBuilder).length() - 1, ((SpannableStringBuilder) localSpannableStringBuilder).length(), 33);
    TextView feedBackTextView = (TextView) findCachedView(R.id.feedback_wei_xin_text_view);
    feedBackTextView.setText((CharSequence) localSpannableStringBuilder);

    ((TextView) findCachedView(R.id.feedback_wei_xin_text_view)).setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View paramView) {
        // Opens ShowCodeActivity with the extra "param" set to "authorWeiXin".
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(FeedbackActivity.this, ShowCodeActivity.class, new Pair[]{new Pair("param", "authorWeiXin")});
      }
    });

    ((Button) findCachedView(R.id.feedback_button))
            .setOnClickListener(new View.OnClickListener() {

              @Override
              public final void onClick(View paramView) {
                // Without a network, a message is shown and the handler stops before any file is
                // made.
                if (!NetworkHelper.instance.isNetworkAvailable(FeedbackActivity.this)) {
                  Toast localToast = Toast.makeText(FeedbackActivity.this, R.string.noNetworkPleaseConnect, Toast.LENGTH_SHORT);
                  localToast.show();
                  return;
                }

                EditText feedBackEditText = (EditText) findCachedView(R.id.feedback_edit_text);
                // Zero-length input is refused; text made only of spaces is sent.
                if (TextUtils.isEmpty(feedBackEditText.getText().toString())) {
                  Toast emptyToast = Toast.makeText(FeedbackActivity.this, R.string.pleaseInputContent, Toast.LENGTH_SHORT);
                  emptyToast.show();
                  return;
                }
                try {
                  String fileName = buildFileName();
                  StringBuilder localPathBuilder = new StringBuilder();
                  localPathBuilder.append(MyApplication.Companion.getAppContext().getFilesDir().toString());
                  localPathBuilder.append("/");
                  localPathBuilder.append(fileName);
                  String localPath = localPathBuilder.toString();
                  // Removes any file left at the local path with this name before
                  // writeFileAndUpload writes it. The result of delete is ignored, so a missing
                  // file is not an error.
                  new File(localPath).delete();
                  StringBuilder localStringBuilder = new StringBuilder();
                  localStringBuilder.append("feedback/");
                  localStringBuilder.append(fileName);
                  // The remote path is the same name under "feedback/", for example feedback/
                  // followed by the .TXT name.
                  String remotePath = localStringBuilder.toString();
                  DataSyncHelper localDataSyncHelper = DataSyncHelper.INSTANCE;
                  EditText localEditText = (EditText) findCachedView(R.id.feedback_edit_text);
                  // The text is read from the editor here, before it is cleared on the next line.
                  localDataSyncHelper.writeFileAndUpload(fileName, localEditText.getText().toString(), remotePath, true);
                  ((EditText) findCachedView(R.id.feedback_edit_text)).setText((CharSequence) "");
                  Toast thanksToast = Toast.makeText(FeedbackActivity.this, R.string.thankForYourFeedback, Toast.LENGTH_SHORT);
                  thanksToast.show();
                  org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(FeedbackActivity.this, FeedbackReplyActivity.class, new Pair[0]);
                } catch (Exception localException) {
                  localException.printStackTrace();
                }
              }
            });
  }

  @Override
  protected void afterInit() {
  }

  @Override
  protected void loadData() {
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu) {
    getMenuInflater().inflate(R.menu.menu_feed_back, paramMenu);
    // Adds the feedback menu, then defers to the base class for the return value.
    return super.onCreateOptionsMenu(paramMenu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    // The default branch is listed first but only catches ids not named below. Home closes the
    // screen, and action_feedback_reply breaks out to open FeedbackReplyActivity after the switch.
    switch (paramMenuItem.getItemId()) {
      default:
        return super.onOptionsItemSelected(paramMenuItem);
      case android.R.id.home:
        finish();
        return true;
      case R.id.action_feedback_reply:
        break;
    }
    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, FeedbackReplyActivity.class, new Pair[0]);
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
    // The map is created on first use. Ids are boxed to Integer keys, and a null entry leads to a
    // new findViewById.
    if (cachedViews == null) {
      cachedViews = new HashMap();
    }
    View cachedView = (View) cachedViews.get(paramId);
    View view = cachedView;
    if (cachedView == null) {
      view = findViewById(paramId);
      cachedViews.put(paramId, view);
    }
    return view;
  }
}
