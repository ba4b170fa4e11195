/*
 * Declares the content accessor that Panel.hide calls after dropping its data.
 */
package com.android.carl.carllib.panel;

public interface PanelContent {
    Object getContent();
}
