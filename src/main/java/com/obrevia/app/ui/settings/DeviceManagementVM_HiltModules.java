/*
 * Ties DeviceManagementVM into Dagger under its fully qualified class name. BindsModule adds a
 * ViewModel entry to a string-keyed map, and KeyModule adds the same name to a string set. Because
 * both hold the name as a literal, moving or renaming the class means updating both.
 */
package com.obrevia.app.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DeviceManagementVM_HiltModules {
  /**
   * The private constructor keeps the class uninstantiable from outside; it only holds the nested
   * modules.
   */
  private DeviceManagementVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.settings.DeviceManagementVM")
    public abstract ViewModel binds(DeviceManagementVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.settings.DeviceManagementVM";
    }
  }
}
