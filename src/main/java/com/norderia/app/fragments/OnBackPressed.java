package com.norderia.app.fragments;

/**
 * Fragments which require custom onBackPressed methods
 * must implement this interface
 * */
interface OnBackPressed {
    /**
     * Implementing fragments put their own back-press handling here.
     */
    void onBackPressed();
}
