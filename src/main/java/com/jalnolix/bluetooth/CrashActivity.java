/*
 * Shows the text passed in the "str" intent extra in the single text view of the activity_crash
 * layout.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.widget.TextView;

public class CrashActivity extends BaseActivity {
    private String str;
    private TextView tv_crash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
        str = getIntent().getStringExtra("str");
        tv_crash = (TextView) findViewById(R.id.textView1);
        tv_crash.setText(str);
    }

}
