/*
 * Single-method abstraction that runs a blocking call, returning Retrofit's Response or throwing
 * IOException.
 */
package br.com.mivivex.core.domain.model;

import java.io.IOException;

import retrofit2.Response;

public interface Executor<T> {
    Response<T> execute() throws IOException;
}
