/*
 * Shows the recognized text stored in the file named by the "txtfilepath" extra. It offers copy,
 * share and delete, plus the matching image when one exists. The image is found by swapping ".txt"
 * for ".jpg" in that path, so /scans/a.txt pairs with /scans/a.jpg. Menu items carry no ids, so
 * onOptionsItemSelected dispatches on their titles, and Delete sets RESULT_OK after removing both
 * files.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SingleScan extends AppCompatActivity
{
    TextView resultView = null;
    String recognizedText = "";
    File textFile = null;
    String textFilePath = null;

    /**
     * Reads the whole file as text through readStream; an IOException reaches the caller.
     */
    public static String readFile(File file) throws IOException
    {
        FileInputStream stream = new FileInputStream(file);
        String text = readStream(stream);

        stream.close();
        return text;
    }
    /**
     * Each line is re-terminated with "\n", so "a\r\nb" becomes "a\nb\n": CRLF is normalized and a
     * final newline is always added, and an empty stream gives "". Decoding uses the platform
     * default charset.
     */
    public static String readStream(InputStream stream) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();
        String line;

        while((line = reader.readLine()) != null)
        {
            sb.append(line).append("\n");
        }
        reader.close();

        return sb.toString();
    }
    public boolean copyToClipboard(String s)
    {
        boolean isclipboardcopied = false;

        try
        {
            // Before Honeycomb only the text ClipboardManager exists; later versions use ClipData.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
            {
                android.text.ClipboardManager cm = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(s);
            }
            else
            {

                android.content.ClipboardManager cm = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // "hh" is only the clip's label; the copied text is s.
                ClipData clip = ClipData.newPlainText("hh", s);
                cm.setPrimaryClip(clip);
            }

            Toast.makeText(getApplicationContext(), "copied recognized text in clipboard", Toast.LENGTH_LONG).show();
            isclipboardcopied = true;
        }
        catch(Exception e){}
        return isclipboardcopied;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_scan);
        setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);

        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            // If reading fails, recognizedText stays "" and the view keeps its layout text, so
            // copy and share then send an empty string.
            textFilePath = extras.getString("txtfilepath");

            try
            {
                textFile = new File(textFilePath);
                recognizedText = readFile(textFile);
                resultView = (TextView)findViewById(R.id.textView);
                resultView.setText(recognizedText);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add("copy").setIcon(R.drawable.ic_action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add("share").setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);



        SubMenu subMenu1 = menu.addSubMenu("Action Item");
        subMenu1.add("Delete");
        // The Image entry is added only if the paired .jpg exists when the menu is built; replace
        // changes every ".txt" in the path, not just the extension.
        String imgPath = textFilePath.replace(".txt",".jpg");
        File imgFile = new File(imgPath);
        if(imgFile.exists())
            subMenu1.add("Image");
        // getItem returns the action-bar item that opens the submenu, so that item gets the icon,
        // not the entries.
        MenuItem item = subMenu1.getItem();
        item.setIcon(R.drawable.ic_action_navigation_more);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        else if(item.getTitle().equals("copy"))
        {
            copyToClipboard(recognizedText);
        }
        else if(item.getTitle().equals("share"))
        {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Text Scanner");
            share.putExtra(Intent.EXTRA_TEXT, recognizedText);
            startActivity(Intent.createChooser(share,"Share via"));
        }
        else if(item.getTitle().equals("Delete"))
        {
            // If the text file is already gone, nothing is deleted and the screen stays open.
            if(textFile.exists())
            {
                String imgPath = textFile.getAbsolutePath().replace(".txt",".jpg");
                File imgFile = new File(imgPath);
                if(imgFile.exists())
                    imgFile.delete();

                textFile.delete();
                // RESULT_OK is set only on this path, after both deletes.
                setResult(RESULT_OK);
                finish();
            }
        }
        else if(item.getTitle().equals("Image"))
        {
            Intent imageIntent = new Intent(SingleScan.this,ImageOnly.class);
            // Uses the same .txt-to-.jpg swap as onCreateOptionsMenu, so it opens the file whose
            // existence added this item.
            imageIntent.putExtra("filepath",textFilePath.replace(".txt",".jpg"));
            startActivity(imageIntent);
        }

        return super.onOptionsItemSelected(item);
    }

}
