/*
 * Game activity that loads the testcpp native library when the class loads and, on each creation,
 * starts the NodifyServiceGBSG background service with a message extra.
 */
package org.cocos2dx.rabbitjump;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.NodifyServiceGBSG;

public class GravityBoy extends Cocos2dxActivity{
	
	static {
        // This runs once, when the class is first loaded, before any onCreate.
        System.loadLibrary("testcpp");
    }
	
	protected void onCreate(Bundle savedInstanceState) { 		  
		super.onCreate(savedInstanceState);
		
		
        // 启动后台服务  
        Intent intent = new Intent(GravityBoy.this, NodifyServiceGBSG.class);  
        intent.putExtra("pMessage", "启动程序");
        startService(intent);  
		Log.e("HelloBroadReciever", "BOOT_COMPLETED 接收到了");
	}

}
