/*
 * Base for request URL objects; toString returns url().
 */
package com.cytetra.funnyringtones.request;

public abstract class MakeURL {
    public abstract String url();

    @Override
    public String toString() {
        return url();
    }
}
