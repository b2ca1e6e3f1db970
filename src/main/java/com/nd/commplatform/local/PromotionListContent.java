/*
 * Shows a list of promoted apps with a back button and a status line. createView inflates the
 * layout and wires the views. loadIfNeeded starts loadPromotions, whose callback rebuilds the
 * promotions list as PromotionItem objects and refreshes PromotionAdapter. The adapter reuses rows
 * through PromotionItemHolder, which shows the name and description, requests each app's icon, and
 * routes row taps to the detail page and button taps to install. The status text doubles as the
 * list's empty view, showing loading, empty or retryable error states.
 */
package com.nd.commplatform.local;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * 推广列表
 */
public class PromotionListContent implements View.OnClickListener
{
	private PromotionAdapter adapter;
	private ListView listView;
	private Activity activity;
	private Button backButton;
	private TextView statusText;
	private NdCallbackListener<List<NdAppPromotion>> promotionCallback;
	private List<PromotionItem> promotions;

	public PromotionListContent(Activity activity)
	{
		this.promotions = new ArrayList<PromotionItem>();
		this.adapter = new PromotionAdapter();
		this.activity = activity;
	}

	private View initViews(View contentView)
	{
		backButton = (Button) contentView.findViewById(ResourceIds.ViewIds.promotionBack);
		backButton.setOnClickListener(this);
		listView = (ListView) contentView.findViewById(ResourceIds.ViewIds.promotionList);
		statusText = (TextView) contentView.findViewById(ResourceIds.ViewIds.promotionStatus);
		// As the empty view, the status text is visible only while the list has no adapter or no
		// items, so its loading, error and empty messages show only then.
		listView.setEmptyView(statusText);
		return contentView;
	}

	private void cancelRequest()
	{
		if (promotionCallback != null)
		{
			promotionCallback.destroy();
			promotionCallback = null;
		}
	}

	private void loadPromotions()
	{
		statusText.setText(ResourceIds.StringIds.loading);
		statusText.setGravity(Gravity.LEFT | Gravity.TOP);
		statusText.setOnClickListener(null);

		// The previous callback is destroyed before a new one is made, so at most one load
		// callback is held.
		cancelRequest();
		promotionCallback = new NdCallbackListener<List<NdAppPromotion>>()
		{
			public void handleResult(int resultCode, List<NdAppPromotion> list)
			{
				if (resultCode == 0)
				{
					// The list is replaced, not appended to, so reloading never duplicates rows.
					promotions.clear();
					for (int i = 0; i < list.size(); i++)
					{
						PromotionItem item = new PromotionItem(list.get(i));
						promotions.add(item);
					}

					// The adapter is attached on the first successful load only; later loads just
					// notify it.
					if (listView.getAdapter() == null)
					{
						listView.setAdapter(adapter);
					}
					else
					{
						adapter.notifyDataSetChanged();
					}

					if (list.size() == 0)
					{
						showEmpty();
					}
				}
				else
				{
					// On failure the status text becomes clickable, and onClick reloads when it is
					// tapped.
					showLoadError();
				}
			}

			public void callback(int resultCode, List<NdAppPromotion> t)
			{
				handleResult(resultCode, t);
			}
		};
		AccountService.getInstance().loadAppPromotions(activity, 0, promotionCallback);
	}

	private void showLoadError()
	{
		statusText.setText(ResourceIds.StringIds.loadFailed);
		statusText.setGravity(Gravity.LEFT | Gravity.TOP);
		statusText.setOnClickListener(this);
	}

	private void showEmpty()
	{
		statusText.setText(ResourceIds.StringIds.promotionEmpty);
		statusText.setGravity(Gravity.CENTER);
		statusText.setOnClickListener(null);
	}

	public View createView()
	{
		return initViews(View.inflate(activity, ResourceIds.LayoutIds.promotionListLayout, null));
	}

	public void loadIfNeeded()
	{
		// promotionCallback is kept after a load finishes, so this loads only the first time or
		// after release; retries go through the status text.
		if (promotionCallback == null)
		{
			loadPromotions();
		}
	}

	public void onHide()
	{
	}

	public void release()
	{
		cancelRequest();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == backButton.getId())
		{
			activity.finish();
		}
		else if (id == statusText.getId())
		{
			loadPromotions();
		}
	}

	final class PromotionItemHolder implements View.OnClickListener
	{
		private PromotionItem promotion;
		private ImageView iconView;
		private TextView titleView;
		private TextView descView;
		private Button installButton;
		private NdCallbackListener<NdIcon> iconCallback;

		public PromotionItemHolder(View contentView)
		{
			iconView = (ImageView) contentView.findViewById(ResourceIds.ViewIds.promotionIcon);
			titleView = (TextView) contentView.findViewById(ResourceIds.ViewIds.promotionTitle);
			descView = (TextView) contentView.findViewById(ResourceIds.ViewIds.promotionDesc);
			installButton = (Button) contentView.findViewById(ResourceIds.ViewIds.promotionInstall);
			contentView.setOnClickListener(this);
			installButton.setOnClickListener(this);
		}

		private void openDetail()
		{
			AccountService.getInstance().showAppDetail(0, activity, promotion.getAppId());
		}

		private void installPromotion()
		{
			promotion.start(activity);
		}

		public void bind(PromotionItem item)
		{
			// A row rebound to the same app id keeps its text, icon and pending request; only a
			// different app causes a rebind.
			if (promotion == null || promotion.getAppId() != item.getAppId())
			{
				promotion = item;

				titleView.setText(item.getAppName());
				descView.setText(item.getDesc());

				if (iconCallback != null)
				{
					iconCallback.destroy();
					iconCallback = null;
				}

				AccountManager accountManager = AccountManager.getInstance();
				iconCallback = new NdCallbackListener<NdIcon>()
				{
					public void handleIcon(int resultCode, NdIcon icon)
					{
						if (resultCode == 0)
						{
							Bitmap bitmap = icon.getImg();
							if (bitmap != null)
							{
								iconView.setImageBitmap(bitmap);
							}
						}
					}

					public void callback(int resultCode, NdIcon t)
					{
						handleIcon(resultCode, t);
					}
				};
				// The default icon is shown first so a reused row never keeps the previous app's
				// image; it is replaced only when the icon call returns 0 with a non-null bitmap.
				iconView.setImageResource(ResourceIds.DrawableIds.defaultIcon);
				accountManager.requestIcon(String.valueOf(promotion.getAppId()), promotion.getIconChecksum(), 1, activity,
						iconCallback);
			}
		}

		@Override
		public void onClick(View v)
		{
			// The guard covers taps before the first bind; every tap is reported as a click before
			// installing or opening the details.
			if (promotion != null)
			{
				int id = v.getId();
				AccountService.getInstance().reportAppClick(activity.getApplicationContext(), promotion.getAppId(), null);

				if (id == installButton.getId())
				{
					installPromotion();
				}
				else
				{
					openDetail();
				}
			}
		}
	}

	final class PromotionAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return promotions.size();
		}

		@Override
		public Object getItem(int position)
		{
			return promotions.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// New rows are inflated once and keep their holder in the tag; recycled rows reuse
			// that holder.
			if (convertView == null)
			{
				convertView = View.inflate(activity, ResourceIds.LayoutIds.promotionItemLayout, null);
				convertView.setTag(new PromotionItemHolder(convertView));
			}

			PromotionItemHolder holder = (PromotionItemHolder) convertView.getTag();
			holder.bind((PromotionItem) getItem(position));
			return convertView;
		}
	}
}
