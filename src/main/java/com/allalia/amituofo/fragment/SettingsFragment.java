/*
 * Settings screen fragment that wires a toolbar menu and several buttons to other activities,
 * logout, sharing and copying an account id to the clipboard. Views are fetched through
 * findCachedView, a lazy id-to-View map. It is filled from getView and emptied by clearViews when
 * the view is destroyed, so lookups only return views between onCreateView and onDestroyView.
 * BaseFragment's onActivityCreated runs setupToolbar and then setupListeners. onResume reapplies
 * the theme and shows either the login or the logout button, depending on LoginGuard.checkLogin.
 * Page start and end are reported to the analytics agent on resume and pause.
 */
package com.allalia.amituofo.fragment;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allalia.amituofo.R;
import com.allalia.amituofo.activity.CalendarActivity;
import com.allalia.amituofo.activity.DataSyncActivity;
import com.allalia.amituofo.activity.DisplayFoJingActivity;
import com.allalia.amituofo.activity.GuanYinLingQianActivity;
import com.allalia.amituofo.activity.HelpActivity;
import com.allalia.amituofo.activity.LoginActivity;
import com.allalia.amituofo.activity.LotusPondActivity;
import com.allalia.amituofo.activity.NianFoJiActivity;
import com.allalia.amituofo.activity.ReadSettingsActivity;
import com.allalia.amituofo.activity.ShowAdActivity;
import com.allalia.amituofo.cloud.DataSyncHelper;
import com.allalia.amituofo.cloud.GetObjectHelper;
import com.allalia.amituofo.cloud.LoginGuard;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.entity.AppUpdater;
import com.allalia.amituofo.entity.MyApplication;
import com.allalia.amituofo.model.UploadDataTimeModel;
import com.allalia.amituofo.util.AppConfig;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.LoadingDialogs;
import com.allalia.amituofo.util.NetworkHelper;
import com.allalia.amituofo.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class SettingsFragment extends BaseFragment {
	/**
	 * Keys are boxed view ids and values are the View found for them. Created on the first lookup.
	 */
	private HashMap viewCache;

	static {
		new Companion(null);
	}
	
	public SettingsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViews();
	}

	/**
	 * Starts the sync screen with fromPage=4 and then finishes the host activity, so this screen
	 * is closed rather than left behind it. getActivity is checked before each step because the
	 * fragment may be detached.
	 */
	private void openDataSync() {
		if (getActivity() != null) {
			AnkoInternals.internalStartActivity(getActivity(), DataSyncActivity.class, new Pair[]{new Pair<>("fromPage", 4)});
		}
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * Same flow as openDataSync, but it opens the login screen.
	 */
	private void openLogin() {
		if (getActivity() != null) {
			AnkoInternals.internalStartActivity(getActivity(), LoginActivity.class, new Pair[]{new Pair<>("fromPage", 4)});
		}
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * Shows a loading dialog, then does the network work on a background thread and finally
	 * updates the UI on the main thread. The host activity is required up front because the dialog
	 * needs it as a context.
	 */
	private void logout() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			throw new NullPointerException();
		}
		ProgressDialog progressDialog = LoadingDialogs.INSTANCE.createLoadingDialog(activity);
		progressDialog.show();
		AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<SettingsFragment>, Unit>() {
			@Override
			public Unit invoke(AnkoAsyncContext<SettingsFragment> receiver) {
				try {
					if(NetworkHelper.INSTANCE.isNetworkAvailable(MyApplication.Companion.getAppContext())){
						// Local settings are reset only when there is no remote upload record or its
						// UUID equals the stored uploadUUID.
						UploadDataTimeModel downloadTimeModel = DataSyncHelper.INSTANCE.downloadUploadData();
						if(downloadTimeModel == null || Intrinsics.areEqual((Object) downloadTimeModel.getUploadUUID(),
								(Object) AppPreferences.INSTANCE.getUploadUUID())){
							DataSyncHelper.INSTANCE.initializeSettings(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Views, dialogs and toasts must be touched on the main thread, so these updates
				// are posted back there.
				AsyncKt.uiThread(receiver, new Function1<SettingsFragment, Unit>() {
					@Override
					public Unit invoke(SettingsFragment it) {
						progressDialog.dismiss();
						AppPreferences.INSTANCE.setLoginUser(false);
						AppConfig.INSTANCE.setUserId("");
						// findCachedView returns null if the view was destroyed while the
						// background work ran, hence the null checks.
						Button logoutButton = (Button)findCachedView(R.id.logout_button);
						if (logoutButton != null) {
							logoutButton.setVisibility(Button.GONE);
						}
						Button loginButton = (Button)findCachedView(R.id.setting_login_button);
						if (loginButton != null) {
							loginButton.setVisibility(Button.VISIBLE);
						}
						if(getActivity() != null){
							Toast toast = Toast.makeText(getActivity(), R.string.logout_success, Toast.LENGTH_SHORT);
							toast.show();
						}
						return Unit.INSTANCE;
					}
				});
				return Unit.INSTANCE;
			}
		});
		
	}

	/**
	 * With no network it shows only a toast. Otherwise it builds the share text from a string
	 * resource plus a download link and sends it through a plain-text SEND intent.
	 */
	private void shareApp() {
		if (!NetworkHelper.INSTANCE.isNetworkAvailable(MyApplication.Companion.getAppContext())) {
			if (getActivity() != null) {
				Toast toast = Toast.makeText(getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			String text = getString(R.string.share_text) + "http://a.app.qq.com/o/simple.jsp?pkgname=com.allalia.amituofo&fromcase=40002";
			// When the sort order is 1, the whole message is replaced by a fixed text with a
			// different download link.
			if(AppConfig.INSTANCE.getSortOrder() == 1){
				text =
						"\u5fc6\u4f5b\u5ff5\u4f5b\uFF0C\u540c\u751f\u51C0\u571F\uFF01\u5357\u65E0\u963F\u5F25\u9640\u4F5B\uFF01\u5ff5\u4f5b\u8ba1\u6570\uFF0C\u590D\u5236\u94fe\u63a5\u5230\u6D4F\u89C8\u5668\u4E0B\u8F7D"
								+ "\uFF1A\nhttps://downloads.example/apk/nian_fo.apk";
			}
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT", text);
			// createChooser makes the system show the app picker every time instead of using a
			// default target.
			startActivity(Intent.createChooser(intent, "\u5206\u4eab"));
		}
	}
	
	/**
	 * Three outcomes. With network and an index value other than 1 or 2: if the ranking text
	 * contains the converted phrase, a new-app dialog is shown; otherwise the ad screen opens. In
	 * all other cases the scripture screen opens with the converted title as foJingTitle.
	 */
	private void showFoJingOrAd(){
		if (NetworkHelper.INSTANCE.isNetworkAvailable(getActivity()) && AppConfig.INSTANCE.getIndexValue() != 1 && AppConfig.INSTANCE.getIndexValue() != 2) {
			TextView rankingTextView = (TextView)this.findCachedView(R.id.invite_respectfully_text_view);
			// The phrase goes through the same converter used when the ranking text is set in
			// setupListeners, so both sides are in the same script.
			if (rankingTextView.getText().toString().contains(ChineseConverter.INSTANCE.toLocalChinese("大数据速记"))) {
				if (getActivity() == null) {
					throw new NullPointerException();
				}
				(new AppUpdater(getActivity())).showNewAppDialog(1);
			} else {
				if (getActivity() != null) {
					AnkoInternals.internalStartActivity(getActivity(), ShowAdActivity.class, new Pair[0]);
				}
			}
		} else {
			if (getActivity() != null) {
				AnkoInternals.internalStartActivity(getActivity(), DisplayFoJingActivity.class, new Pair[]{new Pair<>("foJingTitle", ChineseConverter.INSTANCE.toLocalChinese("吃素念佛说明"))});
			}
		}

	}
	
	/**
	 * Only the first lookup of an id calls findViewById; later ones hit the map. A null result is
	 * stored too, and because get returns null it is treated as a miss and looked up again next
	 * time.
	 */
	public View findCachedView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View)this.viewCache.get(id);
		if (view == null) {
			View root = this.getView();
			if (root == null) {
				return null;
			}

			view = root.findViewById(id);
			this.viewCache.put(id, view);
		}

		return view;
	}
	
	/**
	 * Called on view destruction so that, after the fragment's view is recreated, lookups do not
	 * return views from the old hierarchy.
	 */
	@Override
	public void clearViews() {
		if(this.viewCache != null) {
			viewCache.clear();
		}
	}
	/**
	 * Static forwarders that let callers outside this class trigger the private actions on a given
	 * instance.
	 */
	public static final void openDataSyncStatic(SettingsFragment settingsFragment) {
		settingsFragment.openDataSync();
	}
	public static final void openLoginStatic(SettingsFragment settingsFragment) {
		settingsFragment.openLogin();
	}
	public static final void logoutStatic(SettingsFragment settingsFragment) {
		settingsFragment.logout();
	}
	public static final void shareAppStatic(SettingsFragment settingsFragment) {
		settingsFragment.shareApp();
	}
	public static final void showFoJingOrAdStatic(SettingsFragment settingsFragment) {
		settingsFragment.showFoJingOrAd();
	}
	/**
	 * savedState is not read. The ranking text set here is what showFoJingOrAd later inspects to
	 * choose its branch.
	 */
	@Override
	protected void setupListeners(Bundle savedState) {
		
		Button lotusPondButton = (Button)this.findCachedView(R.id.lotus_pond_button);
		lotusPondButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View it) {
				if (getActivity() != null) {
					AnkoInternals.internalStartActivity(getActivity(), LotusPondActivity.class, new Pair[0]);
				}
			}
		});
		
		Button logoutButton = (Button)this.findCachedView(R.id.logout_button);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View it) {
				logout();
			}
		});
		
		Button loginButton = (Button)this.findCachedView(R.id.setting_login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View it) {
				openLogin();
			}
		});
		
		((ImageView)this.findCachedView(R.id.qr_code_image_view)).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View it) {
				// Throws if the clipboard service is unavailable, so the copy and the toast never
				// run without it.
				ClipboardManager cmb = (ClipboardManager)MyApplication.Companion.getAppContext().getSystemService("clipboard");
				if (cmb == null) {
					throw new NullPointerException();
				}
				ClipData clipData = ClipData.newPlainText("weixin", "example_wechat_id");
				cmb.setPrimaryClip(clipData);
				if (getActivity() != null) {
					Toast toast = Toast.makeText(getActivity(), ChineseConverter.INSTANCE.toLocalChinese("微信号已复制，请到微信添加好友"), Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		
		((ImageView)this.findCachedView(R.id.qr_code_image_view)).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View it) {
				if (getActivity() != null) {
					Toast toast = Toast.makeText(getActivity(), ChineseConverter.INSTANCE.toLocalChinese("新版本更新内容：\n1.App评测问题整改；\n2.完善早晚课添加时间功能；\n3.已发现问题修复。"), Toast.LENGTH_LONG);
					toast.show();
				}
				
				// Returning true consumes the long press, so the click handler does not also fire.
				return true;
			}
		});
		
		TextView wenxinTextView = (TextView)this.findCachedView(R.id.wenxin_text_view);
		wenxinTextView.setText(getString(R.string.wenxin_text));
		// The text is fetched with argument 4. It replaces the layout's default text only when it
		// is non-empty.
		String giftRankingText = GetObjectHelper.INSTANCE.getGiftRankingText(4);
		if(StringUtils.isNotEmpty(giftRankingText)){
			TextView rankingTextView = (TextView)this.findCachedView(R.id.invite_respectfully_text_view);
			rankingTextView.setText(ChineseConverter.INSTANCE.toLocalChinese(giftRankingText));
		}

		((TextView)this.findCachedView(R.id.wenxin_text_view)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFoJingOrAd();
				}
			});
		((TextView)this.findCachedView(R.id.invite_respectfully_text_view)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFoJingOrAd();
				}
			});
	}

	@Override
	protected void prepareData() {

	}

	/**
	 * Each call looks up the toolbar through the cache, so only the first one reaches
	 * findViewById.
	 */
	@Override
	protected void setupToolbar() {
		((Toolbar)this.findCachedView(R.id.settings_toolbar)).setTitle(R.string.title_settings);
		((Toolbar)this.findCachedView(R.id.settings_toolbar)).setLogo(R.mipmap.ic_logo);
		((Toolbar)this.findCachedView(R.id.settings_toolbar)).inflateMenu(R.menu.fragment_settings);
		((Toolbar)this.findCachedView(R.id.settings_toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			public final boolean onMenuItemClick(MenuItem item) {
				// Unknown item ids leave handled false, so the toolbar lets other handlers process
				// them.
				boolean handled = true;
				switch(item.getItemId()) {
					case R.id.action_upload_download:
						openDataSync();
						break;
					case R.id.action_settings:
						if (getActivity() != null) {
							AnkoInternals.internalStartActivity(getActivity(), HelpActivity.class, new Pair[0]);
						}
						break;
					case R.id.action_share:
						shareApp();
						break;
					case R.id.action_calendar:
						if (getActivity() != null) {
							AnkoInternals.internalStartActivity(getActivity(), CalendarActivity.class, new Pair[0]);
						}
						break;
					case R.id.action_nianfoji:
						if (getActivity() != null) {
							AnkoInternals.internalStartActivity(getActivity(), NianFoJiActivity.class, new Pair[0]);
						}
						break;
					case R.id.action_qian:
						if (getActivity() != null) {
							AnkoInternals.internalStartActivity(getActivity(), GuanYinLingQianActivity.class, new Pair[0]);
						}
						break;
					case R.id.action_reading_setting:
						if (getActivity() != null) {
							AnkoInternals.internalStartActivity(getActivity(), ReadSettingsActivity.class, new Pair[0]);
						}
						break;
					default:
						handled = false;
				}

				return handled;
			}
		});
	}
	
	@Override
	protected void onSetupComplete() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// This page-end name must match the page-start name in onResume so the analytics can pair
		// the two.
		MobclickAgent.onPageEnd("TreasureBox");
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so a theme changed elsewhere, or a login completed in
		// LoginActivity, shows up when the user returns here.
		LinearLayout settingLayout = (LinearLayout)findCachedView(R.id.setting_layout);
		applyTheme(settingLayout);
		super.onResume();
		MobclickAgent.onPageStart("TreasureBox");
		// Exactly one of the login and logout buttons is visible, matching the current login
		// state.
		if(!LoginGuard.INSTANCE.checkLogin()){
			Button logoutButton = (Button)this.findCachedView(R.id.logout_button);
			logoutButton.setVisibility(Button.GONE);
			Button loginButton = (Button)this.findCachedView(R.id.setting_login_button);
			loginButton.setVisibility(Button.VISIBLE);
		}else{
			Button logoutButton = (Button)this.findCachedView(R.id.logout_button);
			logoutButton.setVisibility(Button.VISIBLE);
			Button loginButton = (Button)this.findCachedView(R.id.setting_login_button);
			loginButton.setVisibility(Button.GONE);
		}
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
