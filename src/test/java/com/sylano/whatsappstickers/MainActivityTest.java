/*
 * Drives MainActivity through Robolectric, which here plays the system: it grants or denies
 * permissions, acts as the camera app by writing a picture where the capture intent points, and
 * hands back results with receiveResult. start() builds a fresh activity for each test and keeps
 * its shadow in screen, whose queue of started activities the tests read in order. grant() must
 * run before a camera or album click for that click to open the camera or picker instead of a
 * permission request. The tests read Globle.imgMainImagePublic directly, since it is the field
 * through which the chosen bitmap reaches Edit_Image.
 */
package com.sylano.whatsappstickers;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Order matters, because assertArrayEquals compares this with the requested permissions
     * element by element.
     */
    private static final String[] PERMISSIONS = {CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowActivity screen;

    @Before
    public void start() {
        // Cleared so that the null check after an album cancel can only see a picture set in this
        // test.
        Globle.imgMainImagePublic = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        screen = shadowOf(activity);
    }

    private void grant() {
        // Granted on the application, so context.checkPermission, which ContextCompat here
        // forwards to, answers granted for all three.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startsWithItsButtonsAndTheBanner() {
        for (int id : new int[] {R.id.btnCamera, R.id.btnAlbum, R.id.btnShareApp, R.id.btnAppMore}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        // Robolectric starts with a connected network, so the app takes its online path and keeps
        // the banner shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.AdViewBottom).getVisibility());
    }

    @Test
    public void shareAppSendsThePlayStoreLink() {
        click(R.id.btnShareApp);
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.sylano.whatsappstickers",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        click(R.id.btnAppMore);
        Intent intent = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void withoutPermissionsBothButtonsAskAndADenialAsksAgainOnNo() {
        for (int id : new int[] {R.id.btnCamera, R.id.btnAlbum}) {
            click(id);
            PermissionsRequest request = screen.getLastRequestedPermission();
            // 11 is the code the test expects for this request; onRequestPermissionsResult below
            // answers with the same code.
            assertEquals(11, request.requestCode);
            assertArrayEquals(PERMISSIONS, request.requestedPermissions);
            // The framework starts the system permission screen for each request; draining those
            // intents also checks that neither button opened the camera or the picker without
            // permission.
            for (Intent started; (started = screen.getNextStartedActivity()) != null; ) {
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
            }
        }
        PermissionsRequest asked = screen.getLastRequestedPermission();
        // Marks the camera permission as one that may be asked about again, the case the test
        // expects to lead to the dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(11, PERMISSIONS, new int[] {denied, denied, denied});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Denide permissions ?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a message on the main looper, so idle() runs
        // the click handler before the new request is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // A different request object proves that a second request was made, with the same three
        // permissions.
        assertNotSame(asked, screen.getLastRequestedPermission());
        assertArrayEquals(PERMISSIONS, screen.getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void cameraPictureOpensTheEditorUprightAtHeight1000AndIsDeletedOnClose() throws Exception {
        grant();
        click(R.id.btnCamera);
        ShadowActivity.IntentForResult capture = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera app's part: a 200x100 picture taken with the phone turned by 90 degrees
        File picture = takePicture(capture);
        // The JPEG from takePicture has no orientation tag; adding ORIENTATION_ROTATE_90 makes
        // Camera turn it by 90 degrees when it reads the picture back.
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Data is null, since the picture was written to EXTRA_OUTPUT; the request code comes from
        // the matching startActivityForResult.
        screen.receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent editor = screen.getNextStartedActivity();
        assertEquals(Edit_Image.class.getName(), editor.getComponent().getClassName());
        // Worked through: the 200x100 picture turned by 90 degrees is 100x200, and scaling to
        // height 1000 gives width 100*1000/200 = 500, as Camera.getCameraBitmap computes for an
        // image height of 1000.
        assertEquals(500, Globle.imgMainImagePublic.getWidth());
        assertEquals(1000, Globle.imgMainImagePublic.getHeight());
        Edit_Image edit = Robolectric.buildActivity(Edit_Image.class, editor).setup().get();
        ImageView shown = edit.findViewById(R.id.imgMainImage);
        // The same object, so the editor shows the bitmap handed over through Globle, not a
        // decoded copy.
        assertSame(Globle.imgMainImagePublic, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        // Destroying the activity is expected to delete the picture file that Camera wrote.
        controller.pause().stop().destroy();
        assertFalse(picture.exists());
    }

    /**
     * The result reaches a new activity, so the picture's file and the request code must survive
     * the recreation; Camera keeps its file field when serialized, and readResolve writes its
     * request code back into REQUEST_TAKE_PHOTO.
     */
    @Test
    public void cameraPictureOpensTheEditorWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        grant();
        click(R.id.btnCamera);
        ShadowActivity.IntentForResult capture = screen.getNextStartedActivityForResult();
        takePicture(capture);
        // recreate() returns the controller, now holding the new activity, whose shadow takes the
        // result.
        screen = shadowOf(controller.recreate().get());
        screen.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Edit_Image.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }

    /** Writes a 200x100 picture where the capture intent asks, as the camera app would. */
    private static File takePicture(ShadowActivity.IntentForResult capture) throws IOException {
        // The file Uri that Camera.takePicture put in EXTRA_OUTPUT, so the picture lands where
        // Camera will read it.
        File picture = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    @Test
    public void cameraWithoutAPictureShowsAToast() {
        grant();
        click(R.id.btnCamera);
        // No file is written, so decodeFile gives null, getCameraBitmap returns null, and the app
        // shows the toast instead of opening the editor.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Picture not taken!", ShadowToast.getTextOfLatestToast());
        // the camera is still the last screen started: no editor
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, screen.getNextStartedActivity().getAction());
    }

    @Test
    public void albumPictureOpensTheEditorAndACancelOpensNothing() {
        grant();
        click(R.id.btnAlbum);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(MainActivity.SELECT_FILE, pick.requestCode);
        // The album button starts a chooser that wraps the pick intent, so the pick intent is read
        // back through EXTRA_INTENT.
        Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());

        Intent chosen = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        // A canceled result is ignored even with data attached: the next started activity is still
        // the chooser, and no bitmap is set.
        screen.receiveResult(pick.intent, Activity.RESULT_CANCELED, chosen);
        assertEquals(Intent.ACTION_CHOOSER, screen.getNextStartedActivity().getAction());
        assertNull(Globle.imgMainImagePublic);

        screen.receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        assertEquals(Edit_Image.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        // In Robolectric, a content Uri with no real image behind it decodes to a default
        // 100-pixel-wide bitmap, so this shows that the chosen Uri was decoded and handed over.
        assertEquals(100, Globle.imgMainImagePublic.getWidth());
    }
}
