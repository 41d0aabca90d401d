// Stand-in for Play In-App Review (not served): the opaque token that launches a review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
