/*
 * Registers TwoFactorManagementVM under its fully qualified name. BindsModule places it in the
 * string-keyed ViewModel map, and KeyModule adds the same name to a string set. If the class is
 * moved or renamed, both literals must change together, or the map and set keys will no longer
 * match.
 */
package com.obrevia.app.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TwoFactorManagementVM_HiltModules {
  /**
   * The private constructor keeps the class from being instantiated elsewhere; it only hosts the
   * nested modules.
   */
  private TwoFactorManagementVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.settings.TwoFactorManagementVM")
    public abstract ViewModel binds(TwoFactorManagementVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.settings.TwoFactorManagementVM";
    }
  }
}
