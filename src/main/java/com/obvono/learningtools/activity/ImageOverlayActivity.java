/*
 * Opens a photo at its expanded size, then animates it from the place and size it had on the
 * screen beneath. The start values come in an ExpandImageInfo extra. A tap on the overlay finishes
 * the activity with no exit animation.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obvono.learningtools.R;
import com.obvono.learningtools.datamodel.ExpandImageInfo;

import javax.inject.Inject;

import unnamed.ImageLoader;

/**
 * Shows a photo enlarged over the screen it was tapped on: it grows from where it was to its
 * expanded size in the middle. A tap anywhere closes it.
 */
public class ImageOverlayActivity extends VTActivity {
    @Inject public ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_overlay);
        getAppComponent().inject(this);

        final ExpandImageInfo info = (ExpandImageInfo) getIntent().getSerializableExtra("imageInfo");
        final ImageView image = findViewById(R.id.overlay_image);
        // The expanded size is set before layout, so the view is laid out at its final size and
        // position.
        image.getLayoutParams().width = info.expandedWidth;
        image.getLayoutParams().height = info.expandedHeight;
        imageLoader.loadImage(image, info.imageUrl);
        // Posted so it runs after layout, when getLocationOnScreen gives the final position.
        image.post(new Runnable() {
            @Override
            public void run() {
                int[] at = new int[2];
                image.getLocationOnScreen(at);
                // With a top-left pivot, the scale keeps the top-left corner where the translation
                // puts it. For example, startWidth 100 and expandedWidth 400 give scale 0.25;
                // startX 50 with the view at x 200 gives translationX -150.
                image.setPivotX(0);
                image.setPivotY(0);
                image.setTranslationX(info.startX - at[0]);
                image.setTranslationY(info.startY - at[1]);
                // Math.max(1, …) keeps an expanded size of 0 from dividing by zero.
                image.setScaleX((float) info.startWidth / Math.max(1, info.expandedWidth));
                image.setScaleY((float) info.startHeight / Math.max(1, info.expandedHeight));
                image.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(250).start();
            }
        });
        findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the closing animation, so the overlay disappears at once.
        overridePendingTransition(0, 0);
    }
}
