package com.rentavel.dragonce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.transition.Fade;
import android.transition.TransitionSet;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.TextUtils2;
import unnamed.ViewAnimations;

/** The e-mail rule by which the staff profile refuses an edit, the padding of codes, and the fade the photo viewer opens with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextRulesTest {

    @Test
    public void emailRule() {
        assertTrue(TextUtils2.isValidEmail("someone@example.com"));
        assertFalse(TextUtils2.isValidEmail("someone@"));
        assertFalse(TextUtils2.isValidEmail(""));
    }

    @Test
    public void padOrTruncate() {
        assertEquals("007", TextUtils2.padOrTruncate("7", 3, '0'));
        assertEquals("12", TextUtils2.padOrTruncate("1234", 2, '0'));
    }

    @Test
    public void viewerFadesInAndOut() {
        Fragment viewer = new Fragment();
        ViewAnimations.applyFadeTransition(viewer);
        TransitionSet fade = (TransitionSet) viewer.getEnterTransition();
        assertTrue(fade.getTransitionAt(0) instanceof Fade);
        assertEquals(200, fade.getDuration());
        assertEquals(fade, viewer.getExitTransition());
    }
}
