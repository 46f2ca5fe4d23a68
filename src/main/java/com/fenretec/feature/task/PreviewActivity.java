/*
 * Binds the full-screen image view and has Glide load the URL from the intent's "image" extra into
 * it.
 */
package com.fenretec.feature.task;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenretec.R;
import com.fenretec.feature.common.BaseAppCompatActivity;

/**
 * Shows the image whose URL comes as the "image" extra, full screen.
 */
public class PreviewActivity extends BaseAppCompatActivity {

    @BindView(R.id.imgFullPreview)
    ImageView imgFullPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ButterKnife.bind(this);
        // Glide.with(this) ties the load to this activity's lifecycle, so the load is stopped when
        // the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("image")).into(imgFullPreview);
    }
}
