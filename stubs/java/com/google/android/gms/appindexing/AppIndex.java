package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Stand-in for Google's App Indexing library (not served by any registry). Its API is a Google
 * Play services client: GoogleApiClient.connect() asks Play services for the indexing service,
 * and on a device without Play services the connection fails, as it would with the real library.
 */
public final class AppIndex {
	private static final Api.ClientKey<IndexClient> KEY = new Api.ClientKey<IndexClient>();

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppIndex.API",
			new Api.AbstractClientBuilder<IndexClient, Api.ApiOptions.NoOptions>() {
				@Override
				public IndexClient buildClient(Context context, Looper looper, ClientSettings settings,
						Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
						GoogleApiClient.OnConnectionFailedListener listener) {
					return new IndexClient(context, looper, settings, callbacks, listener);
				}
			}, KEY);

	private AppIndex() {}

	static final class IndexClient extends GmsClient<IInterface> {
		IndexClient(Context context, Looper looper, ClientSettings settings,
				GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
			super(context, looper, 0, settings, callbacks, listener);
		}

		@Override
		protected String getStartServiceAction() {
			return "com.google.android.gms.appindexing.service.START";
		}

		@Override
		protected String getServiceDescriptor() {
			return "com.google.android.gms.appindexing.internal.IAppIndexService";
		}

		@Override
		protected IInterface createServiceInterface(IBinder binder) {
			// Always gives null instead of wrapping the binder in the indexing service's
			// interface, as the Play services client does.
			return null;
		}
	}
}
