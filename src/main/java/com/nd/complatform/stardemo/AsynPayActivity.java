/*
 * Lets a user fill in an order form, send it as an asynchronous payment through the NdCommplatform
 * singleton, and later query that order's result by its serial. initUI wires three buttons: one
 * regenerates the serial, one validates the form and starts payment, one looks the order up.
 * checkBuyInfo turns the form into an NdBuyInfo or returns null after a toast, and pay proceeds
 * only on non-null. Both SDK callbacks report through toasts on ctx.
 */
package com.nd.complatform.stardemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdPayResultInfo;

import java.util.UUID;

import org.cocos2dx.lib.R;

public class AsynPayActivity extends BaseActivity implements View.OnClickListener {
	private EditText editSerial;
	private EditText editProductId;
	private EditText editProductName;
	private EditText editPrice;
	private EditText editAmount;
	private EditText editDescription;
	private Button btnPay;

	/**
	 * Held so the anonymous callbacks can build toasts without referring to the listener's own
	 * this.
	 */
	private Context ctx;

	public static final void show(Activity context) {
		Intent intent = new Intent(context, AsynPayActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;

		setContentView(R.layout.goods_buy);
		setTitle("异步支付");

		initUI();
	}

	@Override
	public void initUI() {
		super.initUI();
		editSerial = (EditText) findViewById(R.id.editSerial);
		editProductId = (EditText) findViewById(R.id.editProductId);
		editProductName = (EditText) findViewById(R.id.editProductName);
		editPrice = (EditText) findViewById(R.id.editPrice);
		editAmount = (EditText) findViewById(R.id.editAmount);
		editDescription = (EditText) findViewById(R.id.editDescription);

		((Button) findViewById(R.id.btnSerial)).setOnClickListener(this);
		((Button) findViewById(R.id.btnQuery)).setOnClickListener(this);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(this);
		// Fills the serial field at startup so an order can be paid without pressing the serial
		// button first.
		makeSerial();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSerial) {
			makeSerial();
		}
		if (v.getId() == R.id.btnPay) {
			btnPay.setEnabled(false);
			pay();
		}
		if (v.getId() == R.id.btnQuery) {
			checkResult();
		}
	}

	/**
	 * Produces a 32-character hex serial: a random UUID such as
	 * 123e4567-e89b-12d3-a456-426614174000 simply loses its four hyphens.
	 */
	private void makeSerial() {
		UUID guid = UUID.randomUUID();
		String serial = guid.toString();
		serial = serial.replace("-", "");
		editSerial.setText(serial.toString());
	}

	private void pay() {
		NdBuyInfo buyInfo = checkBuyInfo();
		if (buyInfo != null) {
			// A non-zero return is treated here as malformed product details and no callback comes;
			// the outcome of an accepted order arrives later in finishPayProcess.
			int ret =  NdCommplatform.getInstance().ndUniPayAsyn(buyInfo, this,
					new NdMiscCallbackListener.OnPayProcessListener() {
						
						@Override
						public void finishPayProcess(int cpCallbackInfo) {
							btnPay.setEnabled(true);
							//购买成功，可以更新用户金Bi等情况
							if (cpCallbackInfo == 0) {
								Toast.makeText(ctx, "购买成功", Toast.LENGTH_SHORT).show();
							} else if (cpCallbackInfo == -18003) {
								Toast.makeText(ctx, "购买失败", Toast.LENGTH_SHORT).show();
							} else if (cpCallbackInfo == -18004) {
								Toast.makeText(ctx, "取消购买", Toast.LENGTH_SHORT).show();
							} else if (cpCallbackInfo == -6004) {
								Toast.makeText(ctx, "订单已提交，充值短信已发送", Toast.LENGTH_SHORT).show();
							} else if (cpCallbackInfo == -4004) {
								Toast.makeText(ctx, "订单已提交", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ctx, "购买失败" + cpCallbackInfo , Toast.LENGTH_SHORT).show();
							}
						}
					});
			if (ret != 0) {
				btnPay.setEnabled(true);
				Toast.makeText(ctx, "您输入的商品信息格式不正确", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// Re-enabled here when validation fails, since no callback will come to do it.
			btnPay.setEnabled(true);
		}
	}

	private NdBuyInfo checkBuyInfo() {
		NdBuyInfo ret = null;

		String serial = editSerial.getText().toString();
		String productId = editProductId.getText().toString();
		String productName = editProductName.getText().toString();
		String price = editPrice.getText().toString();
		String amount = editAmount.getText().toString();
		String description = editDescription.getText().toString();
		// Checks run in order and stop at the first failure, so only one toast appears; product
		// id, name and description are not checked and may be empty.
		if (serial == null || serial.trim().equals("")) {
			Toast.makeText(this, "订单号不能为空", Toast.LENGTH_SHORT).show();
		} else if (price == null || price.trim().equals("")) {
			Toast.makeText(this, "商品单价不能为空", Toast.LENGTH_SHORT).show();
		} else if (Double.parseDouble(price) < 0.01) {
			Toast.makeText(this, "商品单价不能小于0.01个91豆", Toast.LENGTH_SHORT).show();
		} else if (amount == null || amount.trim().equals("")) {
			Toast.makeText(this, "商品个数不能为空", Toast.LENGTH_SHORT).show();
		} else if (Integer.parseInt(amount) < 1) {
			Toast.makeText(this, "所购买的商品个数不能小于1", Toast.LENGTH_SHORT).show();
		} else if (Double.parseDouble(price) * Integer.parseInt(amount) > 1e6) {
			Toast.makeText(this, "单笔交易额不能大于1000000个91豆", Toast.LENGTH_SHORT)
					.show();
		} else {
			ret = new NdBuyInfo();
			ret.setSerial(serial);
			ret.setProductId(productId);
			ret.setProductName(productName);
			ret.setProductPrice(Double.parseDouble(price));
			ret.setCount(Integer.parseInt(amount));
			ret.setPayDescription(description);
		}
		return ret;
	}
	
	private void checkResult(){
		String serial = editSerial.getText().toString();
		if (serial == null || serial.trim().equals("")) {
			Toast.makeText(this, "订单号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// The loading indicator stays up until the callback runs, and every branch there calls
			// hideLoading first.
			showLoading();
			NdCallbackListener<NdPayResultInfo> payResultListener = new NdCallbackListener<NdPayResultInfo>() {
				
				@Override
				public void callback(int code, NdPayResultInfo result) {
					hideLoading();
					// Code zero only means the query itself worked; isSuccess then tells whether
					// the order was paid.
					if (code == 0) {
						if (result.isSuccess()) {
							Toast.makeText(ctx, "订单支付成功,商品名称为：" + result.getGoodsName(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ctx, "订单支付失败", Toast.LENGTH_SHORT).show();
						}
					}
					else if (code == -19032) {
						Toast.makeText(ctx, "无此订单", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(ctx, "查询失败，错误码：" + code, Toast.LENGTH_SHORT).show();
					}
				}
			};
			NdCommplatform.getInstance().ndSearchPayResultInfo(serial , this, payResultListener);
		}
	}
	
}
