/*
 * Shows the image at the path in the "image-path" extra in a crop view and lets the user rotate it
 * in 90-degree steps. On Crop it overwrites that file with the cropped bitmap as a JPEG and
 * finishes with a result code. The action bar holds a language button. Its popup lists each
 * language whose .traineddata file is in the tessdata folder under
 * SimpleAndroidOCRActivity.appDirectory, plus "Other", and the pick is stored as an ISO code under
 * "lang" in the "settings" preferences. onCreate must run setupViews before onResume, because
 * onResume reads the name map and the button that setupViews fills.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Crops or rotates the image whose path comes in the "image-path" extra and lets the user pick the
 * OCR language. Cropping writes the result back over that same file and finishes with RESULT_OK,
 * or with RESULT_CANCELED when the file cannot be written.
 */
public class CropImageSimple extends AppCompatActivity
{
    Button langButton;
    String imagePathKey = "image-path";
    Uri imageUri = null;
    CropImageView cropView = null;
    /**
     * Display names of the languages found on disk; created in setupViews and rebuilt on every
     * popup open.
     */
    ArrayList<String> installedLanguages = null;
    /**
     * Parallel to languageNames: entry i of each array describes the same language.
     */
    String[] isoCodes = null;
    String[] languageNames = null;
    /**
     * Maps an ISO code to a display name for the button text; nameToIso is the inverse, used to
     * store the user's pick.
     */
    HashMap<String,String> isoToName = null;
    HashMap<String,String> nameToIso = null;


    private void setupViews()
    {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);

        View v = getLayoutInflater().inflate(R.layout.custom_action_bar_ocr, null);
        bar.setCustomView(v);

        langButton = (Button) v.findViewById(R.id.lang_opt);
        langButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                PopupMenu popup = new PopupMenu(CropImageSimple.this,langButton);

                Menu menu = popup.getMenu();
                // Cleared first so that opening the popup again does not list each language twice.
                installedLanguages.clear();
                File filedir = new File(SimpleAndroidOCRActivity.appDirectory+"/tessdata");
                File[] files = filedir.listFiles();

                for(int i=0;i<files.length;i++)
                {
                    try
                    {
                        // Any name containing the suffix passes. For example, "eng.traineddata"
                        // gives the id "eng", while "eng.traineddata.tmp" gives "eng.tmp", which
                        // has no entry in the map and is skipped.
                        if(files[i].getName().contains(".traineddata"))
                        {
                            String id = files[i].getName().replace(".traineddata","");
                            // Files whose code has no entry in the iso6393 array are not offered.
                            if(isoToName.containsKey(id))
                                installedLanguages.add(isoToName.get(id));
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                // Always the last entry, after the installed languages.
                installedLanguages.add("Other");

                for(String s : installedLanguages)
                {
                    menu.add(s);
                }
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        String lang = item.getTitle().toString();
                        // Picking "Other" leaves the button text and the saved language unchanged,
                        // and opens ManageLanguages with isforother set.
                        if(lang.equals("Other"))
                        {
                            Intent i = new Intent(CropImageSimple.this,ManageLanguages.class);
                            i.putExtra("isforother",true);
                            startActivity(i);
                        }
                        else
                        {
                            langButton.setText(lang);
                            SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Stores the ISO code, not the display name; onResume reads this key
                            // back.
                            editor.putString("lang", nameToIso.get(lang));
                            editor.commit();
                        }


                        return true;
                    }
                });
            }
        });

        isoCodes = getResources().getStringArray(R.array.iso6393);
        languageNames = getResources().getStringArray(R.array.languagenames);

        isoToName = new HashMap<String,String>();
        nameToIso = new HashMap<String,String>();

        // Pairs the two arrays by index. If two codes share a name, the later index wins in
        // nameToIso.
        for(int i=0;i<isoCodes.length;i++)
        {
            isoToName.put(isoCodes[i],languageNames[i]);
            nameToIso.put(languageNames[i],isoCodes[i]);
        }

        SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
        // With no saved choice the default "eng" is looked up, so the button shows the name paired
        // with "eng" in the resource arrays.
        langButton.setText(isoToName.get(settings.getString("lang","eng")));

        // Created only now; the click handler that uses it cannot run until setupViews has
        // returned.
        installedLanguages  = new ArrayList<String>();

    }

    public void showFirstRunDialog()
    {
        LayoutInflater inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        View customView = inflater.inflate(R.layout.dialodshowcase, null);
        alertDialogBuilder.setView(customView);


        alertDialogBuilder.setPositiveButton("OK", null);
        alertDialogBuilder.create().show();

        // The first-run flag lives in "Settings", a different preferences name from the "settings"
        // that holds the language.
        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // Cleared as soon as the dialog is shown, not when OK is pressed, so the dialog appears on
        // one launch only.
        editor.putBoolean("isfirst",false);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simplecropviewpage);

        setupViews();

        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);

        boolean isfirst = settings.getBoolean("isfirst",true);
        if(isfirst)
        {
            showFirstRunDialog();
        }

        // Without extras, imageUri stays null and is handed to the crop view as is.
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            String path = extras.getString(imagePathKey);
            imageUri = Uri.fromFile(new File(path));
        }

        cropView = (CropImageView)this.findViewById(R.id.cropImageView);

        cropView.setImageUriAsync(imageUri);


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Neither item has an id; onOptionsItemSelected tells them apart by title, so these
        // strings must match there.
        menu.add("Rotate").setIcon(R.drawable.ic_action_rotate).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add("Crop").setTitle("Crop").setIcon(R.drawable.ic_action_apply).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);



        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getTitle().equals("Rotate"))
        {
            // Each tap turns the image by 90 degrees; four taps bring it back to the start.
            cropView.rotateImage(90);
        }
        if(item.getTitle().equals("Crop"))
        {
            findViewById(R.id.prog_view).setVisibility(View.VISIBLE);

            final ProgressDialog progressDialog = new ProgressDialog(CropImageSimple.this);

            progressDialog.setMessage("processing...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            findViewById(R.id.prog_view).setVisibility(View.VISIBLE);

            // The crop is taken and written synchronously inside this handler, so the caller gets
            // the new file only after finish below.
            Bitmap croppedImage = cropView.getCroppedImage();
            int result = RESULT_OK;

            if(croppedImage!=null)
            {
                // The target path is read again from the intent, so the crop replaces the same
                // file that was loaded.
                Bundle extras = getIntent().getExtras();
                if(extras!=null)
                {
                    String path = extras.getString(imagePathKey);
                    File f = new File(path);
                    if(f.exists())
                        f.delete();

                    // Try-with-resources closes the stream whether compress succeeds or throws;
                    // quality 100 is the highest JPEG quality.
                    try (OutputStream outStream = new FileOutputStream(f))
                    {
                        croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                        outStream.flush();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        result = RESULT_CANCELED;
                    }

                }
            }
            findViewById(R.id.prog_view).setVisibility(View.GONE);

            // The result is RESULT_OK even when the crop returned null; a failed write gives
            // RESULT_CANCELED.
            setResult(result);
            progressDialog.dismiss();
            // Reports the language shown on the button, which is the saved or last picked one.
            Toast.makeText(CropImageSimple.this, "Language selected to OCR process :\n   "+langButton.getText().toString(), Toast.LENGTH_LONG).show();

            finish();
        }
        // The superclass result is returned even for the two handled titles.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume()
    {
        SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);

        String lang = settings.getString("lang","eng");
        // For example, a saved "fra" with no fra.traineddata file falls back to "eng", and that
        // fallback is written back to the preferences.
        File f = new File(SimpleAndroidOCRActivity.appDirectory+"tessdata/"+lang+".traineddata");
        if(!f.exists())
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("lang", "eng");
            editor.commit();
            lang = "eng";
        }


        // isoToName exists here only because onCreate ran setupViews before the first onResume.
        langButton.setText(isoToName.get(lang));


        super.onResume();
    }


}
