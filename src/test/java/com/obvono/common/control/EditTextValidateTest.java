/*
 * Exercises EditTextValidate under Robolectric. Each rule test builds a field through the field
 * helpers, sets text and reads isValid, covering the email, optional-email, phone and length
 * rules. The last test checks that the right-hand compound drawable follows the validation state
 * and that a tap on its edge shows the tooltip as a toast. Every field gets fixed 300 by 60 layout
 * params before any text is set.
 */
package com.obvono.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.obvono.learningtools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * EditTextValidate: its validation rules, the status icon and the tooltip.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTextValidateTest {

    // as inflated: a TextView measured in its constructor needs layout params before setText
    private static EditTextValidate field(EditTextValidate field) {
        field.setLayoutParams(new ViewGroup.LayoutParams(300, 60));
        return field;
    }

    private static EditTextValidate field() {
        return field(new EditTextValidate(RuntimeEnvironment.getApplication()));
    }

    /**
     * Validity is read right after setText, so each assertion sees the rules applied to exactly
     * that text.
     */
    private static boolean valid(EditTextValidate field, String text) {
        field.setText(text);
        return field.isValid();
    }

    @Test
    public void emailRules() {
        EditTextValidate email = field();
        email.setCheckEmail(true);
        // A 100-character minimum is set on purpose: the padded 21-character address below still
        // passes, so with the email check on this length limit does not reject it.
        email.setMinLength(100);
        assertTrue(valid(email, " student@example.com "));
        assertFalse(valid(email, "student@"));
        assertFalse(valid(email, ""));

        EditTextValidate optional = field();
        // The optional flag is a field set directly: empty text passes, but any non-empty text
        // must still be a full address.
        optional.validateEmailOptional = true;
        assertTrue(valid(optional, ""));
        assertTrue(valid(optional, "student@example.com"));
        assertFalse(valid(optional, "student"));
    }

    @Test
    public void phoneRule() {
        EditTextValidate phone = field();
        phone.setCheckPhone(true);
        assertTrue(valid(phone, "(555) 123-4567"));
        // Only the bracketed form passes; dashes alone and a run of 14 digits are both rejected.
        assertFalse(valid(phone, "555-123-4567"));
        assertFalse(valid(phone, "55512345678901"));
    }

    @Test
    public void lengthRules() {
        EditTextValidate zip = field();
        // With no limits set, empty text counts as valid.
        assertTrue(valid(zip, ""));
        zip.setMinLength(5);
        zip.setMaxLength(5);
        // Min and max both 5 demand exactly five characters; " 12345 " passes, so the surrounding
        // spaces are not counted, while 4 and 6 digits fail.
        assertTrue(valid(zip, " 12345 "));
        assertFalse(valid(zip, "1234"));
        assertFalse(valid(zip, "123456"));
    }

    @Test
    public void iconShowsTheStatusAfterTheFirstEditAndTapShowsTheTooltip() {
        EditTextValidate email = field(new EditTextValidate(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.validateEmail, "true").addAttribute(R.attr.invalidIconColor, "#FF0000").build()));
        assertNotNull(email.noneIcon);
        // Index 2 of getCompoundDrawables is the right-hand drawable; before any edit it holds the
        // neutral icon.
        assertSame(email.noneIcon, email.getCompoundDrawables()[2]);
        email.setText("student");
        assertSame(email.invalidIcon, email.getCompoundDrawables()[2]);
        email.setText("student@example.com");
        assertSame(email.validIcon, email.getCompoundDrawables()[2]);

        email.setToolTip("Your email address");
        // The field needs bounds before the tap, and x 299 on a 300px field lands on the
        // right-hand icon, where a tap raises the tooltip toast.
        email.layout(0, 0, 300, 60);
        ControlsTest.tap(email, 299, 30);
        assertEquals("Your email address", ShadowToast.getTextOfLatestToast());
    }
}
