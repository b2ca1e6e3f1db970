package com.nd.commplatform.local;

import com.nd.commplatform.activity1.R;

/**
 * SDK 页面使用的资源
 */
public class ResourceIds {

	public static class LayoutIds {
		public static final int passwordChangeLayout = R.layout.nd_set_password;
		public static final int phoneBindLayout = R.layout.nd_bind_phone_number;
		public static final int editUinLayout = R.layout.nd3_friend_remark_setting;
		public static final int titleBarLayout = R.layout.nd3_title_bar;
	}

	public static class ViewIds {
		public static final int passwordInput = R.id.nd_set_password_old;
		public static final int passwordConfirmInput = R.id.nd_set_password_new;
		public static final int passwordSubmit = R.id.nd_set_password_confirm;
		public static final int bindHint = R.id.nd_bind_phone_result;
		public static final int bindPhoneInput = R.id.nd_bind_edit_phone_number;
		public static final int bindCodeInput = R.id.nd_bind_edit_code;
		public static final int bindSendCode = R.id.nd_bind_phone_number_gain;
		public static final int bindCountdown = R.id.nd_number_gain_text;
		public static final int bindSubmit = R.id.nd_bind_phone_number_bind;
		public static final int editUinInput = R.id.nd3_remarks;
		public static final int titleBarBack = R.id.nd3_title_bar_button_left;
		public static final int titleBarTitle = R.id.nd3_title_bar_title;
		public static final int titleBarRight = R.id.nd3_title_bar_button_right;
		public static final int titleBarClose = R.id.nd3_cancel_btn;
		public static final int titleBarProgress = R.id.nd3_title_bar_progressbar;
		public static final int pageContent = R.id.nd3_content;
	}

	public static class StringIds {
		public static final int passwordChangeTitle = R.string.nd_set_password_title;
		public static final int passwordInvalid = R.string.nd3_error_no_password_newpsw_invalid;
		public static final int passwordMismatch = R.string.nd3_error_no_password_no_equal;
		public static final int passwordChanged = R.string.nd_find_password_reset_success;
		public static final int phoneBindTitle = R.string.nd_bind_phone_title;
		public static final int phoneEmpty = R.string.nd_bind_phone_number_error_empty_number;
		public static final int phoneInvalid = R.string.nd_bind_phone_number_error_invalid_number;
		public static final int verifyCodeEmpty = R.string.nd_bind_phone_number_error_empty_code;
		public static final int verifyCodeSent = R.string.nd_sms_had_send_tip;
		public static final int countdownFormat = R.string.nd_bind_phone_number_wait_format;
		public static final int phoneBindSuccess = R.string.nd_bind_phone_number_success;
		public static final int phoneBindHint = R.string.nd_bind_phone_account_tips;
		public static final int editUinTitle = R.string.nd3_edit_remark;
		public static final int editUinHint = R.string.nd3_edit_remark_hint;
		public static final int editUinConfirm = R.string.nd_btn_complete;
		public static final int editUinSuccess = R.string.nd3_submit_success;
		public static final int networkError = R.string.nd3_sdk_error_network_error;
		public static final int unknownError = R.string.nd3_sdk_error_unknown;
	}
}
