/*
 * Constructs GroupInviteLinkVM from two providers. get() reads a GroupRepository and a
 * SavedStateHandle and passes them to newInstance, which invokes the constructor with both.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.SavedStateHandle;

import com.obrevia.app.data.repository.GroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupInviteLinkVM_Factory implements Factory<GroupInviteLinkVM> {
  private final Provider<GroupRepository> repoProvider;

  /**
   * Source of the SavedStateHandle, which newInstance takes as its second parameter.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  public GroupInviteLinkVM_Factory(Provider<GroupRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.repoProvider = repoProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public GroupInviteLinkVM get() {
    // Both providers are read on each call, so each get() makes a fresh view model. The arguments
    // go in repository-then-saved-state order to match newInstance.
    return newInstance(repoProvider.get(), savedStateProvider.get());
  }

  public static GroupInviteLinkVM_Factory create(Provider<GroupRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new GroupInviteLinkVM_Factory(repoProvider, savedStateProvider);
  }

  public static GroupInviteLinkVM newInstance(GroupRepository repo, SavedStateHandle savedState) {
    return new GroupInviteLinkVM(repo, savedState);
  }
}
