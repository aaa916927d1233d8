package com.misaro.hardnews;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as Android would, under Robolectric (its host here): the backend stand-in serving,
 * the Application from the manifest, then the launcher activity the manifest names. It prints the
 * toolbar title and the rows shown and writes target/start.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        backendstub.BackendServer.ensureStarted();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // With no launcher in the manifest get(0) throws; with several, the first one returned is
        // used.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        Screens.waitFor(() -> Screens.find(activity.getWindow().getDecorView(), ListView.class).getCount() > 1);

        System.out.println("Toolbar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        ListView list = Screens.find(activity.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so rows
            // that are off screen are printed too.
            System.out.println("Row " + i + ": " + Screens.texts(list.getAdapter().getView(i, null, list)));
        }

        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the decor view was never laid out and has zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist or
        // the stream cannot be opened.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
