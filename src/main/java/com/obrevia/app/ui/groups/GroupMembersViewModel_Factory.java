/*
 * Builds GroupMembersViewModel instances. get() takes a GroupRepository from the single stored
 * provider and passes it to newInstance, which calls the constructor.
 */
package com.obrevia.app.ui.groups;

import com.obrevia.app.data.repository.GroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupMembersViewModel_Factory implements Factory<GroupMembersViewModel> {
  private final Provider<GroupRepository> repoProvider;

  public GroupMembersViewModel_Factory(Provider<GroupRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public GroupMembersViewModel get() {
    // The provider is consulted on every call, and newInstance constructs with new, so each get()
    // returns a distinct view model.
    return newInstance(repoProvider.get());
  }

  public static GroupMembersViewModel_Factory create(Provider<GroupRepository> repoProvider) {
    return new GroupMembersViewModel_Factory(repoProvider);
  }

  public static GroupMembersViewModel newInstance(GroupRepository repo) {
    return new GroupMembersViewModel(repo);
  }
}
