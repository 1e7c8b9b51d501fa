/*
 * Shows each History scan file as a list row holding its trimmed text, and keeps the scans array
 * and the adapter rows in the same order so that a row's position indexes its file. listScans
 * builds both on create, and again when SingleScan comes back with RESULT_OK after a delete. The
 * click listener passes the chosen file's absolute path to SingleScan under "txtfilepath".
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the saved scans, newest first, each by its text. A tap opens it in SingleScan.
 */
public class AllScans extends AppCompatActivity {
    ListView scanList = null;
    /**
     * Each listScans run replaces the whole array. Row i of the list shows scans[i], and the click
     * listener relies on that.
     */
    File[] scans = new File[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_scans);
        scanList = findViewById(R.id.scanlist);
        scanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AllScans.this, SingleScan.class);
                intent.putExtra("txtfilepath", scans[position].getAbsolutePath());
                // SingleScan answers RESULT_OK when it deleted the scan.
                startActivityForResult(intent, 1);
            }
        });
        listScans();
    }

    /**
     * Reads the History/SCAN_*.txt files that saveScanResult wrote, newest first.
     */
    void listScans() {
        File[] found = new File(SimpleAndroidOCRActivity.appDirectory + "History/").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("SCAN_") && name.endsWith(".txt");
            }
        });
        // listFiles gives null when the History folder is missing or unreadable, so the screen
        // then shows an empty list instead of failing.
        scans = found == null ? new File[0] : found;
        Arrays.sort(scans, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped so the larger lastModified comes first: a file changed
                // at 2000 ms sorts before one changed at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> texts = new ArrayList<String>();
        for (File scan : scans) {
            try {
                texts.add(SingleScan.readFile(scan).trim());
            } catch (IOException e) {
                // A file that cannot be read still gets a row, showing its file name, so texts
                // keeps one entry per scans entry and the positions stay aligned.
                texts.add(scan.getName());
            }
        }
        scanList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out, keeps the current list.
        if (resultCode == RESULT_OK) {
            listScans();
        }
    }
}
