/*
 * Stand-in for Google Play services tasks (see stubs/play-services/.../location).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
