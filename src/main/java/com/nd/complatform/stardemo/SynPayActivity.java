/*
 * Lets a user fill in an order (serial, product id, name, unit price, count and description) and
 * then either pay it through NdCommplatform.ndUniPay or ask the platform for the payment result of
 * the serial in the form. onCreate inflates the layout and calls initUI, which binds the fields
 * and prefills a random serial. onClick then sends each button to makeSerial, pay or checkResult.
 * pay validates the form through checkBuyInfo and keeps the pay button disabled while a payment is
 * running. Both SDK calls report back through anonymous listeners that show toasts using the ctx
 * field.
 */
package com.nd.complatform.stardemo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdPayResultInfo;

import java.util.UUID;

import org.cocos2dx.lib.R;

public class SynPayActivity extends BaseActivity implements View.OnClickListener
{
	private TextView               mTitleView;
	private Button                 mBackBtn;
	private EditText               editSerial;
	private EditText               editProductId;
	private EditText               editProductName;
	private EditText               editPrice;
	private EditText               editAmount;
	private EditText               editDescription;
	private Button                 btnPay;
	
	/**
	 * Holds the activity itself. Inside the anonymous SDK listeners, this means the listener, so
	 * they use ctx when they need a Context for Toast.
	 */
	private Context                ctx;
	
	/**
	 * Static launcher: any Context can open this screen, and no extras are passed.
	 */
	public static final void show(Context ctx)
	{
		Intent intent = new Intent(ctx, SynPayActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.goods_buy);
		setTitle("同步支付");
		initUI();

		mBackBtn = (Button) findViewById(R.id.title_bar_button_left);
		mBackBtn.setText("返回");
		mBackBtn.setOnClickListener(this);

		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		mTitleView.setText("同步支付");
	}

	@Override
	public void initUI()
	{
		this.editSerial = (EditText) findViewById(R.id.editSerial);
		this.editProductId = (EditText) findViewById(R.id.editProductId);
		this.editProductName = (EditText) findViewById(R.id.editProductName);
		this.editPrice = (EditText) findViewById(R.id.editPrice);
		this.editAmount = (EditText) findViewById(R.id.editAmount);
		this.editDescription = (EditText) findViewById(R.id.editDescription);
		Button btnSerial = (Button) findViewById(R.id.btnSerial);
		btnSerial.setOnClickListener(this);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(this);
		Button btnQuery = (Button) findViewById(R.id.btnQuery);
		btnQuery.setOnClickListener(this);
		// Prefills the serial so that a payment or a query can start without typing one.
		makeSerial();
	}

	@Override
	public void onClick(View v)
	{
		// These checks are separate ifs rather than else-if. Each button matches only one of them,
		// so a click runs only one action.
		if (v == mBackBtn)
		{
			finish();
		}
		if (v.getId() == R.id.btnSerial)
		{
			makeSerial();
		}
		if (v.getId() == R.id.btnPay)
		{
			// Disabled before pay so repeated taps cannot start a second payment. pay enables it
			// again on every outcome: a failed validation, a non-zero return from ndUniPay, or
			// finishPayProcess in the listener.
			btnPay.setEnabled(false);
			pay();
		}
		if (v.getId() == R.id.btnQuery)
		{
			checkResult();
		}
	}

	private void makeSerial()
	{
		// A random UUID string has 36 characters including hyphens. Removing the hyphens gives a
		// 32-character hex serial, e.g. 123e4567-e89b-12d3-a456-426614174000 becomes
		// 123e4567e89b12d3a456426614174000.
		UUID u = UUID.randomUUID();
		String s = u.toString();
		s = s.replace("-", "");
		this.editSerial.setText(s);
	}

	private void pay()
	{
		NdBuyInfo buyInfo = null;
		// checkBuyInfo parses the price and count without guarding their format. Text such as
		// "abc" for the price, or "1.5" for the count, throws NumberFormatException. It is caught
		// here, a toast is shown, and buyInfo stays null.
		try
		{
			buyInfo = checkBuyInfo();
		}
		catch (Exception ex)
		{
			Toast.makeText(ctx, "订单信息输入有误，请重新输入。", Toast.LENGTH_SHORT).show();
		}
		// Null covers two cases: a caught exception, or a validation failure that checkBuyInfo
		// already reported with its own toast. In both cases the button is made usable again.
		if (buyInfo == null)
		{
			btnPay.setEnabled(true);
		}
		if (buyInfo != null)
		{
			NdCommplatform plat = NdCommplatform.getInstance();
			NdMiscCallbackListener.OnPayProcessListener listener = new NdMiscCallbackListener.OnPayProcessListener()
			{
				@Override
				public void finishPayProcess(int code)
				{
					btnPay.setEnabled(true);
					// Only code 0 counts as success. Two specific codes get their own messages,
					// and any other code is shown with its number appended.
					if (code == 0)
					{
						Toast.makeText(ctx, "购买成功", Toast.LENGTH_SHORT).show();
					}
					else if (code == -18003)
					{
						Toast.makeText(ctx, "购买失败", Toast.LENGTH_SHORT).show();
					}
					else if (code == -18004)
					{
						Toast.makeText(ctx, "取消", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(ctx, "购买失败" + code, Toast.LENGTH_SHORT).show();
					}
				}
			};

			// A non-zero return is treated as a rejected order: the button is enabled again here
			// and a format error is shown.
			int ret = plat.ndUniPay(buyInfo, this, listener);
			if (ret != 0)
			{
				btnPay.setEnabled(true);
				Toast.makeText(ctx, "您输入的商品信息格式不正确", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns a filled NdBuyInfo, or null after showing a toast for the first rule that fails. The
	 * rules are checked in this order: serial not blank, price not blank, price at least 0.01,
	 * count not blank, count at least 1, price times count at most 1000000. Product id, name and
	 * description are not checked and may be empty. Example: price 0.5 and count 3 give 1.5 and
	 * pass; price 2000 and count 600 give 1200000 and are rejected.
	 */
	private NdBuyInfo checkBuyInfo()
	{
		NdBuyInfo buyInfo = null;

		String serial = editSerial.getText().toString();
		String productId = editProductId.getText().toString();
		String productName = editProductName.getText().toString();
		String price = editPrice.getText().toString();
		String amount = editAmount.getText().toString();
		String description = editDescription.getText().toString();
		if (serial == null || serial.trim().equals(""))
		{
			Toast.makeText(this, "订单号不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (price == null || price.trim().equals(""))
		{
			Toast.makeText(this, "商品单价不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (Double.parseDouble(price) < 0.01)
		{
			Toast.makeText(this, "商品单价不能小于0.01个91豆", Toast.LENGTH_SHORT).show();
		}
		else if (amount == null || amount.trim().equals(""))
		{
			Toast.makeText(this, "商品个数不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (Integer.parseInt(amount) < 1)
		{
			Toast.makeText(this, "所购买的商品个数不能小于1", Toast.LENGTH_SHORT).show();
		}
		else if (Double.parseDouble(price) * Integer.parseInt(amount) > 1000000)
		{
			Toast.makeText(this, "单笔交易额不能大于1000000个91豆", Toast.LENGTH_SHORT).show();
		}
		else
		{
			buyInfo = new NdBuyInfo();
			buyInfo.setSerial(serial);
			buyInfo.setProductId(productId);
			buyInfo.setProductName(productName);
			buyInfo.setProductPrice(Double.parseDouble(price));
			buyInfo.setCount(Integer.parseInt(amount));
			buyInfo.setPayDescription(description);
		}

		return buyInfo;
	}

	/**
	 * Queries the platform for the result of whatever serial is in the form, which may be one that
	 * was generated and never paid.
	 */
	private void checkResult()
	{
		String serial = editSerial.getText().toString();
		if (serial == null || serial.trim().equals(""))
		{
			Toast.makeText(this, "订单号不能为空", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The loading indicator is hidden in the callback, whatever code comes back.
			showLoading();

			NdCommplatform plat = NdCommplatform.getInstance();
			NdCallbackListener<NdPayResultInfo> listener = new NdCallbackListener<NdPayResultInfo>()
			{
				@Override
				public void callback(int ndcode, NdPayResultInfo infos)
				{
					hideLoading();
					// Zero means the query itself succeeded. The payment outcome is then read from
					// infos.isSuccess, and the goods name is shown only on success.
					if (ndcode == 0)
					{
						if (infos.isSuccess())
						{
							Toast.makeText(ctx, "订单支付成功,商品名称为：" + infos.getGoodsName(), Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(ctx, "订单支付失败", Toast.LENGTH_SHORT).show();
						}
					}
					else if (ndcode == -19032)
					{
						Toast.makeText(ctx, "无此订单", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(ctx, "查询失败，错误码：" + ndcode, Toast.LENGTH_SHORT).show();
					}
				}
			};

			plat.ndSearchPayResultInfo(serial, this, listener);
		}
	}

}
