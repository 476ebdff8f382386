/*
 * Single-method callback, so a lambda can implement it; values are pushed through update.
 */
package br.com.belveto.contrato.smartpos.domain.model;

public interface Observer<T> {
    void update(T value);
}
