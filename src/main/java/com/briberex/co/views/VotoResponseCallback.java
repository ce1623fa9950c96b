package com.briberex.co.views;

/**
 * Answer of ApiClient.postVoto: true when the backend took the vote, false when it refused it or
 * the request failed.
 */
public interface VotoResponseCallback {
	void response(boolean voto);
}
