/*
 * Shows a modal colour picker in which the lower gradient slider sets the working colour and the
 * upper slider is linked to it for brightness. Confirming stores the colour as an int in the given
 * preferences under the given key. If the owning DrawingActivity is in pipette mode, confirming
 * also switches it back to fill mode. Cancelling only closes the dialog. The constructor shows the
 * dialog itself, so callers only need to construct it.
 */
package com.obdanex.mandalacoloringbook;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog {
    public int selectedColor;
    SharedPreferences prefs;
    String prefString;
    private DrawingActivity drawingActivity;

    public ColorPickerDialog(final Context context, final int color, SharedPreferences data, String prefKey) {
        super(context);

        prefs = data;
        prefString = prefKey;
        selectedColor = color;
        // The context must be a DrawingActivity; any other context makes this cast throw
        // ClassCastException.
        drawingActivity = (DrawingActivity)context;

        Typeface segoeprLight = Typeface.createFromAsset(context.getAssets(), "fonts/segoepr.ttf");

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.color_picker);
        show();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final TextView colorTextView = (TextView)findViewById(R.id.color);
        colorTextView.setTypeface(segoeprLight);
        final ImageView Ok = (ImageView)findViewById(R.id.Ok);
        final ImageView Cancel = (ImageView)findViewById(R.id.Cancel);
        final GradientView top = (GradientView)findViewById(R.id.top);

        //insert a gradation to the top gradation slider for making shades
        final GradientView bottom = (GradientView)findViewById(R.id.bottom);
        bottom.setColor(color);
        top.setBrightnessGradientView(bottom);

        //make the bottom gradation slider listen and change the color
        bottom.setOnColorChangedListener(new GradientView.OnColorChangedListener(){
            public void onColorChanged(GradientView view,int color){
                //set textview background with the modified color
                selectedColor = color;
                colorTextView.setBackgroundColor(color);
            }
        });

        //customize & fix default set color of the top gradation slider
        top.setColor(color);

        Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Global.PlayClickSound();
                dismiss();
            }
        });
        Ok.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                Global.PlayClickSound();
                // Pure black is stored as the near-black 0xff010101, so the saved int never equals
                // Color.BLACK.
                if (selectedColor == Color.BLACK) selectedColor = Color.parseColor("#ff010101");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(prefString, selectedColor);
                // commit writes synchronously, so the key is already stored when the dialog
                // closes.
                editor.commit();
                //for pipette
                if (drawingActivity.mode == DrawingActivity.ModeEnum.Pipette){
                    drawingActivity.pipettePreview.setVisibility(View.INVISIBLE);
                    drawingActivity.pipetteBtn.animate().scaleX(drawingActivity.btnScaleAnimLow).scaleY(drawingActivity.btnScaleAnimLow);
                    drawingActivity.mode = DrawingActivity.ModeEnum.Fill;
                    drawingActivity.fillBtn.animate().scaleX(1.f).scaleY(1.f);
                }
                dismiss();
            }
        });
    }

    /**
     * Returns the colour last set by the constructor, by the bottom slider, or by the black
     * substitution in Ok.
     */
    public int GetSelectedColor(){
        return selectedColor;
    }

}
