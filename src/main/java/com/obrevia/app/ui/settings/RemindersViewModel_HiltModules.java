/*
 * Binds RemindersViewModel into Dagger's string-keyed map of ViewModel entries through
 * BindsModule, and adds the same key to a string set through KeyModule. The two literals must stay
 * identical. A duplicate key in the map would make Dagger reject the graph.
 */
package com.obrevia.app.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class RemindersViewModel_HiltModules {
  /**
   * The private constructor keeps this grouping class from being instantiated elsewhere.
   */
  private RemindersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.settings.RemindersViewModel")
    public abstract ViewModel binds(RemindersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.settings.RemindersViewModel";
    }
  }
}
