package br.com.belveto.android.smartpos;

public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static int large = 2131099807;
        public static int ma = 2131100015;
        public static int me = 2131100053;
        public static int mi = 2131100054;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int card_passos = 2131165336;
    }

    public static final class font {
        private font() {
        }

        public static int poppins_bold = 2131230720;
        public static int poppins_light = 2131230721;
        public static int poppins_semibold = 2131230724;
    }

    public static final class id {
        private id() {
        }

        public static int back_button = 2131296346;
        public static int buttonConfirmar = 2131296375;
        public static int buttonConfirmarSolicitacaoAvulsa = 2131296376;
        public static int buttonVincular = 2131296391;
        public static int center = 2131296407;
        public static int content = 2131296441;
        public static int imageViewFlavor = 2131296556;
        public static int items = 2131296573;
        public static int keyboard = 2131296577;
        public static int keyboardSolicitacaoAvulsa = 2131296578;
        public static int label = 2131296581;
        public static int linearLayoutCancelarOperacao = 2131296592;
        public static int linearLayoutHeader = 2131296597;
        public static int linearLayoutValor = 2131296600;
        public static int linearLayoutValorSolicitacaoAvulsa = 2131296601;
        public static int linearLayoutbuttonConfirmar = 2131296602;
        public static int loading = 2131296605;
        public static int noData = 2131296679;
        public static int progressBar = 2131296712;
        public static int qrcodeView = 2131296716;
        public static int recyclerView = 2131296720;
        public static int relativeLayoutCartao = 2131296726;
        public static int textViewCancelarOperacao = 2131296833;
        public static int textViewDescricaoSolicitacaoAvulsa = 2131296845;
        public static int textViewLabel = 2131296853;
        public static int textViewMensagem = 2131296854;
        public static int textViewPrint = 2131296857;
        public static int textViewSubtitulo = 2131296864;
        public static int textViewTitulo = 2131296866;
        public static int textViewTituloSolicitacaoAvulsa = 2131296868;
        public static int textViewValor = 2131296869;
        public static int textViewValorSolicitacaoAvulsa = 2131296872;
        public static int value = 2131296923;
        public static int voltarSolicitacaoAvulsa = 2131296953;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_ativacao = 2131492893;
        public static int activity_parcelas = 2131492900;
        public static int activity_smart_pos = 2131492904;
        public static int activity_solicitacao_avulsa = 2131492905;
        public static int activity_solicitar_codigo = 2131492907;
        public static int activity_solicitar_forma_pagamento = 2131492911;
        public static int activity_solicitar_parcelas = 2131492913;
        public static int activity_solicitar_valor = 2131492915;
        public static int activity_terminais = 2131492916;
        public static int activity_transacoes = 2131492917;
        public static int activity_vinculacao = 2131492918;
        public static int layout_comprovante = 2131492957;
        public static int layout_comprovante_item = 2131492958;
        public static int layout_comprovante_label = 2131492959;
        public static int layout_comprovante_label_left = 2131492960;
        public static int layout_loading = 2131492962;
        public static int layout_processor = 2131492966;
        public static int layout_text_print = 2131492968;
    }

    public static final class string {
        private string() {
        }

        public static int header_codigo_descricao = 2131820623;
        public static int header_codigo_titulo = 2131820624;
        public static int header_transacoes_descricao = 2131820629;
        public static int header_transacoes_titulo = 2131820630;
        public static int label_ativacao = 2131820636;
        public static int label_cancelar_operacao = 2131820638;
        public static int label_continuar = 2131820639;
        public static int label_default_valor = 2131820640;
        public static int no_data = 2131820732;
        public static int parcelamento = 2131820733;
        public static int selecione_o_n_mero_de_parcelas = 2131820741;
    }
}
