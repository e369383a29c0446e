/*
 * Lets LinkMovementMethod handle each touch, so a tapped link opens as usual, but turns a
 * SecurityException or ActivityNotFoundException from starting the link's activity into a consumed
 * event instead of a crash.
 */
package com.priraren.teletrasporto.text;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Apre i link toccati come LinkMovementMethod; se nessuna app può aprirli, o non è permesso,
 * non succede nulla.
 */
public class LinkMovement extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        }
        catch (SecurityException | ActivityNotFoundException e) {
            return true;  // si finge di aver consumato l'evento
        }
    }
}
