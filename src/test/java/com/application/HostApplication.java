package com.application;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.application.utils.ApplicationLoader;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The app's Application as the host (Robolectric: the tests and the start command) starts it;
 * robolectric.properties names it. Before the app's onCreate it does the platform's part of a
 * process start that Robolectric leaves out: it creates every content provider the manifest
 * declares, highest initOrder first (Robolectric creates a provider only when a URI of it is
 * first used). Once per process: what the providers set up (ML Kit's context, Picasso's) lives in
 * statics that last as long as Robolectric's sandbox, as on a device they last as long as the process.
 */
public class HostApplication extends ApplicationLoader {

    private static boolean providersCreated;

    @Override
    public void onCreate() {
        if (!providersCreated) {
            providersCreated = true;
            try {
                ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
                Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
                for (ProviderInfo provider : providers) {
                    Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }
}
