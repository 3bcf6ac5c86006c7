package com.sylano.whatsappstickers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Editor screen: shows the picture that MainActivity handed on through Globle.
 */
public class Edit_Image extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows Globle.imgMainImagePublic as it was when this screen started; it is read once, so
        // later changes do not show.
        setContentView(R.layout.activity_edit_image);
        ((ImageView) findViewById(R.id.imgMainImage)).setImageBitmap(Globle.imgMainImagePublic);
    }
}
