/*
 * Sets up Glide's request handling for the app. Glide reads no modules from the manifest and
 * excludes none. Every request manager is built through the factory below, so each one is a
 * GlideRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.valrinor.weatherforecast2018.interfaces.customviews.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, which Glide looks up by this name: its request managers are
 * GlideRequestManager, so that GlideHelper.with can hand out the app's generated request API.
 * (Glide's annotation processor writes this class; the build runs no processor.)
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // False keeps Glide from scanning the manifest for further modules, so this class alone
        // configures it.
        return false;
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Glide's RequestManagerRetriever calls this whenever it needs a manager for an activity,
        // fragment or the application, and each gets its own GlideRequestManager bound to the
        // given lifecycle.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
