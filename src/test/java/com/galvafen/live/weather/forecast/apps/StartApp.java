package com.galvafen.live.weather.forecast.apps;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.galvafen.live.weather.forecast.apps.activities.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README "Start"), not a test (surefire's default includes don't match it):
 * with the stand-in server, runs the app as Android would from its launcher to the home screen
 * with weather, and writes a PNG of each screen it passes (the home page also scrolled to its
 * end), and of each dialog shown, under target/screens/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        ActivityController<SettingActivity> settings = AppRun.launch();
        AppRun.await(() -> false, 1000);
        shoot(settings.get(), "1-settings");
        ActivityController<MainActivity> home = AppRun.done(settings.get());
        if (!AppRun.awaitWeather(home.get())) throw new AssertionError("home shows no weather");
        AppRun.await(() -> false, 1000);
        shoot(home.get(), "2-home");
        ScrollView page = AppRun.currentPage(home.get()).findViewById(R.id.scrollWeather);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        AppRun.await(() -> false, 500);
        shoot(home.get(), "3-home-end");
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) write(dialog.getWindow().getDecorView(), "4-dialog-" + ++n);
        }
        System.out.println("Home: " + AppRun.text(home.get().getWindow().getDecorView(), R.id.tvTitle) + ", "
                + AppRun.text(AppRun.currentPage(home.get()), R.id.tvTemperature) + " "
                + AppRun.text(AppRun.currentPage(home.get()), R.id.tvSummary) + "; screens in " + screens);
    }

    private void shoot(Activity activity, String name) throws IOException {
        write(activity.getWindow().getDecorView(), name);
    }

    /** Measures and lays out the window's view at the phone size, draws it, writes name.png. */
    private void write(View view, String name) throws IOException {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        // an activity's window fills the screen, a dialog's wraps its content
        boolean whole = view.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, whole ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
