/*
 * Shows promotion items one at a time in a ViewFlipper added to a caller's FrameLayout or
 * RelativeLayout. A static layoutTo factory builds the flipper and leaves it hidden. load asks
 * AccountService for the promotion list. On success its callback wraps each entry in a
 * PromotionItem, inflates one view per item through AppItemHolder and starts automatic flipping.
 * Each holder starts its own icon request and records it in mIconRequests, so dismiss can cancel
 * pending icons together with the list request, while flings on the shared GestureDetector flip
 * forward or back.
 */
package com.nd.commplatform;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nd.commplatform.local.AccountManager;
import com.nd.commplatform.local.AccountService;
import com.nd.commplatform.local.PromotionItem;
import com.nd.commplatform.local.ResourceIds;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdIcon;

import java.util.ArrayList;
import java.util.List;

public class NdAppPromotionFlipperWindowController {

	/**
	 * Auto-flip delay in milliseconds passed to setFlipInterval: 5 * 1000 = 5000 ms, so each item
	 * stays on screen five seconds between automatic flips.
	 */
	private static final int FLIPPER_INTERVAL = 5 * 1000;

	private FlipperView mContent;

	private Context mContext;

	private GestureDetector mDetector;

	/**
	 * Items from the latest successful load; cleared and refilled each time a load succeeds, and
	 * read by buildAppItem to create one child view per entry.
	 */
	private List<PromotionItem> mList = new ArrayList<PromotionItem>();

	/**
	 * Icon callbacks still pending; a holder adds its callback when it requests an icon and
	 * removes it on completion or rebind, and cancelIconRequest destroys whatever is left.
	 */
	private List<NdCallbackListener<NdIcon>> mIconRequests = new ArrayList<NdCallbackListener<NdIcon>>();

	/**
	 * The four flip animations are loaded once in initialize; the forward pair is the flipper's
	 * default, and swipeRight swaps in the backward pair for a single flip.
	 */
	private Animation animFlipInForward;

	private Animation animFlipOutForward;

	private Animation animFlipInBackward;

	private Animation animFlipOutBackward;
	
	/**
	 * Pending promotion-list callback; destroyed and cleared by dismiss, and set to null by the
	 * callback itself when a load fails.
	 */
	private NdCallbackListener<List<NdAppPromotion>> mAppPromotionCallback;

	final class FlipGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true from onDown is needed for GestureDetector to keep tracking the gesture
		 * and later report onFling.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Half the scaled touch slop, in integer pixels, is the minimum horizontal travel:
			// with a slop of 16 px, moving more than 8 px left advances and more than 8 px right
			// goes back, and smaller moves flip nothing but are still consumed.
			float touchSlop = (ViewConfiguration.get(mContext)
					.getScaledTouchSlop()) / 2;
			if (e1.getX() - e2.getX() > touchSlop) {
				swipeLeft();
			} else if (e2.getX() - e1.getX() > touchSlop) {
				swipeRight();
			}
			return true;
		}
	}

	final class FlipperView extends ViewFlipper {

		public FlipperView(Context context) {
			super(context);
		}

		public FlipperView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * An IllegalArgumentException from ViewFlipper's attach logic is caught and flipping is
		 * stopped instead of letting the exception propagate.
		 */
		@Override
		protected void onAttachedToWindow() {
			try {
				super.onAttachedToWindow();
			} catch (IllegalArgumentException e) {
				stopFlipping();
			}
		}

		/**
		 * Same handling on detach: the exception is swallowed and auto-flipping stops.
		 */
		@Override
		public void onDetachedFromWindow() {
			try {
				super.onDetachedFromWindow();
			} catch (IllegalArgumentException e) {
				stopFlipping();
			}
		}

		/**
		 * Routes every touch on the flipper to the shared detector, whose FlipGestureListener
		 * turns flings into swipeLeft or swipeRight.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return mDetector.onTouchEvent(event);
		}

	}

	/**
	 * OnTouchListener that sends another view's touches to the same detector the flipper uses.
	 */
	final class FlipTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mDetector.onTouchEvent(event);
		}
	}

	/**
	 * Binds one inflated flipper item to a PromotionItem; the item view and its install button
	 * share this click handler.
	 */
	final class AppItemHolder implements View.OnClickListener {

		private PromotionItem item;

		private ImageView iconView;

		private TextView titleView;

		private TextView descView;

		private Button installButton;

		private NdCallbackListener<NdIcon> iconCallback;

		public AppItemHolder(View v) {
			iconView = (ImageView) v
					.findViewById(ResourceIds.ViewIds.appIcon);
			titleView = (TextView) v
					.findViewById(ResourceIds.ViewIds.appName);
			descView = (TextView) v
					.findViewById(ResourceIds.ViewIds.appDesc);
			installButton = (Button) v
					.findViewById(ResourceIds.ViewIds.appAction);
			installButton.setOnClickListener(this);
			v.setOnClickListener(this);
		}

		private void openDetail() {
			AccountService.getInstance().showAppDetail(0, mContext, item.getAppId());
		}

		private void launchApp() {
			item.start(mContext);
		}

		public void bind(PromotionItem item) {
			// Rebinding to the same app id does nothing, so text and icon are not reloaded; a
			// different id cancels the previous icon request before starting a new one.
			if (this.item == null || this.item.getAppId() != item.getAppId()) {
				this.item = item;
				if (iconCallback != null) {
					iconCallback.destroy();
					mIconRequests.remove(iconCallback);
					iconCallback = null;
				}
				titleView.setText(item.getAppName());
				descView.setText(item.getDesc());
				AccountManager manager = AccountManager.getInstance();
				// On completion the callback removes itself from the pending list and clears
				// iconCallback whatever the result; a non-zero code or null bitmap leaves the
				// image unchanged.
				iconCallback = new NdCallbackListener() {
					public void handleIcon(int resultCode, NdIcon object) {
						mIconRequests.remove(iconCallback);
						if (resultCode == 0) {
							Bitmap icon = object.getImg();
							if (icon != null) {
								iconView.setImageBitmap(icon);
							}
						}
						iconCallback = null;
					}

					@Override
					public void callback(int resultCode, Object result) {
						handleIcon(resultCode, (NdIcon) result);
					}
				};
				// Registered before requestIcon is called, so cancelIconRequest can reach it even
				// while the request is in flight; the request is keyed by the app id as a string
				// and the icon checksum.
				mIconRequests.add(iconCallback);
				manager.requestIcon(String.valueOf(item.getAppId()), item.getIconChecksum(), 1, mContext, iconCallback);
			}
		}

		@Override
		public void onClick(View v) {
			if (item != null) {
				int id = v.getId();
				// The click is reported for both targets before choosing the action.
				AccountService.getInstance().reportAppClick(
						mContext.getApplicationContext(), item.getAppId(), null);
				// A tap on the install button runs item.start; a tap anywhere else on the item
				// opens the detail page.
				if (id == this.installButton.getId()) {
					launchApp();
				} else {
					openDetail();
				}
			}
		}
	}

	private void swipeLeft() {
		mContent.setInAnimation(this.animFlipInForward);
		mContent.setOutAnimation(this.animFlipOutForward);
		mContent.showNext();
	}

	/**
	 * Steps back one child with the backward pair. The listener below puts the forward pair back
	 * so later automatic flips, which use showNext, animate forward again.
	 */
	private void swipeRight() {
		mContent.setInAnimation(this.animFlipInBackward);
		// Restore the forward animations once the backward flip has finished.
		this.animFlipInBackward.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mContent.setInAnimation(animFlipInForward);
				mContent.setOutAnimation(animFlipOutForward);
			}
		});
		mContent.setOutAnimation(this.animFlipOutBackward);
		mContent.showPrevious();
	}

	/**
	 * The caller clears old children first. Layout params are read after addView because a view
	 * inflated without a root has none until the parent assigns defaults.
	 */
	private void buildAppItem() {
		for (int i = 0; i < mList.size(); i++) {
			View view = View.inflate(mContext,
					ResourceIds.LayoutIds.flipperItem, null);
			AppItemHolder holder = new AppItemHolder(view);
			holder.bind(mList.get(i));
			mContent.addView(view);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(params);
		}
		mContent.setVisibility(View.VISIBLE);
		mContent.setFlipInterval(FLIPPER_INTERVAL);
		mContent.startFlipping();
	}
	
	/**
	 * Destroys each pending icon callback, then empties the list so callbacks that run later find
	 * nothing to remove.
	 */
	private void cancelIconRequest() {
		for (int i=0; i<mIconRequests.size(); i++) {
			mIconRequests.get(i).destroy();
		}
		mIconRequests.clear();
	}

	/**
	 * Edits params in place and returns the same object, so the flipper spans the container's
	 * width at the bottom or top. Params that are not FrameLayout.LayoutParams are cast to
	 * RelativeLayout.LayoutParams, matching the two container types the factories accept. Setting
	 * the opposite ALIGN_PARENT rule to 0 clears it, so switching sides never leaves both rules
	 * set.
	 */
	private ViewGroup.LayoutParams ensureLayoutParams(
			ViewGroup.LayoutParams params, boolean isLayoutToBottom) {
		if (isLayoutToBottom) {
			if (params instanceof FrameLayout.LayoutParams) {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL
						| Gravity.BOTTOM;
			} else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				((RelativeLayout.LayoutParams) params)
						.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				((RelativeLayout.LayoutParams) params)
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				((RelativeLayout.LayoutParams) params)
						.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
		} else {
			if (params instanceof FrameLayout.LayoutParams) {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				((FrameLayout.LayoutParams) params).gravity = Gravity.TOP
						| Gravity.CENTER_HORIZONTAL;
			} else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				((RelativeLayout.LayoutParams) params)
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				((RelativeLayout.LayoutParams) params)
						.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				((RelativeLayout.LayoutParams) params)
						.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
		}
		return params;
	}

	/**
	 * ensureLayoutParams runs after addView because only then does the flipper have container
	 * params to edit in place. The flipper stays GONE until buildAppItem shows it.
	 */
	private void initialize(ViewGroup container) {
		mContext = container.getContext();
		animFlipInForward = AnimationUtils.loadAnimation(mContext,
				ResourceIds.AnimIds.flipInForward);
		animFlipOutForward = AnimationUtils.loadAnimation(mContext,
				ResourceIds.AnimIds.flipOutForward);
		animFlipInBackward = AnimationUtils.loadAnimation(mContext,
				ResourceIds.AnimIds.flipInBackward);
		animFlipOutBackward = AnimationUtils.loadAnimation(mContext,
				ResourceIds.AnimIds.flipOutBackward);
		mDetector = new GestureDetector(mContext, new FlipGestureListener());
		mContent = new FlipperView(mContext);
		mContent.setBackgroundResource(ResourceIds.DrawableIds.flipperBackground);
		mContent.setInAnimation(animFlipInForward);
		mContent.setOutAnimation(animFlipOutForward);
		container.addView(mContent);
		ensureLayoutParams(mContent.getLayoutParams(), true);
		mContent.setVisibility(View.GONE);
	}

	private NdAppPromotionFlipperWindowController(RelativeLayout container) {
		initialize(container);
	}

	private NdAppPromotionFlipperWindowController(FrameLayout container) {
		initialize(container);
	}

	/**
	 * The two factories differ only in container type, which decides whether gravity or relative
	 * rules position the flipper.
	 */
	public static NdAppPromotionFlipperWindowController layoutTo(
			FrameLayout container) {
		return new NdAppPromotionFlipperWindowController(container);
	}

	public static NdAppPromotionFlipperWindowController layoutTo(
			RelativeLayout container) {
		return new NdAppPromotionFlipperWindowController(container);
	}

	/**
	 * Child views and mList are kept; only requests are cancelled and the flipper hidden until a
	 * later load replaces them.
	 */
	public void dismiss() {
		mContent.stopFlipping();
		if (mAppPromotionCallback != null) {
			mAppPromotionCallback.destroy();
			mAppPromotionCallback = null;
		}
		cancelIconRequest();
		mContent.setVisibility(View.GONE);
	}

	public void layoutToBottom() {
		mContent.setLayoutParams(ensureLayoutParams(mContent.getLayoutParams(),
				true));
	}

	public void layoutToTop() {
		mContent.setLayoutParams(ensureLayoutParams(mContent.getLayoutParams(),
				false));
	}

	/**
	 * dismiss runs first so an earlier load and its icon requests are cancelled and the flipper
	 * stays hidden until the new result arrives.
	 */
	public void load() {
		dismiss();
		mAppPromotionCallback = new NdCallbackListener() {
			public void handleResult(int resultCode, List<NdAppPromotion> result) {
				if (resultCode == 0) {
					int len;
					mList.clear();
					mContent.removeAllViews();
					// The loop condition assigns len, so it is set even for an empty result. With
					// zero entries len is 0, nothing is added and the unavailable toast appears
					// with the flipper still hidden; with three entries len is 3 and buildAppItem
					// shows three views.
					for (int i = 0; i < (len = result.size()); i++) {
						PromotionItem item = new PromotionItem(result.get(i));
						mList.add(item);
					}
					if (len <= 0) {
						Toast.makeText(mContext, ResourceIds.StringIds.promotionUnavailable,
								Toast.LENGTH_SHORT).show();
					} else {
						buildAppItem();
					}
				} else {
					// On failure the old items stay as children but remain hidden from the earlier
					// dismiss.
					mAppPromotionCallback = null;
					Toast.makeText(mContext, ResourceIds.StringIds.promotionLoadFailed, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void callback(int resultCode, Object result) {
				handleResult(resultCode, (List<NdAppPromotion>) result);
			}
		};
		AccountService.getInstance().loadAppPromotions(mContext,
				0,
				mAppPromotionCallback);
	}
}
