/*
 * Plain holder of four public strings: id, key, token and url.
 */
package br.com.mivivex.core.domain.model;

public class ApiModelSessao {
    public String id, key, token, url;
}
