/*
 * Drives MainActivity under Robolectric and checks what a user sees and what it starts: the place
 * search and subtitle, the menu commands, the info dialog and its links, back, the screens without
 * network or Play services, and the banner. Each test gets a fresh activity from launch, or from
 * findPlace, which installs Play services first, then feeds the geocoder and idles the main looper
 * until the Street View view shows. Started intents are read back one at a time from the
 * application's shadow.
 */
package com.priraren.teletrasporto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.priraren.teletrasporto.text.LinkMovement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The web store page that the shared text ends with and that rating falls back to when no app
     * takes the market link.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.priraren.teletrasporto";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * setup() takes the activity through create, start, resume and becoming visible, so menus and
     * views are ready; Play services must be installed before this when a test needs them.
     */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The thread that asked the geocoder last. */
    private Thread lookup;

    /**
     * Reads the activity's private field gc by reflection, so it only works after launch. The list
     * reads the varargs array in place, so that size() can record in lookup the thread that asked;
     * with no arguments the geocoder answers with an empty list.
     */
    private void geocoderAnswers(Address... addresses) {
        shadowOf((Geocoder) ReflectionHelpers.getField(activity, "gc")).setFromLocation(new AbstractList<Address>() {
            @Override
            public Address get(int index) {
                return addresses[index];
            }

            @Override
            public int size() {
                lookup = Thread.currentThread();
                return addresses.length;
            }
        });
    }

    /** Starts the activity on a phone with Play services; the geocoder answers with the addresses. */
    private void findPlace(Address... addresses) {
        // Comes before launch, since the activity decides on Play services while starting up, as
        // the test that launches without this step shows.
        Start.installPlayServices();
        launch();
        // Set after launch, because gc exists only then, and before the looper is idled, so the
        // search gets these addresses.
        geocoderAnswers(addresses);
        Start.untilPlaceShown(activity);
    }

    private static Address address(String line, String locality, String country) {
        Address address = new Address(Locale.ITALY);
        address.setAddressLine(0, line);
        address.setLocality(locality);
        address.setCountryName(country);
        return address;
    }

    /** The panorama that the fragment shows now. */
    private LatLng place() {
        // A one-element array lets the lambda hand the position out. The stub fragment posts the
        // callback to the main looper, so the idle below runs it; read before that, place[0] would
        // still be null.
        final LatLng[] place = new LatLng[1];
        ((SupportStreetViewPanoramaFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.streetviewpanorama)).getStreetViewPanoramaAsync(
                panorama -> place[0] = panorama.getLocation().position);
        shadowOf(Looper.getMainLooper()).idle();
        return place[0];
    }

    private void click(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
    }

    private Intent started() {
        // Removes and returns the oldest intent not yet read, or null when nothing more was
        // started, so each call consumes one.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private int visibility(int viewId) {
        return activity.findViewById(viewId).getVisibility();
    }

    private String subtitle() {
        return activity.getSupportActionBar().getSubtitle().toString().trim();
    }

    private AlertDialog infoDialog() {
        // Each call clicks the info item again, so it opens a new dialog and counts as one more
        // tap.
        click(R.id.info);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void pressInInfo(int button) {
        infoDialog().getButton(button).performClick();
        // Idles the main looper so that whatever the button left queued has run before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSearchesUntilAPlaceShowsWithLocalityAndCountry() {
        findPlace(address("Via Roma 1", "Roma", "Italia"));
        assertEquals(View.INVISIBLE, visibility(R.id.searchBar));
        assertEquals(View.INVISIBLE, visibility(R.id.searchText));
        assertEquals("Roma (Italia)", subtitle());
        assertNotSame(Looper.getMainLooper().getThread(), lookup);
        // In the stub banner only loadAd gives a minimum height, so this shows that an ad was
        // requested.
        assertTrue(activity.findViewById(R.id.adView).getMinimumHeight() > 0);

        // a later resume asks the panorama again for the same place
        LatLng place = place();
        // The search bar shows again right after the resume; the position found afterwards must
        // match the first within 0.1 degree, about 11 km of latitude.
        controller.pause().resume();
        assertEquals(View.VISIBLE, visibility(R.id.searchBar));
        Start.untilPlaceShown(activity);
        assertEquals(place.latitude, place().latitude, 0.1);
        assertEquals(place.longitude, place().longitude, 0.1);
    }

    @Test
    public void subtitleFallsBackToTheAddressThenToNothing() {
        findPlace(address("Via Roma 1", null, null));
        assertEquals("Via Roma 1", subtitle());

        click(R.id.new_loc);
        geocoderAnswers();
        Start.untilPlaceShown(activity);
        assertEquals("", subtitle());
    }

    @Test
    public void newLocationSearchesAgainAndCommandsWaitForIt() {
        findPlace();
        click(R.id.new_loc);
        assertEquals(View.VISIBLE, visibility(R.id.searchBar));
        assertEquals(View.INVISIBLE, visibility(R.id.streetView));
        assertEquals(activity.getString(R.string.loading).trim(), subtitle());

        // Neither command may start anything while searching; one null from started() covers both
        // clicks, since it would return the first intent either had started.
        click(R.id.gmaps);
        click(R.id.share);
        assertNull(started());
        Start.untilPlaceShown(activity);
    }

    @Test
    public void mapsOpensTheLinkOfThePlaceOrNothing() {
        findPlace();
        LatLng place = place();
        click(R.id.gmaps);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The expected link is built from the same LatLng the fragment reports, concatenated as
        // Java prints doubles, so no rounding enters the comparison.
        assertEquals("http://maps.google.com/maps?q=loc:" + place.latitude + "," + place.longitude
                + " (Teletrasporto)", intent.getDataString());

        // From here startActivity throws ActivityNotFoundException for an intent nothing resolves;
        // the maps link resolves to nothing, so null below shows the activity caught it and
        // started nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.gmaps);
        assertNull(started());
    }

    @Test
    public void shareSendsAddressLocalityAndLinks() {
        findPlace(address("Via Roma 1", "Roma", "Italia"));
        LatLng place = place();
        click(R.id.share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Address line, then locality with country in brackets, a blank line, the maps link, two
        // blank lines, then the app's name and the store page.
        assertEquals("Via Roma 1\nRoma (Italia)\n\nhttp://maps.google.com/maps?q=loc:" + place.latitude + ","
                + place.longitude + "\n\n\nTeletrasporto: " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void infoShowsVersionAndLinkRatesAndThanks() {
        findPlace();
        TextView message = (TextView) ((ViewGroup) infoDialog().findViewById(R.id.custom)).getChildAt(0);
        String text = message.getText().toString();
        assertTrue(text, text.contains("Version: 1.0") && text.contains("Powered by Mario Rossi."));

        assertTrue(message.getMovementMethod() instanceof LinkMovement);
        // The first link span in the message is the market search that LinkMovement opens when
        // tapped.
        assertEquals("market://search?q=pub:Mario+Rossi", ((Spannable) message.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());

        pressInInfo(DialogInterface.BUTTON_POSITIVE);
        // The rate button opens the app's market page; by default Robolectric starts an intent
        // without checking for a taker.
        assertEquals("market://details?id=com.priraren.teletrasporto", started().getDataString());

        // The licence text comes from the stub GoogleApiAvailability, which gives one only because
        // findPlace installed Play services.
        pressInInfo(DialogInterface.BUTTON_NEUTRAL);
        TextView licence = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(licence.getText().toString().startsWith("Google Play services"));
    }

    /** Taps the start of the text, a link. */
    private static boolean tap(Context context) {
        TextView view = new TextView(context);
        LinkMovement movement = new LinkMovement();
        view.setMovementMethod(movement);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(Html.fromHtml("<a href='market://search?q=pub:Mario+Rossi'>Mario Rossi</a>"));
        // Measuring builds the text Layout that LinkMovementMethod uses to find the span under the
        // touch; measure(0, 0) is UNSPECIFIED both ways, so the view takes its text's natural
        // size.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        boolean handled = false;
        // DOWN then UP at (1, 1), on the first character and so on the link; LinkMovementMethod
        // opens the link on UP, and only that last result is returned.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            handled = movement.onTouchEvent(view, (Spannable) view.getText(), MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        return handled;
    }

    @Test
    public void linkMovementOpensTheTappedLinkAndSwallowsARefusal() {
        launch();
        assertTrue(tap(activity));
        assertEquals("market://search?q=pub:Mario+Rossi", started().getDataString());
        // Here starting the activity throws SecurityException; LinkMovement must still report the
        // touch as handled instead of letting it through.
        assertTrue(tap(new ContextWrapper(activity) {
            @Override
            public void startActivity(Intent intent) {
                throw new SecurityException("not permitted");
            }
        }));
    }

    @Test
    public void rateItFallsBackToTheStorePage() {
        findPlace();
        // With checks on, only intents that resolve can start; the browser entry below makes only
        // the web store page resolve, so the market link fails and the rate button has to fall
        // back.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);
        pressInInfo(DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, started().getDataString());
    }

    @Test
    public void twelfthInfoTapVibratesAndShowsTheImageThenCountsAgain() {
        launch();
        // Counting from 1 while below 12 opens and dismisses eleven dialogs, so the next
        // infoDialog call is the twelfth tap.
        for (int tap = 1; tap < 12; tap++) {
            infoDialog().dismiss();
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(activity.getString(R.string.sircily), infoDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The twelfth tap vibrated for 120 ms; the thirteenth shows the usual rate button again,
        // so the count started over.
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
        assertEquals(activity.getString(R.string.rateIt), infoDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void backSaysAFarewellAndFinishes() {
        launch();
        String[] farewells = activity.getResources().getStringArray(R.array.saluto);
        assertEquals(120, farewells.length);
        activity.onBackPressed();
        assertTrue(Arrays.asList(farewells).contains(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkSaysSoAndHidesTheSpinner() {
        Start.installPlayServices();
        // Cleared before launch, so the activity finds no active network when it starts; Play
        // services are installed so that the network is the only thing missing.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals(activity.getString(R.string.no_internet), ((TextView) activity.findViewById(R.id.searchText)).getText());
        assertEquals(View.INVISIBLE, visibility(R.id.searchBar));
    }

    @Test
    public void noPlayServicesShowsTheUpdateTextAndIgnoresCommands() {
        // Without installPlayServices the stub check gives SERVICE_MISSING, which it treats as
        // user-resolvable; the latest dialog is then the error dialog, still showing.
        launch();
        assertEquals(activity.getString(R.string.common_google_play_services_update_text, "Teletrasporto"),
                ((TextView) activity.findViewById(R.id.searchText)).getText());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(View.INVISIBLE, visibility(R.id.searchBar));

        // Commands start no intent and no search: the spinner stays hidden after new_loc.
        click(R.id.new_loc);
        click(R.id.gmaps);
        click(R.id.share);
        assertNull(started());
        assertEquals(View.INVISIBLE, visibility(R.id.searchBar));
    }

    @Test
    public void bannerFollowsTheActivityAndIsRebuiltOnRotation() {
        findPlace();
        AdView layoutBanner = activity.findViewById(R.id.adView);
        // The stub banner shows pause and resume only as its enabled state.
        controller.pause();
        assertFalse(layoutBanner.isEnabled());
        controller.resume();
        assertTrue(layoutBanner.isEnabled());
        Start.untilPlaceShown(activity);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The banner from the layout lost its background, so it was destroyed; the layout now
        // holds one newly built banner with the ad unit from resources, already loaded.
        assertNull(layoutBanner.getBackground());
        LinearLayout layout = activity.findViewById(R.id.adViewLayout);
        assertEquals(1, layout.getChildCount());
        AdView banner = (AdView) layout.getChildAt(0);
        assertNotSame(layoutBanner, banner);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
        assertTrue(banner.getMinimumHeight() > 0);

        assertTrue(activity.dispatchTouchEvent(null));  // a touch that throws is swallowed
        controller.pause().stop().destroy();
        assertNull(banner.getBackground());
    }
}
