package ee.alnevia.rallytripmeter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ee.alnevia.rallytripmeter.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (run by name: mvn -B test -Dtest=AppStart): services, the location permission
 * and two GPS fixes about 1 km apart, then prints the texts on screen and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        MainActivity activity = startApp(true);
        gpsFix(58.3780, 26.7290, 12.5f, 90f);
        gpsFix(58.3780, 26.7461, 13.9f, 91f);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        idle();
        System.out.println("== on screen ==\n" + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
