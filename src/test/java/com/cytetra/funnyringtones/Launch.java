/*
 * Starts MainActivity through AppHost, prints each row name AppHost.names reads from lv_ring, then
 * draws the window's decor view into a bitmap and writes it as a PNG.
 */
package com.cytetra.funnyringtones;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, prints what MainActivity lists and saves a screenshot:
 * mvn -q test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppHost {

    @Test
    public void launch() throws Exception {
        MainActivity activity = AppHost.start();
        for (String name : AppHost.names((RecyclerView) activity.findViewById(R.id.lv_ring))) {
            System.out.println(name);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws on a zero width
        // or height, so the window must already have been laid out by this point.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the directory the test runs from, so the target folder must
        // already exist there.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/launch.png");
    }
}
