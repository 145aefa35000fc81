package de.obrator.easytheory.Activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * A question picture over the whole screen, from the file whose absolute path is the extra
 * "imageName". A file not downloaded yet leaves the screen empty; back closes it.
 */
public class ShowImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        setContentView(imageView);
        Picasso.with(this).load(new File(getIntent().getStringExtra("imageName"))).into(imageView);
    }
}
