/*
 * Registers CallViewModel with Hilt's ViewModel multibindings. BindsModule maps its fully
 * qualified name to the instance, and KeyModule adds the same name to a string set.
 */
package com.obrevia.app.ui.calls;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CallViewModel_HiltModules {
  private CallViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The Binds method returns ViewModel so the entry fits the map's value type. Its key must
     * equal the string returned by KeyModule.
     */
    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.calls.CallViewModel")
    public abstract ViewModel binds(CallViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.calls.CallViewModel";
    }
  }
}
