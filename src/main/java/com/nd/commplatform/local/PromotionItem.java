/*
 * Wraps a promoted app so it can be downloaded. The constructor copies the promotion's fields.
 * start downloads the APK at once when its details are cached; otherwise it first asks
 * AccountManager for them through an InstallCallback, which caches the result and then starts the
 * download.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppPromotion;

/**
 * 单个推广应用
 */
public class PromotionItem extends NdAppPromotion
{
	private ApkInfo apkInfo;
	private InstallCallback installer;

	public PromotionItem(NdAppPromotion promotion)
	{
		setAppId(promotion.getAppId());
		setAppName(promotion.getAppName());
		setIconChecksum(promotion.getIconChecksum());
		setAwardName(promotion.getAwardName());
		setAwardCount(promotion.getAwardCount());
		setDesc(promotion.getDesc());
		setExt(promotion.getExt());
	}

	private void downloadAndInstall(Context context)
	{
		// The file is named package_version.apk, so package "pkg" at version 3 is saved as
		// "pkg_3.apk".
		ApkDownloadTask task = new ApkDownloadTask(apkInfo.getDownloadUrl(),
				apkInfo.getPackageName() + "_" + apkInfo.getVersion() + ".apk", apkInfo.getFileSize(), getAppName());
		task.start(context, null);
	}

	public void start(Context context)
	{
		if (apkInfo != null)
		{
			downloadAndInstall(context);
		}
		else
		{
			// The callback is created lazily and reused, so its busy flag spans repeated taps.
			if (installer == null)
			{
				installer = new InstallCallback();
			}

			installer.startDownload(context);
		}
	}

	final class InstallCallback extends NdCallbackListener<ApkInfo>
	{
		private boolean busy;
		private Context context;

		public InstallCallback()
		{
			busy = false;
		}

		public void handleResult(int resultCode, ApkInfo info)
		{
			busy = false;
			if (resultCode != 0)
			{
				Toast.makeText(context, ResourceIds.StringIds.apkInfoFailed, Toast.LENGTH_LONG).show();
			}
			else
			{
				// Caching the info lets later start calls skip the lookup.
				apkInfo = info;
				downloadAndInstall(context);
			}
		}

		public void startDownload(Context context)
		{
			this.context = context;
			// While a lookup is pending, a further tap only shows a toast instead of sending a
			// second request.
			if (busy)
			{
				Toast.makeText(this.context, ResourceIds.StringIds.apkInfoLoading, Toast.LENGTH_LONG).show();
			}
			else
			{
				busy = true;
				AccountManager.getInstance().requestApkInfo(this.context, getAppId(), this);
			}
		}

		public void callback(int resultCode, ApkInfo t)
		{
			handleResult(resultCode, t);
		}
	}
}
