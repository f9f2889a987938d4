/*
 * Boots the app through Host and renders MainActivity's window to an image, with a printed tree of
 * its views alongside. Host.prepare has to run before Host.startMain, and the window is only
 * measured once startMain returns. NATIVE graphics mode is what makes draw write real pixels
 * instead of leaving the bitmap blank.
 */
package com.jalnolix.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does (the README's start command): the splash, Bluetooth
 * switched on, MainActivity. Prints what the screen holds and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.prepare();
        MainActivity main = Host.startMain();
        View root = main.getWindow().getDecorView();
        print(root, "");
        // createBitmap throws IllegalArgumentException when either size is 0, so the decor view
        // must already be laid out here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if target does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void print(View view, String indent) {
        // Returning here skips the whole subtree, because no child of a view that is not shown can
        // be shown.
        if (!view.isShown()) {
            return;
        }
        // View.NO_ID is -1, so only positive ids are looked up; an id such as R.id.bt_eq prints as
        // bt_eq.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither an id nor text is not printed, but its children are still visited
        // one level deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
