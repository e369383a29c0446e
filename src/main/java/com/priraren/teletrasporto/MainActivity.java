package com.priraren.teletrasporto;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Activity that shows a Street View panorama at a random point on Earth, retrying until a point
 * with street imagery is found, and offers map, share and info commands for it.
 */
public class MainActivity extends AppCompatActivity implements com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback {

    // riferimenti ai componenti dell'interfaccia
    private android.support.v7.app.ActionBar actionBar;
    private android.widget.LinearLayout adViewLayout;
    private android.widget.LinearLayout streetViewLayout;
    private android.widget.ProgressBar progressBar;
    private android.widget.TextView statusText;

    // dati del luogo
    private Double latitude = 0.0, longitude = 0.0;

    // struttura per i dati dell'indirizzo
    private String locality, addressText = "", versionName;
    private android.location.Geocoder gc;

    // banner pubblicitario
    private com.google.android.gms.ads.AdView adView;
    private com.google.android.gms.ads.AdRequest adRequest;

    // servizi di StreetView (GoogleMaps e GooglePlay)
    private com.google.android.gms.maps.SupportStreetViewPanoramaFragment streetViewFragment;
    /**
     * Starts true so the new location, maps and share commands are ignored until the first
     * panorama is ready; setLoadingState keeps it in step with what is on screen.
     */
    private boolean searching = true;

    // stato dell'applicazione
    private boolean firstResume;
    /**
     * Counts taps on the info item; the 12th tap shows the image dialog and resets it to 0, so it
     * never goes past 12 and fits in a byte.
     */
    private byte infoClickCount;  // servirà per l'easter-egg :p


    /**
     * Colora il testo nell'HTML con il colore primario dell'app.
     * <p>
     * @param text il testo da colorare.
     * @return il testo HTML con colore primario.
     */
    private String wrapInColor(String text) {
        String html;
        // If the primary color resource cannot be found, a fixed dark green is used instead, so
        // the title is always colored.
        try {
            // colora col colore primario
            html = "<font color='" + android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimaryDark) + "'>" + text + "</font>";
        }
        catch (Resources.NotFoundException e) {
            // colora col verde scuro
            html = "<font color='#054d44'>" + text + "</font>";
        }
        return html;
    }


    /**
     * Carica e visualizza il banner pubblicitario.
     */
    private void loadAdBanner() {
        adView = new AdView(this);
        // On API 11 and above the banner is drawn with a software layer, as is also done for the
        // banner built from the layout in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        }
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adViewLayout.addView(adView);
        adView.loadAd(adRequest);
    }


    /**
     * Fa il toggle dello stato di caricamento di un luogo.
     * <p>
     * @param state true per indicare caricamento completato (attivo),
     *              false per caricamento in corso (disattivo).
     */
    private void setLoadingState(boolean state) {
        // The searching flag flips together with the views, so menu commands are accepted exactly
        // while the panorama layout is visible.
        if (state) {  // caricamento completato
            streetViewLayout.setVisibility(android.view.View.VISIBLE);
            statusText.setVisibility(android.view.View.INVISIBLE);
            progressBar.setVisibility(android.view.View.INVISIBLE);
            // il luogo è pronto, i comandi del menu tornano utilizzabili
            searching = false;
        }
        else {  // caricamento in corso
            searching = true;
            progressBar.setVisibility(android.view.View.VISIBLE);
            statusText.setVisibility(android.view.View.VISIBLE);
            streetViewLayout.setVisibility(android.view.View.INVISIBLE);
        }
    }


    /**
     * Converte una stringa nel tipo android.text.Spanned per classificare
     * adeguatamente un testo come HTML.
     * <p>
     * @param html il testo in chiaro da classificare come HTML.
     * @return il testo HTML nel tipo android.text.Spanned.
     */
    @SuppressWarnings("deprecation")
    private android.text.Spanned toSpanned(String html) {
        android.text.Spanned spanned;
        // The flags overload of fromHtml exists only from API 24; older systems need the
        // deprecated single argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // versione nuova
            spanned = android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            // versione vecchia (deprecata)
            spanned = android.text.Html.fromHtml(html);
        }
        return spanned;
    }


    /**
     * Controlla se i servizi Google Play sono disponibili sullo smartphone.
     * In caso contrario, se l'errore è risolvibile dall'utente, visualizza
     * l'avviso fornito dai servizi Google Play.
     * <p>
     * @return true se i servizi sono disponibili, false altrimenti.
     */
    private boolean isPlayServicesAvailable() {
        boolean availability = false;
        com.google.android.gms.common.GoogleApiAvailability gpa = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        if (null != gpa) {
            // controlla lo stato dei servizi Google Play
            int status = gpa.isGooglePlayServicesAvailable(this);
            if (com.google.android.gms.common.ConnectionResult.SUCCESS == status) {
                availability = true;
            }
            else {
                // Only errors the user can resolve get a dialog; for any other failure the caller
                // just receives false. 1012 is the request code passed with that dialog.
                if (gpa.isUserResolvableError(status)) {
                    // si compone un avviso
                    gpa.getErrorDialog(this, status, 1012).show();
                }
            }
        }
        return availability;
    }


    /**
     * Trova e memorizza nelle variabili i riferimenti agli oggetti della UI.
     */
    private void findViews() {
        streetViewLayout = findViewById(R.id.streetView);
        streetViewFragment = (com.google.android.gms.maps.SupportStreetViewPanoramaFragment)
                getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama);
        progressBar = findViewById(R.id.searchBar);
        statusText = findViewById(R.id.searchText);
    }


    /**
     * Visualizza l'alert dei ringraziamenti per l'utilizzo dei servizi Google Play.
     */
    private void showPlayServicesInfo() {
        String message = null;
        // Any Exception or Error while reading the license text is swallowed; the dialog then only
        // appears if a non-empty text was obtained.
        try {
            // in rari casi il componente genera una eccezione
            com.google.android.gms.common.GoogleApiAvailability gpa = com.google.android.gms.common.GoogleApiAvailability.getInstance();
            message = gpa.getOpenSourceSoftwareLicenseInfo(this);
        }
        catch (Exception | Error e) {
        }
        finally {
            if ((null != message) && (!TextUtils.isEmpty(message))) {
                android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(toSpanned(wrapInColor(getString(R.string.thanks))))
                        .setCancelable(true)
                        .setMessage(message)
                        .setIcon(R.drawable.ic_map)
                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                if (null != alert) {
                    // The dialog is not shown once the activity is finishing.
                    if (!isFinishing()) {  // solo se l'activity è ancora visibile
                        alert.show();
                    }
                }
            }
        }
    }


    /**
     * Sceglie di visualizzare un altro luogo in modo casuale.
     */
    @SuppressLint("SetTextI18n")
    private void newRandomLocation() {
        // Marks the app as searching first, so menu commands are blocked while the new point is
        // loading.
        setLoadingState(false);  // si forza l'attesa
        if (isNetworkAvailable()) {
            progressBar.setVisibility(android.view.View.VISIBLE);
            statusText.setText(getString(R.string.app_name) + getString(R.string.loading));
        }
        else {  // senza rete, non si può caricare un nuovo luogo
            progressBar.setVisibility(android.view.View.INVISIBLE);
            statusText.setText(getString(R.string.no_internet));
        }
        if (null != actionBar) {
            actionBar.setSubtitle(getString(R.string.loading));
        }
        // cerca una nuova latitudine e una nuova longitudine.
        // se la latitudine non è compresa tra i valori estremi (assi X Y) non accetta.
        do {
            // la funzione random() da un numero decimale tra 0 e 1
            latitude = -90 + (Math.random() * ((90 - (-90)) + 1));
            // Example of the rounding: 45.1234567 becomes 45123456.7, rounds to 45123457, and ends
            // as 45.123457.
            latitude = Math.round(latitude * 1000000d) / 1000000d;   // 6 decimali
        } while ((latitude > 90) || (latitude < -90));
        // come prima, ma per la longitudine
        do {
            // Same scheme over [-180, 181); draws above 180, about 1 in 361, are repeated.
            longitude = -180 + (Math.random() * ((180 - (-180)) + 1));
            longitude = Math.round(longitude * 1000000d) / 1000000d;   // 6 decimali
        } while ((longitude > 180) || (longitude < -180));
        if (null != streetViewFragment) {
            // The answer arrives in onStreetViewPanoramaReady, which either shows the point or
            // calls this method again.
            streetViewFragment.getStreetViewPanoramaAsync(this);  // chiamata asincrona
        }
    }


    /**
     * Apre GoogleMaps e mostra il luogo in mappa su scala globale.
     */
    private void openInMaps() {
        // If no activity can open the map link, or it is not permitted, nothing happens.
        try {
            startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("http://maps.google.com/maps?q=loc:" + latitude + ","
                            + longitude + " (" + getString(R.string.app_name) + ")")));
        }
        catch (SecurityException | android.content.ActivityNotFoundException e) {
        }
    }


    /**
     * Condivide il link del luogo con altre applicazioni sullo smartphone.
     * Invierà tramite altri mezzi (come email, SMS ecc..) il testo del link
     * e l'indirizzo della strada o città visualizzata.
     * <p>
     * Sul finire dell'invio sarà presentato anche il link dell'applicazione,
     * da poter condividere a sua volta.
     */
    private void shareLocation() {
        android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String body = "";
        // Address lines built in the panorama callback already end with a newline, so the address
        // is followed directly by the locality.
        if (!android.text.TextUtils.isEmpty(addressText)) {
            body = addressText;  // indirizzo
        }
        if (!android.text.TextUtils.isEmpty(locality)) {
            body += locality + "\n\n";  // localizzazione
        }
        else if (!android.text.TextUtils.isEmpty(body)) {
            body += "\n";
        }
        // link
        body += "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
        // nota finale con il link dell'app
        body += "\n\n\n" + getString(R.string.app_name) + ": "
            + "http://play.google.com/store/apps/details?id=" + getPackageName();
        i.putExtra(android.content.Intent.EXTRA_TEXT, body);
        try {
            startActivity(android.content.Intent.createChooser(i, getString(R.string.app_name)));
        }
        catch (SecurityException | ActivityNotFoundException e) {
        }
    }


    /**
     * Controlla lo stato della rete.
     * <p>
     * @return true se l'interfaccia di rete è attiva e trasmette dati, false altrimenti.
     */
    private boolean isNetworkAvailable() {
        boolean available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            android.net.NetworkInfo i = connectivityManager.getActiveNetworkInfo();
            if (null != i) {
                available = i.isConnectedOrConnecting();
            }
        }
        return available;
    }


    /**
     * Sceglie casualmente una delle frasi di saluto.
     * <p>
     * @return una stringa dell'array di risorse dei saluti.
     */
    private String randomGreeting() {
        // The greeting array must hold at least 120 entries; nextInt(120) gives 0 to 119, which
        // fits in a byte.
        byte index = (byte) new java.util.Random().nextInt(120);  // indice tra 0 e 119
        return getResources().getStringArray(R.array.saluto)[index];  // array di stringhe contenenti le frasi
    }


    @Override  // streetview callback
    public void onStreetViewPanoramaReady(final com.google.android.gms.maps.StreetViewPanorama panorama) {
        panorama.b(false);
        panorama.a(true);
        // crea un oggetto basato sulla latitudine e longitudine del luogo e raggio di 250 km.
        panorama.setPosition(new com.google.android.gms.maps.model.LatLng(latitude, longitude), 250000);
        // Cleared before the lookup, so text from the previous place never carries over into the
        // subtitle or into shared text.
        locality = "";
        addressText = "";
        // attesa ragionevole
        Handler h = new Handler();
        // After 1000 ms the panorama location is read. If the location has no links, it is treated
        // as not found and a new random point is drawn, so the search repeats until some point is
        // found.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.google.android.gms.maps.model.StreetViewPanoramaLocation result;
                result = panorama.getLocation();
                if ((null != result) && (null != result.links) && (result.links.length > 0)) {
                    // stradale trovato
                    panorama.setPosition(result.links[0].panoId);
                    // ottenimento indirizzo
                    latitude = panorama.getLocation().position.latitude;
                    longitude = panorama.getLocation().position.longitude;
                    // approssimazione a 6 cifre decimali
                    latitude = Math.round(latitude * 1000000d) / 1000000d;
                    longitude = Math.round(longitude * 1000000d) / 1000000d;
                    // The address is looked up off the main thread, as the geocoder may wait on the
                    // network; the place is shown, and the commands accepted, once it is back.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
                                // At most one result is requested; no result leaves locality and
                                // addressText empty.
                                if ((null != addresses) && (addresses.size() > 0)) {
                                    Address address = addresses.get(0);
                                    if (null != address) {
                                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                            if (null != address.getAddressLine(i)) {
                                                // indirizzo (via, numero civico ecc..)
                                                addressText += address.getAddressLine(i) + "\n";
                                            }
                                        }
                                        // dati amministrativi dell'indirizzo
                                        locality = address.getLocality();
                                        String countryName = address.getCountryName();
                                        // Example: locality "X" and country "Y" give "X (Y)"; with only a
                                        // country the country alone is used.
                                        if ((!TextUtils.isEmpty(locality))
                                                && (!TextUtils.isEmpty(countryName))) {
                                            locality += " (" + countryName + ")";
                                        }
                                        else if (!TextUtils.isEmpty(countryName)) {
                                            locality = countryName;
                                        }
                                    }
                                }
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                            finally {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoadingState(true);
                                        // The subtitle prefers the locality, then the address, otherwise it is
                                        // cleared so the "loading" text does not stay.
                                        if (null != actionBar) {
                                            if (!TextUtils.isEmpty(locality)) {
                                                actionBar.setSubtitle(toSpanned("<font color='#B2DFDB'><b>" + locality + "</b></font>"));
                                            }
                                            else if (!TextUtils.isEmpty(addressText)) {
                                                actionBar.setSubtitle(toSpanned("<font color='#B2DFDB'><b>" + addressText + "</b></font>"));
                                            }
                                            else {
                                                actionBar.setSubtitle("");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
                else {
                    // nuovo indirizzo
                    newRandomLocation();
                }
            }
        }, 1000);
    }


    /**
     * Inoltra l'evento di tocco alle viste ignorando le eventuali eccezioni sollevate.
     * <p>
     * @param ev i parametri del tocco sullo schermo.
     * @return true se l'evento è stato consumato o ha causato un errore.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any Exception or Error thrown while dispatching a touch is swallowed and the event is
        // reported as consumed.
        boolean retval = true;
        try {
            retval = super.dispatchTouchEvent(ev);
        }
        catch (Exception | Error e) {
            retval = true;  // si finge di aver consumato l'evento
        }
        return retval;
    }


    @Override
    public void onBackPressed() {
        Toast.makeText(this, randomGreeting(), Toast.LENGTH_SHORT).show();
        // The task is moved to the back and the activity is then finished even if that call was
        // rejected; a greeting toast is shown first.
        try {
            moveTaskToBack(true);
        }
        catch (RejectedExecutionException e) {
        }
        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // l'ad banner deve ricaricare il contenuto
        if (null != adView) {
            // On every configuration change the layout's current banner is removed and a new one
            // is built in code with the stored request.
            adView.destroy();
        }
        adViewLayout.removeView(adView);
        loadAdBanner();
    }


    /**
     * Inizializza l'interfaccia, il geocoder, la versione dell'app e il banner pubblicitario.
     * <p>
     * @param savedInstanceState array di informazioni utilizzato dal sistema Android per salvare
     *                           i dati quando si cambia lo schermo (switch dritto/sdraiato ecc..).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inizializza Fabric con i suoi kit
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.answers.Answers());

        // impostazione grafica
        setContentView(R.layout.activity_main);

        actionBar = getSupportActionBar();
        if (null != actionBar) {
            // imposta l'icona dell'activity
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_launcher);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // crea un geocoder per l'indirizzo in base alla locale
        gc = new android.location.Geocoder(getBaseContext(), java.util.Locale.getDefault());

        // esegue una query per il package dell'applicazione
        // per conoscere le informazioni sulla versione
        android.content.pm.PackageManager pm = getPackageManager();
        // Kept as the version label if the package info cannot be read.
        versionName = "GR";
        infoClickCount = 0;
        try {
            android.content.pm.PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;  // legge il numero di versione del pacchetto
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // variabili di stato
        firstResume = true;
        // Left null so that the first onResume runs findViews and starts the first search.
        streetViewFragment = null;

        // attesa di caricamento
        if (null != actionBar) {
            actionBar.setSubtitle(getString(R.string.loading));
        }

        // definisce la sezione per la visualizzazione del banner
        adViewLayout = findViewById(R.id.adViewLayout);

        // definisce il banner pubblicitario come oggetto dedicato, caricato dal layout
        adView = findViewById(R.id.adView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        }
        // controllo integrità dei token (codici pubblicitari per il progetto)
        if (("ca-app-pub-0000000000000000/0000000000".equals(adView.getAdUnitId()))
                && ("ca-app-pub-0000000000000000/0000000000".equals(getString(R.string.banner_ad_unit_id)))) {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adView.loadAd(adRequest);  // carichiamo l'ad
        }
        else {
            finish();  // chiusura tossica
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // gonfia il menu;
        // aggiunge gli elementi alla action bar se è presente
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        if (null != adView) {
            adView.destroy();
        }
        super.onDestroy();
        if (null != streetViewFragment) {
            streetViewFragment = null;
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (null != streetViewFragment) {
            streetViewFragment.onLowMemory();
        }
    }


    @Override
    @SuppressLint("RtlHardcoded")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // nuovo luogo casuale
        if (itemId == R.id.new_loc) {
            // While a search is running these commands are ignored but still reported as handled.
            if (!searching) {
                newRandomLocation();
            }
            return true;
        }
        // altrimenti lancia questo comando
        else if (itemId == R.id.gmaps) {
            if (!searching) {
                openInMaps();
            }
            return true;
        }
        // altrimenti lancia questo comando secondario
        else if (itemId == R.id.share) {
            if (!searching) {
                shareLocation();
            }
            return true;
        }
        else if (itemId == R.id.info) {
            infoClickCount++;
            // On the 12th tap the counter is reset after the image dialog; taps 1 to 11 show the
            // info dialog.
            if (12 == infoClickCount) {
                // easter-egg!
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(120);
                // si mostra un'immagine
                android.widget.ImageView img = new android.widget.ImageView(this);
                img.setImageResource(R.drawable.sircily);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true)
                        .setView(img)
                        .setPositiveButton(getString(R.string.sircily), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
                infoClickCount = 0;
            }
            else {
                android.widget.TextView messageView = new android.widget.TextView(this);
                messageView.setTextColor(Color.BLACK);
                // Gravity.START exists only from API 14; LEFT is used below that.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    messageView.setGravity(Gravity.LEFT);
                }
                else {
                    messageView.setGravity(Gravity.START);
                }
                messageView.setPadding(10,15,10,15);
                messageView.setMovementMethod(new com.priraren.teletrasporto.text.LinkMovement());

                messageView.setText(toSpanned("<Big>&nbsp;" + getString(R.string.version) + ": "
                        + versionName + "&nbsp;<BR>" + "<BR>&nbsp;" + getString(R.string.powered) + " "
                        + "<a href=\"market://search?q=pub:Mario+Rossi\">Mario Rossi</a>.&nbsp;</Big>"));

                android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(toSpanned(wrapInColor(getString(R.string.app_name))))
                        .setView(messageView)
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(
                                getString(R.string.rateIt),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int id) {
                                        // vota l'applicazione
                                        try {
                                            // Tries the store app first and, if it cannot be
                                            // opened, falls back to the store web page; if both
                                            // fail, only the stack trace is printed.
                                            startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                                                    android.net.Uri.parse("market://details?id=" + getPackageName())));
                                        }
                                        catch (SecurityException | android.content.ActivityNotFoundException e1) {
                                            try {
                                                // alternativa
                                                startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                                                        android.net.Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                            }
                                            catch (SecurityException | android.content.ActivityNotFoundException e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                    }
                                }
                        )
                        .setNeutralButton(
                                getString(R.string.thanks),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int id) {
                                        showPlayServicesInfo();
                                    }
                                }
                        )
                        .setNegativeButton(
                                getString(android.R.string.ok),
                                null  // dismiss della finestra
                        );
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }

            return true;
        }
        // altrimenti lancia il default
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        if (null != adView) {
            adView.pause();
        }
        super.onPause();
        // Dropping the reference makes the next onResume find the views again and reload the
        // panorama.
        if (null != streetViewFragment) {
            streetViewFragment = null;
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        if (null != adView) {
            adView.resume();
        }
        // Runs only after onCreate or onPause, both of which leave the fragment reference null.
        if (null == streetViewFragment) {
            findViews();
            setLoadingState(false);
            statusText.setText(getString(R.string.app_name) + getString(R.string.loading));
            if (isPlayServicesAvailable()) {
                if (null != streetViewFragment) {
                    // The first resume draws a new point; later resumes request the panorama again
                    // for the coordinates already shown.
                    if (firstResume) {
                        firstResume = false;
                        newRandomLocation();
                    }
                    else {
                        streetViewFragment.getStreetViewPanoramaAsync(this);  // chiamata asincrona
                    }
                }
            }
            else {
                // Without Play services the spinner is hidden and the status shows the update
                // text, while the state stays searching, so the menu commands remain ignored.
                progressBar.setVisibility(android.view.View.INVISIBLE);
                statusText.setText(getString(R.string.common_google_play_services_update_text, getString(R.string.app_name)));
            }
        }
    }
}
