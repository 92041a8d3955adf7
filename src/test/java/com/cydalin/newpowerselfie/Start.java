/*
 * Starts the launcher activity through Robolectric, runs the main looper so work the activity
 * posted is done, and only then draws the decor view into a bitmap. The launcher class comes from
 * parsing the manifest file on disk. The PNG goes under target/screens, and the visible texts are
 * printed by walking the view tree depth first.
 */
package com.cydalin.newpowerselfie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The app's start, as the launcher does it: finds the MAIN/LAUNCHER activity in the manifest,
 * starts it (Robolectric makes the Application from the manifest), draws its window into
 * target/screens/<Activity>.png and prints the activity's class and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Class<? extends Activity> launcher = Class.forName(launcherName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // Runs the messages the activity posted, so the picture shows their effect.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a width or height of 0 makes createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/screens/" + launcher.getSimpleName() + ".png");
        // The path is relative, so the file lands under the test's working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + ", screen in " + png);
        printTexts(window);
    }

    private static String launcherName() throws Exception {
        Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml"));
        String pkg = manifest.getDocumentElement().getAttribute("package");
        // Activities are matched in document order, and the first MAIN/LAUNCHER one wins.
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            // has() searches every descendant, so the action and the category may sit in different
            // intent-filters of the same activity.
            if (has(activity, "action", "android.intent.action.MAIN")
                    && has(activity, "category", "android.intent.category.LAUNCHER")) {
                String name = activity.getAttribute("android:name");
                // A relative name gets the package prefixed: package a.b with name .Main gives
                // a.b.Main.
                return name.startsWith(".") ? pkg + name : name;
            }
        }
        throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
    }

    private static boolean has(Element activity, String tag, String name) {
        NodeList nodes = activity.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            // A missing attribute reads as an empty string, which never equals the wanted name.
            if (name.equals(((Element) nodes.item(i)).getAttribute("android:name"))) {
                return true;
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
