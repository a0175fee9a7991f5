/*
 * Makes DraftsViewModel reachable by string key. BindsModule puts it into the string-keyed map of
 * ViewModel bindings, and KeyModule adds the matching key to a string set. The two literals have
 * to stay equal.
 */
package com.obrevia.app.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DraftsViewModel_HiltModules {
  /**
   * The private constructor means the outer class serves only to group its two nested modules.
   */
  private DraftsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.settings.DraftsViewModel")
    public abstract ViewModel binds(DraftsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.settings.DraftsViewModel";
    }
  }
}
