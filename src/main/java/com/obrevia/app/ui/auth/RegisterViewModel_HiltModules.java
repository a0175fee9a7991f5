/*
 * Adds RegisterViewModel to Hilt's ViewModel multibindings. It is added once as a map entry keyed
 * by its fully qualified name, and once as that same name in a string set.
 */
package com.obrevia.app.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class RegisterViewModel_HiltModules {
  private RegisterViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.auth.RegisterViewModel")
    public abstract ViewModel binds(RegisterViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns the same literal used in BindsModule's StringKey, so the set entry and the map key
     * name the same class.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.auth.RegisterViewModel";
    }
  }
}
