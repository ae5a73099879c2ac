package com.rentavel.dragonce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.TextUtils2;

/** The e-mail rule by which the staff profile refuses an edit, and the padding of codes. */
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
}
