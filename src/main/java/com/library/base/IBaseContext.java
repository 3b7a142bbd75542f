/*
 * Declares access to a SharedPreferences instance and an online check, plus two string constants.
 */
package com.library.base;

import android.content.SharedPreferences;

public interface IBaseContext {

    String LIBRELIO_SHARED_PREFERENCES = "LIBRELIO_SHARED_PREFERENCES";
    String LAST_UPDATE_PREFERENCES_KEY = "LAST_UPDATE_PREFERENCES_KEY";

    SharedPreferences getPreferences();
    boolean isOnline();

}
