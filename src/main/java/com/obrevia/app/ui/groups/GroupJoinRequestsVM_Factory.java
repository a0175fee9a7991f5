/*
 * Constructs GroupJoinRequestsVM from a GroupRepository provider and a SavedStateHandle provider.
 * get() reads both and hands them to newInstance, which passes them to the constructor in the same
 * order.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.SavedStateHandle;

import com.obrevia.app.data.repository.GroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupJoinRequestsVM_Factory implements Factory<GroupJoinRequestsVM> {
  private final Provider<GroupRepository> repoProvider;

  /**
   * Yields the SavedStateHandle given to the view model alongside the repository.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  public GroupJoinRequestsVM_Factory(Provider<GroupRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.repoProvider = repoProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public GroupJoinRequestsVM get() {
    // Each call reads both providers afresh, so every get() builds a new view model. Swapping the
    // two arguments would not match newInstance's parameter types.
    return newInstance(repoProvider.get(), savedStateProvider.get());
  }

  public static GroupJoinRequestsVM_Factory create(Provider<GroupRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new GroupJoinRequestsVM_Factory(repoProvider, savedStateProvider);
  }

  public static GroupJoinRequestsVM newInstance(GroupRepository repo, SavedStateHandle savedState) {
    return new GroupJoinRequestsVM(repo, savedState);
  }
}
