/*
 * Runs MainActivity under Robolectric as a phone with Play services would, and prints the status
 * text at launch, then, once a place is shown, whether that text still shows and what the subtitle
 * says; its two helpers are also used by MainActivityTest.
 */
package com.priraren.teletrasporto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: runs MainActivity in Robolectric, its host here, as a phone with Play services and a
 * network would, and prints what the screen shows once the first place is found.
 * Run it with {@code mvn -B test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Installs the Play services package on the device, as on a phone that has them. */
    static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        // The package name that the stub GoogleApiAvailability asks the package manager for; any
        // other name would leave Play services missing.
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Lets the main looper run, a second at a time, until a place is shown. */
    static void untilPlaceShown(MainActivity activity) {
        View streetView = activity.findViewById(R.id.streetView);
        // Each round idles one second of looper time and stops once streetView is visible; 86400
        // rounds, 24 × 60 × 60 seconds, is the cap before the test fails.
        for (int seconds = 0; View.VISIBLE != streetView.getVisibility(); seconds++) {
            assertTrue("no place found in a day", seconds < 86400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void start() {
        installPlayServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.searchText);
        System.out.println("status: " + status.getText());
        untilPlaceShown(activity);
        System.out.println("place shown; status " + (status.isShown() ? "shown" : "hidden")
                + "; subtitle: \"" + activity.getSupportActionBar().getSubtitle() + "\"");
    }
}
