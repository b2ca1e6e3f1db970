/*
 * Routes page and login requests through one static PageHost. While a host is set, navigation
 * calls are forwarded to it; while none is, the control-center screen is started as a new
 * activity. Arguments for the next page travel as MessageBundles parked in a static map keyed by
 * bundle id: the opening call registers them, and the target page later peeks at them with getPage
 * or removes them with takePage. Calling setHost(null) drops every parked bundle. The login
 * helpers record the login state before starting and call notifyLoginState when the outcome
 * differs from it.
 */
package com.nd.commplatform.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.HashMap;
import java.util.Stack;

public class ActivityNavigator {
	
    public static final String EXTRA_VIEW = "intent_view";
	public static final String EXTRA_CATEGORY = "intent_category";
	public static final String EXTRA_CONTROL_CENTER = "intent_control_center"; // login
	public static final String EXTRA_ACCOUNT = "intent_account"; // login

	// page host
	protected static PageHost host;
	
	// pending arguments
	protected static HashMap<Integer, MessageBundle> pendingPages;

	public static void setHost(PageHost host) {
		ActivityNavigator.host = host;

		// clear pending arguments if host is leaving
		if (host == null && pendingPages != null) {
			pendingPages.clear();
			pendingPages = null;
		}
	}

	public static MessageBundle registerPage(MessageBundle bundle) {
		// A null bundle is ignored and returned as null, so callers can pass an optional argument
		// straight through.
		if (bundle == null) return null;
		
		if (pendingPages == null)
			pendingPages = new HashMap<Integer, MessageBundle>();
		pendingPages.put(bundle.getId(), bundle);
		return bundle;
	}
	
	public static void unregisterPage(MessageBundle bundle) {
		if (pendingPages == null) return;
		
		// Recycles the bundle stored under this id, which need not be the object passed in, and
		// then removes the entry.
		MessageBundle bundle_ = pendingPages.get(bundle.getId());
		if (bundle_ != null) {
			bundle_.recycle();
		}
		pendingPages.remove(bundle.getId());
	}
	
	/**
	 * Peeks without removing, so the bundle stays parked until takePage or unregisterPage is
	 * called.
	 */
	public static MessageBundle getPage(int id) {
		if (pendingPages == null) return null;
		
		return pendingPages.get(id);
	}
	
	/**
	 * Removes and returns the bundle without recycling it, or returns null when nothing is parked
	 * under the id.
	 */
	public static MessageBundle takePage(int id) {
		if (pendingPages == null) return null;
		
		return pendingPages.remove(id);
	}
	
	public static void openControlCenter(Context context, int category, int view, MessageBundle message) {
		openControlCenterWith(context, category, view, message, null);
	}
	
	public static void startControlCenterWith(int view, Context context,
			Intent intent) {
		// No category is given here, so -1 is sent as the category extra.
		openControlCenterWith(context, -1, view, null, intent);
	}
	
	public static void openControlCenterFromIntent(Context context, Intent execIntent,
			int category, int view) {
		ActivityNavigator.openControlCenterWith(context, category, view, null, execIntent);
	}
	
	private static void openControlCenterWith(Context context, int category, int view,
			MessageBundle message, Intent startIntent) {
		// Without a host, the message is parked first so the new control-center activity can pick
		// it up by id once it starts.
		if (host == null) {
			registerPage(message);
			
			Intent intent = null;
			if (startIntent != null) {
				// Copying the caller's intent keeps its extras, while the setClass and putExtra
				// calls below leave the caller's own object unchanged.
				intent = new Intent(startIntent);
			} else {
				intent = new Intent();
			}
			intent.setClass(context, SNSControlCenterActivity.class);
			intent.putExtra(EXTRA_CATEGORY, category);
			intent.putExtra(EXTRA_VIEW, view);
			// setFlags replaces any flags copied from the start intent. NEW_TASK lets a
			// non-Activity context start the activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			showPage(category, view, message);
		}
	}
	
	public static void openControlCenterSingle(Context context, int category, int view, boolean refresh,
			MessageBundle message) {
		if (host == null) {
			registerPage(message);
			
			Intent intent = new Intent();
			intent.setClass(context, SNSControlCenterActivity.class);
			intent.putExtra(EXTRA_CATEGORY, category);
			intent.putExtra(EXTRA_VIEW, view);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// When the host already has pages in this category, it switches to the view instead of
			// showing a new page. The message is not parked in that branch.
			Stack<PageRecord> pages = host.getPageStack(category);
			if (pages != null && !pages.isEmpty()) {
				host.switchToPage(category, view, refresh);
			} else {
				showPage(category, view, message);
			}
		}
	}
	
	public static void openLogin(Context context, boolean controlCenter) {
		Intent intent = new Intent();
		intent.setClass(context, SNSLoginActivity.class);
		// Login screens are always started as activities, even while a host exists.
		intent.putExtra(EXTRA_CATEGORY, -1);
		intent.putExtra(EXTRA_VIEW, 1014);
		intent.putExtra(EXTRA_CONTROL_CENTER, controlCenter);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void openLoginWithAccount(Context context, boolean controlCenter,
			String account) {
		Intent intent = new Intent();
		intent.setClass(context, SNSLoginActivity.class);
		intent.putExtra(EXTRA_CATEGORY, -1);
		intent.putExtra(EXTRA_VIEW, 1004);
		intent.putExtra(EXTRA_CONTROL_CENTER, controlCenter);
		// A null account is sent as an empty string, so the extra is always a String.
		intent.putExtra(EXTRA_ACCOUNT, account == null ? "" : account);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void showPage(int category, int view, MessageBundle message) {
		if (host == null) return;
		
		// The keyboard is hidden before the page changes, and the message is parked before the
		// host builds the page, so the new page can read it by id.
		hideKeyboard();
	    registerPage(message);
	    host.showPage(category, view);
	}
	
	public static void openPage(int view, MessageBundle message) {
		if (host == null) return;

		// Same order as showPage: keyboard first, then the message, then the host call.
		hideKeyboard();
		registerPage(message);
		host.openPage(view);
	}
	
	public static void hidePageAt(int index, MessageBundle message) {
		if (host == null) return;

		hideKeyboard();
		registerPage(message);
		host.hidePageAt(index);
	}
	
	public static void updatePage(int view, boolean shouldPush, MessageBundle arguments) {
		if (host == null) return;

		hideKeyboard();
	    registerPage(arguments);
	    host.updatePage(view, shouldPush);
	}
	
	// keeps the soft keyboard as it is
	public static void replacePage(int view, MessageBundle arguments) {
		if (host == null) return;

		registerPage(arguments);
		host.replacePage(view);
	}
	
	public static void refreshPage() {
		if (host == null) return;

		host.refreshPage();
	}
	
	public static void recreatePage() {
		if (host == null) return;

		host.recreatePage();
	}
	
	public static void popPage(int category) {
		if (host == null) return;

		host.popPage(category);
	}
	
	public static void pausePage(int index, MessageBundle arguments) {
		if (host == null) return;

		hideKeyboard();
		registerPage(arguments);
		host.pausePage(index);
	}
	
	public static void finishPage(MessageBundle arguments) {
		if (host == null) return;

		hideKeyboard();
		registerPage(arguments);
		host.finishPage();
	}
	
	public static Activity getActivity() {
		return host == null ? null : host.getActivity();
	}
	
	public static int getCurrentView() {
		return host == null ? -1 : host.getCurrentView();
	}
	
	public static int indexOfContent(NdFrameInnerContent content) {
		return host == null ? -1 : host.indexOfContent(content);
	}
	
	public static Intent getIntent() {
		return host == null ? null : host.getActivity().getIntent();
	}
	
	public static boolean isPortrait() {
		// Without a host, portrait is assumed. A square display counts as landscape because height
		// must exceed width; for example, 1080x1080 returns false.
		if (host == null) return true;
		
		Display display = host.getActivity().getWindow().getWindowManager().getDefaultDisplay();
		return display.getHeight() > display.getWidth();
	}
	
	public static void hideKeyboard() {
		if (host == null) return;
		
		// Uses the window token of the host frame's content view; flag 0 adds no extra conditions
		// to the hide request.
		InputMethodManager input = (InputMethodManager) host.getActivity()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		input.hideSoftInputFromWindow(host.getFrame().getContentView().getWindowToken(), 0);
	}
	
	public static void startLoginFlow(final ViewHost viewHost) {
		// The state before login is captured so the callback can tell whether it changed.
		boolean wasLoggedIn = AccountManager.getInstance().isLoggedIn();
		final Context context = viewHost.getContext();
		NdMiscCallbackListener.setOnLoginProcessListener(new NdMiscCallbackListener.OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int status) {
				// Status 0 counts as logged in, and any other status closes the view host. For
				// example, if the user was logged in before and the status is nonzero, the host is
				// closed and notified with false.
				boolean isLoggedIn = status == 0;
				if (!isLoggedIn) {
					viewHost.close();
				}
				
				if (wasLoggedIn != isLoggedIn) {
					ActivityNavigator.notifyLoginState(isLoggedIn);
				}
			}
			
		});
		StatsReporter.putEntry(StatsReporter.KIND_LOGIN, -12);
		openLogin(context, true);
	}
	
	public static void startSwitchAccount(final boolean controlCenter) {
		boolean wasLoggedIn = AccountManager.getInstance().isLoggedIn();
		NdMiscCallbackListener.setOnLoginProcessListener(new NdMiscCallbackListener.OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int status) {
				boolean isLoggedIn = status == 0;
				if (wasLoggedIn != isLoggedIn) {
					ActivityNavigator.notifyLoginState(isLoggedIn);
				}
			}
			
		});
		// An empty account is passed, so the login screen opens with no prefilled account.
		openLoginWithAccount(getActivity(), controlCenter, "");
	}
	
	public static void switchAccountFromContent(final NdFrameInnerContent content) {
		boolean wasLoggedIn = AccountManager.getInstance().isLoggedIn();
		final Context context = content.getContext();
		// The loading indicator stays on until the login callback runs.
		content.showLoading(true);
		AccountService.getInstance().startLogin(context, true, "", new NdMiscCallbackListener.OnLoginProcessListener() {

			@Override
			public void finishLoginProcess(int status) {
				content.showLoading(false);
				
				boolean isLogined = status == 0;
				if (wasLoggedIn != isLogined) {
					ActivityNavigator.notifyLoginState(isLogined);
				}
				
				// The raw status is forwarded to the switch-account callback whether or not the
				// login succeeded.
				NdMiscCallbackListener.onSwitchAccount(status);
			}

		});
	}
	
	public static void restartLogin(final ViewHost viewHost) {
		boolean wasLoggedIn = AccountManager.getInstance().isLoggedIn();
		final Context context = viewHost.getContext();
		viewHost.showLoading(true);
		AccountService.getInstance().startLogin(context, true, "", new NdMiscCallbackListener.OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int status) {
				viewHost.showLoading(false);
				
				boolean isLoggedIn = status == 0;
				if (!isLoggedIn) {
					viewHost.close();
				}
				
				if (wasLoggedIn != isLoggedIn) {
					ActivityNavigator.notifyLoginState(isLoggedIn);
				}
			}
			
		});
	}
	
	public static void reloginFromContent(final NdFrameInnerContent content) {
		Context context = content.getContext();
		content.showLoading(true);
		AccountService.getInstance().startLogin(context, true, "", new NdMiscCallbackListener.OnLoginProcessListener() {

			@Override
			public void finishLoginProcess(int status) {
				content.showLoading(false);
				
				boolean isLogined = status == 0;
				// Unlike the other flows, this one always refreshes the content and notifies the
				// host, even when the login state did not change.
				content.refresh(content.getId());
				ActivityNavigator.notifyLoginState(isLogined);
				
				NdMiscCallbackListener.onSwitchAccount(status);
			}

		});
	}
	
	public static void notifyLoginState(boolean loggedIn) {
		// Without a host, the change is dropped rather than queued.
		if (host != null) {
			host.onLoginStateChanged(loggedIn);
		}
	}
}
