/*
 * Guice module whose configure method declares no bindings at all.
 */
package com.evdador.utils.roboguice;

import com.google.inject.AbstractModule;

public class EvdadorGuiceModule extends AbstractModule {

    @Override
    protected void configure() {
    }

}
