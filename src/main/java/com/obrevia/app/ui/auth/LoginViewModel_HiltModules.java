/*
 * Registers LoginViewModel with Hilt's ViewModel multibindings. BindsModule puts the instance into
 * a map keyed by its fully qualified class name, and KeyModule adds that same name to a set of
 * strings.
 */
package com.obrevia.app.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The StringKey literal must match the string KeyModule returns, so renaming or moving the
     * class means updating both literals.
     */
    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.auth.LoginViewModel")
    public abstract ViewModel binds(LoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.auth.LoginViewModel";
    }
  }
}
