/*
 * Registers TwoFactorViewModel with Hilt. BindsModule exposes it as a ViewModel in a map keyed by
 * its class name, and KeyModule contributes that name to a string set.
 */
package com.obrevia.app.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TwoFactorViewModel_HiltModules {
  private TwoFactorViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body because Dagger implements a Binds method by reusing the existing binding for the
     * parameter type, typed here as ViewModel.
     */
    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.auth.TwoFactorViewModel")
    public abstract ViewModel binds(TwoFactorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.auth.TwoFactorViewModel";
    }
  }
}
