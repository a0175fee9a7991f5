/*
 * Builds ExportChatViewModel for Dagger from a ChatApi provider and a SavedStateHandle provider.
 * create() stores the two providers without reading them. get() resolves both and passes them to
 * newInstance(), which invokes the constructor in the same argument order: chat API first, then
 * saved state.
 */
package com.obrevia.app.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import com.obrevia.app.data.api.ChatApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExportChatViewModel_Factory implements Factory<ExportChatViewModel> {
  private final Provider<ChatApi> chatApiProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  public ExportChatViewModel_Factory(Provider<ChatApi> chatApiProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.chatApiProvider = chatApiProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public ExportChatViewModel get() {
    // The SavedStateHandle is read fresh from its provider on every call, so each view model gets
    // whatever handle that provider returns at that time. Nothing here caches the result.
    return newInstance(chatApiProvider.get(), savedStateProvider.get());
  }

  public static ExportChatViewModel_Factory create(Provider<ChatApi> chatApiProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new ExportChatViewModel_Factory(chatApiProvider, savedStateProvider);
  }

  public static ExportChatViewModel newInstance(ChatApi chatApi, SavedStateHandle savedState) {
    return new ExportChatViewModel(chatApi, savedState);
  }
}
