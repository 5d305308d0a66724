// Stand-in of the com.macao.directorypicker library (not a served package): lists the folders under
// external storage, opens one on a tap, and returns the shown folder's path under
// directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS with RESULT_OK when "Select this folder" is pressed.
package com.macao.directorypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryPickerActivity extends Activity {
    private File current;
    private final ArrayList<String> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        path = new TextView(this);
        Button select = new Button(this);
        select.setText("Select this folder");
        ListView list = new ListView(this);
        layout.addView(path);
        layout.addView(select);
        layout.addView(list);
        setContentView(layout);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(new File(current, folders.get(position)));
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(
                        directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS, current.getAbsolutePath()));
                finish();
            }
        });
        open(Environment.getExternalStorageDirectory());
    }

    private void open(File folder) {
        current = folder;
        path.setText(folder.getAbsolutePath());
        folders.clear();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child.getName());
                }
            }
        }
        Collections.sort(folders);
        adapter.notifyDataSetChanged();
    }
}
