package com.telravan.assistant.odoo;

import javax.inject.Inject;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric leaves every org.bouncycastle class to the JVM's class loader, but R8 put some of the
 * app's own helpers (AlertDialog and EditText helpers) in org.bouncycastle.jcajce.provider.symmetric:
 * loaded outside the sandbox they see other android classes than the app does (LinkageError). Only
 * BouncyCastle's provider package, which Robolectric installs itself, stays outside; BouncyCastle's
 * other classes are reached through it and so load outside as well. Registered in
 * META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
public class SandboxConfigurer extends AndroidConfigurer {
    @Inject
    public SandboxConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.packagesToNotAcquire.remove("org.bouncycastle.");
        builder.doNotAcquirePackage("org.bouncycastle.jce.");
    }
}
