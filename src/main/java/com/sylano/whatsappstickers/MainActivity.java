/*
 * Home screen that gets a picture by camera or gallery, decodes it into the shared static
 * Globle.imgMainImagePublic and then opens the Edit_Image screen, so the bitmap travels through
 * that static field and not through intent extras. Both picture paths first check three runtime
 * permissions (camera, read and write storage) and, if any is missing, request all three together
 * under request code 11. On every resume, when Utils.isOnline reports a connection, it loads a
 * bottom banner ad and starts a background task that downloads a JSON list of apps and shows it in
 * a horizontal RecyclerView. Two buttons share a Play Store link to this app or open a developer
 * page in the store.
 */
package com.sylano.whatsappstickers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built anew on each camera tap; onSaveInstanceState stores it and onCreate restores it, so
     * onActivityResult can still read the photo after the activity has been recreated.
     */
    private Camera camera;
    /**
     * Set to the current instance in onCreate; the static checkPermission reads it, so that method
     * must not run before onCreate has run.
     */
    public static Context context;
    ImageButton btnAlbum, btnCamera, btnAppMore, btnShareApp, btnMyWork;
    String ASSET_SELECT_FOLDER = "Invoice";
    private Uri filePath, tempUri;
    /**
     * Request code of the gallery chooser; onActivityResult picks the gallery branch by this
     * value.
     */
    protected static final int SELECT_FILE = 222;

    File file1;
    File imagefile;
    Path path;
    String fileName;
    RecyclerView recycleApp;
    NativeExpressAdView adView;
    AdView adViewTop, adViewBottom;
    AdRequest adRequest;
    ProgressBar progressBarIcon;
    /**
     * Filled by GetAppdetails.onPostExecute on the UI thread and read by RecycleAdapter; it stays
     * null until a response body has been parsed at least once.
     */
    ArrayList<HashMap<String, String>> appDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first start there is no saved state, so camera is null until the user taps the
        // camera button.
        camera = savedInstanceState == null ? null : (Camera) savedInstanceState.getSerializable("camera");
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        // initDefine must run before initAction, because the listeners are set on the views it
        // looks up.
        initDefine();
        initAction();
        if (Utils.isOnline(context)) {
            adRequest = new AdRequest.Builder().build();
            adViewBottom.loadAd(adRequest);
            adViewBottom.setVisibility(View.VISIBLE);

            adViewBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onResume, so the ad and the app list are requested again each time the screen
     * comes back; when offline it only shows the NoInternet view and leaves the list as it was.
     */
    public void getAppdetails() {
        if (Utils.isOnline(context)) {
            adRequest = new AdRequest.Builder().build();
            adViewBottom.loadAd(adRequest);
            adViewBottom.setVisibility(View.VISIBLE);
            adViewBottom.setVisibility(View.VISIBLE);
            // The task downloads off the UI thread; the list is filled later in its onPostExecute,
            // not when this call returns.
            new GetAppdetails().execute();
            recycleApp.setVisibility(View.VISIBLE);
            findViewById(R.id.NoInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.NoInternet).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relies on setContentView having run first, otherwise the findViewById lookups return null.
     */
    public void initDefine() {
        btnCamera =findViewById(R.id.btnCamera);
        btnAlbum =findViewById(R.id.btnAlbum);
        adViewBottom = findViewById(R.id.AdViewBottom);
        btnShareApp = findViewById(R.id.btnShareApp);
        btnAppMore = findViewById(R.id.btnAppMore);
        recycleApp=findViewById(R.id.recycleApp);
        progressBarIcon=findViewById(R.id.progressIcon);

    }

    public void initAction() {
        btnCamera.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnShareApp.setOnClickListener(this);
        btnAppMore.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAppdetails();
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by comparing the clicked view with the stored references.
        if (view == btnCamera)
        {
            // Without all three permissions nothing is opened; after granting, the user has to tap
            // again, since the permission result does not restart the action.
            if(checkPermission())
            {
            // Each shot gets a new name from the current time in milliseconds, is saved as JPEG
            // with compression 75 and height 1000 in the "pics" directory, with orientation
            // correction turned on.
            camera=new Camera.Builder()
                    .resetToCorrectOrientation(true)
                    .setTakePhotoRequestCode(1)
                    .setDirectory("pics")
                    .setName("pic_" + System.currentTimeMillis())
                    .setImageFormat("jpeg")
                    .setCompression(75)
                    .setImageHeight(1000)
                    .build(this);

            try {
                // If the camera cannot start, the exception is caught and a toast is shown instead
                // of leaving the screen.
                camera.takePicture();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Camera not available!", Toast.LENGTH_SHORT).show();

            }
            }
            else
            {
                requestPermission();
            }

        }
        else if (view == btnAlbum)
        {
            if(checkPermission())
            {
                // Opens a picker for external images inside a chooser; the result comes back to
                // onActivityResult under SELECT_FILE.
                Intent intent = new Intent(
                        Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("output", 100);
                startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_FILE);
            }
            else
            {
                requestPermission();
            }
        }
        else if (view == btnShareApp)
        {
            ShareAppLink();
        }
        else if (view == btnAppMore)
        {
            // Opens the developer's store page in whatever app handles ACTION_VIEW for that URL.
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Developer&hl=en");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // One intent is shared by all branches; each branch that succeeds starts it after storing
        // the bitmap in Globle.imgMainImagePublic.
        Intent intent = new Intent(MainActivity.this, Edit_Image.class);
        // A cancelled result loads nothing.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == SELECT_FILE) {
                if (imageReturnedIntent != null) {
                    Uri selectedImageUri = imageReturnedIntent.getData();
                    try {
                        // If decoding fails, the editor is not opened.
                        Globle.imgMainImagePublic = MediaStore.Images.Media.getBitmap(getContentResolver(),selectedImageUri);
                        startActivity(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestCode == 0) {
                try {
                    // Decodes the image at tempUri, then removes a file called fileName plus
                    // ".jpg" from the public Pictures folder, but only if it exists, is a regular
                    // file and is writable, before opening the editor.
                    Globle.imgMainImagePublic = MediaStore.Images.Media.getBitmap(getContentResolver(),tempUri);
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),fileName + ".jpg");
                    if (file.exists() && file.isFile()) {
                        if (file.canWrite()) {
                            file.delete();
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                        }
                    }
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // Checked on its own and not as an else-if, so this test also runs after the branches
            // above.
            if (requestCode == Camera.REQUEST_TAKE_PHOTO)
            {
                // Here camera is the instance built in onClick, kept across a recreation by
                // onSaveInstanceState.
                Bitmap cameraBitmap = camera.getCameraBitmap();
                // A null bitmap means no picture came back; the user sees a toast and the editor
                // is not opened.
                if (cameraBitmap != null) {
                    Globle.imgMainImagePublic = cameraBitmap;
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "Picture not taken!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Camera is Serializable, as putSerializable requires, which is how the instance survives
        // recreation.
        outState.putSerializable("camera", camera);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // camera is null if the camera was never used; the catch absorbs the resulting
            // exception. A recreated screen keeps the picture for its next instance.
            if (!isChangingConfigurations()) camera.deleteImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessageOKCancel(String message,
                                     DialogInterface.OnClickListener okListener) {
        // The button labelled NO is the positive one and runs okListener; YES only closes the
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle("Denide permissions ?")
                .setMessage(message)
                .setPositiveButton("NO", okListener)
                .setNegativeButton("YES", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 11 matches the request code used by requestPermission and by the dialog's re-request.
        switch (requestCode) {
            case 11:
                if (grantResults.length > 0) {
                    // The result indexes follow the order of the request array: camera, read
                    // storage, write storage.
                    boolean cameraGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean writeGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    // When everything is granted nothing further happens here; the user taps the
                    // button again.
                    if (cameraGranted && readGranted && writeGranted) {

                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Asks again only when Android reports a rationale should be shown for
                            // the camera permission; otherwise the denial is left as it is.
                            if (shouldShowRequestPermissionRationale(CAMERA)) {
                                showMessageOKCancel("Are You sure to denide this permission ?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // Requests the same three permissions under the same
                                                    // code, so the answer returns to this method.
                                                    requestPermissions(new String[]{CAMERA,READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 11);
                                                }
                                            }
                                        });
                                return;
                            }


                        }
                        break;
                    }
                }
        }
    }

    /**
     * True only when all three permissions are granted; any single missing one gives false.
     */
    public static  boolean checkPermission(){
        int result1 = ContextCompat.checkSelfPermission(context, CAMERA);
        int result2 = ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;

    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{CAMERA,READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 11);
    }

    public void ShareAppLink() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The store link is built from this app's package name, so it needs no constant.
        String link = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
    }

    /**
     * An inner class that reads the outer appDetailsList directly; a new adapter is set after each
     * fetch and not notified of changes.
     */
    class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtAppName, txtLink;
            ImageView appIcon;

            public MyViewHolder(View view) {
                super(view);
                txtAppName = view.findViewById(R.id.txtAppName);
                appIcon = view.findViewById(R.id.appIcon);
                txtLink = view.findViewById(R.id.txtLink);
            }
        }

        Context context;
        int selectedPosition = -1;

        public RecycleAdapter(Context context) {
            this.context = context;

        }

        @Override
        public RecycleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_layout, parent, false);
            return new RecycleAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecycleAdapter.MyViewHolder holder, final int position) {
            // Glide loads the icon from the URL stored under "app_image".
            Glide.with(context)
                    .load(appDetailsList.get(position).get("app_image"))
                    .into(holder.appIcon);
            String appName = appDetailsList.get(position).get("app_name");
            // Names of ten or more characters become their first ten plus "..."; for example
            // "Photo Editor Pro" (16) shows as "Photo Edit...", while "Stickers" (8) is shown
            // unchanged.
            if (appName.length() >= 10) {
                String shortName = appName.substring(0, Math.min(appName.length(), 10));
                holder.txtAppName.setText(shortName + "...");
            } else {
                holder.txtAppName.setText(appDetailsList.get(position).get("app_name"));
            }
            holder.txtLink.setText(appDetailsList.get(position).get("app_link"));
            // position is captured at bind time, so a tap opens the "app_link" of that row via
            // ACTION_VIEW.
            holder.appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(appDetailsList.get(position).get("app_link"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // the list stays unset when the app list could not be parsed
            return appDetailsList == null ? 0 : appDetailsList.size();
        }
    }

    /**
     * doInBackground runs off the UI thread and stores the body in jsonString; onPostExecute runs
     * on the UI thread and turns it into the list.
     */
    class GetAppdetails extends AsyncTask
    {
        HttpClient httpClient;
        HttpUriRequest httpRequest;
        HttpResponse httpResponse;
        String jsonString;

        @Override
        protected Object doInBackground(Object[] params) {
            // Downloads from the URL in the share_app_url string resource.
            httpClient = new DefaultHttpClient();
            httpRequest = new HttpGet(getResources().getString(R.string.share_app_url));
            try {
                httpResponse = httpClient.execute(httpRequest);
                // On an IOException the text stays null, and onPostExecute then skips the list.
                jsonString = StreamUtils.convertToString(httpResponse.getEntity().getContent());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The connection manager is shut down after a success or after an IOException.
            httpClient.getConnectionManager().shutdown();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Only a received body is parsed; without one the old adapter, if any, is kept.
            if (jsonString != null) {
                try {
                    // Expects an object with an "app_list" array whose objects carry "app_name",
                    // "app_image" and "app_link"; optString stores an empty string for a missing
                    // key.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // The list is replaced before the array is read, so if "app_list" is missing
                    // it stays empty, and a failure partway keeps the entries read so far; if the
                    // text is not a JSON object, the old list stays.
                    appDetailsList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("app_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> appDetails = new HashMap<>();
                        JSONObject objAppList = jsonArray.getJSONObject(i);
                        appDetails.put("app_name", objAppList.optString("app_name"));
                        appDetails.put("app_image", objAppList.optString("app_image"));
                        appDetails.put("app_link", objAppList.optString("app_link"));
                        appDetailsList.add(appDetails);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so the view shows whatever was parsed, possibly
                // nothing.
                recycleApp.setAdapter(new RecycleAdapter(context));
                recycleApp.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }
        }
    }
}
