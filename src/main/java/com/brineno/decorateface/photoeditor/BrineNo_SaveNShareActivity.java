/*
 * Displays the saved photo and offers it to other apps. onCreate loads the file named by the
 * intent's data Uri at a reduced size, and the share button wraps that same File in a FileProvider
 * content Uri and opens a chooser.
 */
package com.brineno.decorateface.photoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.brineno.decorateface.photoeditor.imaging.BitmapLoader;

import java.io.File;

/**
 * Shows the photo that the editor saved, whose path is the intent's data, and shares it.
 */
public class BrineNo_SaveNShareActivity extends BaseActivity {

    /**
     * Must match the authority of the app's declared FileProvider, or getUriForFile fails.
     */
    private static final String FILE_PROVIDER = "com.brineno.decorateface.photoeditor.fileprovider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brineno_activity_share);

        final File savedFile = new File(getIntent().getData().getPath());
        ImageView savedImage = findViewById(R.id.ivsaved);
        // 1440 is a floor, not a cap: a 4000×3000 photo halves once to 2000×1500, because a second
        // halving would give 1000×750, below 1440.
        savedImage.setImageBitmap(BitmapLoader.loadFileBitmap(this, new int[]{1440, 1440}, savedFile.getAbsolutePath()));

        findViewById(R.id.btshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file:// Uri is refused from SDK 24 on, so the photo goes as a content Uri
                // that the receiving app is allowed to read.
                Uri uri = FileProvider.getUriForFile(BrineNo_SaveNShareActivity.this, FILE_PROVIDER, savedFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this flag the chosen app could not open the content Uri.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
