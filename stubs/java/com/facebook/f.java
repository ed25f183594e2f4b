/*
 * Stand-in for the Facebook SDK's result callback (com.facebook.f as the app calls it), which no
 * registry serves here: a(result) success, a() cancel, a(error) error.
 */
package com.facebook;

public interface f<RESULT> {
    void a(RESULT result);

    void a();

    void a(FacebookException error);
}
