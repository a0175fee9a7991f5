/*
 * Registers GroupMembersViewModel with Hilt. BindsModule adds it to a ViewModel map under its
 * class-name string, and KeyModule puts that same string into a set of keys.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GroupMembersViewModel_HiltModules {
  private GroupMembersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.groups.GroupMembersViewModel")
    public abstract ViewModel binds(GroupMembersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // The text is the same as the StringKey on binds, and the two must agree for the key set and
      // the map to refer to one entry.
      return "com.obrevia.app.ui.groups.GroupMembersViewModel";
    }
  }
}
