/*
 * Plain holder of access, colour, contact, message and image settings.
 */
package br.com.mivivex.core.domain.model;

public class ApiModelLicensa {
    public boolean bloquearAcesso;
    public String corPrincipal, corSecundaria, contato, mensagem, urlIcone, urlLogo;
    public boolean reativarAplicacao;
}
