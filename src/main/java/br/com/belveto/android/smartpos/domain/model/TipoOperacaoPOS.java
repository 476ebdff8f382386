package br.com.belveto.android.smartpos.domain.model;

import br.com.belveto.android.smartpos.domain.ui.estorno.EstornoActivity;
import br.com.belveto.android.smartpos.domain.ui.impressao.ImpressaoActivity;
import br.com.belveto.android.smartpos.domain.ui.pagamento.PagamentoActivity;
import br.com.belveto.android.smartpos.domain.ui.solicitacaoAvulsa.SolicitacaoAvulsaActivity;
import br.com.belveto.android.smartpos.domain.ui.terminais.TerminaisActivity;

/**
 * Each operation maps to the activity that handles it and the request code used to start it. Codes
 * should stay distinct from each other and from the 1080, 1090 and 1120 codes used elsewhere,
 * or onActivityResult cannot tell results apart. CONNECTTEF's 1110 is also the code
 * ColetorActivity uses when it starts TerminaisActivity.
 */
public enum TipoOperacaoPOS {
    PAGAMENTO(PagamentoActivity.class, 1010, "Pagamento", "Execute uma transação."),
    ESTORNO(EstornoActivity.class, 1070, "Estorno", "Realize o cancelamento de uma transação realizada"),
    IMPRESSAO(ImpressaoActivity.class, 1100, "Impressão", "Reimprima a segunda via do estabelecimento ou do cliente."),
    SOLICITACAO_AVULSA(SolicitacaoAvulsaActivity.class, 1060, "Solicitação Avulsa", "Realize uma solicitação avulsa."),
    CONNECTTEF(TerminaisActivity.class, 1110, "Conectar TEF", "Conecte-se a um terminal TEF.");

    private final Class<?> activityClass;
    private final int requestCode;
    private final String titulo;
    private final String descricao;

    TipoOperacaoPOS(Class<?> activityClass,
                    int requestCode,
                    String titulo,
                    String descricao) {
        this.activityClass = activityClass;
        this.requestCode = requestCode;
        this.titulo = titulo;
        this.descricao = descricao;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getTitulo() {
        return titulo;
    }
}
