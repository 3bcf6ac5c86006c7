package com.sylano.whatsappstickers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Locale;

/**
 * Takes a picture with the system camera into a file under the app's external files folder and
 * gives it back as a bitmap, turned upright, scaled and saved again as its Builder sets. It is
 * Serializable so that a recreated screen can still read the picture it asked for.
 */
public class Camera implements Serializable {

    /**
     * The request code of the last built camera, which onActivityResult compares with.
     */
    public static int REQUEST_TAKE_PHOTO = 1234;

    /**
     * Not serialized: a camera read back has a null activity, while builder and file, which
     * getCameraBitmap needs, come through.
     */
    private final transient Activity activity;
    private final Builder builder;
    private File file;

    private Camera(Activity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    public static class Builder implements Serializable {
        private boolean resetToCorrectOrientation;
        private int requestCode = REQUEST_TAKE_PHOTO;
        private String directory = "";
        private String name = "picture";
        private String imageFormat = "jpeg";
        private int compression = 100;
        private int imageHeight;

        public Builder resetToCorrectOrientation(boolean reset) {
            resetToCorrectOrientation = reset;
            return this;
        }

        public Builder setTakePhotoRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
            return this;
        }

        public Builder setCompression(int compression) {
            this.compression = compression;
            return this;
        }

        public Builder setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public Camera build(Activity activity) {
            // The request code is static, so the last camera built sets it for every camera.
            REQUEST_TAKE_PHOTO = requestCode;
            return new Camera(activity, this);
        }
    }

    /**
     * A camera read back after the process was restarted answers to its own request code again.
     */
    private Object readResolve() {
        REQUEST_TAKE_PHOTO = builder.requestCode;
        return this;
    }

    /**
     * Starts the system camera for result, writing its picture to a new file.
     */
    public void takePicture() {
        File folder = new File(activity.getExternalFilesDir(null), builder.directory);
        folder.mkdirs();
        // The name is fixed by the builder, so each picture overwrites the previous one, e.g.
        // picture.jpeg by default.
        file = new File(folder, builder.name + "." + builder.imageFormat);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * The picture taken, or null when there is none.
     */
    public Bitmap getCameraBitmap() {
        // decodeFile gives null when the camera wrote no file or an unreadable one.
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        // Turning comes before scaling so the height applies to the upright picture: 200x100 at 90
        // degrees becomes 100x200.
        if (builder.resetToCorrectOrientation) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (builder.imageHeight > 0) {
            // The width keeps the aspect ratio, rounded down and never below 1: 100x200 to height
            // 1000 gives 100*1000/200 = 500.
            int width = Math.max(1, bitmap.getWidth() * builder.imageHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, width, builder.imageHeight, true);
        }
        // The saved copy has no EXIF orientation, so a second call does not turn the picture
        // again.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format name must match a CompressFormat once upper-cased, e.g. "jpeg" or "png";
            // "jpg" throws IllegalArgumentException.
            bitmap.compress(Bitmap.CompressFormat.valueOf(builder.imageFormat.toUpperCase(Locale.US)),
                    builder.compression, out);
        } catch (IOException e) {
            // A failed save still returns the processed bitmap.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * How far the picture is turned from upright, by its EXIF orientation.
     */
    private int orientationDegrees() {
        try {
            // Mirrored and other orientations count as upright.
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void deleteImage() {
        file.delete();
    }
}
