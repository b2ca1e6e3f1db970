/*
 * Page for editing a stored account value. It is opened by openWithUin, which parks the uin in a
 * MessageBundle with id 112 before calling ActivityNavigator.pausePage. Each time the page becomes
 * visible, it takes that bundle, fills the input with the current stored value, and raises the
 * keyboard when the field is empty. The title bar's right button sends the trimmed input to
 * AccountManager when it differs from the saved value, and closes the page on success.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class UinEditContent extends NdFrameInnerContent {
	private EditText inputField;
	private String uin;
	/**
	 * The last value known to be stored: loaded on show and updated after a successful save. It
	 * stays null when no account record exists, so any input, even empty, is then sent.
	 */
	private String savedUin;
	
	public static void openWithUin(String uin) {
		MessageBundle bundle = new MessageBundle(112);
		bundle.putExtra("uin", uin);
		ActivityNavigator.pausePage(204, bundle);
	}
	
	private void fillSavedUin() {
		if (uin == null) return;
		
		AccountInfo account = AccountManager.getInstance().getAccountInfo(uin);
		if (account != null) {
			savedUin = account.getValue();
			// A null stored value is shown as an empty field.
			if (savedUin == null) {
				savedUin = "";
			}
			
			inputField.setText(savedUin);
		}
		
		// The keyboard is raised only when nothing was filled in.
		if (inputField.getText().toString().equals("")) {
			showKeyboard();
		}
	}
	
	private void showKeyboard() {
		InputMethodManager input = (InputMethodManager)
			super.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state, and focus then moves to the input.
		input.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		inputField.requestFocus();
	}
	
	private void readUinArgument() {
		// Reads the bundle and then removes it, so the next show reads a newly parked bundle
		// rather than this one.
		MessageBundle bundle = ActivityNavigator.getPage(112);
		uin = (String) bundle.getExtra("uin");
		
		ActivityNavigator.takePage(112);
	}
	
	@Override
	protected void onShow(boolean visible, int category) {
		// Runs on every show, not just the first, so returning to the page reloads both the
		// argument and the stored value.
		if (visible) {
			readUinArgument();
			fillSavedUin();
		}
	}
	
	public UinEditContent(Context context) {
		super(context);
	}	

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.editUinLayout, null);
	}
	
	@Override
	protected void initTitleBar() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(ResourceIds.StringIds.editUinTitle);
		rightButtonVisible = true;
		rightButtonText = getContext().getString(ResourceIds.StringIds.editUinConfirm);
		rightButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String input = inputField.getText().toString().trim();
				// No request is made when the trimmed input equals the saved value. For example,
				// if "abc" is saved, typing " abc " does nothing.
				if (input.equals(savedUin)) return;

				NdCallbackListener listener = new NdCallbackListener() {

					@Override
					public void callback(int ret, Object info) {
						showLoading(false);
						if (ret == 0) {
							savedUin = input;
							MessageHelper.showMessage(getContext(),
									ResourceIds.StringIds.editUinSuccess);
							// Closes this page without passing arguments.
							ActivityNavigator.finishPage(null);
						} else {
							MessageHelper.showError(this,
									getContext(), ret);
						}
					}

				};
				addCallback(listener);
				showLoading(true);
				AccountManager.getInstance().modifyAccountInfo(uin, input, getContext(), listener);
			}
			
		};
	}
	
	@Override
	protected void initViews(View content) {
		inputField = (EditText) findViewById(ResourceIds.ViewIds.editUinInput);
		inputField.setHint(ResourceIds.StringIds.editUinHint);
		// Filters run in order: line breaks are replaced first, and the result is then capped at
		// 10 characters.
		inputField.setFilters(new InputFilter[] {
			new InputFilter() {
				
				private char[] mLineChars = {'\n', '\r'};
				private char[] mSpaceChars = {' ', '\uFEFF'};

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
			        // Returns null, which keeps the input as typed, when no line break is present.
			        // Otherwise it copies the whole inserted range, turning \n into a space and \r
			        // into U+FEFF while keeping any spans. For example, pasting "a\nb" inserts "a
			        // b".
			        for (int i = start; i < end; i++) {
			        	if (source.charAt(i) == mLineChars[0]
			        			|| source.charAt(i) == mLineChars[1]) {
			        		char[] v = new char[end - start];
			                TextUtils.getChars(source, start, end, v, 0);
			                for (int j = 0; j < v.length; j++) {
			                	if (v[j] == mLineChars[0]) {
			                		v[j] = mSpaceChars[0];
			                	} else if (v[j] == mLineChars[1]) {
			                		v[j] = mSpaceChars[1];
			                	}
			                }	
			                String s = new String(v);
			                if (source instanceof Spanned) {
			                	SpannableString sp = new SpannableString(s);
			                	TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
			                	return sp;
			                } else {
			                	return s;
			                }
			        	}
			        }
			        return null;
				}
			},
			new InputFilter.LengthFilter(10)
		});
		inputField.setSingleLine();
	}

}
