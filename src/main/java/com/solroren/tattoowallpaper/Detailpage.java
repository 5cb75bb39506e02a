/*
 * Shows one wallpaper photo full screen with pinch zoom, and lets the user like it, save it to the
 * gallery or to a folder on external storage, or share its URL through other apps. onCreate reads
 * the theme colour and user id from shared preferences and the image id, URL, position and count
 * from the launching intent, then fills the view pager, wires every button and starts two
 * background requests. Each AsyncTask inner class runs one blocking HTTP helper that calls a path
 * under the COMMON_URL string resource, with the image id and user id as query parameters. The
 * like status that one task stores in a field is read both by that task's onPostExecute and by the
 * heart button's listener, to pick the heart tint and decide whether to send a like.
 */
package com.solroren.tattoowallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launched with the string extras "Id", "isFav", "Position", "Photo" and "ArraySize". The activity
 * relies on all of them, but only a bad or missing "Position" is handled, by leaving the index at
 * 0.
 */
public class Detailpage extends Activity {
    /**
     * Zero-based index parsed from the "Position" extra, shown one-based in the header, so "4"
     * displays as "5 of N".
     */
    int myPosition;
    /**
     * Views handed to the pager adapter; onCreate's loop adds one TouchImageView showing PhotoUrl.
     */
    List<ImageView> images;
    /**
     * Filled with id and photo pairs from the share response and emptied by getImageviewMe; both
     * run on background threads.
     */
    ArrayList<ImageGeterSeter> arrImageList;
    /**
     * strId and strRegisterId are sent with every server request as image_id and user_id.
     * StatusImageLikeorNot holds the server's "status" text and stays null until a like check
     * succeeds; the heart listener also sets it to "True".
     */
    String strId, isFav, PhotoUrl, StatusImageLikeorNot, strRegisterId;
    Button btnBack;
    ImageView btnFavorite, btnDownload;
    Bitmap WallpeaparBitmap;
    TextView buttonGallery;
    Button btnShare;
    RelativeLayout relHeader;
    View shareLayout;
    RelativeLayout relScreen;
    /**
     * The last tint filter put on the heart, replaced on each themed tint.
     */
    ColorFilter cf;
    TextView txtHeader;
    /**
     * Colour string read from the "Color" preference. When null, black is used for the heart tint
     * and the share panel, and the header keeps its layout colour.
     */
    String myTheme;
    /**
     * Typeface loaded once in onCreate and reused for the header and all five share panel buttons.
     */
    Typeface tf;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * answer.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is measured without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Private preferences file with the keys "Color" for the theme and "RegisterId" for the
        // user id that goes into server requests.
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        myTheme = prefs.getString("Color", null);
        strRegisterId = prefs.getString("RegisterId", null);
        Log.d("myRegisterIdDetail", "" + strRegisterId);
        // Must run before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_detailpage);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
        relScreen = (RelativeLayout) findViewById(R.id.relScreen);
        relHeader = (RelativeLayout) findViewById(R.id.relHeader);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // stored theme has to be a valid colour string.
        if (myTheme != null) {
            relHeader.setBackgroundColor(Color.parseColor(myTheme));
        }
        // The permission request is asynchronous: onCreate keeps going and wires everything
        // whatever the answer, which arrives later in onRequestPermissionsResult.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }
        btnFavorite = (ImageView) findViewById(R.id.btnFavourite);
        btnDownload = (ImageView) findViewById(R.id.btnDownload);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnShare = (Button) findViewById(R.id.btnShare);
        // The cast result fits the TextView field because Button extends TextView; this view is
        // the save-to-gallery control.
        buttonGallery = (Button) findViewById(R.id.button);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setTypeface(tf);
        // The download icon gets the tint that Util.changeImageColor returns for it, the same call
        // used for the heart below.
        btnDownload.setImageResource(R.drawable.offline);
        btnDownload.setColorFilter(Util.changeImageColor(btnDownload));
        // Every extra is read as a String; getStringExtra returns null for any extra the caller
        // left out.
        Intent iv = getIntent();
        strId = iv.getStringExtra("Id");
        Log.d("DtId", "" + strId);
        isFav = iv.getStringExtra("isFav");
        String Position = iv.getStringExtra("Position");
        Log.d("Position", "" + Position);
        PhotoUrl = iv.getStringExtra("Photo");
        String ArraySize = iv.getStringExtra("ArraySize");
        Log.d("ArraySize", "" + ArraySize);
        // Integer.parseInt throws NumberFormatException for a null or non-numeric extra, so a
        // missing "Position" leaves myPosition at 0.
        try {
            myPosition = Integer.parseInt(Position);
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }
        images = new ArrayList<ImageView>();
        arrImageList = new ArrayList<ImageGeterSeter>();
        // Position "2" with ArraySize "10" gives "3 of 10". A missing ArraySize is concatenated as
        // the text null.
        txtHeader.setText((myPosition + 1) + " of " + ArraySize);
        Log.d("WallpeaparBitmap", "" + WallpeaparBitmap);
        // The bound of 1 means a single page is built, showing the photo from the "Photo" extra.
        for (int i = 0; i < 1; i++) {
            TouchImageView img = new TouchImageView(this);
            // Lets the user zoom up to eight times the fitted size.
            img.setMaxZoom(8f);
            img.fixTrans();
            // Picasso loads asynchronously, so the placeholder shows until the photo arrives, and
            // the view can be added to the pager right away.
            Picasso.with(this)
                    .load(PhotoUrl)
                    .placeholder(R.drawable.defalt_img)
                    .into(img);
            images.add(img);
        }
        // Starting state of the heart: the like icon with the default tint. getImageLikeOrNot may
        // recolour it once the server answers.
        btnFavorite.setImageResource(R.drawable.like);
        btnFavorite.setColorFilter(Util.changeImageColor(btnFavorite));
        Log.d("Size", "" + images.size());
        // The like check runs while the rest of onCreate continues. A heart tap before it finishes
        // sees a null status and takes the not-liked path.
        new getImageLikeOrNot().execute();
        ImagePagerAdapter pageradapter = new ImagePagerAdapter(images);
        ViewPager viewpager = (ViewPager) findViewById(R.id.pager);
        viewpager.setAdapter(pageradapter);
        viewpager.setCurrentItem(myPosition);
        Log.d("Size1", "" + images.size());
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A detached, hidden ImageView is the Picasso target, so the bitmap can be read
                // back in onSuccess without touching the visible page.
                final ImageView imageView = new ImageView(Detailpage.this);
                imageView.setVisibility(View.GONE);
                Picasso.with(Detailpage.this)
                        .load(PhotoUrl)
                        .placeholder(R.drawable.defalt_img)
                        .into(imageView, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {
                                // This runs once Picasso has put the photo in the view, so the
                                // drawable is the photo's and not the placeholder. A photo that
                                // fails to load saves nothing.
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                // Picasso's drawable extends BitmapDrawable, so this cast yields
                                // the decoded bitmap.
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                Log.d("bitmap", "" + bitmap);
                                // The name is random in 0 to 9999, for example 427 gives
                                // "Image-427.jpg", so two saves can end up with the same title.
                                Random generator = new Random();
                                int n = generator.nextInt(10000);
                                String fname = "Image-" + n + ".jpg";
                                // The file name is used as the title and the description is empty.
                                // The toast is shown only when the store returns the image's URL.
                                if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fname,
                                        "") == null) return;
                                Toast.makeText(Detailpage.this, "Image is saved in your photo gallery successfully.", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
        // Reports the view to the server. Nothing in the interface waits on or uses the answer.
        new getMostViewImage().execute();
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d("Button", "" + StatusImageLikeorNot);
                // A null status, meaning the check has not finished or failed, is handled like
                // "False": the heart is tinted and a like is sent. "True" or any other value does
                // nothing here, so an image already liked cannot be unliked from this button. After
                // sending, the status reads "True", so further taps send no more likes.
                if (StatusImageLikeorNot != null) {
                    if (StatusImageLikeorNot.equals("False")) {
                        // The tint is chosen by matching the theme string against the listed
                        // values. A theme outside the list leaves the heart's tint as it was, and
                        // no theme gives black.
                        if (myTheme != null) {
                            if (myTheme.equals("#f7412c")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#f7412c"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#ec1562")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#9e1cb4")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#9e1cb4"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#6733bb")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#6733bb"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#3d4eb8")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#3d4eb8"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#1294f6")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#1294f6"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#00bcd7")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#00bcd7"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#009788")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#009788"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#48b14c")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#48b14c"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#89c541")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#89c541"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#fec200")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#fec200"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#ff9900")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#ff9900"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#ff5608")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#ff5608"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#7b5548")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#7b5548"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#607d8d")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#607d8d"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#383737")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#383737"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            } else if (myTheme.equals("#000000")) {
                                cf = new PorterDuffColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                                btnFavorite.setColorFilter(cf);
                            }
                        } else {
                            cf = new PorterDuffColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        }
                        // The like is sent in the background and the status is flipped at once,
                        // without waiting for the server's answer.
                        new LikeUpdate().execute();
                        StatusImageLikeorNot = "True";
                    }
                } else {
                    // Same tint choice as the "False" branch, used here when the like check has
                    // not produced a status.
                    if (myTheme != null) {
                        if (myTheme.equals("#f7412c")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#f7412c"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#ec1562")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#9e1cb4")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#9e1cb4"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#6733bb")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#6733bb"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#3d4eb8")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#3d4eb8"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#1294f6")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#1294f6"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#00bcd7")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#00bcd7"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#009788")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#009788"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#48b14c")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#48b14c"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#89c541")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#89c541"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#fec200")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#fec200"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#ff9900")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#ff9900"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#ff5608")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#ff5608"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#7b5548")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#7b5548"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#607d8d")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#607d8d"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#383737")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#383737"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#000000")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        }
                    } else {
                        cf = new PorterDuffColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                        btnFavorite.setColorFilter(cf);
                    }
                    new LikeUpdate().execute();
                    StatusImageLikeorNot = "True";
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the activity below it in the back stack.
                Detailpage.this.finish();
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hidden-target approach as the gallery save: the bitmap is read only after
                // Picasso reports success.
                final ImageView imageView = new ImageView(Detailpage.this);
                imageView.setVisibility(View.GONE);
                // As in the gallery save, the photo is written once Picasso has loaded it.
                Picasso.with(Detailpage.this)
                        .load(PhotoUrl)
                        .placeholder(R.drawable.defalt_img)
                        .into(imageView, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                // Writes under a Wallpaper folder at the root of primary external
                                // storage, which needs the write permission asked for in onCreate.
                                // If that is refused, opening the stream throws and the catch
                                // below skips the toast.
                                String root = Environment.getExternalStorageDirectory().toString();
                                File myDir = new File(root + "/Wallpaper");
                                myDir.mkdirs();
                                Random generator = new Random();
                                int n = generator.nextInt(10000);
                                String fname = "Image-" + n + ".jpg";
                                File file = new File(myDir, fname);
                                // A file already present under the same random name is removed
                                // before writing.
                                if (file.exists()) file.delete();
                                try {
                                    FileOutputStream out = new FileOutputStream(file);
                                    // JPEG at quality 100, the highest setting, so the stored copy
                                    // loses as little as JPEG allows.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                Toast.makeText(Detailpage.this, "Image is saved successfully for offline use.", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The share panel layout is inflated and added to rl_infodialog on each tap of the
                // share button, and the container is made visible.
                RelativeLayout rl_dialoguser = (RelativeLayout) findViewById(R.id.rl_infodialog);
                rl_dialoguser.setVisibility(View.VISIBLE);
                shareLayout = getLayoutInflater().inflate(R.layout.sharefriend, rl_dialoguser, false);
                rl_dialoguser.addView(shareLayout);
                // These lookups go through shareLayout, so they find the buttons of the copy just
                // inflated and not of any earlier one.
                final Button btnFacebook = (Button) shareLayout.findViewById(R.id.btnFacebook);
                final Button btnEmail = (Button) shareLayout.findViewById(R.id.btnEmail);
                final Button btnMessage = (Button) shareLayout.findViewById(R.id.btnMessage);
                final Button btnTwitter = (Button) shareLayout.findViewById(R.id.btnTwitter);
                final Button btnExit = (Button) shareLayout.findViewById(R.id.btnExit);
                // Clearing the transformation method turns off the default all-caps rendering, so
                // the labels show as written in the layout.
                btnFacebook.setTransformationMethod(null);
                btnEmail.setTransformationMethod(null);
                btnMessage.setTransformationMethod(null);
                btnTwitter.setTransformationMethod(null);
                btnExit.setTransformationMethod(null);
                // One GradientDrawable instance backs all four share buttons, so a change to
                // gdShare shows on every one of them.
                GradientDrawable gdShare = new GradientDrawable();
                GradientDrawable gdExit = new GradientDrawable();
                // With a theme, the share buttons get a themed fill and a white border, and Exit
                // gets a white fill with a themed border and text. Without one, black takes the
                // theme's place and Exit's text colour is left as the layout sets it.
                if (myTheme != null) {
                    gdShare.setShape(GradientDrawable.RECTANGLE);
                    gdShare.setColor(Color.parseColor(myTheme));
                    gdShare.setStroke(1, Color.WHITE);
                    gdShare.setCornerRadius(1);
                    gdExit.setShape(GradientDrawable.RECTANGLE);
                    gdExit.setColor(Color.WHITE);
                    gdExit.setStroke(1, Color.parseColor(myTheme));
                    gdExit.setCornerRadius(5);
                    btnExit.setTextColor(Color.parseColor(myTheme));
                } else {
                    gdShare.setShape(GradientDrawable.RECTANGLE);
                    gdShare.setColor(Color.parseColor("#000000"));
                    gdShare.setStroke(1, Color.WHITE);
                    gdShare.setCornerRadius(1);
                    gdExit.setShape(GradientDrawable.RECTANGLE);
                    gdExit.setColor(Color.WHITE);
                    gdExit.setStroke(1, Color.parseColor("#000000"));
                    gdExit.setCornerRadius(5);
                }
                btnFacebook.setBackground(gdShare);
                btnEmail.setBackground(gdShare);
                btnMessage.setBackground(gdShare);
                btnTwitter.setBackground(gdShare);
                btnExit.setBackground(gdExit);
                btnFacebook.setTypeface(tf);
                btnEmail.setTypeface(tf);
                btnMessage.setTypeface(tf);
                btnTwitter.setTypeface(tf);
                btnExit.setTypeface(tf);
                btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The URL goes as plain text, and the installed handlers for that intent
                        // are scanned for a package whose name starts with com.facebook.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, PhotoUrl);
                        boolean facebookAppFound = false;
                        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                        for (ResolveInfo info : matches) {
                            // The first matching package wins. Lowercasing the name makes the
                            // prefix test ignore case.
                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook")) {
                                intent.setPackage(info.activityInfo.packageName);
                                facebookAppFound = true;
                                break;
                            }
                        }
                        // With no matching app, the web sharer is opened in a browser instead,
                        // with PhotoUrl appended to the query as it is.
                        if (!facebookAppFound) {
                            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + PhotoUrl;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                        }
                        startActivity(intent);
                        // Report the share to the server
                        new getMostShare().execute();
                    }
                });
                btnEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Targets the mail app's compose screen by explicit class. If that app
                            // is missing, startActivity throws and the catch falls back to
                            // sendEmail's chooser.
                            Intent gmail = new Intent(Intent.ACTION_VIEW);
                            gmail.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                            gmail.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            gmail.setData(Uri.parse(""));
                            gmail.putExtra(Intent.EXTRA_SUBJECT, "Wallpeapar template");
                            // Intent.setType clears any data set earlier, so the empty Uri set
                            // above does not reach the mail app.
                            gmail.setType("text/plain");
                            // Putting EXTRA_SUBJECT a second time replaces the first value, so the
                            // subject that goes out is this one.
                            gmail.putExtra(android.content.Intent.EXTRA_SUBJECT, "I used Wallpeapar template");
                            gmail.putExtra(android.content.Intent.EXTRA_TEXT, PhotoUrl);
                            startActivity(gmail);
                        } catch (Exception e) {
                            sendEmail();
                        }
                        // Report the share to the server
                        new getMostShare().execute();
                        // Sharing by mail closes the panel by removing the rl_back view from its
                        // parent.
                        View myView = findViewById(R.id.rl_back);
                        ViewGroup parent = (ViewGroup) myView.getParent();
                        parent.removeView(myView);
                    }
                });
                btnMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // From KitKat on, the default SMS app can be looked up, and the intent is
                        // pinned to it when one is set.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getApplication());
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("vnd.android-dir/mms-sms");
                            sendIntent.putExtra("sms_body", "Wallpeapar template\n" + PhotoUrl);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(PhotoUrl));
                            // This second setType replaces "vnd.android-dir/mms-sms", so the
                            // intent goes out as "image/png", with the URL as a Uri in
                            // EXTRA_STREAM.
                            sendIntent.setType("image/png");
                            // With no default SMS app, setPackage is skipped and the system
                            // chooses a handler for the image/png type.
                            if (defaultSmsPackageName != null) {
                                sendIntent.setPackage(defaultSmsPackageName);
                            }
                            startActivity(sendIntent);
                        } else {
                            // Before KitKat, ACTION_VIEW is used with the same extras. Here too,
                            // the second setType leaves the type as image/png.
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.setType("vnd.android-dir/mms-sms");
                            sendIntent.putExtra("sms_body", "Wallpeapar template\n" + PhotoUrl);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(PhotoUrl));
                            sendIntent.setType("image/png");
                            startActivity(sendIntent);
                        }
                        // Report the share to the server
                        new getMostShare().execute();
                        View myView = findViewById(R.id.rl_back);
                        ViewGroup parent = (ViewGroup) myView.getParent();
                        parent.removeView(myView);
                    }
                });
                btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, PhotoUrl);
                            intent.setType("text/plain");
                            intent.setType("image/*");
                            intent.setPackage("com.twitter.android");
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(Detailpage.this, "Twitter not install", Toast.LENGTH_LONG).show();
                        }
                        // Report the share to the server
                        new getMostShare().execute();
                        View myView = findViewById(R.id.rl_back);
                        ViewGroup parent = (ViewGroup) myView.getParent();
                        parent.removeView(myView);
                    }
                });
                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Exit only closes the panel and reports nothing to the server.
                        View myView = findViewById(R.id.rl_back);
                        ViewGroup parent = (ViewGroup) myView.getParent();
                        parent.removeView(myView);
                    }
                });
            }
        });
    }

    /**
     * Queues a system download of url over Wi-Fi or mobile data but not while roaming. Every call
     * targets the same public path, /Wallpaper/fileName.jpg.
     */
    public void downloadFile(String url) {
        // Creates the Wallpaper folder first if it is missing.
        File direct = new File(Environment.getExternalStorageDirectory()
                + "/Wallpaper");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        DownloadManager mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        // Wi-Fi and mobile data are allowed but roaming is not, so a roaming device holds the
        // download until it is back on an allowed network. The title and description appear in the
        // system download notification.
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Demo")
                .setDescription("Something useful. No, really.")
                .setDestinationInExternalPublicDir("/Wallpaper", "fileName.jpg");
        mgr.enqueue(request);
    }

    /**
     * Returns null when the view's drawable is not a BitmapDrawable, which includes a view with no
     * drawable. Otherwise it writes the bitmap as PNG to the app's own pictures folder, named for
     * example share_image_1700000000000.png after the current time, and returns a file Uri. A
     * write failure prints the trace and returns null.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the app's external pictures directory
        Uri bmpUri = null;
        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * doInBackground runs getImageLike on a worker thread. onPostExecute then runs on the UI
     * thread, where the heart can safely be recoloured from the status that call stored.
     */
    public class getImageLikeOrNot extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... ges) {
            getImageLike();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("Button1", "" + StatusImageLikeorNot);
            // A null status, from a failed request or a missing key, leaves the heart as onCreate
            // set it.
            if (StatusImageLikeorNot != null) {
                if (StatusImageLikeorNot.equals("True")) {
                    if (myTheme != null) {
                        // Same theme-to-tint matching as in the heart listener, applied when the
                        // server says the image is already liked.
                        if (myTheme.equals("#f7412c")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#f7412c"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#ec1562")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#9e1cb4")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#9e1cb4"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#6733bb")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#6733bb"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#3d4eb8")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#3d4eb8"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#1294f6")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#1294f6"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#00bcd7")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#00bcd7"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#009788")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#009788"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#48b14c")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#48b14c"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#89c541")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#89c541"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#fec200")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#fec200"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#ff9900")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#ff9900"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#ff5608")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#ff5608"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#7b5548")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#7b5548"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#607d8d")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#607d8d"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#383737")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#383737"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        } else if (myTheme.equals("#000000")) {
                            cf = new PorterDuffColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                            btnFavorite.setColorFilter(cf);
                        }
                    } else {
                        cf = new PorterDuffColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                        btnFavorite.setColorFilter(cf);
                    }
                } else if (StatusImageLikeorNot.equals("False")) {
                    // "False" resets the heart to the plain like icon with the default tint. Any
                    // other text changes nothing.
                    btnFavorite.setImageResource(R.drawable.like);
                    btnFavorite.setColorFilter(Util.changeImageColor(btnFavorite));
                }
            }
        }
    }

    /**
     * Empties arrImageList, then calls the image view endpoint. The reply is parsed only to check
     * that it is JSON and to log it. Every failure is printed, or silently dropped for a
     * NullPointerException, and never reaches the caller.
     */
    private void getImageviewMe() {
        arrImageList.clear();
        try {
            // The ids are appended to the query as they are, without URL encoding.
            URL hp = new URL(getString(R.string.COMMON_URL) + "/apicontrollers/imageview.php?image_id=" + strId + "&user_id=" + strRegisterId);
            Log.d("hp", "" + hp);
            URLConnection hpCon = hp.openConnection();
            hpCon.connect();
            InputStream input = hpCon.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(input));
            // Lines are joined with no separator. JSON allows line breaks only as whitespace
            // between tokens, so the parse result is the same.
            String x = r.readLine();
            String total = "";
            while (x != null) {
                total += x;
                x = r.readLine();
            }
            r.close();
            JSONObject jObject = new JSONObject(total);
            Log.d("Object", "" + jObject);
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Runs getImageviewMe off the UI thread. It is started once from onCreate and nothing waits
     * for it.
     */
    public class getMostViewImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... ges) {
            getImageviewMe();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Expects a reply such as {"List_Photo":[{"id":"7","photo":"a.jpg"}]}, which appends one entry
     * with id "7" to arrImageList. A missing key throws JSONException part way through, and
     * entries already appended stay in the list.
     */
    private void getMostImageShare() {
        try {
            URL hp = new URL(getString(R.string.COMMON_URL) + "/apicontrollers/shareimage.php?image_id=" + strId + "&user_id=" + strRegisterId);
            Log.d("hp", "" + hp);
            URLConnection hpCon = hp.openConnection();
            hpCon.connect();
            InputStream input = hpCon.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(input));
            String x = r.readLine();
            String total = "";
            while (x != null) {
                total += x;
                x = r.readLine();
            }
            r.close();
            JSONObject jObject = new JSONObject(total);
            Log.d("Object", "" + jObject);
            JSONArray j = jObject.getJSONArray("List_Photo");
            for (int i = 0; i < j.length(); i++) {
                JSONObject Obj = j.getJSONObject(i);
                ImageGeterSeter temp = new ImageGeterSeter();
                temp.setId(Obj.getString("id"));
                temp.setPhoto(Obj.getString("photo"));
                arrImageList.add(temp);
            }
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Runs getMostImageShare off the UI thread. The Facebook, email, message and Twitter buttons
     * start it; Exit does not.
     */
    public class getMostShare extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... ges) {
            getMostImageShare();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Stores the reply's "status" text in StatusImageLikeorNot. On any failure the field keeps its
     * previous value. AsyncTask makes this write visible to onPostExecute, which reads it next.
     */
    private void getImageLike() {
        try {
            URL hp = new URL(getString(R.string.COMMON_URL) + "/apicontrollers/checklikeimage.php?image_id=" + strId + "&user_id=" + strRegisterId);
            Log.d("hp", "" + hp);
            URLConnection hpCon = hp.openConnection();
            hpCon.connect();
            InputStream input = hpCon.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(input));
            String x = r.readLine();
            String total = "";
            while (x != null) {
                total += x;
                x = r.readLine();
            }
            r.close();
            JSONObject jObject = new JSONObject(total);
            Log.d("Object", "" + jObject);
            // Android's getString turns a non-string value into text, so a JSON true arrives as
            // "true". Callers compare against "True" and "False" with exact case.
            StatusImageLikeorNot = jObject.getString("status");
            Log.d("Status", "" + StatusImageLikeorNot);
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Fallback used when the mail app's compose screen cannot be started: a chooser over apps that
     * accept message/rfc822. If nothing can handle it, the exception is swallowed and nothing
     * appears.
     */
    private void sendEmail() {
        String recipient = "";
        String subject = "Wallpeapar template";
        String[] toArr = {recipient};
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(android.content.Intent.EXTRA_TEXT, "I used Wallpeapar template");
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            startActivity(Intent.createChooser(email, ""));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * Sends the like off the UI thread. The heart listener starts one per tap that takes a like
     * path.
     */
    public class LikeUpdate extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... ges) {
            getLikeUpdate();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Calls the like endpoint and expects a "GalleryDetail" object with an "id", which is read and
     * logged. A reply without it throws JSONException, which is printed, and the like is still
     * counted as sent.
     */
    private void getLikeUpdate() {
        try {
            URL hp = new URL(getString(R.string.COMMON_URL) + "/apicontrollers/likeimage.php?image_id=" + strId + "&user_id=" + strRegisterId);
            Log.d("URL", "" + hp);
            URLConnection hpCon = hp.openConnection();
            hpCon.connect();
            InputStream input = hpCon.getInputStream();
            Log.d("input", "" + input);
            BufferedReader r = new BufferedReader(new InputStreamReader(input));
            String x = r.readLine();
            String total = "";
            while (x != null) {
                total += x;
                x = r.readLine();
            }
            r.close();
            Log.d("URL", "" + total);
            JSONObject jObject = new JSONObject(total);
            Log.d("Object", "" + jObject);
            JSONObject newJObject = jObject.getJSONObject("GalleryDetail");
            UserGeterSeter temp = new UserGeterSeter();
            temp.setId(newJObject.getString("id"));
            Log.d("LikeID", "" + newJObject.getString("id"));
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Only the storage request code is handled. A refusal shows a long toast and the activity
     * stays open, so a later save to the Wallpaper folder fails inside its catch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // grantResults is empty when the permission dialog is dismissed without an answer,
                // which is treated the same as a refusal.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }
}
