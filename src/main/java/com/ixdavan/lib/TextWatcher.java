/*
 * Gives empty bodies to all three android.text.TextWatcher callbacks, so a subclass passed to
 * addTextChangedListener overrides only the callback it reacts to.
 */
package com.ixdavan.lib;

import android.text.Editable;

/**
 * An android.text.TextWatcher whose callbacks do nothing, so a caller overrides only the ones it needs.
 */
public abstract class TextWatcher implements android.text.TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
