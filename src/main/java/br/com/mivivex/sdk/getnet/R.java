package br.com.mivivex.sdk.getnet;

public final class R {

    private R() {}

}
