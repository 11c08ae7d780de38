/*
 * Callback pair through which HttpConnectPost delivers a response body or an error text.
 */
package com.elmelor.dyy.doctor.http.request;

import java.io.IOException;

public interface IHttpListener {

		public abstract void handleError(String result) throws IOException;
		public abstract void decode(String body) throws IOException;
}
