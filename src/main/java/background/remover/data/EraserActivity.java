/*
 * Loads an image picked elsewhere, scales and rotates it into a bounded bitmap, and lets the user
 * cut its background away on a DrawingView with Auto, Erase, Restore, Lasso and Zoom tools. Saving
 * the cut-out opens ImageEraser. onCreate wires ads, fonts and buttons, then posts StartImport a
 * second later; that tiles the first background and calls importImageFromUri, which decodes on a
 * worker thread through compressImage. When its progress dialog is dismissed, it either finishes
 * with an error or calls setImageBitmap to build the DrawingView, the green Restore layer and the
 * ShaderView. Until then the DrawingView field is null, so most handlers first call
 * refusedBeforeImport.
 */
package background.remover.data;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EraserActivity extends AppCompatActivity implements OnClickListener
{
	private final String MyPREFERENCES = "MyPrefs";
	private DrawingView dv;
	private ImageView greenLayer;
	/**
	 * importedBitmap is written by the import worker thread and read on the UI thread in
	 * setImageBitmap. That method runs only from the progress dialog's dismiss listener, after the
	 * thread has assigned the field.
	 */
	private Bitmap orgBitmap, importedBitmap = null;
	/**
	 * Set on save to the DrawingView's final bitmap; onDestroy recycles it.
	 */
	public Bitmap bitmap = null;
	private SeekBar offset_seekbar, offset_seekbar1, offset_seekbar2,
			radius_seekbar, threshold_seekbar;
	private RelativeLayout main_rel, rel_desc, rel_auto, rel_lasso,
			zoom_btn_rel, inside_cut_lay, outside_cut_lay, auto_btn_rel,
			erase_btn_rel, restore_btn_rel, lasso_btn_rel, rel_up_btns,
			rel_zoom, rel_color, rel_bw, rel_arrow_up, rel_down_btns,
			offset_seekbar_lay;
	/**
	 * btnArr and btnArr1 are parallel: indexes 0 to 4 are Auto, Erase, Restore, Lasso and Zoom in
	 * both. setSelected styles btnArr1[j] by the match found at btnArr[j], so the two fill orders
	 * in initUI must stay aligned.
	 */
	private View[] btnArr = new View[5];
	private View[] btnArr1 = new View[5];
	private TextView txt_desc, headertext, txt_undo, txt_redo;
	private Animation animSlideUp, animSlideDown, scale_anim;
	private ImageButton erase_btn, lasso_btn, zoom_btn, save_btn,
			btn_up, btn_bg, btn_brush, restore_btn;
	ImageButton auto_btn, undo_btn, redo_btn, back_btn;
	private LinearLayout rel_instr, lay_threshold_seek, lay_offset_seek,
			lay_lasso_cut;
	LinearLayout li_first, li_end;
	private RelativeLayout rel_instr1, rel_instr2, rel_down;
	private int width, height;
	/**
	 * isTutOpen selects the tutorial branches in the tool handlers, showButtonsLayout,
	 * SlideUpListener and the choice of action listener in setImageBitmap. showDialog is set on
	 * the import thread and read by the dismiss listener to choose between error and success.
	 */
	private boolean isTutOpen = true, showDialog = false;
	// becomes 1 once Auto has been used; Restore is only allowed after that
	int autoClicked = 0;
	/**
	 * Position in the background cycle kept by changeBG, from 1 to 6.
	 */
	public static int curBgType = 1;
	private ShaderView shaderView;
	private ImageView tbg_img;
	/**
	 * Refreshed by StartImport and by every changeBG branch, so it always comes from the same
	 * drawable last tiled into tbg_img.
	 */
	public static Bitmap bgCircleBit;
	SharedPreferences sharedpreferences;
	private RelativeLayout rel_seek_container;
	/**
	 * Rebuilt by each getGreenLayerBitmap call from the image resized to the screen width and
	 * reduced height, repeating in both directions.
	 */
	public static BitmapShader patternBMPshader;
	/**
	 * Holds the intent's image URI after import, then the MediaStore URI of the cut-out after each
	 * save.
	 */
	public static Uri selectedImageUri;
	Typeface ttf;
	GloblePref globlePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eraser);
		globlePref = new GloblePref(this);

		li_first = findViewById(R.id.li_first);
		li_end = findViewById(R.id.li_end);

		// Both banners use the same unit id from GloblePref and go into the top and bottom
		// containers li_first and li_end.
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(globlePref.getbanner_ad());
		li_first.addView(adView);


		adView.loadAd(new AdRequest.Builder().build());

		AdView adView2 = new AdView(this);
		adView2.setAdSize(AdSize.BANNER);
		adView2.setAdUnitId(globlePref.getbanner_ad());
		li_end.addView(adView2);

		adView2.loadAd(new AdRequest.Builder().build());
		scale_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);

		ttf= Typeface.createFromAsset(this.getAssets(), "cinzel-decorative-bold.ttf");

		// initUI assigns headertext and the other shared views, so it has to run before the
		// typeface calls below and before any click or seek-bar listener can fire.
		initUI();

		headertext.setTypeface(ttf);

		TextView txt_offset = findViewById(R.id.txt_offset);
		txt_offset.setTypeface(ttf);

		TextView txt_offset1 = findViewById(R.id.txt_offset1);
		txt_offset1.setTypeface(ttf);

		TextView txt_offset2 = findViewById(R.id.txt_offset2);
		txt_offset2.setTypeface(ttf);

		TextView txt_radius = findViewById(R.id.txt_radius);
		txt_radius.setTypeface(ttf);

		TextView txt_threshold = findViewById(R.id.txt_threshold);
		txt_threshold.setTypeface(ttf);

		TextView txt_inside = findViewById(R.id.txt_inside);
		txt_inside.setTypeface(ttf);

		TextView txt_outside = findViewById(R.id.txt_outside);
		txt_outside.setTypeface(ttf);

		TextView txt_erase = findViewById(R.id.txt_erase);
		txt_erase.setTypeface(ttf);

		TextView txt_auto = findViewById(R.id.txt_auto);
		txt_auto.setTypeface(ttf);

		TextView txt_lasso = findViewById(R.id.txt_lasso);
		txt_lasso.setTypeface(ttf);

		TextView txt_restore = findViewById(R.id.txt_restore);
		txt_restore.setTypeface(ttf);

		TextView txt_bg = findViewById(R.id.txt_bg);
		txt_bg.setTypeface(ttf);

		TextView txt_zoom = findViewById(R.id.txt_zoom);
		txt_zoom.setTypeface(ttf);



		TextView txt_erase1 = findViewById(R.id.txt_erase1);
		txt_erase1.setTypeface(ttf);
		TextView txt_auto1 = findViewById(R.id.txt_auto1);
		txt_auto1.setTypeface(ttf);

		TextView txt_lasso1 = findViewById(R.id.txt_lasso1);
		txt_lasso1.setTypeface(ttf);
		TextView txt_restore1 = findViewById(R.id.txt_restore1);
		txt_restore1.setTypeface(ttf);

		TextView txt_zoom1 = findViewById(R.id.txt_zoom1);
		txt_zoom1.setTypeface(ttf);

		// The full screen width and the height minus 120 dp become the size used for every tiled
		// background and for the pattern shader in getGreenLayerBitmap.
		DisplayMetrics dimension = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dimension);
		height = dimension.heightPixels;
		width = dimension.widthPixels;

		height -= ImageUtils.dpToPx(this, 120);

		curBgType = 1;
		// StartImport runs a second later on the UI thread through main_rel's handler, so the
		// import begins only after onCreate has finished wiring every button.
		main_rel.postDelayed(new StartImport(), 1000);

		back_btn=findViewById(R.id.btn_back);
		undo_btn = findViewById(R.id.btn_undo);
		redo_btn = findViewById(R.id.btn_redo);
		auto_btn = findViewById(R.id.auto_btn);
		restore_btn = findViewById(R.id.restore_btn);
		// Both stay disabled until the UndoRedoListener set in setImageBitmap reports a change
		// through setBGDrawable.
		undo_btn.setEnabled(false);
		redo_btn.setEnabled(false);

		restore_btn.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("WrongConstant")
			@Override
			public void onClick(View v) {
				// This handler skips refusedBeforeImport. autoClicked only becomes 1 in the
				// auto_btn listener after that check has passed, so the DrawingView exists
				// whenever this branch runs.
				if (autoClicked != 0) {
					setSelected(R.id.restore_btn_lay);
					dv.enableTouchClear(true);
					main_rel.setOnTouchListener(null);
					// Mode 4 with touch clear enabled. main_rel's gesture listener is removed so
					// finger drags reach the DrawingView instead of the container.
					dv.setMODE(4);
					dv.invalidate();
					if (v.getId() != R.id.restore_btn_lay1) {
						showButtonsLayout(false);
					}
					if (isTutOpen) {
						restore_btn_rel.clearAnimation();
					}

				} else {
					Toast.makeText(EraserActivity.this, "click first on Auto",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		auto_btn.setOnClickListener(new OnClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onClick(View v) {
				if (refusedBeforeImport()) {
					return;
				}
				setSelected(R.id.auto_btn_lay);
				autoClicked = 1;
				dv.enableTouchClear(true);
				main_rel.setOnTouchListener(null);
				dv.setMODE(2);
				dv.invalidate();
				if (v.getId() != R.id.auto_btn_lay1) {
					showButtonsLayout(false);

				}
				if (isTutOpen) {
					auto_btn_rel.clearAnimation();

					// Offset bars store the offset plus 150 because OffsetSeekBarListener
					// subtracts 150 again; an offset of 75 becomes progress 225. If the progress
					// actually changes, the listener fires and writes the same offset back. Radius
					// progress 18 gives radius 20.
					int targetOffset = dv.getOffset() + 150;
					offset_seekbar1.setProgress(targetOffset);
					radius_seekbar.setProgress(18);
					lay_offset_seek.setVisibility(View.VISIBLE);
					lay_lasso_cut.setVisibility(View.GONE);
					// Replaces the radius listener set in initUI with a new one of the same class,
					// so behaviour does not change.
					radius_seekbar
					.setOnSeekBarChangeListener(new RadiusSeekBarListener());
				}
			}
		});



		redo_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The dialog is not cancellable. The worker thread posts redoChange to the UI
				// thread, waits 500 ms and then dismisses the dialog, so it stays up for about
				// that long even when the redo is instant.
				final ProgressDialog ringProgressDialog = ProgressDialog.show(
						EraserActivity.this, "", getString(R.string.redoing)+"...",
						true);
				ringProgressDialog.setCancelable(false);
				new Thread(new Runnable()
				{
					@Override
					public void run() {
						try {



							runOnUiThread(new RedoChange());
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						ringProgressDialog.dismiss();
					}
					class RedoChange implements Runnable
					{

						@Override
						public void run()
						{


							// redoChange runs inside runOnUiThread because it changes the
							// DrawingView, which belongs to the UI thread.
							dv.redoChange();
						}
					}
				}).start();
			}
		});
		undo_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as redo: a non-cancellable dialog, undoChange posted to the UI
				// thread, a 500 ms pause, then dismissal from the worker thread.
				final ProgressDialog ringProgressDialog = ProgressDialog.show(
						EraserActivity.this, "", getString(R.string.undoing)+"...",
						true);
				ringProgressDialog.setCancelable(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							runOnUiThread(new UndoChange());
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						ringProgressDialog.dismiss();
					}

					class UndoChange implements Runnable {

						@Override
						public void run() {

							dv.undoChange();
						}
					}
				}).start();
			}
		});

		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens AppFirstActivity without finishing this activity, unlike onBackPressed,
				// which also runs the default back handling.
				startActivity(new Intent(EraserActivity.this,AppFirstActivity.class));
			}
		});
	}

	/**
	 * Looks up the views shared by every handler and installs their listeners. main_rel starts
	 * with the rotating MultiTouchListener, so before any tool is chosen, touches go to that
	 * gesture listener rather than to the DrawingView.
	 */
	private void initUI() {
		rel_auto = findViewById(R.id.rel_auto);
		rel_lasso = findViewById(R.id.rel_lasso);
		rel_desc = findViewById(R.id.rel_desc);

		offset_seekbar_lay = findViewById(R.id.offset_seekbar_lay);
		rel_seek_container = findViewById(R.id.rel_seek_container);
		auto_btn_rel = findViewById(R.id.auto_btn_rel);
		erase_btn_rel = findViewById(R.id.erase_btn_rel);
		restore_btn_rel = findViewById(R.id.restore_btn_rel);
		lasso_btn_rel = findViewById(R.id.lasso_btn_rel);
		zoom_btn_rel = findViewById(R.id.zoom_btn_rel);
		headertext = findViewById(R.id.headertext);
		main_rel = findViewById(R.id.main_rel);
		main_rel.setOnTouchListener(new MultiTouchListener().enableRotation(true));
		lay_threshold_seek = findViewById(R.id.lay_threshold_seek);
		lay_offset_seek = findViewById(R.id.lay_offset_seek);
		lay_lasso_cut = findViewById(R.id.lay_lasso_cut);
		inside_cut_lay = findViewById(R.id.inside_cut_lay);
		outside_cut_lay = findViewById(R.id.outside_cut_lay);
		rel_up_btns = findViewById(R.id.rel_up_btns);

		erase_btn = findViewById(R.id.erase_btn);
		lasso_btn = findViewById(R.id.lasso_btn);
		zoom_btn = findViewById(R.id.zoom_btn);
		save_btn = findViewById(R.id.save_image_btn);
		btn_bg = findViewById(R.id.btn_bg);
		tbg_img = findViewById(R.id.tbg_img);
		txt_undo = findViewById(R.id.txt_undo);
		txt_redo = findViewById(R.id.txt_redo);
		save_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refusedBeforeImport()) {
					return;
				}

				// The final bitmap goes three ways: into the bitmap field, into the MediaStore
				// through getImageUri, and into globle.cutOutBitmap for ImageEraser. A null result
				// finishes this activity instead of opening ImageEraser.
				bitmap = dv.getFinalBitmap();
				selectedImageUri = getImageUri(EraserActivity.this,
						dv.getFinalBitmap());

				globle.cutOutBitmap = dv.getFinalBitmap();

				if (bitmap != null) {
					Intent intent = new Intent(EraserActivity.this,
							ImageEraser.class);
					startActivity(intent);
				} else
					finish();
			}
		});

		// These buttons route through this activity's onClick; auto_btn, restore_btn, undo, redo
		// and back have their own listeners set in onCreate.
		btn_bg.setOnClickListener(this);
		erase_btn.setOnClickListener(this);
		lasso_btn.setOnClickListener(this);
		zoom_btn.setOnClickListener(this);
		inside_cut_lay.setOnClickListener(this);
		outside_cut_lay.setOnClickListener(this);

		btnArr[0] = findViewById(R.id.auto_btn_lay);
		btnArr[1] = findViewById(R.id.erase_btn_lay);
		btnArr[2] = findViewById(R.id.restore_btn_lay);
		btnArr[3] = findViewById(R.id.lasso_btn_lay);
		btnArr[4] = findViewById(R.id.zoom_btn_lay);

		btnArr1[0] = findViewById(R.id.auto_btn_lay1);
		btnArr1[1] = findViewById(R.id.erase_btn_lay1);
		btnArr1[2] = findViewById(R.id.restore_btn_lay1);
		btnArr1[3] = findViewById(R.id.lasso_btn_lay1);
		btnArr1[4] = findViewById(R.id.zoom_btn_lay1);

		offset_seekbar = findViewById(R.id.offset_seekbar);
		offset_seekbar1 = findViewById(R.id.offset_seekbar1);
		offset_seekbar2 = findViewById(R.id.offset_seekbar2);
		// One listener serves all three offset bars, and each writes to the same DrawingView
		// offset, so whichever bar moved last decides the value.
		OffsetSeekBarListener offsetListener = new OffsetSeekBarListener();
		offset_seekbar.setOnSeekBarChangeListener(offsetListener);
		offset_seekbar1.setOnSeekBarChangeListener(offsetListener);
		offset_seekbar2.setOnSeekBarChangeListener(offsetListener);
		radius_seekbar = findViewById(R.id.radius_seekbar);
		radius_seekbar.setOnSeekBarChangeListener(new RadiusSeekBarListener());
		threshold_seekbar = findViewById(R.id.threshold_seekbar);
		threshold_seekbar
				.setOnSeekBarChangeListener(new ThresholdSeekBarListener());
	}

	/**
	 * Before an image has been imported, dv is null. Every tool click is refused with a warning
	 * so that no handler dereferences it.
	 */
	private boolean refusedBeforeImport() {
		if (dv == null) {
			Toast.makeText(EraserActivity.this,
					getResources().getString(R.string.import_img_warning),
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {

		// Apart from btn_back, each id here needs an imported image, so the check is made once
		// before the switch.
		if (v.getId() != R.id.btn_back && refusedBeforeImport()) {
			return;
		}

		switch (v.getId()) {

			// Auto sets mode 2, turns touch clear on and removes the container gestures. In the
			// tutorial, the auto hint is replaced by the description panel, animated with
			// scale_anim.
			case R.id.auto_btn_lay1:
			case R.id.auto_btn:
			case R.id.auto_btn_rel:
				setSelected(R.id.auto_btn_lay);

				dv.enableTouchClear(true);
				main_rel.setOnTouchListener(null);
				dv.setMODE(2);
				dv.invalidate();
				if (v.getId() != R.id.auto_btn_lay1) {
					showButtonsLayout(false);

				}
				if (isTutOpen) {
					rel_auto.setVisibility(View.GONE);
					rel_auto.clearAnimation();
					txt_desc.setText(getResources().getString(
							R.string.targate_drag));
					rel_desc.setVisibility(View.VISIBLE);
					rel_desc.startAnimation(scale_anim);
					rel_instr.setVisibility(View.GONE);
					auto_btn_rel.clearAnimation();

				}
				break;

			case R.id.btn_bg:
				changeBG();
				break;

			// Erase sets mode 1 and turns touch clear on. It removes main_rel's gesture listener
			// so drags edit the image.
			case R.id.erase_btn:
				setSelected(R.id.erase_btn_lay);
				dv.enableTouchClear(true);
				main_rel.setOnTouchListener(null);
				dv.setMODE(1);
				dv.invalidate();
				break;

			// Zoom sets mode 0, turns touch clear off and puts a fresh rotating MultiTouchListener
			// on main_rel, so touches go back to the container.
			case R.id.zoom_btn:
				setSelected(R.id.zoom_btn_lay);
				dv.enableTouchClear(false);
				main_rel.setOnTouchListener(new MultiTouchListener().enableRotation(true));
				dv.setMODE(0);
				dv.invalidate();
				break;

			// Lasso sets mode 3. The offset bar layout is shown here and hidden again when the
			// DrawingView reports action code 5.
			case R.id.lasso_btn_lay1:
			case R.id.lasso_btn:
			case R.id.lasso_btn_rel:
				offset_seekbar_lay.setVisibility(View.VISIBLE);
				setSelected(R.id.lasso_btn_lay);
				dv.enableTouchClear(true);
				main_rel.setOnTouchListener(null);
				dv.setMODE(3);
				dv.invalidate();
				if (v.getId() != R.id.lasso_btn_lay1) {
					showButtonsLayout(false);
				}
				if (isTutOpen) {
					rel_lasso.setVisibility(View.GONE);
					rel_lasso.clearAnimation();
					rel_desc.startAnimation(scale_anim);
					lasso_btn_rel.clearAnimation();
					lay_offset_seek.setVisibility(View.GONE);
					lay_lasso_cut.setVisibility(View.VISIBLE);

				}
				break;

			// Inside and outside cut only toggle enableInsideCut and reshow the offset bar; they
			// leave the mode as it was.
			case R.id.outside_cut_lay:
				offset_seekbar_lay.setVisibility(View.VISIBLE);
				dv.enableInsideCut(false);
				inside_cut_lay.clearAnimation();
				outside_cut_lay.clearAnimation();

				break;

			case R.id.inside_cut_lay:
				offset_seekbar_lay.setVisibility(View.VISIBLE);
				dv.enableInsideCut(true);
				inside_cut_lay.clearAnimation();
				outside_cut_lay.clearAnimation();
				break;
		}

	}

	/**
	 * Maps progress to offset by subtracting 150, so progress 150 is offset 0 and the initial 225
	 * from setImageBitmap is offset 75. The range depends on the bar's maximum in the layout. The
	 * DrawingView null check matters because the bars exist before the import finishes.
	 */
	class OffsetSeekBarListener implements OnSeekBarChangeListener
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser)
		{
			if (dv != null) {
				dv.setOffset(progress - 150);
				dv.invalidate();
			}
		}
	}

	/**
	 * Adds 2 to the progress, so progress 0 still gives radius 2 and the default 18 gives 20.
	 */
	class RadiusSeekBarListener implements OnSeekBarChangeListener
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			if (dv != null) {
				dv.setRadius(progress + 2);
				dv.invalidate();
			}
		}
	}

	/**
	 * The threshold is applied only when the user releases the bar, as progress plus 10, and
	 * updateThreshHold runs once per drag rather than on every step. setProgress calls, such as
	 * the 20 in setImageBitmap, therefore do not reach the DrawingView.
	 */
	class ThresholdSeekBarListener implements OnSeekBarChangeListener
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (dv != null) {
				dv.setThreshold(seekBar.getProgress() + 10);
				dv.updateThreshHold();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
		}
	}

	/**
	 * On touch up, shows a non-cancellable instruction dialog themed by SDK level. Its OK button
	 * stores needForTut as false and closes the activity.
	 */
	class InstructionDialogTouchListener implements MultiTouchListener.TouchCallbackListener
	{
		@SuppressLint("WrongConstant")
		@Override
		public void onTouchUpCallback(View v)
		{
			int style = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog
					: android.R.style.Theme_Dialog);

			final Dialog dialog = new Dialog(EraserActivity.this, style);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.instructiondialog);
			dialog.setCancelable(false);
			Button ok = dialog.findViewById(R.id.ok);
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// commit() writes the preference synchronously, so it is stored before
					// finish() runs.
					sharedpreferences.edit().putBoolean("needForTut", false).commit();
					dialog.dismiss();
					finish();
				}
			});
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
			dialog.show();
		}

		@Override
		public void onTouchCallback(View v) {
		}
	}

	/**
	 * With isLasso true, slides rel_up_btns up if it is not already visible and lets
	 * SlideUpListener highlight Auto afterwards. With false, slides it down only when the tutorial
	 * is closed and the bar is visible.
	 */
	@SuppressLint("WrongConstant")
	private void showButtonsLayout(boolean isLasso) {
		if (isLasso) {
			if (rel_up_btns.getVisibility() != View.VISIBLE) {
				rel_up_btns.startAnimation(animSlideUp);
				animSlideUp.setAnimationListener(new SlideUpListener());
			}
		} else {
			if (!isTutOpen && rel_up_btns.getVisibility() == View.VISIBLE) {
				rel_up_btns.startAnimation(animSlideDown);
				animSlideDown.setAnimationListener(new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
			}
		}
	}

	/**
	 * At the end of the slide-up, and only in the tutorial, enables and pulses the Auto button as
	 * the first step.
	 */
	class SlideUpListener implements AnimationListener
	{
		@SuppressLint("WrongConstant")
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@SuppressLint("WrongConstant")
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@SuppressLint("WrongConstant")
		@Override
		public void onAnimationEnd(Animation animation) {
			if (isTutOpen) {
				rel_auto.setVisibility(View.VISIBLE);
				rel_auto.startAnimation(scale_anim);
				auto_btn.setEnabled(true);
				auto_btn_rel.setEnabled(true);
				auto_btn_rel.startAnimation(scale_anim);
			}
		}
	}

	/**
	 * Cycles the checkerboard background 1→2→3→4→5→6→1. curBgType is static and is reset to 1 in
	 * onCreate. The initial background from StartImport uses R.drawable.bg, which no state in
	 * this cycle uses.
	 */
	private void changeBG() {

		// Each branch clears tbg_img before setting the newly tiled bitmap and keeps tbg1 as the
		// button's background; only the tiled drawable and bgCircleBit change. Example: state 3
		// tiles tbg3 and moves to 4.
		if (curBgType == 1) {
			curBgType = 2;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this,
					R.drawable.tbg, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg1);
			bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg);

		} else if (curBgType == 2) {
			curBgType = 3;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this,
					R.drawable.tbg2, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg1);
			bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg2);

		} else if (curBgType == 3) {
			curBgType = 4;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this,
					R.drawable.tbg3, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg1);
			bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg3);

		} else if (curBgType == 4) {
			curBgType = 5;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this,
					R.drawable.tbg4, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg1);
			bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg4);

		} else if (curBgType == 5) {
			curBgType = 6;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this,
					R.drawable.tbg5, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg1);
			bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg5);

		} else if (curBgType == 6) {
			curBgType = 1;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this,
					R.drawable.tbg1, width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg1);
			bgCircleBit = ImageUtils.getBgCircleBit(this, R.drawable.tbg1);

		}
	}

	/**
	 * Same effect as the instruction dialog's OK button: the tutorial flag is stored as false and
	 * the activity closes.
	 */
	class SkipTutorialListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			sharedpreferences.edit().putBoolean("needForTut", false).commit();
			finish();
		}
	}

	/**
	 * Decoding runs on a worker thread behind a non-cancellable dialog, and the dialog's dismissal
	 * is the hand-off back to the UI thread. A null result, an OutOfMemoryError or any exception
	 * sets showDialog. The dismiss listener then shows the import error and finishes.
	 */
	private void importImageFromUri(final Uri inputUri) {

		selectedImageUri = inputUri;
		showDialog = false;

		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.importing_image), true);
		ringProgressDialog.setCancelable(false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The image decoded is the one named by globle.pickedImageUri, and the result
					// is taken from globle.scaledBitmap rather than from the returned path;
					// inputUri is only stored in selectedImageUri. The 1 s sleep keeps the dialog
					// visible on fast imports.
					compressImage(String.valueOf(globle.pickedImageUri));
					importedBitmap = globle.scaledBitmap;
					if (importedBitmap == null)
						showDialog = true;
					Thread.sleep(1000);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					showDialog = true;
					ringProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					showDialog = true;
					ringProgressDialog.dismiss();
				}
				ringProgressDialog.dismiss();
			}
		}).start();

		ringProgressDialog.setOnDismissListener(new OnDismissListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on the UI thread once the worker has dismissed the dialog, so
				// setImageBitmap sees the final importedBitmap and showDialog values.
				if (showDialog) {
					Toast.makeText(
							EraserActivity.this,
							getResources().getString(R.string.import_error),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					setImageBitmap();
				}
			}
		});
	}


	@SuppressLint("WrongConstant")
	private void setImageBitmap() {
		// Creating the DrawingView here is what lets the tool handlers pass refusedBeforeImport
		// from now on.
		dv = new DrawingView(this);
		greenLayer = new ImageView(this);

		dv.setImageBitmap(importedBitmap);

		// greenLayer is a green-tinted copy of the image. setSelected shows it only while Restore is the
		// active tool.
		greenLayer.setImageBitmap(getGreenLayerBitmap(importedBitmap));
		// The editor starts in mode 0 with touch clear off, the same state the Zoom button sets,
		// and main_rel keeps its gesture listener from initUI.
		dv.enableTouchClear(false);
		dv.setMODE(0);
		dv.invalidate();

		// Through their listeners, progress 225 sets offset 75 and progress 18 sets radius 20,
		// provided the progress changes. Threshold 20 only moves the bar, since
		// ThresholdSeekBarListener acts on release.
		offset_seekbar.setProgress(225);
		radius_seekbar.setProgress(18);
		threshold_seekbar.setProgress(20);
		RelativeLayout viewWraper = findViewById(R.id.main_rel_parent);
		RelativeLayout.LayoutParams viewWraperParams = (RelativeLayout.LayoutParams) viewWraper
				.getLayoutParams();
		// The ShaderView fills main_rel_parent and is handed to the DrawingView with
		// setShaderView.
		shaderView = new ShaderView(this);
		ViewGroup.LayoutParams rp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		shaderView.setLayoutParams(rp);
		viewWraper.addView(shaderView);
		dv.setShaderView(shaderView);

		// Earlier content is removed and main_rel's scale is reset to 1, so the new image starts
		// unscaled.
		main_rel.removeAllViews();
		main_rel.setScaleX(1.0f);
		main_rel.setScaleY(1.0f);
		// greenLayer is added before dv so that dv is drawn above the tinted layer.
		main_rel.addView(greenLayer);
		main_rel.addView(dv);

		// Reassigning the unchanged params makes the wrapper request a new layout after the
		// ShaderView was added.
		viewWraper.setLayoutParams(viewWraperParams);

		dv.invalidate();
		greenLayer.setVisibility(View.GONE);
		// Counts and enabled flags from the DrawingView go through setBGDrawable, which applies
		// them on the UI thread.
		dv.setUndoRedoListener(new DrawingView.UndoRedoListener() {
			@Override
			public void enableUndo(boolean flag, int count) {
				setBGDrawable(txt_undo, count, undo_btn,
						R.drawable.undo, flag);
			}

			@Override
			public void enableRedo(boolean flag, int count) {
				setBGDrawable(txt_redo, count, redo_btn,
						R.drawable.ic_redo_1, flag);
			}
		});
		// The DrawingView and getGreenLayerBitmap have already taken importedBitmap. The field is
		// recycled here but not cleared, and the second recycle() in onDestroy does nothing.
		importedBitmap.recycle();

		// The tutorial listener forwards each completed action to actionCompleted; the other one
		// reacts only to code 5 by hiding the offset bar. Both show the seek container on action 1
		// and hide it on 0.
		if (isTutOpen) {

			dv.setActionListener(new DrawingView.ActionListener() {

				@Override
				public void onActionCompleted(int code) {
					actionCompleted(code);
				}

				@Override
				public void onAction(final int actionCode) {

					// UI changes are posted with runOnUiThread so they are applied on the UI
					// thread whatever thread the DrawingView calls from.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (actionCode == 0) {
								rel_seek_container.setVisibility(View.GONE);
							}
							if (actionCode == 1) {
								rel_seek_container.setVisibility(View.VISIBLE);
							}
						}
					});

				}
			});
		} else {
			dv.setActionListener(new DrawingView.ActionListener() {

				@Override
				public void onActionCompleted(final int code) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (code == 5) {
								offset_seekbar_lay.setVisibility(View.GONE);
							}
						}
					});

				}

				@Override
				public void onAction(final int actionCode) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (actionCode == 0) {
								rel_seek_container.setVisibility(View.GONE);
							}
							if (actionCode == 1) {
								rel_seek_container.setVisibility(View.VISIBLE);
							}
						}
					});

				}
			});
		}
	}

	/**
	 * Advances the tutorial by pulsing and enabling the next tool while disabling the previous
	 * one. Code 2 leads from Auto to Erase and also enables Restore; 1 leads to Restore and 4 to
	 * Lasso, each hiding the description first. Code 3 enables Zoom without a pulse, and 5 only
	 * hides the offset bar.
	 */
	private void actionCompleted(final int code) {
		runOnUiThread(new Runnable() {
			@SuppressLint("WrongConstant")
			@Override
			public void run() {

				if (code == 2) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					erase_btn_rel.startAnimation(scale_anim);
					erase_btn.setEnabled(true);
					erase_btn_rel.setEnabled(true);
					auto_btn.setEnabled(false);
					auto_btn_rel.setEnabled(false);
					restore_btn.setEnabled(true);
					restore_btn_rel.setEnabled(true);
				}

				if (code == 1) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					restore_btn_rel.startAnimation(scale_anim);
					restore_btn.setEnabled(true);
					restore_btn_rel.setEnabled(true);
					erase_btn.setEnabled(false);
					erase_btn_rel.setEnabled(false);

				}

				if (code == 4) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					lasso_btn_rel.startAnimation(scale_anim);
					lasso_btn.setEnabled(true);
					lasso_btn_rel.setEnabled(true);
					restore_btn.setEnabled(false);
					restore_btn_rel.setEnabled(false);
				}

				if (code == 3) {
					zoom_btn.setEnabled(true);
					zoom_btn_rel.setEnabled(true);
					lasso_btn.setEnabled(false);
					lasso_btn_rel.setEnabled(false);
				}
				if (code == 5) {
					offset_seekbar_lay.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Tiles R.drawable.bg as the first background, then starts the import with the intent's data
	 * URI.
	 */
	class StartImport implements Runnable
	{
		@Override
		public void run() {
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(
					EraserActivity.this, R.drawable.bg, width, height));
			bgCircleBit = ImageUtils.getBgCircleBit(EraserActivity.this,
					R.drawable.bg);

			importImageFromUri(getIntent().getData());
		}
	}

	/**
	 * Applies a button's drawable, enabled flag and count label on the UI thread, so callers need
	 * not be on it. The count is shown as plain decimal text.
	 */
	public void setBGDrawable(final TextView txt, final int progress,
							  final ImageView view, final int drawable, final boolean flag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setBackgroundResource(drawable);
				view.setEnabled(flag);
				txt.setText(progress + "");
			}
		});
	}

	/**
	 * Has two results. It rebuilds the static patternBMPshader from a copy of the image resized to
	 * the screen size, and it returns a same-sized copy with a green wash. drawPaint covers the
	 * whole bitmap, so fully transparent pixels also turn green at alpha 80 of 255, about 31
	 * percent.
	 */
	public Bitmap getGreenLayerBitmap(Bitmap argBitmap)
	{
		Bitmap bmOverlay = Bitmap.createBitmap(argBitmap.getWidth(),
				argBitmap.getHeight(), argBitmap.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(argBitmap, 0, 0, null);
		Bitmap shaderBmp = ImageUtils.resizeBitmap(bmOverlay, width, height);
		patternBMPshader = new BitmapShader(shaderBmp, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		Bitmap greenBM = Bitmap.createBitmap(argBitmap.getWidth(),
				argBitmap.getHeight(), argBitmap.getConfig());
		Canvas cGreen = new Canvas(greenBM);
		Paint green = new Paint();
		green.setColor(Color.GREEN);
		green.setAlpha(80);
		cGreen.drawBitmap(argBitmap, 0, 0, null);
		cGreen.drawPaint(green);
		return greenBM;
	}

	/**
	 * Styles the tool rows and shows the panels for the chosen tool. Each btnArr entry must be a
	 * RelativeLayout for the cast, and the DrawingView and greenLayer must already exist because
	 * the branches below use them.
	 */
	@SuppressLint("WrongConstant")
	public void setSelected(int id) {
		for (int j = 0; j < btnArr.length; j++) {
			// Only btnArr1 shows the difference: its matching entry gets background_fill and the
			// others go transparent, while every btnArr child gets background_fill either way.
			if (btnArr[j].getId() == id) {
				((RelativeLayout) btnArr[j]).getChildAt(0)
						.setBackgroundResource(R.drawable.background_fill);
				btnArr1[j].setBackgroundResource(R.drawable.background_fill);
			} else {
				((RelativeLayout) btnArr[j]).getChildAt(0)
						.setBackgroundResource(R.drawable.background_fill);
				btnArr1[j].setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// Erase uses offset_seekbar while Auto and Lasso use offset_seekbar1; all store the offset
		// plus 150 for OffsetSeekBarListener.
		if (id == R.id.erase_btn_lay) {
			int targetOffset = dv.getOffset() + 150;
			offset_seekbar.setProgress(targetOffset);
			lay_offset_seek.setVisibility(View.VISIBLE);
			lay_threshold_seek.setVisibility(View.GONE);
			lay_lasso_cut.setVisibility(View.GONE);
			headertext.setText(getResources().getString(R.string.erase));
		}
		if (id == R.id.auto_btn_lay) {
			int targetOffset = dv.getOffset() + 150;
			offset_seekbar1.setProgress(targetOffset);
			radius_seekbar.setProgress(18);
			lay_offset_seek.setVisibility(View.VISIBLE);
			radius_seekbar
					.setOnSeekBarChangeListener(new RadiusSeekBarListener());
			lay_lasso_cut.setVisibility(View.GONE);
			headertext.setText(getResources().getString(R.string.auto));
		}
		if (id == R.id.lasso_btn_lay) {

			int targetOffset = dv.getOffset() + 150;
			offset_seekbar1.setProgress(targetOffset);
			radius_seekbar.setProgress(18);
			lay_offset_seek.setVisibility(View.VISIBLE);
			radius_seekbar
					.setOnSeekBarChangeListener(new RadiusSeekBarListener());
			// For Lasso, the offset panel ends hidden, since this GONE follows the VISIBLE set
			// above, and the inside/outside cut panel is shown instead.
			lay_offset_seek.setVisibility(View.GONE);
			lay_threshold_seek.setVisibility(View.GONE);
			lay_lasso_cut.setVisibility(View.VISIBLE);
			headertext.setText(getResources().getString(R.string.lasso));
		}
		if (id == R.id.restore_btn_lay) {
			greenLayer.setVisibility(View.VISIBLE);
		} else {
			greenLayer.setVisibility(View.GONE);
		}
		// Choosing any tool other than Zoom passes main_rel's current X scale, as left by the
		// gesture listener, to updateOnScale.
		if (id != R.id.zoom_btn_lay) {
			dv.updateOnScale(main_rel.getScaleX());
		}
	}

	@Override
	protected void onDestroy() {
		// The null checks cover leaving before an import or a save; bitmap holds the last saved
		// result.
		if (importedBitmap != null) {
			importedBitmap.recycle();
			importedBitmap = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap =null;
		}
		super.onDestroy();
	}


	/**
	 * Inserts the image into the MediaStore with the title "Title" and no description, and returns
	 * the URI parsed from the string that insertImage gives back.
	 */
	private Uri getImageUri(Context inContext, Bitmap inImage)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	@Override
	public void onBackPressed() {
		// Opens AppFirstActivity, then the default back handling finishes this activity.
		startActivity(new Intent(EraserActivity.this, AppFirstActivity.class));
		super.onBackPressed();
	}

	/**
	 * Scales the image at imageUri to fit 612 by 816 pixels, keeping its aspect ratio, and
	 * corrects its EXIF rotation. It publishes the result in globle.scaledBitmap and writes it as
	 * a JPEG under DCIM/Extra, returning that path. A bounds-only decode runs first so the sample
	 * size can be chosen before any pixels are loaded.
	 */
	public String compressImage(String imageUri) {

		String filePath = getRealPathFromURI(imageUri);
		Bitmap scaledBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;
		float imgRatio = (float) actualWidth / (float) actualHeight;
		float maxHeight = 816.0f;
		float maxWidth = 612.0f;

		// The box ratio is 612/816 = 0.75. Taller images fit the height: 1000×3000 scales by
		// 816/3000 to 272×816. Wider images fit the width: 4000×3000 scales by 612/4000 to
		// 612×459. A ratio of exactly 0.75 maps straight to 612×816, and images already inside the
		// box keep their size.
		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			if (imgRatio < 0.75f) {
				imgRatio = maxHeight / actualHeight;
				actualWidth = (int) (imgRatio * actualWidth);
				actualHeight = (int) maxHeight;
			} else if (imgRatio > 0.75f) {
				imgRatio = maxWidth / actualWidth;
				actualHeight = (int) (imgRatio * actualHeight);
				actualWidth = (int) maxWidth;
			} else {
				actualHeight = (int) maxHeight;
				actualWidth = (int) maxWidth;

			}
		}

		// setting inSampleSize value allows to load a scaled down version of
		// the original image

		options.inSampleSize = calculateInSampleSize(options, actualWidth,
				actualHeight);

		// inJustDecodeBounds set to false to load the actual bitmap
		options.inJustDecodeBounds = false;

		// this options allow android to claim the bitmap memory if it runs low
		// on memory
		options.inPurgeable = true;
		options.inInputShareable = true;
		// A 16 KiB scratch buffer for the decoder.
		options.inTempStorage = new byte[16 * 1024];

		try {
			// load the bitmap from its path
			bmp = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();

		}
		try {
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
		}

		// After the full decode, options.outWidth and outHeight hold the sampled size. These
		// ratios therefore stretch the decoded bitmap to exactly actualWidth by actualHeight,
		// scaling around the centre where it is drawn.
		float ratioX = actualWidth / (float) options.outWidth;
		float ratioY = actualHeight / (float) options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2,
				middleY - bmp.getHeight() / 2, new Paint(
						Paint.FILTER_BITMAP_FLAG));

		// check the rotation of the image and display it properly
		ExifInterface exif;
		try {
			exif = new ExifInterface(filePath);

			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Log.d("EXIF", "Exif: " + orientation);
			Matrix matrix = new Matrix();
			// Only the 90, 180 and 270 degree orientations are rotated; mirrored or undefined
			// values leave the identity matrix, so the size is unchanged.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
				Log.d("EXIF", "Exif: " + orientation);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
				Log.d("EXIF", "Exif: " + orientation);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
				Log.d("EXIF", "Exif: " + orientation);
			}
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
					scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
					true);
			// importImageFromUri reads the result from here, so globle.scaledBitmap is updated
			// only when the ExifInterface could be opened.
			globle.scaledBitmap = scaledBitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}

		FileOutputStream out = null;
		// The image is written at JPEG quality 100 to a new timestamped file.
		String filename = getFilename();
		try {
			out = new FileOutputStream(filename);

			// write the compressed bitmap at the destination specified by
			// filename.
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return filename;

	}

	/**
	 * Resolves a content URI to a file path through the DATA column of the first row; if the
	 * resolver returns no cursor, the URI's own path is used.
	 */
	private String getRealPathFromURI(String contentURI) {
		Uri contentUri = Uri.parse(contentURI);
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int index = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String path = cursor.getString(index);
			cursor.close();
			return path;
		}
	}

	/**
	 * Picks the decode divisor from the rounded size ratios, taking the smaller one, then raises
	 * it until the sampled pixel count is at most twice the requested count. Example: 4000×3000
	 * for 612×459 gives round(6.54) = 7 for both; 12,000,000 / 49 ≈ 244,898 is under the cap of
	 * 561,816, so 7 is returned. Images no larger than the request return 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
									 int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		final float totalPixels = width * height;
		// Anything more than 2x the requested pixels we'll sample down further
		final float totalReqPixelsCap = reqWidth * reqHeight * 2;
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			inSampleSize++;
		}
		return inSampleSize;
	}

	/**
	 * Builds DCIM/Extra/img<millis>.jpg in public external storage, creating the folder first if
	 * needed; two calls in the same millisecond get the same name.
	 */
	public String getFilename() {
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath()
				+ File.separator + "Extra",
				"img" + System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return String.valueOf(file);
	}
}
