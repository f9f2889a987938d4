/*
 * Splash screen that fades its layout in from 30% to full opacity over one second, then opens
 * MainActivity.
 */
package com.jalnolix.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ActivityStart extends Activity {
private void start(){
	Intent intent  =  new Intent(this,MainActivity.class);
	startActivity(intent);
	// Finishing removes the splash from the back stack, so Back from MainActivity does not return
	// here.
	finish();
}
    protected void onCreate(Bundle saveInstance){
    	super.onCreate(saveInstance);
    	View view = getLayoutInflater().inflate(R.layout.activity_start, null);
    	AlphaAnimation animation  =  new AlphaAnimation(0.3f, 1.0f);
    	animation.setDuration(1000);
    	animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Navigation waits until the fade has finished.
				start();
			}
		});
    	view.setAnimation(animation);
    	setContentView(view);
    }
}
