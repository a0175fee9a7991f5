/*
 * Registers GroupInviteLinkVM with Hilt. BindsModule puts it in a ViewModel map keyed by its
 * class-name string, and KeyModule adds that string to a set of keys.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GroupInviteLinkVM_HiltModules {
  private GroupInviteLinkVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.groups.GroupInviteLinkVM")
    public abstract ViewModel binds(GroupInviteLinkVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This text duplicates the StringKey on binds, and the two must stay equal so that the set
      // entry and the map key line up.
      return "com.obrevia.app.ui.groups.GroupInviteLinkVM";
    }
  }
}
