/*
 * Builds ContactListViewModel for dependency injection from a ContactRepository provider and a
 * WebSocketService provider; get() draws one of each and passes them to newInstance, which calls
 * the constructor.
 */
package com.obrevia.app.ui.contacts;

import com.obrevia.app.data.repository.ContactRepository;
import com.obrevia.app.service.WebSocketService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactListViewModel_Factory implements Factory<ContactListViewModel> {
  private final Provider<ContactRepository> repoProvider;

  private final Provider<WebSocketService> wsServiceProvider;

  public ContactListViewModel_Factory(Provider<ContactRepository> repoProvider,
      Provider<WebSocketService> wsServiceProvider) {
    this.repoProvider = repoProvider;
    this.wsServiceProvider = wsServiceProvider;
  }

  @Override
  public ContactListViewModel get() {
    // Both providers are queried on every call, and each call returns a new view model.
    return newInstance(repoProvider.get(), wsServiceProvider.get());
  }

  public static ContactListViewModel_Factory create(Provider<ContactRepository> repoProvider,
      Provider<WebSocketService> wsServiceProvider) {
    return new ContactListViewModel_Factory(repoProvider, wsServiceProvider);
  }

  /**
   * Argument order is the repository first, then the socket service.
   */
  public static ContactListViewModel newInstance(ContactRepository repo,
      WebSocketService wsService) {
    return new ContactListViewModel(repo, wsService);
  }
}
