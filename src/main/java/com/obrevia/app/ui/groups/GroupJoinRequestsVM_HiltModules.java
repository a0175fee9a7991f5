/*
 * Registers GroupJoinRequestsVM with Hilt. BindsModule places it in a string-keyed ViewModel map,
 * and KeyModule adds the same class-name string to a key set.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GroupJoinRequestsVM_HiltModules {
  private GroupJoinRequestsVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.groups.GroupJoinRequestsVM")
    public abstract ViewModel binds(GroupJoinRequestsVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This matches the StringKey on binds character for character, and the two must be edited
      // together.
      return "com.obrevia.app.ui.groups.GroupJoinRequestsVM";
    }
  }
}
