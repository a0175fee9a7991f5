/*
 * Registers GroupSettingsViewModel with Hilt. BindsModule maps its class-name string to it as a
 * ViewModel, and KeyModule adds the same string to a set of keys.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GroupSettingsViewModel_HiltModules {
  private GroupSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.groups.GroupSettingsViewModel")
    public abstract ViewModel binds(GroupSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This text is identical to the StringKey on binds, so the key-set entry and the map key
      // name the same view model.
      return "com.obrevia.app.ui.groups.GroupSettingsViewModel";
    }
  }
}
