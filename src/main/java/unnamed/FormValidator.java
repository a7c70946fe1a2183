package unnamed;

import com.obvono.common.control.EditTextValidate;

/**
 * Collects the messages of a form's invalid fields.
 */
public final class FormValidator {
    private FormValidator() { }

    /**
     * Appends "\n" and the message when the field is invalid. Returns the id of the first invalid
     * field: focusId when one was found before (focusId != -1), else this field's id or -1.
     */
    public static int validateField(StringBuilder errors, EditTextValidate field, int messageRes, int focusId) {
        if (field.isValid()) return focusId;
        errors.append('\n').append(field.getContext().getString(messageRes));
        return focusId != -1 ? focusId : field.getId();
    }
}
