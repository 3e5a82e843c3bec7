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
 * and two GPS fixes 1 km and a minute apart, then prints the texts on screen and saves a screenshot.
 * App classes are instrumented so that their clock is Robolectric's, on which the fixes are spaced.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "ee.alnevia.rallytripmeter")
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        MainActivity activity = startApp(true);
        gpsFix(58.3780, 26.7290, 12.5f, 90f);
        idleFor(59_000);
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
