/*
 * Declares one setter through which callers pass a curl factor.
 */
package com.garlano.pdfreader.ui.widget;

public interface PageCurl {
    void setCurlFactor(float curlFactor);
}
