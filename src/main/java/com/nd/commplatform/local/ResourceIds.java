/*
 * Gives readable names to the generated resource ids of the SDK's layouts, views, strings,
 * animations and drawables, grouped by kind in nested classes. MessageHelper and the promotion
 * tests look resources up through these names. Repointing a field changes both what the screens
 * show and what the test assertions expect. Some names share one underlying id, noted where this
 * happens.
 */
package com.nd.commplatform.local;

import com.nd.commplatform.activity1.R;

/**
 * SDK 页面使用的资源
 */
public class ResourceIds {

	/**
	 * Layouts for the password-change, phone-bind and editUin pages and the shared title bar, plus
	 * one layout each for the flipper item, slider item and promotion list and its rows. The
	 * slider has separate horizontal and vertical layouts.
	 */
	public static class LayoutIds {
		public static final int passwordChangeLayout = R.layout.nd_set_password;
		public static final int phoneBindLayout = R.layout.nd_bind_phone_number;
		public static final int editUinLayout = R.layout.nd3_friend_remark_setting;
		public static final int titleBarLayout = R.layout.nd3_title_bar;
		public static final int flipperItem = R.layout.nd_softpromotion_flipitem;
		public static final int sliderItem = R.layout.nd_softpromotion_slider_item;
		public static final int sliderHorizontal = R.layout.nd_softpromotion_slider_h;
		public static final int sliderVertical = R.layout.nd_softpromotion_slider_v;
		public static final int promotionListLayout = R.layout.nd_softwarepromotion;
		public static final int promotionItemLayout = R.layout.nd_softpromotion_listitem;
	}

	/**
	 * View ids inside those layouts. promotionIcon, promotionTitle, promotionDesc and
	 * promotionInstall are the same ids as appIcon, appName, appDesc and appAction, so rows can be
	 * read with either name.
	 */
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
		public static final int appIcon = R.id.nd_app_icon;
		public static final int appName = R.id.nd_app_name;
		public static final int appDesc = R.id.nd_app_desc;
		public static final int appAction = R.id.nd_app_download;
		public static final int previous = R.id.nd_pre;
		public static final int next = R.id.nd_next;
		/**
		 * content holds the slider's items. In the right-hand slider its parent is the ScrollView
		 * that previous and next scroll, and it is a different id from pageContent.
		 */
		public static final int content = R.id.nd_content;
		public static final int drawer = R.id.nd_slidingdrawer;
		public static final int promotionBack = R.id.nd_return;
		public static final int promotionList = R.id.nd_listview;
		public static final int promotionStatus = R.id.nd_empty;
		public static final int promotionIcon = R.id.nd_app_icon;
		public static final int promotionTitle = R.id.nd_app_name;
		public static final int promotionDesc = R.id.nd_app_desc;
		public static final int promotionInstall = R.id.nd_app_download;
	}

	/**
	 * Message strings. promotionUnavailable and promotionEmpty share one resource, so the no-apps
	 * toast and the empty-list status read the same. promotionLoadFailed and loadFailed are
	 * separate texts.
	 */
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
		/**
		 * MessageHelper falls back to these two when the platform gives no error description.
		 */
		public static final int networkError = R.string.nd3_sdk_error_network_error;
		public static final int unknownError = R.string.nd3_sdk_error_unknown;
		public static final int promotionUnavailable = R.string.nd_softpromotion_none;
		public static final int promotionLoadFailed = R.string.nd_softpromotion_fail;
		public static final int promotionEmpty = R.string.nd_softpromotion_none;
		public static final int loading = R.string.nd3_list_item_loading;
		public static final int loadFailed = R.string.nd3_list_item_loading_fail;
		/**
		 * Toast texts shown while fetching a promoted app's download details; the download tests
		 * check both.
		 */
		public static final int apkInfoLoading = R.string.nd_softpromotion_download_url_start;
		public static final int apkInfoFailed = R.string.nd_softpromotion_download_url_fail;
	}

	/**
	 * Flip animations in forward and backward pairs, one entering and one leaving for each
	 * direction.
	 */
	public static class AnimIds {
		public static final int flipInForward = R.anim.nd_flipin;
		public static final int flipOutForward = R.anim.nd_flipout;
		public static final int flipInBackward = R.anim.nd_flipin_reverse;
		public static final int flipOutBackward = R.anim.nd_flipout_reverse;
	}

	/**
	 * Drawables for the flipper background, the slider handle in each state and orientation, and
	 * the placeholder app icon.
	 */
	public static class DrawableIds {
		public static final int flipperBackground = R.drawable.nd_flip_bg;
		/**
		 * The bottom slider swaps between the two Horizontal handles as its drawer opens and
		 * closes; the right-hand slider uses the Vertical pair.
		 */
		public static final int handleClosedHorizontal = R.drawable.nd_slider_handle_h;
		public static final int handleOpenedHorizontal = R.drawable.nd_slider_handle_h_expand;
		public static final int handleClosedVertical = R.drawable.nd_slider_handle_v;
		public static final int handleOpenedVertical = R.drawable.nd_slider_handle_v_expand;
		/**
		 * Shown until a promoted app's own icon loads; the flipper test waits for the icon to stop
		 * coming from this id.
		 */
		public static final int defaultIcon = R.drawable.nd3_app_icon_default;
	}
}
