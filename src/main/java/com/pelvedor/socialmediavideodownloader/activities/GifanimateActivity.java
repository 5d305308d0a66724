package com.pelvedor.socialmediavideodownloader.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelvedor.socialmediavideodownloader.R;

import config.admob;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class GifanimateActivity extends AppCompatActivity {

    GifImageView gifView;
    String title ="playing ...";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gifanimatedxml);
        LinearLayout linearlayout = findViewById(R.id.unitads);

        // The banner is requested only when the ads string resource, lowercased, equals "1".
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
            admob.admobBannerCall(this,linearlayout,getString(R.string.admob_test_bannner_id));
        }


        try {
            if(getIntent().hasExtra("gif")){
                // The title is the last path segment cut before ".gif". For example,
                // "/sdcard/app/cat.gif" gives "cat.gif" and then "cat". A name without ".gif" is
                // kept whole.
                title = getIntent().getStringExtra("gif").substring(getIntent().getStringExtra("gif").lastIndexOf("/")+1).split("\\.gif")[0];
            }
        } catch (Exception e) {
            Toast.makeText(GifanimateActivity.this,"please try again! .", Toast.LENGTH_LONG).show();;
        }
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    try {
                        title = intent.getData().getPath().substring(intent.getData().getPath().lastIndexOf("/")+1).split("\\.gif")[0];
                    } catch (Exception e) {
                    }
                    gifView = findViewById(R.id.gif);
                    gifView.setImageURI(intent.getData());
                }
            }
        }catch (Exception e){}



        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


        try{
            if(getIntent().hasExtra("gif")){
                Uri MediaURI;
                // From Android N the path becomes a FileProvider content URI under the authority
                // packageName + ".provider". getUriForFile throws when the file lies outside the
                // provider's configured paths, and that ends in the toast below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    MediaURI = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getApplicationContext().getPackageName() + ".provider",
                            new File(getIntent().getStringExtra("gif")) );
                } else {
                    MediaURI = Uri.fromFile(new File(getIntent().getStringExtra("gif")));
                }

                gifView = findViewById(R.id.gif);
                gifView.setImageURI(MediaURI);


            }
        }catch(Exception e) {
            Toast.makeText(GifanimateActivity.this,"please try again! .",Toast.LENGTH_LONG).show();;
        }





    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The up arrow enabled in onCreate closes this screen instead of opening a parent
        // activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
