/*
 * Shows a two-field form for choosing a new password and submits it for an account handed over
 * from another page. reportAccount packs the account into a MessageBundle under 10004 and passes
 * it to ActivityNavigator.updatePage. Each time the panel is shown, loadAccount reads that bundle
 * back and unregisters it. submitChange checks the password, compares it with the confirmation,
 * and then calls AccountManager.changePassword with a listener that restores the form and reports
 * the outcome.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * 修改密码面板
 */
public class PasswordChangeContent extends NdFrameInnerContent
{
	private EditText passwordInput;
	private EditText confirmInput;
	private View submitButton;
	private String account;

	public PasswordChangeContent(final Context context)
	{
		super(context);
	}

	public static void reportAccount(String account)
	{
		MessageBundle msg = new MessageBundle(10004);
		msg.putExtra("account", account);
		ActivityNavigator.updatePage(4006, false, msg);
	}

	private void submitChange()
	{
		String password = passwordInput.getText().toString();
		// Validation runs before the confirmation check, so an invalid password is reported even
		// when the two fields differ.
		if (!DisplayUtils.isValidPassword(password))
		{
			MessageHelper.showMessage(getContext(), ResourceIds.StringIds.passwordInvalid);
			return;
		}

		String confirm = confirmInput.getText().toString();
		// compareTo returns 0 only for identical strings, so differences in case or whitespace
		// count as a mismatch.
		if (password.compareTo(confirm) != 0)
		{
			MessageHelper.showMessage(getContext(), ResourceIds.StringIds.passwordMismatch);
			return;
		}

		// The button stays disabled until the listener runs, so a second tap cannot submit twice
		// while the change is pending.
		submitButton.setEnabled(false);

		NdCallbackListener<String> listener = new NdCallbackListener<String>()
		{
			public void handleResult(int resultCode, String message)
			{
				submitButton.setEnabled(true);
				showLoading(false);

				switch (resultCode)
				{
					case 0:
						MessageHelper.showMessage(getContext(), ResourceIds.StringIds.passwordChanged);
						// On success the page is closed after the message; on failure it stays
						// open and the fields keep their text.
						ActivityNavigator.finishPage(null);
						break;
					default:
						// A server message is preferred; when there is none, showError handles the
						// result code.
						if (message != null)
						{
							MessageHelper.showMessage(getContext(), message);
						}
						else
						{
							MessageHelper.showError(this, getContext(), resultCode);
						}
						break;
				}
			}

			public void callback(int resultCode, String t)
			{
				handleResult(resultCode, t);
			}
		};

		addCallback(listener);
		showLoading(true);
		AccountManager.getInstance().changePassword(account, password, getContext(), listener);
	}

	private void loadAccount()
	{
		MessageBundle msg = ActivityNavigator.getPage(10004);
		if (msg != null)
		{
			account = (String) msg.getExtra("account");
			// Unregistering consumes the bundle, so the account is read only once per report; if
			// no bundle exists, account keeps its previous value.
			ActivityNavigator.unregisterPage(msg);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater)
	{
		return inflater.inflate(ResourceIds.LayoutIds.passwordChangeLayout, null);
	}

	@Override
	public NdFrameInnerContent getContent(int index)
	{
		return super.getContent(index);
	}

	@Override
	protected void initTitleBar()
	{
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(ResourceIds.StringIds.passwordChangeTitle);
		rightButtonVisible = false;
		rightButtonText = "";
		rightButtonListener = null;
		rightButtonEnabled = false;
		closeButtonVisible = true;
	}

	@Override
	protected void initViews(View contentView)
	{
		passwordInput = (EditText) contentView.findViewById(ResourceIds.ViewIds.passwordInput);
		confirmInput = (EditText) contentView.findViewById(ResourceIds.ViewIds.passwordConfirmInput);
		submitButton = contentView.findViewById(ResourceIds.ViewIds.passwordSubmit);
		submitButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitChange();
			}
		});
	}

	@Override
	protected void onShow(boolean isShow, int nextTag)
	{
		clearFocus();

		if (isShow)
		{
			loadAccount();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
}
