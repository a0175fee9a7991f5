/*
 * Builds SearchVM objects for Dagger from two stored providers, one for the contact repository and
 * one for the chat repository. create() only wraps the providers and resolves neither of them.
 * get() pulls one value from each provider and hands both to newInstance(), which calls the
 * constructor directly.
 */
package com.obrevia.app.ui.search;

import com.obrevia.app.data.repository.ChatRepository;
import com.obrevia.app.data.repository.ContactRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchVM_Factory implements Factory<SearchVM> {
  private final Provider<ContactRepository> contactRepoProvider;

  private final Provider<ChatRepository> chatRepoProvider;

  public SearchVM_Factory(Provider<ContactRepository> contactRepoProvider,
      Provider<ChatRepository> chatRepoProvider) {
    this.contactRepoProvider = contactRepoProvider;
    this.chatRepoProvider = chatRepoProvider;
  }

  @Override
  public SearchVM get() {
    // Each call constructs a fresh SearchVM and nothing here caches it, so the contact and chat
    // repositories are read from their providers again every time.
    return newInstance(contactRepoProvider.get(), chatRepoProvider.get());
  }

  public static SearchVM_Factory create(Provider<ContactRepository> contactRepoProvider,
      Provider<ChatRepository> chatRepoProvider) {
    return new SearchVM_Factory(contactRepoProvider, chatRepoProvider);
  }

  public static SearchVM newInstance(ContactRepository contactRepo, ChatRepository chatRepo) {
    return new SearchVM(contactRepo, chatRepo);
  }
}
