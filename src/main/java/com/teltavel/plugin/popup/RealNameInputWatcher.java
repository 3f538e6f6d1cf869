/*
 * Enables the form's confirm button only while the trimmed name is non-empty and the ID field
 * holds exactly 18 characters. It re-checks on every text change of the field it is attached to;
 * the other two callbacks do nothing.
 */
package com.teltavel.plugin.popup;

import android.text.Editable;
import android.text.TextWatcher;

public class RealNameInputWatcher implements TextWatcher {

    public final CertificationActivity form;

    public RealNameInputWatcher(CertificationActivity form) {

        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (!AppUtils.isEmpty(form.nameInput.getText().toString().trim()) &&

                form.idInput.getText().length() == 18) {

            form.confirmButton.setEnabled(true);
        } else if (form.confirmButton.isEnabled()) {

            // The button is disabled only when it is currently enabled, so the state does not
            // change when it is already off.
            form.confirmButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
