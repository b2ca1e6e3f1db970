/*
 * Lets a tester change test settings: app type, network, debug mode, restart on account switch and
 * screen orientation. init first copies the stored values into the widgets, and only then does
 * initUI attach listeners, so loading the screen does not trigger the change handlers. App type,
 * network and debug changes are written to storage at once and take effect on the next launch, so
 * each opens a dialog offering to end the process. The restart option and the orientation are
 * passed straight to the NdCommplatform singleton.
 */
package com.nd.complatform.stardemo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.nd.commplatform.NdCommplatform;
import com.nd.complatform.example.util.AppPreferences;
import com.nd.complatform.remove.TestNetType;

import org.cocos2dx.lib.R;

public class SetTestEnvironmentActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener ,RadioGroup.OnCheckedChangeListener{
	/**
	 * Set to this activity in onCreate before init(), which reads preferences through it.
	 */
	private Context ctx;
	

	public static void show(Context activity){
		Intent intent = new Intent(activity, SetTestEnvironmentActivity.class);
		activity.startActivity(intent);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_test_environment);
        ctx = this;
        setTitle("测试环境配置");
        init();
    }
    
    private void init() { 
    	    	
    	// A stored app type of 0 checks the first radio button; any other stored value checks the
    	// second.
    	if(AppPreferences.getAppType(ctx) == 0){
    		((RadioButton)findViewById(R.id.APPID_0)).setChecked(true);
    	}else{
    		((RadioButton)findViewById(R.id.APPID_1)).setChecked(true);
    	}
    	
    	// The network checkbox is inverted: checked means the external network is off, matching
    	// changeNet, which stores the opposite of the box.
    	if(TestNetType.isExternalNet(ctx)){
    		((CheckBox)findViewById(R.id.change_net)).setChecked(false);
    	}else{
    		((CheckBox)findViewById(R.id.change_net)).setChecked(true);
    	}    	
    	
    	((CheckBox)findViewById(R.id.debug_model)).setChecked(AppPreferences.isDebugMode(ctx));
    	((CheckBox)findViewById(R.id.restart_on_switch_account)).setChecked(NdCommplatform.getInstance().isRestartWhenSwitchAccount());
    	
    	setScreenOrientation();
    	
    	// Must come after the setChecked calls above; if listeners were attached first, restoring
    	// the saved state would fire the handlers and pop up their restart dialogs.
    	initUI();    	
    }
    
	@Override
	public void initUI() {
		super.initUI();
		((CheckBox)findViewById(R.id.change_net)).setOnCheckedChangeListener(this);
		((RadioGroup)findViewById(R.id.set_test_environment)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.debug_model)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.restart_on_switch_account)).setOnCheckedChangeListener(this);
	}

    private void setScreenOrientation() {
    	Spinner s = (Spinner) findViewById(R.id.screen_orientation);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.orientation, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		s.setSelection(NdCommplatform.getInstance().getScreenOrientation());
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps spinner position to the SDK value: positions 0 and 1 pass through, and any
				// later position becomes 2, so position 3 sends 2.
				int orient = 2;
				if (position == 0) {
					orient = 0;
				}
				if (position == 1) {
					orient = 1;
				}
				NdCommplatform.getInstance().ndSetScreenOrientation(orient);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}	
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    	// Ids other than the two radio buttons are ignored.
    	if(checkedId == R.id.APPID_0){
    		setCurrencyType(0);
    	}
    	if(checkedId == R.id.APPID_1){
    		setCurrencyType(1);
    	}
    }
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// Independent checks on the view id let one callback serve three checkboxes; the restart
    	// option is applied directly with no prompt and nothing is saved to preferences here.
    	if (buttonView.getId() == R.id.change_net) {
			changeNet(isChecked);
		}
    	if (buttonView.getId() == R.id.debug_model) {
			setDebugMode(isChecked);
		}
    	if (buttonView.getId() == R.id.restart_on_switch_account) {
			NdCommplatform.getInstance().setRestartWhenSwitchAccount(isChecked);
		}
	}    
    
    private void setDebugMode(boolean on) {
    	// The value is saved before the dialog appears, so it stays changed even if the user never
    	// taps 退出DEMO.
    	AppPreferences.setDebugMode(ctx, on);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("设置DEBUG模式");
		builder.setMessage("设置DEBUG模式会在下一次启动DEMO生效，是否退出系统？");
		// Only a positive button is offered, unlike the other two prompts, so this dialog has no
		// cancel choice.
		builder.setPositiveButton("退出DEMO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reStartApp();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// swallow the back key so the dialog cannot be dismissed
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					return true;
				default:
					return false;
				}
			}
		});
		builder.show();
	}
    
    private void setCurrencyType(int which) {
    	// Saved immediately; 取消 below only closes the dialog and leaves the new app type stored.
    	AppPreferences.setAppType(ctx, which);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("切换appID");
		builder.setMessage("切换appID会在下一次启动DEMO生效，是否退出系统？");
		builder.setPositiveButton("退出DEMO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reStartApp();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
    
    private void reStartApp() {
    	// Ends this process so the settings saved above are read on the next start.
    	android.os.Process.killProcess(android.os.Process.myPid());
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
    }

	private void changeNet(boolean on) {
		// Stores the inverse of the box: a checked box means not external, so on=true saves
		// external=false.
		TestNetType.setExternalNet(ctx, !on);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("测试网络切换");
		builder.setMessage("网络切换会在下一次启动DEMO生效，是否退出系统？");
		builder.setPositiveButton("退出DEMO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reStartApp();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
    
}
