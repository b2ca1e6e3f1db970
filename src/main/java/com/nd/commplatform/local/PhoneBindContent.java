/*
 * Binds a phone number to the logged-in account in two steps: request a verification code for the
 * number, then submit the code together with the number. sendCode validates the number and calls
 * AccountManager.sendBindCode; on success, startCountdown locks the send button for 40 seconds
 * using a Handler that posts itself once per second. submitBind validates again and calls
 * verifyPhoneBind; on success it rechecks the login state through LoginStateHelper, clears it and
 * closes the page. When the panel is shown, onShow also waits for LoginStateHelper before filling
 * the hint with the bound phone and login name.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * 手机绑定
 */
public class PhoneBindContent extends NdFrameInnerContent
{
	private EditText phoneInput;
	private EditText codeInput;
	private View sendCodeButton;
	private TextView countdownText;
	private View submitButton;
	private Handler countdownHandler;
	/**
	 * Seconds still to display on the resend countdown; it is reset to 40 whenever a countdown
	 * finishes.
	 */
	private int countdownSeconds = 40;
	private TextView hintText;

	public PhoneBindContent(final Context context)
	{
		super(context);
	}

	private boolean checkNotEmpty(String value)
	{
		// The value is trimmed first, so a code of only spaces counts as empty; value must not be
		// null.
		if (TextUtils.isEmpty(value.trim()))
		{
			MessageHelper.showMessage(getContext(), ResourceIds.StringIds.verifyCodeEmpty);
			return false;
		}

		return true;
	}

	public static void openBindPage()
	{
		ActivityNavigator.pausePage(4003, null);
	}

	private boolean isValidPhone(String phone)
	{
		phone = phone.trim();
		if (!TextUtils.isEmpty(phone))
		{
			// A phone number must be exactly 11 characters, all ASCII digits: "12345678901"
			// passes, "1234567890" fails on length, and "1234567890a" fails in the loop.
			boolean correct = (phone.length() == 11);
			for (int i = 0; i < phone.length(); i++)
			{
				if (phone.charAt(i) < '0' || phone.charAt(i) > '9')
				{
					correct = false;
					break;
				}
			}

			if (!correct)
			{
				MessageHelper.showMessage(getContext(), ResourceIds.StringIds.phoneInvalid);
				return false;
			}
			return true;
		}
		else
		{
			MessageHelper.showMessage(getContext(), ResourceIds.StringIds.phoneEmpty);
			return false;
		}
	}

	private void sendCode()
	{
		String phone = phoneInput.getText().toString().trim();
		if (!isValidPhone(phone))
		{
			return;
		}

		codeInput.requestFocus();
		sendCodeButton.setEnabled(false);

		NdCallbackListener<Object> listener = new NdCallbackListener<Object>()
		{
			public void callback(int resultCode, Object t)
			{
				// The button is re-enabled here for every result; on success startCountdown
				// disables it again straight away.
				sendCodeButton.setEnabled(true);
				showLoading(false);
				switch (resultCode)
				{
					case 0:
						Toast.makeText(getContext(), ResourceIds.StringIds.verifyCodeSent, Toast.LENGTH_LONG).show();
						startCountdown();
						break;
					default:
						MessageHelper.showError(this, getContext(), resultCode);
						break;
				}
			}
		};

		addCallback(listener);
		showLoading(true);
		AccountManager.getInstance().sendBindCode(phone, getContext(), listener);
	}

	private void startCountdown()
	{
		sendCodeButton.setEnabled(false);
		countdownText.setVisibility(View.VISIBLE);

		// The no-argument Handler binds to the Looper of the thread calling startCountdown, and
		// each message sent to it drives one step of the countdown.
		countdownHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// Trace: the first message shows 40 and queues the next one a second later, then
				// 39, and so on down to 1. The message after that, about 40 seconds in, finds 0,
				// re-enables the button, hides the text and restores 40 for the next countdown.
				if (countdownSeconds > 0)
				{
					countdownText.setText(getContext().getString(ResourceIds.StringIds.countdownFormat, countdownSeconds));
					countdownHandler.sendMessageDelayed(new Message(), 1000);
					countdownSeconds--;
				}
				else
				{
					sendCodeButton.setEnabled(true);
					countdownText.setVisibility(View.INVISIBLE);
					countdownSeconds = 40;
				}
			}
		};

		countdownHandler.sendMessage(new Message());
	}

	private void submitBind()
	{
		String phone = phoneInput.getText().toString().trim();
		if (!isValidPhone(phone))
		{
			return;
		}

		// The code is checked in trimmed form but sent as typed.
		String code = codeInput.getText().toString();
		if (!checkNotEmpty(code))
		{
			return;
		}

		submitButton.setEnabled(false);

		NdCallbackListener<Object> listener = new NdCallbackListener<Object>()
		{
			public void callback(int resultCode, Object t)
			{
				submitButton.setEnabled(true);
				showLoading(false);
				switch (resultCode)
				{
					case 0:
						// Loading is shown again right after being hidden, because success is
						// reported only once LoginStateHelper signals that the state is ready.
						showLoading(true);
						LoginStateHelper.setProcessing(false);
						LoginStateHelper.checkState(getContext(), new LoginStateHelper.StateCallback()
						{
							@Override
							public void onReady()
							{
								showLoading(false);
								LoginStateHelper.clearLoginState(getContext());
								MessageHelper.showMessage(getContext(), ResourceIds.StringIds.phoneBindSuccess);
								ActivityNavigator.finishPage(null);
							}
						});
						break;
					default:
						MessageHelper.showError(this, getContext(), resultCode);
						break;
				}
			}
		};

		addCallback(listener);
		showLoading(true);
		AccountManager.getInstance().verifyPhoneBind(code, phone, getContext(), listener);
	}

	@Override
	protected View createContentView(LayoutInflater inflater)
	{
		return inflater.inflate(ResourceIds.LayoutIds.phoneBindLayout, null);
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
		title = getContext().getString(ResourceIds.StringIds.phoneBindTitle);
		rightButtonVisible = false;
		rightButtonText = "";
		rightButtonListener = null;
		rightButtonEnabled = false;
		closeButtonVisible = true;
	}

	@Override
	protected void initViews(View contentView)
	{
		hintText = (TextView) contentView.findViewById(ResourceIds.ViewIds.bindHint);
		hintText.setVisibility(View.GONE);

		phoneInput = (EditText) contentView.findViewById(ResourceIds.ViewIds.bindPhoneInput);

		codeInput = (EditText) contentView.findViewById(ResourceIds.ViewIds.bindCodeInput);
		sendCodeButton = contentView.findViewById(ResourceIds.ViewIds.bindSendCode);
		sendCodeButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				sendCode();
			}
		});
		countdownText = (TextView) contentView.findViewById(ResourceIds.ViewIds.bindCountdown);

		submitButton = contentView.findViewById(ResourceIds.ViewIds.bindSubmit);
		submitButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				submitBind();
			}
		});
	}

	@Override
	protected void onShow(boolean isShow, int nextTag)
	{
		clearFocus();
		if (!isShow)
		{
			return;
		}

		// Each time the panel is shown, loading stays visible until LoginStateHelper calls
		// onReady, and only then is the hidden hint text filled in and shown.
		showLoading(true);
		LoginStateHelper.setProcessing(false);
		LoginStateHelper.checkState(getContext(), new LoginStateHelper.StateCallback()
		{
			@Override
			public void onReady()
			{
				showLoading(false);
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(getContext().getString(ResourceIds.StringIds.phoneBindHint, AccountManager.getInstance()
						.getBindPhone(), LoginStateHelper.getLoginName()));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
}
