/*
 * Finds the missing languages by pairing two resource arrays by index, iso6393 codes and
 * languagenames, and checking each code's traineddata file. missingCodes and missingNames keep the
 * same order as the list rows. A tap runs DownloadTask in the background behind a progress dialog
 * that cannot be cancelled. When it ends, it shows a toast with the result and then either
 * finishes or rebuilds the list, so a downloaded language drops out of it.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the languages whose traineddata is not in appDirectory/tessdata yet; a tap downloads it.
 * Opened with "isforother" from the crop screen, it goes back there after a download.
 */
public class ManageLanguages extends AppCompatActivity {
    /**
     * The download address of the traineddata files, unless the "tessdataurl" setting names another.
     */
    public static final String defaultTessdataUrl = "https://github.com/tesseract-ocr/tessdata/raw/main/";
    ListView languageList = null;
    /**
     * These are parallel lists: entry i of each belongs to list row i, and listLanguages clears
     * and refills both together.
     */
    ArrayList<String> missingCodes = new ArrayList<String>();
    ArrayList<String> missingNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_languages);
        languageList = findViewById(R.id.langlist);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new DownloadTask().execute(missingCodes.get(position), missingNames.get(position));
            }
        });
        listLanguages();
    }

    void listLanguages() {
        // The two arrays are read in parallel by index, so languagenames needs at least as many
        // entries as iso6393, in the same order.
        String[] isoCodes = getResources().getStringArray(R.array.iso6393);
        String[] languageNames = getResources().getStringArray(R.array.languagenames);
        missingCodes.clear();
        missingNames.clear();
        for (int i = 0; i < isoCodes.length; i++) {
            // The only test is whether appDirectory/tessdata/<code>.traineddata exists, so even an
            // empty file counts as installed.
            if (!new File(SimpleAndroidOCRActivity.appDirectory + "tessdata/" + isoCodes[i] + ".traineddata").exists()) {
                missingCodes.add(isoCodes[i]);
                missingNames.add(languageNames[i]);
            }
        }
        languageList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, missingNames));
    }

    /**
     * Downloads the traineddata of the code given first, named by the second, into a part file that
     * becomes <code>.traineddata only when the whole file is in. A failure leaves no file.
     */
    class DownloadTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog = null;
        String languageName = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ManageLanguages.this);
            progressDialog.setMessage("Downloading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... language) {
            languageName = language[1];
            // A "tessdataurl" setting replaces the base address. The code and ".traineddata" are
            // appended directly, so the base has to end with a slash.
            String baseUrl = getSharedPreferences("settings", MODE_PRIVATE).getString("tessdataurl", defaultTessdataUrl);
            File tessdata = new File(SimpleAndroidOCRActivity.appDirectory + "tessdata");
            File part = new File(tessdata, language[0] + ".part");
            try {
                // mkdirs creates the tessdata folder on the first download. Its result is not
                // checked; if it fails, opening the part file below throws and lands in the catch.
                tessdata.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + language[0] + ".traineddata").openConnection();
                // Any status other than 200 is turned into an IOException, so the catch deletes
                // the part file and reports the download as failed.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                byte[] buf = new byte[8192];
                int len;
                // read returns -1 at the end of the stream. Copying in 8192-byte blocks means the
                // whole file is never held in memory at once.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                // The rename is what makes the language count as installed, because listLanguages
                // looks only for .traineddata and a half-written .part never matches. A failed
                // rename returns false.
                return part.renameTo(new File(tessdata, language[0] + ".traineddata"));
            } catch (IOException e) {
                e.printStackTrace();
                part.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            progressDialog.dismiss();
            Toast.makeText(ManageLanguages.this, done ? languageName + " is ready." : "Download of " + languageName + " failed.", Toast.LENGTH_LONG).show();
            // A success on a screen opened from the crop screen returns there. A failure, or a
            // download started from the plain list, refreshes the list instead.
            if (done && getIntent().getBooleanExtra("isforother", false)) {
                finish();
            } else {
                listLanguages();
            }
        }
    }
}
