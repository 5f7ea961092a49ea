/*
 * Runs the coloring screen. A custom view draws the chosen picture's coloring layer, with an
 * overlay on top, through a single transform matrix. Depending on the current mode, a touch fills
 * a region, draws a stroke, samples a color, or pans and zooms. Toolbar buttons switch the mode,
 * the swatches and the brush-size radio group set the paint, and clear, undo and done act on the
 * shared cacheBitmap that MyView's canvas draws into. Each fill, each stroke's first move and each
 * clear first pushes a copy of that bitmap onto a bounded undo stack.
 */
package com.obdanex.mandalacoloringbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Stack;

/**
 * Holds the drawing state as fields shared by the button listeners and the inner MyView, which
 * reads and writes them directly (mode, cacheBitmap, rotator, paddings, brush size).
 */
public class DrawingActivity extends Activity {
    

      
    /**
     * setPaintColor writes the current color here under "SelectedColor", and the color picker's
     * dismiss handler reads it back from the same key.
     */
    protected SharedPreferences prefs;
    Global mGlobal;
    private LinearLayout colorLayout, brushSizeLayout, topMenu;
    private HorizontalScrollView colorScrollView;
    private RadioGroup brushSizeRadioGroup;
    private RadioGroup.OnCheckedChangeListener radioListener;

    /**
     * imageWidth and imageHeight come from the base picture, and screenWidth and screenHeight from
     * the display size. All four are set in MyView's constructor, so they are zero until myView
     * exists.
     */
    private int imageWidth, imageHeight, screenWidth, screenHeight;
    private MyView myView;



    /**
     * cacheBitmap is the editable coloring layer that fills and strokes write to. Clear and undo
     * replace it rather than edit it, which is why myView.myCanvas is rebuilt after each.
     * undoBitmap1 is a copy of its starting state made in MyView's constructor.
     */
    private Bitmap undoBitmap1, cacheBitmap;
    private QueueLinearFloodFiller floodFiller;
    /**
     * Kept static so the previous undo message can be cancelled before a new one is shown, so
     * rapid taps do not queue messages.
     */
    private static Toast toast;

    /**
     * brushSize is the stroke width in pixels. tempColor holds the color saved when the eraser
     * switches the paint to white, and 0 means nothing is saved. maxUndoSteps is recomputed from
     * free heap at the end of onCreate. tempZoomTolerance is the screen-pixel drag per event that
     * turns a fill touch into a pan. imageNum is the number of swatches built.
     */
    private int selectedPicture = 0, brushSize = 12, tempColor = 0, maxUndoSteps = 1, tempZoomTolerance = 7,
            imageNum = 21;

    private RelativeLayout footer, dashBoard;
    public ImageView fillBtn, strokeBtn,brushSizeIcon,

            eraseBtn, undoBtn, colorPicker, pipettePreview,
            pipetteBtn, b_clear, zoomBtn, doneBtn, homeBtn, closeBrushSize,soundSettings;


    /**
     * startScale is the fit-to-screen scale computed once layout is known. mScaleFactor is the
     * pending zoom factor that onDraw composes onto rotator. paddingTop and paddingLeft place the
     * picture at the start. The two anim values are the enlarged and shrunk button scales.
     */
    public float startScale, mScaleFactor, paddingTop, paddingLeft, btnScaleAnimHigh = 1.15f,
            btnScaleAnimLow = 0.9f, bottomPanelHeight, topPanelHeight;

    private int[] colorValues = new int[20];
    /**
     * One swatch view per color, in the same order as colorValues.
     */
    private ImageView[] colorViews = new ImageView[imageNum];
    /**
     * Snapshots of cacheBitmap, newest on top; AddToUndoStack trims the oldest when the stack
     * grows past maxUndoSteps.
     */
    private Stack<Bitmap> undoStack = new Stack<Bitmap>();


    /**
     * Zoom is both a mode the user can pick and a temporary mode entered from the others; tempMode
     * remembers which mode to return to.
     */
    public static enum ModeEnum {Fill, Stroke, Zoom, Pipette};

    public ModeEnum mode = ModeEnum.Fill, tempMode;

    /**
     * Maps bitmap coordinates to screen coordinates. onDraw draws with it, and onTouchEvent
     * inverts it to find the touched pixel.
     */
    private Matrix rotator = new Matrix();

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The starting intent must carry extras; picNum selects the picture, and MyView later
        // reads isLoading from the same extras.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        selectedPicture = extras.getInt("picNum");




        prefs = getSharedPreferences(getString(R.string.shared_prefs), MODE_PRIVATE);
        mGlobal = (Global) getApplicationContext();
        // Created before the layout work because its constructor loads cacheBitmap and sets the
        // image and screen sizes, which later steps here and in the layout code read.
        myView = new MyView(this);




        setContentView(R.layout.drawing_activity);

        dashBoard= (RelativeLayout) findViewById(R.id.dashBoard);
        brushSizeLayout = (LinearLayout) findViewById(R.id.brushSizeLayout);
        colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        brushSizeRadioGroup=(RadioGroup)findViewById(R.id.brushSizeRadioGroup);

        topMenu=(LinearLayout)findViewById(R.id.topMenu);
        colorScrollView = (HorizontalScrollView) findViewById(R.id.colorScrollView);

        footer=(RelativeLayout) findViewById(R.id.footer);

        undoBtn= (ImageView) findViewById(R.id.undo);
        colorPicker = (ImageView) findViewById(R.id.colorPickerBtn);
        b_clear = (ImageView) findViewById(R.id.clear);
        fillBtn = (ImageView) findViewById(R.id.fill);
        strokeBtn = (ImageView) findViewById(R.id.stroke);
        zoomBtn = (ImageView)  findViewById(R.id.zoom);
        doneBtn = (ImageView) findViewById(R.id.doneBtn);
        homeBtn = (ImageView) findViewById(R.id.home);
        eraseBtn = (ImageView) findViewById(R.id.erase);
        pipetteBtn=(ImageView)findViewById(R.id.pipette);
        pipettePreview=(ImageView)findViewById(R.id.pipettePreview);
        brushSizeIcon=(ImageView)findViewById(R.id.brushSizeIcon);
        soundSettings=(ImageView)findViewById(R.id.sound_settings);

        // Shrinks every toolbar button, then restores fill to full size, since Fill is the
        // starting mode.
        TopMenuResetBtnsScale();
        fillBtn.animate().scaleX(1).scaleY(1).setDuration(Global.ANIM_DURATION_LONG);


        closeBrushSize=(ImageView)findViewById(R.id.close_brush_size);

        brushSizeLayout.setVisibility(View.INVISIBLE);

        pipettePreview.setVisibility(View.INVISIBLE);


        colorLayout.setClipChildren(false);
        // Nudges the color picker button up by a fraction of screen height (for example 1920 / 80
        // = 24 pixels) and stretches it vertically; screenHeight is already set because myView was
        // built above.
        colorPicker.animate().translationY(-screenHeight/80).setDuration(1);
        colorPicker.animate().scaleY(1.25f);





        // Its measured height is also used by AdjustStartScaleAndPosition to keep the picture
        // clear of the banner.
        mAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


    // Swatch icons and their colors come from parallel resource arrays indexed 0 to imageNum - 1,
    // so both must hold at least imageNum entries or the loops below fail.
    TypedArray ta = getResources().obtainTypedArray(R.array.bucket_imgs);
    colorValues = getResources().getIntArray(R.array.colorValues);


        // Builds one clickable swatch per color inside the horizontal scroll bar; system click
        // sounds are off because each listener plays its own.
        for (int i = 0; i < imageNum; i++) {
        SquareImageViewIcon imageView = new SquareImageViewIcon(this);
        imageView.setImageResource(ta.getResourceId(i, 0));
            LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin=10;
            layoutParams.rightMargin=10;
            imageView.setLayoutParams(layoutParams);
            imageView.setAdjustViewBounds(true);
            colorLayout.addView(imageView);
        colorViews[i] = imageView;
            imageView.setSoundEffectsEnabled(false);
    }

    ta.recycle();

    for (int i = 0; i < colorViews.length; i++) {
        // Captured per iteration so each listener keeps its own color and view.
        final int col = colorValues[i];
        final ImageView view = colorViews[i];

            colorViews[i].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A swatch tap sets the color, enlarges only this swatch and shrinks the eraser
                // button, since picking a color ends erasing.
                Global.PlayClickSound();
                myView.setPaintColor(col);

                for (int k = 0; k < colorViews.length; k++) {

                    colorViews[k].animate().scaleX(1).setDuration(Global.ANIM_DURATION_LONG);
                    colorViews[k].animate().scaleY(1).setDuration(Global.ANIM_DURATION_LONG);

                }

                view.animate().scaleX(btnScaleAnimHigh).scaleY(btnScaleAnimHigh).setDuration(Global.ANIM_DURATION_LONG);
                eraseBtn.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);

                // Picking a swatch while sampling leaves pipette mode for fill and swaps the
                // swatch icons back to bucket images.
                if (mode == ModeEnum.Pipette) {

                    pipettePreview.setVisibility(View.INVISIBLE);
                    pipetteBtn.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);

                    mode = ModeEnum.Fill;
                    fillBtn.animate().scaleX(1).scaleY(1).setDuration(Global.ANIM_DURATION_LONG);
                    SetColorIcons();

                }


                // A nonzero tempColor means the eraser was active. Choosing a swatch then returns
                // to stroke mode with the new color instead of restoring the saved one, and clears
                // the saved value.
                if (tempColor != 0) {
                    strokeBtn.animate().scaleX(1).scaleY(1).setDuration(Global.ANIM_DURATION_LONG);
                    mode = ModeEnum.Stroke;
                    SetColorIcons();
                    tempColor = 0;
                }

            }
        });

    }
    // The first swatch starts enlarged to match the default paint color.
    colorViews[0].animate().scaleX(btnScaleAnimHigh).scaleY(btnScaleAnimHigh).setDuration(Global.ANIM_DURATION_LONG);
    colorScrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);


    ViewTreeObserver treeObserver = colorScrollView.getViewTreeObserver();

    treeObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {
            myView.invalidate();
        }
    });




        // The eraser is stroke mode painting white. The color in use is saved only when nothing is
        // saved yet, so pressing erase twice keeps the original color rather than saving white.
        eraseBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Global.PlayClickSound();
                TopMenuResetBtnsScale();

                mode = ModeEnum.Stroke;

                if (tempColor == 0) {
                    tempColor = myView.getPaintColor();
                }

                myView.setPaintColor(Color.WHITE);
                // The brush-size panel is shown again after TopMenuResetBtnsScale hid it. Its icon
                // is made fully transparent in eraser mode, and the API check picks setImageAlpha
                // on Jelly Bean and later, or setAlpha on older versions.
                brushSizeLayout.setVisibility(View.VISIBLE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    brushSizeIcon.setImageAlpha(0);
                else
                    brushSizeIcon.setAlpha(0);

                eraseBtn.animate().scaleX(1).scaleY(1).setDuration(Global.ANIM_DURATION_LONG);
            }
        });



        closeBrushSize.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Global.PlayClickSound();
                brushSizeLayout.setVisibility(View.INVISIBLE);
            }
        });




        // Asks before leaving. On OK the bitmaps are released and Home is brought forward with
        // CLEAR_TOP, which removes the activities above it in the task.
        homeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Global.PlayClickSound();

                final Dialog dialog = new Dialog(DrawingActivity.this,R.style.Theme_Transparent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog);

                ImageView okBtn = (ImageView) dialog.findViewById(R.id.okBtn);
                okBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Global.PlayClickSound();
                        dialog.dismiss();

                        DrawingActivity.this.RecycleBitmaps();
                        Intent newActivity = new Intent(DrawingActivity.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        DrawingActivity.this.startActivity(newActivity);
                        DrawingActivity.this.finish();
                    }
                });

                ImageView cancelBtn = (ImageView) dialog.findViewById(R.id.cancelBtn);
                cancelBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Global.PlayClickSound();
                        dialog.dismiss();
                    }
                });

                dialog.show();
                Global.PlayAnimationScaleAndBack(homeBtn, btnScaleAnimLow, 1, Global.ANIM_DURATION_SHORT);
                // Applied after show(), so the dialog window dims the screen behind it at 70
                // percent.
                dialog.getWindow().getAttributes().dimAmount = 0.7f;
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });



        // Explicit zoom mode: pinch and drag then move rotator instead of painting, and tempMode
        // is left as it is.
        zoomBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Global.PlayClickSound();
                mode = ModeEnum.Zoom;
                TopMenuResetBtnsScale();
                zoomBtn.animate().scaleX(1).scaleY(1).setDuration(Global.ANIM_DURATION_LONG);
            }
        });

        // Pushes the current coloring for undo, then replaces cacheBitmap with a fresh copy of the
        // base picture mBitmap. The canvas must be recreated because the old one still draws into
        // the replaced bitmap. Pending pan is zeroed so the redraw does not shift the picture.
        b_clear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Global.PlayClickSound();

                AddToUndoStack(cacheBitmap.copy(cacheBitmap.getConfig(), true));

                myView.moveDeltaX = 0;
                myView.moveDeltaY = 0;
                cacheBitmap = myView.mBitmap.copy(cacheBitmap.getConfig(), true);
                myView.myCanvas = new Canvas(cacheBitmap);
                myView.invalidate();
                Global.PlayAnimationScaleAndBack(b_clear, btnScaleAnimLow, 1, Global.ANIM_DURATION_SHORT);

            }
        });

         undoBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Global.PlayClickSound();
                myView.moveDeltaX = 0;
                myView.moveDeltaY = 0;

        // Pops the newest snapshot and keeps a copy of it. On an empty stack cacheBitmap stays as
        // it is and only the message differs. For example, with three snapshots one tap restores
        // the top one and reports 2 steps left.
        if (undoStack.size() > 0) {
         cacheBitmap = undoStack.pop().copy(cacheBitmap.getConfig(), true);
        }

        if (undoStack.size() > 0) {
            if (toast != null)
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), undoStack.size()+" undo steps left", Toast.LENGTH_SHORT);
                toast.show();
        }

        else {

            if (toast != null)
                toast.cancel();
                toast = Toast.makeText(getApplicationContext(), "No more undo steps left", Toast.LENGTH_SHORT);
                toast.show();
        }

                // Rebuilt on both paths so strokes target whatever bitmap cacheBitmap now holds.
                myView.myCanvas = new Canvas(cacheBitmap);
                myView.invalidate();
                Global.PlayAnimationScaleAndBack(undoBtn, btnScaleAnimLow, 1, Global.ANIM_DURATION_SHORT);

            }
        });


        // Switches to fill: swaps the swatch icons to bucket images and, if the eraser saved a
        // color, restores it as the paint color.
        fillBtn.setOnClickListener(new View.OnClickListener() {



            public void onClick(View v) {
                Global.PlayClickSound();
            mode=ModeEnum.Fill;

        TypedArray ta = getResources().obtainTypedArray(R.array.bucket_imgs);

        for (int i = 0; i < colorViews.length; i++) {
        colorViews[i].setImageResource(ta.getResourceId(i, 0));
        }

        ta.recycle();


        if (tempColor != 0) {
        myView.setPaintColor(tempColor);
            tempColor=0;
        }


        TopMenuResetBtnsScale();
                fillBtn.animate().scaleX(1).scaleY(1).setDuration(Global.ANIM_DURATION_LONG);


            }
        });



        // Switches to strokes with brush swatch icons, restores a color the eraser saved, opens
        // the brush-size panel and makes its icon fully opaque again after the eraser hid it.
        strokeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Global.PlayClickSound();
                mode=ModeEnum.Stroke;
                TypedArray ta = getResources().obtainTypedArray(R.array.brush_imgs);

                for (int i = 0; i < colorViews.length; i++) {
                    colorViews[i].setImageResource(ta.getResourceId(i, 0));
                }

                ta.recycle();

                if (tempColor != 0) {
                    myView.setPaintColor(tempColor);
                    tempColor=0;
                }

                TopMenuResetBtnsScale();
                strokeBtn.animate().scaleX(1).scaleY(1).setDuration(Global.ANIM_DURATION_LONG);
                brushSizeLayout.setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    brushSizeIcon.setImageAlpha(255);
                else
                    brushSizeIcon.setAlpha(255);
            }
        });




        // Enters sampling mode. Any saved eraser color is discarded, all swatches shrink because
        // no swatch marks the current color, and the preview chip shows the sampled color.
        pipetteBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            Global.PlayClickSound();
            mode=ModeEnum.Pipette;
            tempColor=0;
            TopMenuResetBtnsScale();

            for (int k = 0; k < colorViews.length; k++) {
            colorViews[k].animate().scaleX(1).setDuration(Global.ANIM_DURATION_LONG);
            colorViews[k].animate().scaleY(1).setDuration(Global.ANIM_DURATION_LONG);
            }

            pipetteBtn.animate().scaleX(1).scaleY(1).setDuration(Global.ANIM_DURATION_LONG);
            pipettePreview.setVisibility(View.VISIBLE);
            }
        });


        colorPicker.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Global.PlayClickSound();

                // The dialog is given the prefs and key. When it closes, the paint is set from
                // whatever is stored under "SelectedColor", with color1 as the default when the
                // key is absent.
                ColorPickerDialog cpd = new ColorPickerDialog(DrawingActivity.this, myView.getPaintColor(), prefs, "SelectedColor");
                cpd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        myView.setPaintColor(prefs.getInt("SelectedColor", getResources().getColor(R.color.color1)));
                    }
                });
            }
        });




        doneBtn.setOnClickListener(new View.OnClickListener() {

            // Flattens the coloring layer and the overlay into one new bitmap and passes it, the
            // raw layer and the picture index to DoneActivity through Global's static fields, then
            // finishes this activity.
            public void onClick(View v) {
                Global.PlayClickSound();
                myView.buildDrawingCache();
                Global.doneBitmap = overlay(cacheBitmap, myView.transBitmap);
                Global.doneCacheBitmap = cacheBitmap;
                Global.doneSelectedPic = selectedPicture;
                Intent intent = new Intent(DrawingActivity.this, DoneActivity.class);
                intent.putExtra("activity", "drawing");
                startActivity(intent);
                finish();
                Global.PlayAnimationScaleAndBack(doneBtn,btnScaleAnimLow,1,Global.ANIM_DURATION_SHORT);

            }
        });




        // Each change resets all five radio icons to their normal images, then marks the chosen
        // one as pressed and sets the width: radio1 to radio5 map to 3, 7, 15, 35 and 70 pixels.
        // The width goes straight to strokePaint, so strokes drawn from then on use it.
        brushSizeRadioGroup.setOnCheckedChangeListener(radioListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                Global.PlayClickSound();
                ResetBrushSizeImages();

                RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);

                switch (checkedId) {

                    case R.id.radio1:
                        brushSize = 3;
                        checkedRadioButton.setButtonDrawable(R.drawable.brush_size_1_pressed);

                        break;

                    case R.id.radio2:

                        brushSize = 7;
                        checkedRadioButton.setButtonDrawable(R.drawable.brush_size_2_pressed);

                        break;

                    case R.id.radio3:

                        brushSize = 15;
                        checkedRadioButton.setButtonDrawable(R.drawable.brush_size_3_pressed);
                        break;

                    case R.id.radio4:

                        brushSize = 35;
                        checkedRadioButton.setButtonDrawable(R.drawable.brush_size_4_pressed);
                        break;

                    case R.id.radio5:

                        brushSize = 70;
                        checkedRadioButton.setButtonDrawable(R.drawable.brush_size_5_pressed);
                        break;

                }
                myView.strokePaint.setStrokeWidth(brushSize);
            }


        });

        // Checked after the listener is attached, so the listener runs and sets the starting width
        // to 7.
        RadioButton defaultBrushSize = (RadioButton) findViewById(R.id.radio2);
        defaultBrushSize.setChecked(true);

        dashBoard = (RelativeLayout) findViewById(R.id.dashBoard);
        // MyView joins the dashboard only after every control it refers to has been set up.
        dashBoard.addView(myView);





        // Limit the undo history by the free heap, 10 MB per step, at most 30 steps
        Runtime runtime = Runtime.getRuntime();
        long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L);
        long maxHeapSizeInMB = runtime.maxMemory() / (1024L * 1024L);
        // Megabytes are divided as longs before rounding. For example, a 256 MB maximum with 40 MB
        // in use gives (256 - 40) / 10 = 21 steps, while 600 MB free would give 60 and is cut down
        // below.
        maxUndoSteps = Math.round((maxHeapSizeInMB - usedMemInMB)/10);

        if(maxUndoSteps>30)
            maxUndoSteps=30;


    }

    /**
     * Drops the oldest snapshot (index 0, the bottom of the stack) when the size already exceeds
     * maxUndoSteps, then pushes the new one. With maxUndoSteps 2 and three entries, one is removed
     * and the new one added, leaving three.
     */
    private void AddToUndoStack(Bitmap undoStackItem){
        if (undoStack.size() > maxUndoSteps) {
            undoStack.removeElementAt(0);
        }
        undoStack.add(undoStackItem);
    }

    /**
     * Creates a bitmap with bmp1's size and config, then draws bmp1 and bmp2 at the origin. bmp2's
     * opaque pixels cover bmp1, and any part of bmp2 beyond bmp1's bounds is cut off. Neither
     * input is changed.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // paddingTop stays 0 until the first adjustment, so the fit runs when the window first
        // gains focus, once the footer, ad and top menu have real heights. Later focus changes
        // skip it once paddingTop is at least 1.
        if (paddingTop < 1) {
            AdjustStartScaleAndPosition();
        }

    }


    private void AdjustStartScaleAndPosition() {

        // These panel heights are kept for onDraw's vertical limits.
        bottomPanelHeight = footer.getHeight() + mAdView.getHeight();
        topPanelHeight = topMenu.getHeight();

        // Fit the image height, leaving room for the ad banner
        startScale = (screenHeight) / (cacheBitmap.getHeight() * 1.05f + mAdView.getHeight());

        // Example: with screen height 1920, picture height 1000 and ad height 150, startScale is
        // 1920 / (1050 + 150) = 1.6. paddingTop is then 1000 * 1.6 * 0.1 - 5 * 1.6 = 152, and the
        // picture is shifted up by that amount.
        paddingTop = (cacheBitmap.getHeight() * startScale) * 0.1f - 5 * startScale;

        // Centers the picture horizontally: a 600-pixel-wide picture at scale 1.6 on a 1080-wide
        // screen gives (1080 - 960) / 2 = 60.
        paddingLeft = (screenWidth - imageWidth * startScale) / 2;

        // setScale replaces the earlier transform, so this also discards any zoom and pan;
        // onLongPress uses the same two calls to reset the view.
        rotator.setScale(startScale, startScale);
        rotator.postTranslate(paddingLeft, -paddingTop);

        // Reset to 1 so onDraw does not apply a leftover zoom to the fresh matrix.
        mScaleFactor = 1f;

        myView.invalidate();
    }

    /**
     * Back shows the same leave confirmation as the home button instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        Global.PlayClickSound();

        final Dialog dialog = new Dialog(DrawingActivity.this,R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        ImageView okBtn = (ImageView) dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Global.PlayClickSound();
                dialog.dismiss();
                RecycleBitmaps();
                Intent newActivity = new Intent(DrawingActivity.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newActivity);
                finish();
            }
        });

        ImageView cancelBtn = (ImageView) dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Global.PlayClickSound();
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();


        RecycleBitmaps();

    }

    /**
     * Releases the bitmaps this activity made: the starting snapshot, the coloring layer, each
     * undo snapshot (popped one by one), and MyView's base and overlay layers.
     */
    private void RecycleBitmaps() {


        undoBitmap1.recycle();
        cacheBitmap.recycle();

        while (undoStack.size() > 0) {

            Bitmap toRecycle = undoStack.pop();
            toRecycle.recycle();
        }

        undoStack.removeAllElements();
        myView.transBitmap.recycle();
        myView.mBitmap.recycle();


    }



    /**
     * Returns every brush-size radio to its unpressed image, so only the newly checked one shows
     * as pressed.
     */
    private void ResetBrushSizeImages(){

        RadioButton radio1 = (RadioButton) findViewById(R.id.radio1);
        RadioButton radio2 = (RadioButton) findViewById(R.id.radio2);
        RadioButton radio3 = (RadioButton) findViewById(R.id.radio3);
        RadioButton radio4 = (RadioButton) findViewById(R.id.radio4);
        RadioButton radio5 = (RadioButton) findViewById(R.id.radio5);

        radio1.setButtonDrawable(R.drawable.brush_size_1);
        radio2.setButtonDrawable(R.drawable.brush_size_2);
        radio3.setButtonDrawable(R.drawable.brush_size_3);
        radio4.setButtonDrawable(R.drawable.brush_size_4);
        radio5.setButtonDrawable(R.drawable.brush_size_5);


    }


    /**
     * Puts all toolbar buttons at the shrunken scale and hides the brush-size panel and the
     * pipette preview; each mode button then scales itself back to 1 to mark it as active.
     */
    private void TopMenuResetBtnsScale() {

        fillBtn.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);
        strokeBtn.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);
        homeBtn.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);
        eraseBtn.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);
        undoBtn.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);
        b_clear.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);
        zoomBtn.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);
        doneBtn.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);
        pipetteBtn.animate().scaleX(btnScaleAnimLow).scaleY(btnScaleAnimLow).setDuration(Global.ANIM_DURATION_LONG);
        brushSizeLayout.setVisibility(View.INVISIBLE);
        pipettePreview.setVisibility(View.INVISIBLE);

    }


    /**
     * Picks bucket icons for fill mode and brush icons for every other mode, so stroke, zoom and
     * pipette all show brushes.
     */
    private void SetColorIcons(){

        TypedArray ta;

        if (mode==ModeEnum.Fill){
            ta = getResources().obtainTypedArray(R.array.bucket_imgs);
        }
        else
            ta = getResources().obtainTypedArray(R.array.brush_imgs);


        for (int i = 0; i < colorViews.length; i++) {
            colorViews[i].setImageResource(ta.getResourceId(i, 0));
        }

        ta.recycle();
    }

    /**
     * The bound background-sound service; mBound records whether onStop must unbind it.
     */
    BackgroundSoundService mService;
    boolean mBound = false;

    boolean musicOn;

    @Override
    protected void onStart() {
        super.onStart();
        // Binding on each start and unbinding on each stop pairs the two lifecycle calls;
        // BIND_AUTO_CREATE creates the service if it is not running.
        Intent intent = new Intent(this, BackgroundSoundService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder comes from the same process, so the cast gives direct access to the
            // service object.
            BackgroundSoundService.LocalBinder binder = (BackgroundSoundService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    /**
     * Canvas view that draws cacheBitmap and transBitmap through rotator and turns touches into
     * fills, strokes, color samples, or pan and zoom, according to mode.
     */
    public class MyView extends View {

        private Path path;
        /**
         * mBitmap is the untouched base picture used by clear and by outline restoring.
         * transBitmap is drawn over the coloring layer on every frame and merged with it on done.
         */
        private Bitmap  mBitmap, transBitmap;
         /**
          * Draws into cacheBitmap and must be recreated whenever cacheBitmap is replaced.
          */
         private Canvas myCanvas;
        private Paint paint, strokePaint;
        private GestureDetector gestureDetector;
        private MoveGestureDetector mMoveDetector;
        private ScaleGestureDetector mScaleDetector;
        /**
         * focusPoint is the pinch center for scaling and moveDelta the pending pan for the next
         * draw. mLastTouch is the previous touch in bitmap coordinates, used by the fill drag
         * test, and maxScaleFactor caps zoom at 7.
         */
        private float focusPointX = 0, focusPointY = 0, moveDeltaX = 0, moveDeltaY = 0, mLastTouchX, mLastTouchY,
                minScaleFactor = 1, maxScaleFactor = 7, currentScale;

        /**
         * basePixels holds mBitmap's pixels and luminosityArray their brightness, both row-major
         * with one entry per pixel; CorrectOutlines uses them to restore dark lines.
         */
        private int[] basePixels, luminosityArray;
        /**
         * Set on touch down and cleared on the first move, so a stroke pushes exactly one undo
         * snapshot and a tap without movement pushes none.
         */
        private boolean strokeAddToUndoPending = false;
        private Point p1 = new Point();

        public MyView(Context context) {
            super(context);

            setDrawingCacheEnabled(true);

            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.color1));
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

            //Stroke is set to the same color as paint.
            strokePaint = new Paint();
            strokePaint.setColor(paint.getColor());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(brushSize);

            Intent i = getIntent();
            Bundle extras = i.getExtras();
            // isLoading together with a saved bitmap in Global resumes earlier work: the coloring
            // layer starts from that saved copy, while the base and overlay still come from the
            // picture resources.
            boolean isLoading= extras.getBoolean("isLoading");

            Log.d("Mire","isLoading = "+isLoading);

            if (isLoading && Global.savedBitmap!=null) {

                //pictures below 30 have their own background, 30 and up use a plain white canvas with a blank overlay.
                if (selectedPicture < Global.IMAGES_NUM_MAX) {
                    // Decoded resources are copied as mutable ARGB_8888 so that setPixel and a
                    // Canvas can write to them.
                    mBitmap = BitmapFactory.decodeResource(getResources(), Global.picBackID[selectedPicture]).copy(Bitmap.Config.ARGB_8888, true);
                    cacheBitmap = Global.savedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    transBitmap = BitmapFactory.decodeResource(getResources(), Global.picTransID[selectedPicture]).copy(Bitmap.Config.ARGB_8888, true);
                }
                else {
                    mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank_white).copy(Bitmap.Config.ARGB_8888, true);
                    cacheBitmap = Global.savedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    transBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank_trans).copy(Bitmap.Config.ARGB_8888, true);
                }

            }

            else {

                //pictures below 30 have their own background, 30 and up use a plain white canvas with a blank overlay.
                if (selectedPicture < Global.IMAGES_NUM_MAX) {
                    mBitmap = BitmapFactory.decodeResource(getResources(), Global.picBackID[selectedPicture]).copy(Bitmap.Config.ARGB_8888, true);
                    cacheBitmap = BitmapFactory.decodeResource(getResources(), Global.picBackID[selectedPicture]).copy(Bitmap.Config.ARGB_8888, true);
                    transBitmap = BitmapFactory.decodeResource(getResources(), Global.picTransID[selectedPicture]).copy(Bitmap.Config.ARGB_8888, true);
                }

                else {
                    mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank_white).copy(Bitmap.Config.ARGB_8888, true);
                    cacheBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank_white).copy(Bitmap.Config.ARGB_8888, true);
                    transBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank_trans).copy(Bitmap.Config.ARGB_8888, true);
                }
            }

            // The base picture's size defines the bitmap coordinate space used by the touch and
            // outline code.
            imageWidth=mBitmap.getWidth();
            imageHeight=mBitmap.getHeight();


            undoBitmap1 = cacheBitmap.copy(cacheBitmap.getConfig(), true);
            myCanvas = new Canvas(cacheBitmap);

            // All three detectors get every touch from onTouchEvent. The scale and move listeners
            // act only in zoom mode, and a long press resets the view.
            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            gestureDetector = new GestureDetector(context, new GestureListener());
            mMoveDetector = new MoveGestureDetector(context, new MoveListener());

            // Display size in pixels, used for the panning limits and the start scale.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth=size.x;
            screenHeight=size.y;

            // Outline data is computed once here, since mBitmap is not changed afterwards.
            PrepareForCorrectOutlines();
        }

        @Override
         protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The matrix values are read before this draw's changes, so the limit checks use the
            // current scale and translation.
            float[] f = new float[9];
            rotator.getValues(f);

            float currentScaleX = f[Matrix.MSCALE_X];
            float currentScaleY = f[Matrix.MSCALE_Y];
            float currentTransX = f[Matrix.MTRANS_X];
            float currentTransY = f[Matrix.MTRANS_Y];
            currentScale = currentScaleX;

        //Stops scaling below the start scale or above the maximum scale
        if (currentScaleX < startScale && mScaleFactor < minScaleFactor || currentScaleX > maxScaleFactor && mScaleFactor > 1) {
            mScaleFactor = 1;

        }

        // Prevents moving too far to the left and right

        if (currentTransX - paddingLeft * 2 > 0 && moveDeltaX > 0 || currentTransX - screenWidth + 2 * paddingLeft < -(imageWidth * currentScaleX) && moveDeltaX < 0) {
                // Only movement toward the edge being passed is cancelled; the other direction
                // stays allowed. The left edge may move right until it sits at 2 * paddingLeft,
                // one start padding beyond where it began.
                moveDeltaX = 0;
        }
        // Prevents moving too far up or down
        if (currentTransY > 0 && moveDeltaY > 0 || currentTransY - screenHeight + bottomPanelHeight + topPanelHeight < -(imageHeight * currentScaleY) && moveDeltaY < 0) {
            // The top may not move below the screen top, and the bottom may not rise above the
            // space left after the top menu and the footer and ad panels.
            moveDeltaY = 0;
        }

        // The pending zoom scales around the pinch center, and the pending pan is added after it
        // in screen coordinates, because post operations apply after the existing transform.
        rotator.postScale(mScaleFactor, mScaleFactor, focusPointX, focusPointY);
        rotator.postTranslate(moveDeltaX, moveDeltaY);

            // The coloring layer is drawn first and the overlay on top, both with the same matrix
            // so they stay aligned.
            canvas.drawBitmap(cacheBitmap, rotator, paint);
            canvas.drawBitmap(transBitmap, rotator, paint);
            colorLayout.invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Cleared before the detectors run, so ScaleListener builds a fresh factor for this
            // event and onDraw applies only this event's change.
            mScaleFactor = 1f;
            int action = event.getAction();
            mMoveDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            mScaleDetector.onTouchEvent(event);

            // Inverting rotator maps the screen touch into bitmap pixels. For example, at scale
            // 1.6 with translation (60, -152), a touch at (220, 248) maps to ((220 - 60) / 1.6,
            // (248 + 152) / 1.6) = (100, 250).
            Matrix inverse = new Matrix();
            rotator.invert(inverse);
            float[] touch = {event.getX(), event.getY()};
            inverse.mapPoints(touch);
            float touch_x = touch[0];
            float touch_y = touch[1];


            p1.x = (int) touch_x;
            p1.y = (int) touch_y;


        // Only touches that land on a pixel of the picture take this branch; the else branch below
        // handles touches off the picture.
        if (p1.x < cacheBitmap.getWidth() && p1.x >= 0 && p1.y < cacheBitmap.getHeight() && p1.y >= 0) {

            // A second finger on the picture turns any painting mode into temporary zoom and stops
            // the stroke sound.
            if (event.getPointerCount() == 2 && mode != ModeEnum.Zoom) {
                Global.StopStrokeSound();
                TempZoom();

        }
        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                int touchedColor = cacheBitmap.getPixel(p1.x, p1.y);

                // A fill is applied on up rather than on down, so the gesture can still turn into
                // a pan.
                if (mode == ModeEnum.Fill) {
                    moveDeltaX = 0;
                    moveDeltaY = 0;
                }

                else if (mode == ModeEnum.Stroke) {
                    if (brushSizeLayout.getVisibility() == View.VISIBLE)
                        brushSizeLayout.setVisibility(View.INVISIBLE);

                    if (paint.getColor() == Color.WHITE)
                        Global.PlayEraseSound();
                    else
                        Global.PlayStrokeSound();

                    // The path starts at the touched pixel; the undo snapshot waits for the first
                    // move.
                    strokeAddToUndoPending = true;
                    path = new Path();
                    path.moveTo(p1.x, p1.y);
                }

                else if (mode == ModeEnum.Pipette) {
                    setPaintColor(touchedColor);
                    pipettePreview.setColorFilter(touchedColor, PorterDuff.Mode.MULTIPLY);
                }

                invalidate();
            }
            break;


            case MotionEvent.ACTION_MOVE:
                if (mode == ModeEnum.Fill) {
                    float touch_dx = mLastTouchX - touch_x;
                    float touch_dy = mLastTouchY - touch_y;
                    // The tolerance is in screen pixels and is divided by the scale to compare in
                    // bitmap pixels. At scale 1.6 that is 7 / 1.6 = 4.375, so a move of more than
                    // about 4 bitmap pixels since the previous event switches to temporary zoom,
                    // and the later up no longer fills.
                    float translate = tempZoomTolerance / currentScale;


                    if (Math.abs(touch_dx) > translate || Math.abs(touch_dy) > translate) {
                        TempZoom();
                    }
                } else if (mode == ModeEnum.Stroke) {
                    if (strokeAddToUndoPending) {
                        // Taken before the first segment is drawn, so undo returns to the state
                        // before this stroke.
                        AddToUndoStack(cacheBitmap.copy(cacheBitmap.getConfig(), true));
                        strokeAddToUndoPending = false;
                    }

                    path.lineTo(p1.x, p1.y);

                    // The whole path so far is drawn again onto the coloring layer on each move,
                    // with strokePaint's current width and color.
                    myCanvas.drawPath(path, strokePaint);
                } else if (mode == ModeEnum.Pipette) {
                    setPaintColor(cacheBitmap.getPixel(p1.x, p1.y));
                    pipettePreview.setColorFilter(cacheBitmap.getPixel(p1.x, p1.y), PorterDuff.Mode.MULTIPLY);
                }
                invalidate();
                break;



                   case MotionEvent.ACTION_UP:
                // Pending pan is zeroed on each up so the next draw does not keep moving the
                // picture.
                moveDeltaX = 0;
                moveDeltaY = 0;

                    if (mode == ModeEnum.Fill) {
                        int touchedColor = cacheBitmap.getPixel(p1.x, p1.y);
                        int paintColor = paint.getColor();
                        // Pure black counts as outline, so tapping a line does nothing. For other
                        // colors, outlines are first restored from the base picture, then a
                        // snapshot is pushed, the region is flood-filled from the touched pixel,
                        // and the top-left border is fixed up.
                        if (touchedColor != Color.BLACK) {
                            Global.PlayFillSound();
                            // Restoring the dark base pixels first means lines painted over by
                            // strokes bound the fill again.
                            CorrectOutlines();
                            AddToUndoStack(cacheBitmap.copy(cacheBitmap.getConfig(), true));
                            floodFiller = new QueueLinearFloodFiller(cacheBitmap, touchedColor, paintColor);
                            floodFiller.floodFill(p1.x, p1.y);
                            FixLeftAndUpPixels();

                        }
                    } else if (mode == ModeEnum.Pipette) {

                        setPaintColor(cacheBitmap.getPixel((int) touch_x, (int) touch_y));
                        pipettePreview.setColorFilter(cacheBitmap.getPixel((int) touch_x, (int) touch_y), PorterDuff.Mode.MULTIPLY);
                    } else if (mode == ModeEnum.Stroke)
                        Global.StopStrokeSound();

                    // After a temporary zoom, lifting the last finger returns to the saved mode;
                    // tempMode is null when no temporary zoom is active.
                    if (tempMode != null && event.getPointerCount() == 1) {
                        if (tempMode == ModeEnum.Stroke) {
                            mode = ModeEnum.Stroke;
                        }

                        if (tempMode == ModeEnum.Fill) {
                            mode = ModeEnum.Fill;
                        }
                        if (tempMode == ModeEnum.Pipette) {
                            mode = ModeEnum.Pipette;
                        }

                        tempMode = null;
                    }
                    invalidate();

                    break;

            }
                // Stored in bitmap coordinates for the next event's fill drag test, and updated
                // only for touches on the picture.
                mLastTouchX = touch_x;
                mLastTouchY = touch_y;

            }

            //Handles the Stroke mode if the image is not touched
        else {

            // Strokes may start or pass outside the picture. Points off the bitmap are still added
            // to the path, and only the part inside gets painted.
            if (mode == ModeEnum.Stroke) {

                if (event .getAction() == MotionEvent.ACTION_DOWN) {

                    if (brushSizeLayout.getVisibility() == View.VISIBLE)
                        brushSizeLayout.setVisibility(View.INVISIBLE);

                    strokeAddToUndoPending = true;
                    path = new Path();

                    path.moveTo(p1.x, p1.y);

                    path.lineTo(p1.x, p1.y);

                    if (paint.getColor() == Color.WHITE)
                        Global.PlayEraseSound();
                    else
                        Global.PlayStrokeSound();

                }

                else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    if (strokeAddToUndoPending) {
                        AddToUndoStack(cacheBitmap.copy(cacheBitmap.getConfig(), true));
                        strokeAddToUndoPending = false;
                    }

                    path.lineTo(p1.x, p1.y);

                    myCanvas.drawPath(path, strokePaint);
                }

                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Global.StopStrokeSound();
                }
            }

            //Handles the fill mode for touches outside of image (fills from the corner)
            else if (mode == ModeEnum.Fill) {
                // A fill tapped off the picture starts from pixel (1, 1), the region touching the
                // top-left corner, without the black check. FixLeftAndUpPixels then copies that
                // pixel's color to the first row and column.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    int touchedColor = cacheBitmap.getPixel(1, 1);

                    int paintColor = paint.getColor();

                    Global.PlayFillSound();
                    CorrectOutlines();
                    AddToUndoStack(cacheBitmap.copy(cacheBitmap.getConfig(), true));
                    floodFiller = new QueueLinearFloodFiller(cacheBitmap, touchedColor, paintColor);
                    floodFiller.floodFill(1, 1);
                    FixLeftAndUpPixels();
                    invalidate();
                }
            }

        }

        return true;
    }


        /**
         * setPaintColor keeps strokePaint in step with this color.
         */
        public int getPaintColor() {
            return paint.getColor();

        }

        /**
         * Stores the color synchronously with commit, so it can be read from prefs at once, then
         * applies it to both paints.
         */
        public void setPaintColor(int new_color) {
            if (new_color == Color.BLACK)
                new_color = Color.parseColor("#ff010101"); //Pure black is treated as outline by the fill, so near-black is used instead.

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SelectedColor", new_color);
            editor.commit();
            paint.setColor(new_color);
            strokePaint.setColor(new_color);
        }

        /**
         * Reads every base-picture pixel and converts it to integer luma with the BT.601 weights,
         * ignoring alpha. White (255, 255, 255) gives ((220 * 255 + 128) >> 8) + 16 = 235, and
         * black gives 16.
         */
        public void PrepareForCorrectOutlines() {
            basePixels = new int[mBitmap.getWidth() * mBitmap.getHeight()];
            mBitmap.getPixels(basePixels, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            luminosityArray = new int[basePixels.length];

            for (int i = 0; i < basePixels.length; i++) {

                int R = (basePixels[i] & 0xff0000) >> 0x10;
                int G = (basePixels[i] & 0xff00) >> 8;
                int B = (basePixels[i] & 0xff) >> 0;
                luminosityArray[i] = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;

            }

        }

        /**
         * Copies each base pixel whose luma is below 100 back into the coloring layer, so dark
         * lines covered by strokes reappear. Index i maps to x = i % imageWidth and y = i /
         * imageWidth; for example, i = 1205 with width 600 is (5, 2).
         */
        public void CorrectOutlines() {

            for (int i = 0; i < basePixels.length; i++) {
                if (luminosityArray[i] < 100)
                    cacheBitmap.setPixel(i % imageWidth, (i / imageWidth), basePixels[i]);

            }
        }

        /**
         * If the corner pixel differs from pixel (1, 1), paints the whole first column and first
         * row with the color of (1, 1); nothing changes when the corner already matches.
         */
        private void FixLeftAndUpPixels() {
            int newColor = cacheBitmap.getPixel(1, 1);

            if (cacheBitmap.getPixel(0, 0) != newColor) {
                for (int y = 0; y < imageHeight; y++) {
                    cacheBitmap.setPixel(0, y, newColor);

                }


                for (int x = 0; x < imageWidth; x++) {


                    cacheBitmap.setPixel(x, 0, newColor);


                }

            }

        }


        /**
         * Remembers the current painting mode in tempMode and switches to Zoom; when already in
         * Zoom, tempMode is left unchanged.
         */
        private void TempZoom() {

            if (mode == ModeEnum.Stroke) {
                tempMode = ModeEnum.Stroke;
            }

            if (mode == ModeEnum.Fill) {
                tempMode = ModeEnum.Fill;
            }

            if (mode == ModeEnum.Pipette) {
                tempMode = ModeEnum.Pipette;
            }

            mode = ModeEnum.Zoom;
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Scaling is ignored outside zoom mode. The factor is multiplied in, so several scale
            // callbacks within one event combine, and the focus becomes the center for postScale
            // in onDraw.
            if (mode == ModeEnum.Zoom && detector.isInProgress()) {
                mScaleFactor *= detector.getScaleFactor();
                focusPointX = mScaleDetector.getFocusX();
                focusPointY = mScaleDetector.getFocusY();
                invalidate();
            }

            else {
                focusPointX = 0;
                focusPointY = 0;
            }
            return true;
        }

    }

    final class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {


            // In zoom mode, the focus movement since the last event becomes the pan for the next
            // draw; otherwise any pending pan is cancelled.
            if (mode == ModeEnum.Zoom && detector.isInProgress()) {
                PointF d = detector.getFocusDelta();
                moveDeltaX = d.x;
                moveDeltaY = d.y;

            }

            else {

                moveDeltaX = 0;
                moveDeltaY = 0;
            }

            return true;
        }
    }




    private class GestureListener implements GestureDetector.OnGestureListener {


        /**
         * These callbacks return false and leave event handling to onTouchEvent, which always
         * returns true itself.
         */
        public boolean onDown(MotionEvent e) {

            return false;
        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press enters temporary zoom and puts the picture back at its starting scale
            // and position, the same transform AdjustStartScaleAndPosition builds.
            TempZoom();
            Global.StopStrokeSound();
            Global.PlayClickSound();

            rotator.setScale(startScale, startScale);
            rotator.postTranslate(paddingLeft, -paddingTop);
            invalidate();

        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }

    }

}
}
