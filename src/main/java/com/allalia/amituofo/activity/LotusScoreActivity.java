/*
 * Offers five buttons that lead to different ways of earning lotus score, each one gated on the
 * lotus having been claimed. Every click reads getLotusStatus(). Unless the status is 1, the user
 * gets a short toast and is sent to ReadSettingsActivity. Otherwise the matching screen opens, and
 * MainActivity receives a "message" extra of 3 or 2 depending on the button.
 */
package com.allalia.amituofo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.entity.StudyRecordRepository;
import com.allalia.amituofo.util.ChineseConverter;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class LotusScoreActivity extends BaseActivity {

  static {
    // Creates the member-less Companion once when the class loads.
    new Companion();
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    // Builds the screen and binds five buttons; each handler repeats the same claimed-lotus check
    // before it navigates.
    setContentView(R.layout.activity_lotus_score);
    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    this.initTintManager();

    LinearLayout layout = (LinearLayout) findCachedView(R.id.lotus_score_layout);
    changeBackgroundColor(layout);
    ((Button) findCachedView(R.id.go_to_ten_times_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            // Status 1 counts as claimed; any other value, including 0, shows the toast and opens
            // ReadSettingsActivity instead of the chosen screen.
            if (StudyRecordRepository.INSTANCE.getLotusStatus() != 1) {
              String msg = ChineseConverter.INSTANCE.toLocalChinese("请先领取莲花");
              Toast toast = Toast.makeText(LotusScoreActivity.this, msg, Toast.LENGTH_SHORT);
              toast.show();
              AnkoInternals.internalStartActivity(LotusScoreActivity.this, ReadSettingsActivity.class, new Pair[0]);
            } else {
              // Passes the Int 3 as the "message" extra; the du_jing button below sends 2 to the
              // same activity, and that value is the only difference between the two.
              AnkoInternals.internalStartActivity(LotusScoreActivity.this, MainActivity.class,
                  new Pair[]{new Pair("message", 3)});
            }
          }
        });
    ((Button) findCachedView(R.id.go_to_add_by_hand_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            if (StudyRecordRepository.INSTANCE.getLotusStatus() != 1) {
              String msg = ChineseConverter.INSTANCE.toLocalChinese("请先领取莲花");
              Toast toast = Toast.makeText(LotusScoreActivity.this, msg, Toast.LENGTH_SHORT);
              toast.show();
              AnkoInternals.internalStartActivity(LotusScoreActivity.this, ReadSettingsActivity.class, new Pair[0]);
            } else {
              // Once the lotus is claimed, manual entry opens AddByHandActivity with no extras.
              AnkoInternals.internalStartActivity(LotusScoreActivity.this, AddByHandActivity.class, new Pair[0]);
            }
          }
        });
    ((Button) findCachedView(R.id.go_to_study_together_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            if (StudyRecordRepository.INSTANCE.getLotusStatus() != 1) {
              String msg = ChineseConverter.INSTANCE.toLocalChinese("请先领取莲花");
              Toast toast = Toast.makeText(LotusScoreActivity.this, msg, Toast.LENGTH_SHORT);
              toast.show();
              AnkoInternals.internalStartActivity(LotusScoreActivity.this, ReadSettingsActivity.class, new Pair[0]);
            } else {
              // Once the lotus is claimed, opens StudyTogetherActivity with no extras.
              AnkoInternals.internalStartActivity(LotusScoreActivity.this, StudyTogetherActivity.class, new Pair[0]);
            }
          }
        });
    ((Button) findCachedView(R.id.go_to_du_jing_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            if (StudyRecordRepository.INSTANCE.getLotusStatus() != 1) {
              String msg = ChineseConverter.INSTANCE.toLocalChinese("请先领取莲花");
              Toast toast = Toast.makeText(LotusScoreActivity.this, msg, Toast.LENGTH_SHORT);
              toast.show();
              AnkoInternals.internalStartActivity(LotusScoreActivity.this, ReadSettingsActivity.class, new Pair[0]);
            } else {
              // Same target as the ten-times button, but with message 2.
              AnkoInternals.internalStartActivity(LotusScoreActivity.this, MainActivity.class,
                  new Pair[]{new Pair("message", 2)});
            }
          }
        });
    ((Button) findCachedView(R.id.back_to_pure_land_button))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            if (StudyRecordRepository.INSTANCE.getLotusStatus() != 1) {
              String msg = ChineseConverter.INSTANCE.toLocalChinese("请先领取莲花");
              Toast toast = Toast.makeText(LotusScoreActivity.this, msg, Toast.LENGTH_SHORT);
              toast.show();
              AnkoInternals.internalStartActivity(LotusScoreActivity.this, ReadSettingsActivity.class, new Pair[0]);
            } else {
              // Once the lotus is claimed, opens BackToPureLandActivity without extras.
              AnkoInternals.internalStartActivity(LotusScoreActivity.this, BackToPureLandActivity.class, new Pair[0]);
            }
          }
        });
  }

  /**
   * Uses the same id-keyed cache as LotusPondActivity: each view is found once and reused, and a
   * view that is not found is looked up again on each call.
   */
  public View findCachedView(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View) viewCache.get(Integer.valueOf(viewId));
    if (view == null) {
      view = findViewById(viewId);
      viewCache.put(Integer.valueOf(viewId), view);
    }
    return view;
  }

  private HashMap viewCache;

  @Override
  protected void afterInit() {
  }

  @Override
  protected void loadData() {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Only the up arrow is handled here, by finishing the activity; other items go to the
    // superclass.
    if (itemId == android.R.id.home) {
      this.finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    // This override and onResume below only delegate to the superclass.
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public static final class Companion {
    /**
     * Holds no members and is instantiated only by the static initializer.
     */
    private Companion() {
    }
  }
}
