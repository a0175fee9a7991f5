/*
 * Registers GroupEventsVM with Hilt. BindsModule binds it into a string-keyed ViewModel map, and
 * KeyModule contributes the same key string to a set.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GroupEventsVM_HiltModules {
  private GroupEventsVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.groups.GroupEventsVM")
    public abstract ViewModel binds(GroupEventsVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This must equal the StringKey text on binds, so the key set and the map agree on the same
      // entry.
      return "com.obrevia.app.ui.groups.GroupEventsVM";
    }
  }
}
