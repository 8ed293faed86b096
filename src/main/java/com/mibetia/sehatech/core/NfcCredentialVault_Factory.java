/*
 * Builds NfcCredentialVault objects for Dagger. get() takes a Context from the stored provider on
 * each call and passes it to newInstance, so every call constructs a separate vault. The static
 * newInstance skips the provider for callers that already hold a Context.
 */
package com.mibetia.sehatech.core;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NfcCredentialVault_Factory implements Factory<NfcCredentialVault> {
  private final Provider<Context> contextProvider;

  public NfcCredentialVault_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NfcCredentialVault get() {
    return newInstance(contextProvider.get());
  }

  public static NfcCredentialVault_Factory create(Provider<Context> contextProvider) {
    return new NfcCredentialVault_Factory(contextProvider);
  }

  public static NfcCredentialVault newInstance(Context context) {
    return new NfcCredentialVault(context);
  }
}
