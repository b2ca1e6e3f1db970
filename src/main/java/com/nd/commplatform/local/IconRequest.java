/*
 * Fetches one application's icon from the server and hands it to a callback as an NdIcon.
 * requestIcon stores the app id, checksum, context and callback, builds a fresh Downloader with
 * three listeners, and then sendRequest encodes the parameters and submits them. The returned id
 * is kept in requestId and the task in pendingRequests. When the download completes,
 * handleResponse takes the task's bytes, parses them and reacts to the result code. It then passes
 * the code to buildIcon, which reports the icon through notifyResult. Each listener ignores any
 * request id other than the latest one this instance submitted.
 */
package com.nd.commplatform.local;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;

import java.util.HashMap;

/**
 * 请求AppIcon.
 */
public class IconRequest extends BaseRequest
{

	/**
	 * 应用Id
	 */
	private String appId;

	/**
	 * CheckSum
	 */
	private String checkSum;

	/**
	 * 服务ID
	 */
	private final short serviceId = 14;

	/**
	 * 请求缓存
	 */
	private HashMap<Integer, RequestTask> pendingRequests;

	/**
	 * 请求ID
	 */
	private int requestId;

	/**
	 * 服务端响应
	 */
	private ResponseParser response;

	/**
	 * 下载监听
	 */
	private Downloader listener;

	public IconRequest()
	{
		pendingRequests = new HashMap<Integer, RequestTask>();
	}

	/**
	 * 建立监听
	 */
	private void setupListeners()
	{
		listener = new Downloader();

		listener.setCompleteListener(new Downloader.CompleteListener()
		{
			public void onComplete(int requestId, int httpCode)
			{
				// Only the request most recently submitted by this instance is handled;
				// completions for any other id are dropped.
				if (requestId == IconRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});

		listener.setStatusListener(new Downloader.StatusListener()
		{
			public void onStatus(int requestId, int localCode)
			{
				// A zero local code is treated as no failure; any other code for the current
				// request is reported as -2 with no icon.
				if (localCode != 0)
				{
					if (requestId == IconRequest.this.requestId) {
						notifyResult(response, -2, null);
					}
				}
			}
		});

		listener.setErrorListener(new Downloader.ErrorListener()
		{
			public void onError(int requestId, int resumePos, Exception e)
			{
				if (requestId == IconRequest.this.requestId)
				{
					// An error is reported only when resumePos is nonzero; with resumePos 0 this
					// listener reports nothing.
					if (resumePos != 0)
					{
						notifyResult(response, -2, null);
					}
				}
			}
		});
	}

	/**
	 * 取消请求
	 */
	private void cancelRequest()
	{
		try
		{
			DownloadManager.getInstance().cancel(requestId, listener);
			pendingRequests.remove(requestId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 响应请求
	 */
	private void handleResponse(int requestId)
	{
		// The task must be read before cancelRequest, because that call removes it from
		// pendingRequests.
		RequestTask task = pendingRequests.get(requestId);
		cancelRequest();

		// Missing or empty response bytes are reported as -3 without parsing or building an icon.
		if (task.getData() == null || task.getData().length == 0)
		{
			notifyResult(response, -3, null);
			return;
		}

		response = new ResponseParser(task.getData());
		if (!response.isValid())
		{
			LogUtil.error(tag, "Invalid data!", context);
			notifyResult(response, -3, null);
			return;
		}

		int errorCode = response.getResultCode();
		switch (errorCode)
		{
			case 0:
			{
				LogUtil.log(tag, "success request data!", context);
				break;
			}

			// Result code 2 also clears the shared session flag and id in SessionState, and then
			// still builds and reports an icon like every other nonzero code.
			case 2:
			{
				LogUtil.error(tag, "this error code is " + errorCode, context);
				SessionState.sessionValid = false;
				SessionState.sessionId = null;
				break;
			}

			default:
			{
				LogUtil.error(tag, "this error code is " + errorCode, context);
				break;
			}
		}

		buildIcon(errorCode);
	}

	/**
	 * 发送请求
	 */
	private int sendRequest()
	{

		RequestTask task = new RequestTask();
		DownloadManager manager = DownloadManager.getInstance();
		ProtocolConfig.init();
		String requestUrl = ProtocolConfig.getUrl(serviceId, ServiceType.DEFAULT);
		// The id returned by submit replaces requestId, which the listeners compare against.
		requestId = manager.submit(requestUrl, buildBody(), task, null, listener, context);
		pendingRequests.put(requestId, task);
		return requestId;
	}

	private void buildIcon(int errorCode)
	{
		NdIcon ndIcon = new NdIcon();
		// The image stays null unless a success response carries both a usable checksum and
		// non-blank icon data.
		ndIcon.setImg(null);
		// 返回正常情况
		if (errorCode == 0)
		{
			String iconData = response.getValue("IconData");
			String returnedCheckSum = response.getValue("CheckSum");
			// A returned checksum made of all 'f' characters, or none at all, leaves the image
			// null; the checksum is still stored below, even when it is null.
			if (returnedCheckSum != null && !(returnedCheckSum.equals("ffffffffffffffffffffffffffffffff")))
			{
				if (iconData != null && !iconData.trim().equals(""))
				{
					byte[] data = Base64Util.decode(iconData);
					ndIcon.setImg(DeviceInfo.decodeBitmap(data));
				}
			}
			ndIcon.setCheckSum(returnedCheckSum);
		}
		// Dimension and id are set for every result code, so failures still deliver an NdIcon
		// identified by appId.
		ndIcon.setDimension(1);
		ndIcon.setId(appId);

		notifyResult(response, errorCode, ndIcon);
	}

	/**
	 * 创建请求数据
	 */
	private byte[] buildBody()
	{
		RequestEncoder encoder = new RequestEncoder((byte) 0, serviceId, context);
		return encoder.encode(buildParams());
	}

	/**
	 * 设置请求参数
	 */
	private HashMap<String, String> buildParams()
	{
		LogUtil.log("TAG", "Set request parameters!", context);
		ParamMap<String, String> params = new ParamMap<String, String>();

		params.add("CheckSum", checkSum);
		params.add("AppId", appId);
		return params;
	}

	/**
	 * 请求图标
	 */
	public int requestIcon(String appId, String checkSum, Context context, NdCallbackListener listener)
	{
		// The fields must be set before setupListeners and sendRequest, since buildParams reads
		// appId, checkSum and context when the body is encoded.
		this.appId = appId;
		this.checkSum = checkSum;
		this.context = context;
		callback = listener;
		setupListeners();
		LogUtil.log(tag, "begin request data!", context);
		return sendRequest();
	}
}
