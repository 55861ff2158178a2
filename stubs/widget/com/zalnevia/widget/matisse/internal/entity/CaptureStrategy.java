// Stand-in for the maker's widget library (com.zalnevia.widget): where a photo taken from the
// image picker would be stored (public or not, and the FileProvider authority).
package com.zalnevia.widget.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
