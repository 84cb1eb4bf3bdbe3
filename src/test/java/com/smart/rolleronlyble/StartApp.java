/*
 * Renders the first screen of the app to a PNG and prints its texts, with Robolectric's native
 * graphics mode so drawing into a Bitmap yields real pixels. It launches FirstActivity, waits for
 * the privacy dialog, lays out and draws the activity's decor at exactly 480 by 800, adds the dim
 * the dialog's window asks for, then measures the dialog's decor within the same bounds and draws
 * it centred on top. The image goes to target/start-screen.png, and printTexts walks both view
 * trees for visible, non-empty texts.
 */
package com.smart.rolleronlyble;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn test -Dtest=StartApp; the normal test run skips it). Robolectric is the device:
 * it starts FirstActivity with DemoApplication and the stand-ins, draws the screen it shows (the activity's
 * window, and a dialog's window over it) to target/start-screen.png, and prints the texts on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    /**
     * Pixel size of the drawn screen; both decor views are measured against it.
     */
    private static final int WIDTH = 480, HEIGHT = 800;

    @Test
    public void start() throws Exception {
        FirstActivity activity = launch(FirstActivity.class);
        // the first-run privacy dialog comes 500 ms after the start
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        View decor = activity.getWindow().getDecorView();
        // The decor is measured and laid out by hand at the full size so draw has bounds to paint
        // into.
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
        // Runs work posted during layout before drawing.
        idle();
        decor.draw(canvas);

        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        // A dimming dialog gets a black fill over the activity with alpha dimAmount times 255, so
        // dimAmount 0.6 gives alpha 153.
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
        }
        View dialogDecor = dialog.getWindow().getDecorView();
        // AT_MOST lets the dialog take its own size, up to the screen.
        dialogDecor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST));
        dialogDecor.layout(0, 0, dialogDecor.getMeasuredWidth(), dialogDecor.getMeasuredHeight());
        idle();
        canvas.save();
        // Centres the dialog: a 400 by 300 dialog is shifted by 40 and 250.
        canvas.translate((WIDTH - dialogDecor.getWidth()) / 2f, (HEIGHT - dialogDecor.getHeight()) / 2f);
        dialogDecor.draw(canvas);
        // save and restore keep the shift to the dialog alone.
        canvas.restore();

        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " (" + png.getPath() + ")");
        printTexts(decor);
        printTexts(dialogDecor);
    }

    /**
     * Depth-first; a view that is not VISIBLE ends the walk of its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
