package unnamed;

import android.view.View;

import com.obvono.common.control.EditTextValidate;

/**
 * Collects the messages of a form's invalid fields.
 */
public final class FormValidator {
    private FormValidator() { }

    /**
     * Appends "\n" and the message when the field is invalid. Returns the id of the first invalid
     * field: focusId when one was found before (focusId != View.NO_ID), else this field's id or
     * View.NO_ID.
     */
    public static int validateField(StringBuilder errors, EditTextValidate field, int messageRes, int focusId) {
        if (field.isValid()) return focusId;
        errors.append('\n').append(field.getContext().getString(messageRes));
        return focusId != View.NO_ID ? focusId : field.getId();
    }
}
