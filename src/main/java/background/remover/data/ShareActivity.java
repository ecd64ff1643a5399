/*
 * Shows the image saved at the file path passed in the "path" extra between two banner ads, and
 * offers share, store page, home and back buttons. The preview is decoded after layout, scaled to
 * screen width, and falls back to setImageURI if decoding fails. A save runs on a worker thread
 * under a progress dialog: saveWithoutWatermark builds a bitmap from AddBackgroundActivity's or
 * FeatherActivity's static bitmaps and writes it as PNG over path. When the dialog closes,
 * SaveDismissListener reads the worker's isSaved flag, shows a toast and reloads the preview.
 * imageBit is shared by the first load, the reload and onDestroy, which recycles it.
 */
package background.remover.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends Activity implements View.OnClickListener {
	String path;
	ImageView image;
	RelativeLayout tbg;
	LinearLayout lay_instructions, lay_helpFeedback;
	/**
	 * Request code for the email intent in sendEmail; onActivityResult matches it to hide the help
	 * and feedback layout when the mail app returns.
	 */
	private static final int OPEN_HELP_ACITIVITY = 2299;
	ImageButton home, more, share,removewatermark;

	/**
	 * Groups of three views that setTextSelected and setLayoutSelected loop over by index.
	 */
	View[] ImageArr = new View[3];
	RelativeLayout[] LayArr = new RelativeLayout[3];
	TextView[] TextArr = new TextView[3];
	TextView headertext;
	Typeface ttf;
	boolean ch = false;
	SharedPreferences pref,preferences, remove_ad_pref;
	private static final String MyPREFERENCES = "WatermarkPrefs";
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	/**
	 * Read from the "fromAddBackground" extra, default false; saveWithoutWatermark uses it to
	 * choose which static bitmap to save.
	 */
	private boolean fromAddBackground = false;
	private boolean isPNG = false;
	/**
	 * Written by the save worker thread and read by SaveDismissListener once the dialog closes;
	 * reset to false before each save, so a save that throws leaves it false.
	 */
	private boolean isSaved = false;
	LinearLayout li_first,li_end;
	GloblePref globlePref;
	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);
        globlePref = new GloblePref(this);
		li_first = findViewById(R.id.li_first);
		li_end = findViewById(R.id.li_end);
		// Two banners, one in the top container and one in the bottom, both using the unit id
		// stored in GloblePref; the id is set before loadAd is called.
		AdView adView1 = new AdView(this);
		adView1.setAdSize(AdSize.BANNER);
		adView1.setAdUnitId(globlePref.getbanner_ad());
		li_first.addView(adView1);
		adView1.loadAd(new AdRequest.Builder().build());

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(globlePref.getbanner_ad());
		li_end.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		image = findViewById(R.id.image);
		tbg = findViewById(R.id.tbg);


		home = findViewById(R.id.btn_home);


		share = findViewById(R.id.btn_share);
		more = findViewById(R.id.btn_more);
		headertext = findViewById(R.id.headertext);


		ttf = Typeface.createFromAsset(getAssets(),
				"cinzel-decorative-bold.ttf");
		TextView toolbarTxt = findViewById(R.id.txt_toolbar);

		toolbarTxt.setTypeface(ttf);

		// editor and prefs both open the same "MY_PREFS_NAME" file.
		editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
		prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
		Intent intent = getIntent();
		// The same string is parsed as a Uri for the preview and opened as a File when saving and
		// sharing.
		path = intent.getStringExtra("path");
		fromAddBackground = intent.getBooleanExtra("fromAddBackground", false);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen width in pixels, the target size for the first resampled preview; final so the
		// posted Runnable can capture it.
		final int sw = displaymetrics.widthPixels;

		main_rel = findViewById(R.id.main_rel);
		// Load the preview once the layout is attached
		main_rel.post(new Runnable() {
			public void run() {
				try {
					// If resampling throws IOException, imageBit stays null and the else branch
					// below loads the image straight from the URI instead.
					imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path),ShareActivity.this,sw);
				} catch (IOException e) {
					e.printStackTrace();
				}
                if(imageBit != null) {
                    image.setImageBitmap(imageBit);
                    if (isPNG) {
                        ((ImageView) findViewById(R.id.tbg_img)).setImageBitmap(ImageUtils.getTiledBitmap(ShareActivity.this,R.drawable.tbg1,imageBit.getWidth(),imageBit.getHeight()));
                    }
                } else {
                    try {
                        image.setImageURI(Uri.parse(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
			}
		});

		// Back starts AddBackgroundActivity and leaves this activity on the stack; home returns to
		// MainActivity and finishes this one.
		findViewById(R.id.btn_back).setOnClickListener(
				new BackClickListener());
		home.setOnClickListener(new HomeClickListener());
		share.setOnClickListener(new ShareClickListener());
		more.setOnClickListener(new MoreClickListener());
	}


	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		}


	}

	@SuppressLint("WrongConstant")
	private void sendEmail()
	{


		// Builds a mailto URI with an empty cc, the app name as subject and email_msg as body,
		// each passed through Uri.encode so that spaces and punctuation fit in the query string.
		String mailto = "support@mail.example" +
				"?cc=" + "" +
				"&subject=" + Uri.encode(getResources()
				.getString(R.string.app_name)) +
				"&body=" + Uri
				.encode(getResources().getString(R.string.email_msg));

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse(mailto));


		try
		{
			// If no installed app handles ACTION_SENDTO, ActivityNotFoundException is caught and
			// the email_error toast is shown instead.
			startActivityForResult(emailIntent, OPEN_HELP_ACITIVITY);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(ShareActivity.this, getResources()
					.getString(R.string.email_error), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Colors the view whose id matches green1 and all others black1; for example, if the id
	 * matches TextArr[1], index 1 turns green and indexes 0 and 2 turn black.
	 */
	public void setTextSelected(int id) {
		for (int i = 0; i < TextArr.length; i++) {
			if (TextArr[i].getId() == id) {
				TextArr[i].setTextColor(ContextCompat.getColor(ShareActivity.this,R.color.green1));
			} else {
				TextArr[i].setTextColor(ContextCompat.getColor(ShareActivity.this,R.color.black1));
			}
		}
	}

	@SuppressLint("WrongConstant")
    public void setLayoutSelected(int id) {
		for (int i = 0; i < LayArr.length; i++) {
			
			if (LayArr[i].getId() == id){
				LayArr[i].setVisibility(View.VISIBLE);
			}else{

				LayArr[i].setVisibility(View.GONE);
			}
		}
	}

	 
	/**
	 * True only when an active network exists and reports itself connected; a null active network
	 * gives false.
	 */
	private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

	RelativeLayout main_rel;

	/**
	 * Current preview bitmap, replaced on reload after a save and recycled in onDestroy.
	 */
	Bitmap imageBit;
	/**
	 * Saving is started from onRewarded, the one caller of this method in the class.
	 */
	private void saveImageWithProgress() {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(
				ShareActivity.this, "", getString(R.string.save_image_),
				true);
		// Not cancelable, so the dialog closes, and SaveDismissListener runs, only when the worker
		// calls dismiss.
		ringProgressDialog.setCancelable(false);

		isSaved = false;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The one-second sleep keeps the dialog up after a fast save; any exception,
					// including one thrown by the save, is swallowed and isSaved stays false.
					isSaved = saveWithoutWatermark();
					Thread.sleep(1000);
				} catch (Exception e) {

				}
				// Dismissal triggers SaveDismissListener, which reports the outcome and reloads
				// the preview.
				ringProgressDialog.dismiss();

			}
		}).start();

		ringProgressDialog.setOnDismissListener(new SaveDismissListener());

	}

	/**
	 * Runs when the save dialog closes and turns isSaved into a success or error toast.
	 */
	class SaveDismissListener implements
			DialogInterface.OnDismissListener {

		@SuppressLint("WrongConstant")
		@Override
		public void onDismiss(DialogInterface dialog) {
			// On success the preview is reloaded from the written file. The previous preview's
			// width is the target size, or the screen's when the preview was loaded from the URI.
			if (isSaved) {
				// The success toast includes the saved file path.
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.saved)+" " + path,
						Toast.LENGTH_SHORT).show();
                try {
					imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path),ShareActivity.this,
							imageBit != null ? imageBit.getWidth() : getResources().getDisplayMetrics().widthPixels);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(imageBit != null) {
                    image.setImageBitmap(imageBit);
                } else {
                    try {
                        image.setImageURI(Uri.parse(path));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.error_on_save),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Returns false if masking runs out of memory or if writing the file fails. If resampling the
	 * original throws IOException, the unmasked feathered foreground is written instead, without
	 * the white background.
	 */
	private boolean saveWithoutWatermark() {
		Bitmap resultBit;
		if (fromAddBackground) {
			// Copied as mutable so that recycling resultBit after the write leaves the shared
			// static bitmap untouched.
			resultBit = AddBackgroundActivity.resultBitmap.copy(AddBackgroundActivity.resultBitmap.getConfig(), true);
		} else {
			Bitmap fgBitmap = FeatherActivity.bitmap.copy(FeatherActivity.bitmap.getConfig(), true);
			try {
				// Mask the original image with the feathered foreground and draw it on white
				Bitmap orgBitmap = ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri,ShareActivity.this,FeatherActivity.dimension);
				// The foreground is scaled to the original's size so the mask lines up pixel for
				// pixel; for example, a 400x300 foreground over an 800x600 original is scaled to
				// 800x600 first.
				fgBitmap = ImageUtils.bitmapmasking(orgBitmap, Bitmap.createScaledBitmap(fgBitmap,orgBitmap.getWidth(),orgBitmap.getHeight(),true));
				// The original is no longer needed once masked, so its pixel memory is freed
				// straight away.
				orgBitmap.recycle();

				resultBit = Bitmap.createBitmap(fgBitmap.getWidth(),fgBitmap.getHeight(),fgBitmap.getConfig());
				Canvas resultCanvas = new Canvas(resultBit);
				// White is drawn first, so it shows through wherever fgBitmap is transparent in
				// the saved PNG.
				resultCanvas.drawColor(Color.WHITE);
				resultCanvas.drawBitmap(fgBitmap, 0, 0, null);
			} catch (OutOfMemoryError e) {
				try  {
					e.printStackTrace();
					Log.i("texting", "In OutOfMemoryError " + e.getMessage());
					return false;
				} catch (Exception e1) {
					e1.printStackTrace();
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Fallback: the feathered foreground is saved as it is.
				resultBit = fgBitmap;
			}
		}

		// Overwrites the file at path; it is created first if it does not exist.
		File imageFile = new File(path);
		FileOutputStream fos = null;

		try {

			if (!imageFile.exists()) {
				imageFile.createNewFile();
			}
			fos = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			resultBit.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			resultBit.recycle();
			resultBit =null;
			// Asks the media scanner to index the file so gallery apps can see it.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(imageFile)));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// On any failure the stream is closed if it was opened, errors from close are
				// ignored, and false is returned.
				if (fos != null) fos.close();
			} catch (IOException e1) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Scales dp by densityDpi / 160; for example, 16 dp at 480 dpi gives 16 * 3 = 48 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			final ProgressDialog ringProgressDialog1 = ProgressDialog.show(
					ShareActivity.this, "", getString(R.string.plzwait),
					true);
			ringProgressDialog1.setCancelable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);

						File photofile = new File(path);

						shareIntent.setType("image/*");
						shareIntent
								.putExtra(
										Intent.EXTRA_SUBJECT,
										getResources()
												.getString(
														R.string.app_name));
						shareIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										getResources().getString(
												R.string.sharetext)
												+ " "
												+ getResources()
														.getString(
																R.string.app_name)
												+ ". "
												+ getResources()
														.getString(
																R.string.sharetext1) + "\n" + "https://play.google.com/store/apps/details?id=background.remover.data");

						shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(photofile));
						startActivity(Intent.createChooser(shareIntent,getString(R.string.shareusing)));
					} catch (Exception e) {

					}
					ringProgressDialog1.dismiss();
				}
			}).start();

			ringProgressDialog1
					.setOnDismissListener(new ShareDismissListener());

		}

		/**
		 * Does nothing when the share dialog closes.
		 */
		class ShareDismissListener implements DialogInterface.OnDismissListener {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so the layout is hidden however the email app returned.
		if (requestCode == OPEN_HELP_ACITIVITY)
		{
			lay_helpFeedback.setVisibility(LinearLayout.GONE);
		}
	}



	class MoreClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Opens the app's store listing with ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=background.remover.data"));
			startActivity(intent);

		}
	}




	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            startActivity(new Intent(ShareActivity.this, AddBackgroundActivity.class));
		}
	}




	class HomeClickListener implements View.OnClickListener {
		@SuppressLint("WrongConstant")
		@Override
		public void onClick(View v) {
			Intent homeintent = new Intent(getApplicationContext(), MainActivity.class);

			// With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity in the task is reused and
			// every activity above it is removed; this activity then finishes itself.
			homeintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			homeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(homeintent);
			ShareActivity.this.finish();
		}
	}






	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ch) {
			ch = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the preview's pixel memory and nulls the field so later null checks see it is
		// gone.
		if (imageBit != null) {
			imageBit.recycle();
			imageBit = null;
		}


		super.onDestroy();
	}

	public void onRewardedVideoAdClosed() {
		loadRewardedVideoAd();
	}

	/**
	 * A granted reward starts the save.
	 */
	public void onRewarded(RewardItem item) {
		saveImageWithProgress();
	}

	private void loadRewardedVideoAd() {
	}

	private void requestNewInterstitial() {
	}

	public void onRewardedVideoAdFailedToLoad(int i) {
	}

	public void onRewardedVideoAdLeftApplication() {
	}

	public void onRewardedVideoAdOpened() {
	}

	public void onRewardedVideoStarted() {
	}

	@Override
	public void onBackPressed() {

		// AddBackgroundActivity is started before the default handling finishes this activity.
		startActivity(new Intent(ShareActivity.this, AddBackgroundActivity.class));
		super.onBackPressed();
	}
}
