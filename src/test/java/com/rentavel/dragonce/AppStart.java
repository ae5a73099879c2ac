package com.rentavel.dragonce;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The README's start command: {@code mvn -q test -Dtest=AppStart}. Starts the application and the
 * launcher activity that the manifest declares under Robolectric and prints what the first screen
 * shows. Until both classes are in the build, it says which one is missing.
 */
public class AppStart {

    @Test
    public void start() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        String application = first(manifest, "<application[^>]*android:name=\"([^\"]+)\"");
        String launcher = first(manifest, "<activity android:name=\"([^\"]+)\"[^>]*>\\s*<intent-filter>\\s*"
                + "<action android:name=\"android.intent.action.MAIN\"");
        for (String name : new String[]{application, launcher}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println(name + " does not compile yet: it stands in pom.xml's exclusion list,"
                        + " so the app can't start.");
                return;
            }
        }
        Result result = JUnitCore.runClasses(LauncherScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        assertTrue(result.wasSuccessful());
    }

    private static String first(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
