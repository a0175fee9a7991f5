/*
 * Builds CreateGroupVM for dependency injection from a ContactRepository provider and a
 * GroupRepository provider; the constructor stores them, and get() takes one repository from each
 * and passes both to newInstance.
 */
package com.obrevia.app.ui.contacts;

import com.obrevia.app.data.repository.ContactRepository;
import com.obrevia.app.data.repository.GroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateGroupVM_Factory implements Factory<CreateGroupVM> {
  private final Provider<ContactRepository> contactRepoProvider;

  private final Provider<GroupRepository> groupRepoProvider;

  public CreateGroupVM_Factory(Provider<ContactRepository> contactRepoProvider,
      Provider<GroupRepository> groupRepoProvider) {
    this.contactRepoProvider = contactRepoProvider;
    this.groupRepoProvider = groupRepoProvider;
  }

  @Override
  public CreateGroupVM get() {
    // Providers are asked on every call, so each get() builds a fresh view model.
    return newInstance(contactRepoProvider.get(), groupRepoProvider.get());
  }

  public static CreateGroupVM_Factory create(Provider<ContactRepository> contactRepoProvider,
      Provider<GroupRepository> groupRepoProvider) {
    return new CreateGroupVM_Factory(contactRepoProvider, groupRepoProvider);
  }

  /**
   * Contacts come first, groups second; the two repository types differ, so swapping them fails to
   * compile.
   */
  public static CreateGroupVM newInstance(ContactRepository contactRepo, GroupRepository groupRepo) {
    return new CreateGroupVM(contactRepo, groupRepo);
  }
}
