/*
 * Constructs GroupRoleVM from two providers. get() reads a GroupRepository and a SavedStateHandle
 * and passes them to newInstance, which calls the constructor with both.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.SavedStateHandle;

import com.obrevia.app.data.repository.GroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupRoleVM_Factory implements Factory<GroupRoleVM> {
  private final Provider<GroupRepository> repoProvider;

  /**
   * Provides the SavedStateHandle that becomes the constructor's second argument.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  public GroupRoleVM_Factory(Provider<GroupRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.repoProvider = repoProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public GroupRoleVM get() {
    // Both providers are read on each call, so every get() makes a new view model. The order is
    // repository first, then saved state, as newInstance expects.
    return newInstance(repoProvider.get(), savedStateProvider.get());
  }

  public static GroupRoleVM_Factory create(Provider<GroupRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new GroupRoleVM_Factory(repoProvider, savedStateProvider);
  }

  public static GroupRoleVM newInstance(GroupRepository repo, SavedStateHandle savedState) {
    return new GroupRoleVM(repo, savedState);
  }
}
