package com.pelvedor.socialmediavideodownloader.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives text shared into the app, keeps it in url for MainActivity to route, and opens
 * MainActivity.
 */
public class SharedFileActivity extends Activity {
    public static String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())
                && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            url = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        // A running MainActivity is brought back and routes the link in onResume.
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
