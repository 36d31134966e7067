/*
 * Holds the view name that a show-view command carries as its Config.
 */
package com.renvifen.bridge;

import com.google.gson.annotations.Expose;

public class ShowViewDto {
    @Expose private String view;

    public ShowViewDto(String view) {
        this.view = view;
    }
}
