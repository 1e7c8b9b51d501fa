/*
 * Full-screen viewer that decodes the image file named by the "filepath" extra into a
 * ZoomableImageView; an up arrow in the action bar closes it.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import androidx.appcompat.app.AppCompatActivity;

public class ImageOnly extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_only);
        setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);

        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            String path = extras.getString("filepath");
            ZoomableImageView imageView = (ZoomableImageView)findViewById(R.id.simage);

            // The whole file is decoded at full size on the UI thread; with no extras, the view
            // keeps its layout default.
            Bitmap bit = BitmapFactory.decodeFile(path);
            imageView.setImageBitmap(bit);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow only finishes; other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
