/*
 * Builds ContactDetailViewModel for dependency injection from four providers: UserApi,
 * ConversationRepository, ContactRepository and CallRepository. The constructor stores them, get()
 * pulls one value from each and passes them to newInstance, and the static create() is an
 * alternative to calling the constructor directly.
 */
package com.obrevia.app.ui.contacts;

import com.obrevia.app.data.api.UserApi;
import com.obrevia.app.data.repository.CallRepository;
import com.obrevia.app.data.repository.ContactRepository;
import com.obrevia.app.data.repository.ConversationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactDetailViewModel_Factory implements Factory<ContactDetailViewModel> {
  /**
   * These fields are read only in get(), so each provider is asked again on every call.
   */
  private final Provider<UserApi> userApiProvider;

  private final Provider<ConversationRepository> convRepoProvider;

  private final Provider<ContactRepository> contactRepoProvider;

  private final Provider<CallRepository> callRepoProvider;

  public ContactDetailViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<ConversationRepository> convRepoProvider,
      Provider<ContactRepository> contactRepoProvider,
      Provider<CallRepository> callRepoProvider) {
    this.userApiProvider = userApiProvider;
    this.convRepoProvider = convRepoProvider;
    this.contactRepoProvider = contactRepoProvider;
    this.callRepoProvider = callRepoProvider;
  }

  @Override
  public ContactDetailViewModel get() {
    // Arguments follow newInstance's order: api, conversations, contacts, calls. All four types
    // differ, so a swapped argument fails to compile instead of binding the wrong dependency.
    return newInstance(userApiProvider.get(), convRepoProvider.get(), contactRepoProvider.get(), callRepoProvider.get());
  }

  public static ContactDetailViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<ConversationRepository> convRepoProvider,
      Provider<ContactRepository> contactRepoProvider,
      Provider<CallRepository> callRepoProvider) {
    return new ContactDetailViewModel_Factory(userApiProvider, convRepoProvider, contactRepoProvider, callRepoProvider);
  }

  /**
   * Lets a caller that already holds all four dependencies build the view model without going
   * through providers.
   */
  public static ContactDetailViewModel newInstance(UserApi userApi,
      ConversationRepository convRepo, ContactRepository contactRepo, CallRepository callRepo) {
    return new ContactDetailViewModel(userApi, convRepo, contactRepo, callRepo);
  }
}
