/*
 * Form checks that read a field's trimmed text, decide validity, and set or clear an error message
 * through mark. The phone, email and match checks report the required-field message when the field
 * is empty, and their own message only for non-empty text.
 */
package com.fenleren.anjizha.core.utilities

import android.util.Patterns
import android.widget.EditText
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.extentions.value
import com.google.android.material.textfield.TextInputLayout

/**
 * Each check shows its message on the TextInputLayout (or on the field when there is none) and
 * returns false; a passing check clears the message.
 */
object ValidationLayer {

    private const val MIN_LENGTH = 6
    /**
     * An optional leading plus, then 9 to 15 digits and nothing else. For example, +123456789012
     * passes and 050-123 fails.
     */
    private val phonePattern = Regex("^\\+?\\d{9,15}$")

    fun validateEmpty(layout: TextInputLayout?, field: EditText?): Boolean =
        mark(layout, field, field.value().isNotEmpty(), R.string.core_field_required)

    fun validateEmpty(field: EditText?): Boolean = validateEmpty(null, field)

    fun validatePhone(layout: TextInputLayout?, field: EditText?): Boolean =
        if (field.value().isEmpty()) validateEmpty(layout, field)
        else mark(layout, field, phonePattern.matches(field.value()), R.string.core_invalid_phone)

    fun validatePhone(field: EditText?): Boolean = validatePhone(null, field)

    fun validateEmail(layout: TextInputLayout?, field: EditText?): Boolean =
        if (field.value().isEmpty()) validateEmpty(layout, field)
        else mark(layout, field, Patterns.EMAIL_ADDRESS.matcher(field.value()).matches(), R.string.core_invalid_email)

    fun validateLength(layout: TextInputLayout?, field: EditText?): Boolean =
        mark(layout, field, field.value().length >= MIN_LENGTH, R.string.core_short_text, MIN_LENGTH)

    /**
     * The confirming field must hold what the original field holds.
     */
    fun validateMatch(confirmField: EditText?, originalField: EditText?, layout: TextInputLayout?): Boolean =
        if (confirmField.value().isEmpty()) validateEmpty(layout, confirmField)
        else mark(layout, confirmField, confirmField.value() == originalField.value(), R.string.core_not_match)

    private fun mark(
        layout: TextInputLayout?,
        field: EditText?,
        isValid: Boolean,
        messageRes: Int,
        vararg args: Any
    ): Boolean {
        // With neither a layout nor a field there is nowhere to show a message, so only the result
        // is returned. A missing field reads as empty text.
        val context = (layout ?: field)?.context ?: return isValid
        val message = if (isValid) null else context.getString(messageRes, *args)
        // A null message clears any earlier error on that view.
        if (layout != null) layout.error = message else field?.error = message
        return isValid
    }
}
