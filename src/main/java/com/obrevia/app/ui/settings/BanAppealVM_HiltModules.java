/*
 * Adds BanAppealVM to Dagger's string-keyed ViewModel map through BindsModule, and puts the same
 * fully qualified name into a string set through KeyModule. The map entry and the set entry must
 * carry identical text. A second binding with this key in the same map makes Dagger reject the
 * graph.
 */
package com.obrevia.app.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class BanAppealVM_HiltModules {
  private BanAppealVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.settings.BanAppealVM")
    public abstract ViewModel binds(BanAppealVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.settings.BanAppealVM";
    }
  }
}
