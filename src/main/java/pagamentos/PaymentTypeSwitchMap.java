/*
 * Maps each DomainModelTipoTransacao ordinal to a fixed case number from 1 to 6, so code can
 * switch on CASE_BY_ORDINAL[tipo.ordinal()] and keep stable cases even if the enum is reordered.
 */
package pagamentos;

import br.com.mivivex.core.domain.model.DomainModelTipoTransacao;

public abstract class PaymentTypeSwitchMap {
    /**
     * Sized from the enum when the class loads; any constant not assigned below stays 0.
     */
    public static final int[] CASE_BY_ORDINAL = new int[DomainModelTipoTransacao.values().length];

    static {
        // NoSuchFieldError is swallowed so that a constant absent from the enum at run time leaves
        // its slot at 0 instead of failing class initialization.
        try {
            CASE_BY_ORDINAL[DomainModelTipoTransacao.PIX.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[DomainModelTipoTransacao.CARTAO_DEBITO_AVISTA.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[DomainModelTipoTransacao.CARTAO_CRED_AVISTA.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[DomainModelTipoTransacao.CARTAO_CRED_PARC_ESTAB.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[DomainModelTipoTransacao.CARTAO_CRED_PARC_ADM.ordinal()] = 5;
        } catch (final NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[DomainModelTipoTransacao.VOUCHER.ordinal()] = 6;
        } catch (final NoSuchFieldError e) {
        }
    }
}
