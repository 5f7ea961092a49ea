/*
 * Opens About and checks its styled text and link, that once idle no ad view is left, that the
 * licenses link shows a dialog loading the bundled licenses page, and that the home button and
 * back both start Home.
 */
package com.obdanex.mandalacoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutTest extends Host {

    @Test
    public void aboutShowsItsTextsLinksAndLicensesAndGoesHome() {
        About about = launch(About.class, new Intent());
        TextView bucket = about.findViewById(R.id.bucketTxt);
        // A typeface other than the default shows that a custom font was set on this text.
        assertNotEquals(Typeface.DEFAULT, bucket.getTypeface());
        TextView privacy = about.findViewById(R.id.privacyLink);
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
        // The whole privacy text holds exactly one URLSpan, and LinkMovementMethod makes it
        // clickable.
        assertEquals(1, ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class).length);

        idle(10);
        // After the idle no ad view remains, and the main layout holds just two children.
        assertNull(about.findViewById(R.id.activity_about_adview));
        assertEquals(2, ((ViewGroup) about.findViewById(R.id.activity_about_main_linear_layout)).getChildCount());

        about.findViewById(R.id.licensesLink).performClick();
        AlertDialog licenses = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the WebView, whose shadow records the last URL it was asked to
        // load.
        WebView page = (WebView) shadowOf(licenses).getView();
        assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(page).getLastLoadedUrl());

        about.findViewById(R.id.homeBtn).performClick();
        Intent home = nextStarted();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        about.onBackPressed();
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }
}
