package com.weather.widget.briefing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServer;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app the way its launcher icon does (the manifest's MAIN/LAUNCHER
 * activity, inside the manifest's application) under Robolectric, with the local stand-in server
 * behind every remote URL; prints the visible texts and writes target/screenshots/launch.png.
 * Not part of the normal test run:
 *
 *   mvn -B -ntp test -Dtest=LaunchApp                        first open
 *   mvn -B -ntp test -Dtest=LaunchApp -Dbriefing.open=normal  normal open (first_open=false)
 */
@RunWith(LaunchApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

  /** Starts the stand-in server before Robolectric creates the application. */
  public static class Runner extends RobolectricTestRunner {
    public Runner(Class<?> testClass) throws InitializationError {
      super(testClass);
      System.out.println("Stand-in server: " + StandInServer.start());
    }
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    boolean normalOpen = "normal".equals(System.getProperty("briefing.open"));
    if (normalOpen) {
      // commit rather than apply, so the value is written before the app reads it.
      app.getSharedPreferences("New_Weather", Context.MODE_PRIVATE).edit().putBoolean("first_open", false).commit();
    }
    // The same intent a launcher sends, limited to this package.
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
    if (found.isEmpty()) throw new AssertionError("no launcher activity in manifest");
    // If several activities are launchers, the first match is taken.
    String cls = found.get(0).activityInfo.name;
    System.out.println("Launching " + cls + " (application " + app.getClass().getName() + ", "
        + (normalOpen ? "normal" : "first") + " open)");
    @SuppressWarnings("unchecked")
    Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
    // setup runs create, start and resume. visible attaches the window so that views get a size.
    Activity a = Robolectric.buildActivity(c, main.setClassName(app, cls)).setup().visible().get();
    // Runs posted work before the dump, so the texts and layout are final.
    shadowOf(Looper.getMainLooper()).idle();
    View root = a.getWindow().getDecorView();
    dump(root);
    // createBitmap throws if the root has zero width or height.
    Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bmp));
    File out = new File("target/screenshots/launch.png");
    // Created here so that the write also works on a clean build.
    out.getParentFile().mkdirs();
    try (FileOutputStream o = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, o); }
    System.out.println("Screenshot: " + out.getAbsolutePath());
  }

  private static void dump(View v) {
    // Views that are not shown, and their subtrees, are skipped.
    if (!v.isShown()) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(v.getClass().getSimpleName() + ": \"" + ((TextView) v).getText() + "\"");
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i));
    }
  }
}
