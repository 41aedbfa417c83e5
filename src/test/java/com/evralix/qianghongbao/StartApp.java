package com.evralix.qianghongbao;

import static com.evralix.qianghongbao.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: mvn -q test -Dtest=StartApp. Starts the stand-in server, launches the launcher activity the manifest
 * declares, lets the splash hand over to the main screen, prints the main screen's texts and writes
 * target/start.png. (Not picked up by a plain mvn test.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        startServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(launcher);
        waitFor(() -> false, 1500);
        screenshot(splash, new File("target/splash.png"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Activity main = launch(nextStarted());
        waitFor(() -> false, 3000);
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        for (String text : texts(root)) {
            System.out.println(text);
        }
        screenshot(main, new File("target/start.png"));
        System.out.println("== screenshot: target/start.png");
    }
}
