/*
 * Shows promotion apps as a scrollable strip inside a SlidingDrawer inflated into a caller's
 * FrameLayout or RelativeLayout. The factory chosen fixes the orientation: layoutToBottom gives a
 * horizontal strip along the bottom and layoutToRight a vertical one at the right edge. That
 * orientation selects the layout resource, the positioning rules, the scroll axis and the handle
 * drawables. load asks AccountService for the list and rebuilds one SliderItemHolder-backed view
 * per entry, each fetching its own icon, while dismiss cancels pending requests and hides the
 * drawer.
 */
package com.nd.commplatform;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.local.AccountManager;
import com.nd.commplatform.local.AccountService;
import com.nd.commplatform.local.DisplayUtils;
import com.nd.commplatform.local.ResourceIds;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdIcon;

import java.util.ArrayList;
import java.util.List;

public class NdAppPromotionSliderWindowController {

	/**
	 * Orientation codes stored in mOrientation, which inflate sets before the layout is built.
	 */
	private static final int VERTICAL = 1, HORIZONTAL = 2;

	private View mInflatedView;

	private int mOrientation = HORIZONTAL;

	private Context mContext;

	/**
	 * Item row in the inflated layout; its parent is cast to ScrollView or HorizontalScrollView by
	 * orientation, so each layout resource must wrap it in the matching scroller.
	 */
	private LinearLayout mContent;

	private SlidingDrawer mDrawer;

	private ImageView mPre, mNext;

	/**
	 * Raw promotions from the last successful load, turned into views by buildAppItem.
	 */
	private List<NdAppPromotion> mList = new ArrayList<NdAppPromotion>();

	private List<NdCallbackListener<NdIcon>> mIconRequests = new ArrayList<NdCallbackListener<NdIcon>>();

	private NdCallbackListener<List<NdAppPromotion>> mAppPromotionCallback;

	/**
	 * Scrolls one viewport per tap: with a 480 px wide horizontal scroller, next moves 480 px
	 * right and previous 480 px left, and vertical mode uses the scroller's height instead. Clicks
	 * from any other view are ignored.
	 */
	final class ArrowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mPre.getId() == id) {
				if (mOrientation == VERTICAL) {
					ScrollView scrollView = (ScrollView) mContent.getParent();
					scrollView.smoothScrollBy(0, -scrollView.getHeight());
				} else {
					HorizontalScrollView hScrollView = (HorizontalScrollView) mContent
							.getParent();
					hScrollView.smoothScrollBy(-hScrollView.getWidth(), 0);
				}
			} else if (mNext.getId() == id) {
				if (mOrientation == VERTICAL) {
					ScrollView scrollView = (ScrollView) mContent.getParent();
					scrollView.smoothScrollBy(0, scrollView.getHeight());
				} else {
					HorizontalScrollView hScrollView = (HorizontalScrollView) mContent
							.getParent();
					hScrollView.smoothScrollBy(hScrollView.getWidth(), 0);
				}
			}
		}

	}

	/**
	 * Binds one slider item view to a promotion; the whole view is the click target.
	 */
	final class SliderItemHolder implements View.OnClickListener {

		private NdAppPromotion promotion;

		private ImageView iconView;

		private TextView titleView;

		private NdCallbackListener<NdIcon> iconCallback;

		public SliderItemHolder(View v) {
			iconView = (ImageView) v.findViewById(ResourceIds.ViewIds.appIcon);
			titleView = (TextView) v.findViewById(ResourceIds.ViewIds.appName);
			v.setOnClickListener(this);
		}

		public void bind(NdAppPromotion promotion) {
			// Binding the same app id again does nothing; otherwise any pending icon request is
			// destroyed and dropped before the new one starts.
			if (this.promotion == null
					|| this.promotion.getAppId() != promotion.getAppId()) {
				this.promotion = promotion;
				if (iconCallback != null) {
					iconCallback.destroy();
					mIconRequests.remove(iconCallback);
					iconCallback = null;
				}
				titleView.setText(promotion.getAppName());
				AccountManager manager = AccountManager.getInstance();
				iconCallback = new NdCallbackListener() {
					// On completion the callback removes itself from the pending list, but
					// iconCallback still refers to it, so a later rebind calls destroy on it. A
					// failed result or null bitmap leaves the image unchanged.
					public void handleIcon(int resultCode, NdIcon object) {
						mIconRequests.remove(iconCallback);
						if (resultCode == 0) {
							Bitmap icon = object.getImg();
							if (icon != null) {
								iconView.setImageBitmap(icon);
							}
						}
					}
					@Override
					public void callback(int resultCode, Object result) {
						handleIcon(resultCode, (NdIcon) result);
					}
				};
				mIconRequests.add(iconCallback);
				manager.requestIcon(String.valueOf(promotion.getAppId()), promotion.getIconChecksum(), 1, mContext, iconCallback);
			}
		}

		/**
		 * Before the first bind a tap does nothing; afterwards it reports the click and then opens
		 * the app's detail page.
		 */
		@Override
		public void onClick(View v) {
			if (promotion != null) {
				AccountService.getInstance().reportAppClick(mContext.getApplicationContext(),
						promotion.getAppId(), null);
				AccountService.getInstance().showAppDetail(0, mContext, promotion.getAppId());
			}
		}
	}

	/**
	 * Cancels icon requests of the old views before removing them, then adds one view per
	 * promotion with a 2 dp margin on every side. Params are read after addView because the
	 * LinearLayout assigns them there, which is why the cast to LinearLayout.LayoutParams holds.
	 */
	private void buildAppItem() {
		cancelIconRequest();
		mContent.removeAllViews();
		int margin = DisplayUtils.dipToPx(mContext, 2.0F);
		for (int i = 0; i < mList.size(); i++) {
			View view = View.inflate(mContext,
					ResourceIds.LayoutIds.sliderItem, null);
			SliderItemHolder holder = new SliderItemHolder(view);
			holder.bind(mList.get(i));
			mContent.addView(view);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			params.setMargins(margin, margin, margin, margin);
			view.setLayoutParams(params);
		}
		// The drawer is shown only when at least one item was built; an empty result leaves it
		// hidden from the earlier dismiss, with no message.
		if (mList.size() > 0) {
			mDrawer.setVisibility(View.VISIBLE);
		}
	}
	
	private void cancelIconRequest() {
		for (int i=0; i<mIconRequests.size(); i++) {
			mIconRequests.get(i).destroy();
		}
		mIconRequests.clear();
	}

	/**
	 * Horizontal strips span the width at the bottom; vertical ones span the height at the right
	 * edge. Params that are not FrameLayout.LayoutParams are treated as
	 * RelativeLayout.LayoutParams, matching the container types the constructors accept.
	 */
	private ViewGroup.LayoutParams ensureLayoutParams(
			ViewGroup.LayoutParams params) {
		if (mOrientation == HORIZONTAL) {
			if (params instanceof FrameLayout.LayoutParams) {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL
						| Gravity.BOTTOM;
			} else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				((RelativeLayout.LayoutParams) params)
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				((RelativeLayout.LayoutParams) params)
						.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
		} else {
			if (params instanceof FrameLayout.LayoutParams) {
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT
						| Gravity.CENTER_VERTICAL;
			} else {
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				((RelativeLayout.LayoutParams) params)
						.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				((RelativeLayout.LayoutParams) params)
						.addRule(RelativeLayout.CENTER_VERTICAL);
			}
		}
		return params;
	}

	/**
	 * Inflating with the container as parent but attachToRoot false gives the root params of the
	 * container's type without adding it; they are adjusted and then passed to addView. mContext
	 * and mOrientation must already be set.
	 */
	private void inflate(ViewGroup container) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (mOrientation == HORIZONTAL) {
			mInflatedView = inflater.inflate(
					ResourceIds.LayoutIds.sliderHorizontal, container, false);
		} else {
			mInflatedView = inflater.inflate(
					ResourceIds.LayoutIds.sliderVertical, container, false);
		}
		container.addView(mInflatedView,
				ensureLayoutParams(mInflatedView.getLayoutParams()));
		initView(mInflatedView);
	}

	/**
	 * Fixes orientation and context before inflating: true gives VERTICAL at the right edge, false
	 * gives HORIZONTAL at the bottom.
	 */
	private void inflate(ViewGroup container, boolean isLayoutToRight) {
		mOrientation = isLayoutToRight ? VERTICAL : HORIZONTAL;
		mContext = container.getContext();
		inflate(container);
	}

	/**
	 * The drawer listeners swap the handle background between open and closed drawables for the
	 * current orientation; the handle must be an ImageView for those casts to hold.
	 */
	private void initView(View v) {
		mPre = (ImageView) v.findViewById(ResourceIds.ViewIds.previous);
		mPre.setOnClickListener(new ArrowClickListener());
		mNext = (ImageView) v.findViewById(ResourceIds.ViewIds.next);
		mNext.setOnClickListener(new ArrowClickListener());
		mContent = (LinearLayout) v.findViewById(ResourceIds.ViewIds.content);
		mDrawer = (SlidingDrawer) v
				.findViewById(ResourceIds.ViewIds.drawer);
		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				if (mOrientation == HORIZONTAL) {
					((ImageView) mDrawer.getHandle())
							.setBackgroundResource(ResourceIds.DrawableIds.handleClosedHorizontal);
				} else {
					((ImageView) mDrawer.getHandle())
							.setBackgroundResource(ResourceIds.DrawableIds.handleClosedVertical);
				}
			}
		});
		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				if (mOrientation == HORIZONTAL) {
					((ImageView) mDrawer.getHandle())
							.setBackgroundResource(ResourceIds.DrawableIds.handleOpenedHorizontal);
				} else {
					((ImageView) mDrawer.getHandle())
							.setBackgroundResource(ResourceIds.DrawableIds.handleOpenedVertical);
				}
			}
		});
	}

	private NdAppPromotionSliderWindowController(FrameLayout container,
			boolean isLayoutToRight) {
		inflate(container, isLayoutToRight);
	}

	public static NdAppPromotionSliderWindowController layoutToRight(
			FrameLayout container) {
		return new NdAppPromotionSliderWindowController(container, true);
	}

	private NdAppPromotionSliderWindowController(RelativeLayout container,
			boolean isLayoutToRight) {
		inflate(container, isLayoutToRight);
	}

	public static NdAppPromotionSliderWindowController layoutToBottom(
			FrameLayout container) {
		return new NdAppPromotionSliderWindowController(container, false);
	}

	public static NdAppPromotionSliderWindowController layoutToBottom(
			RelativeLayout container) {
		return new NdAppPromotionSliderWindowController(container, false);
	}

	public static NdAppPromotionSliderWindowController layoutToRight(
			RelativeLayout container) {
		return new NdAppPromotionSliderWindowController(container, true);
	}

	/**
	 * Keeps mList and the item views; it only cancels the list and icon requests and hides the
	 * drawer.
	 */
	public void dismiss() {
		if (mAppPromotionCallback != null) {
			mAppPromotionCallback.destroy();
			mAppPromotionCallback = null;
		}
		cancelIconRequest();
		mDrawer.setVisibility(View.GONE);
	}
	
	/**
	 * dismiss runs first, so the drawer stays hidden and earlier requests are cancelled until the
	 * new result arrives.
	 */
	public void load() {
		dismiss();
		mAppPromotionCallback = new NdCallbackListener() {
			public void handleResult(int resultCode, List<NdAppPromotion> result) {
				// Success replaces mList wholesale and rebuilds the views; on failure the old
				// views stay, hidden, and mAppPromotionCallback is left set.
				if (resultCode == 0) {
					mList.clear();
					mList.addAll(result);
					buildAppItem();
				} else {
					Toast.makeText(mContext, ResourceIds.StringIds.promotionUnavailable,
							Toast.LENGTH_SHORT).show();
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
