package br.com.mivivex.coletor;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int background_bottom_sheet = 2131165301;
        public static int background_button = 2131165303;
        public static int background_button_cancelar = 2131165304;
        public static int background_button_excluir = 2131165305;
        public static int background_count_itens = 2131165307;
        public static int background_decorator_item_coleta = 2131165308;
        public static int background_edittext = 2131165309;
        public static int background_falha = 2131165310;
        public static int background_item_coleta = 2131165311;
        public static int background_sucesso = 2131165317;
        public static int ic_cancelar_coleta = 2131165383;
        public static int ic_editar_coleta = 2131165385;
        public static int ic_excluir_item = 2131165386;
        public static int ic_falha = 2131165387;
        public static int ic_itens = 2131165388;
        public static int ic_mais = 2131165396;
        public static int ic_menos = 2131165397;
        public static int ic_quantidade = 2131165402;
        public static int ic_sucesso = 2131165404;
        public static int ic_voltar = 2131165406;
        public static int nodata = 2131165484;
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

        public static int bottomSheetView = 2131296356;
        public static int btnCancelar = 2131296366;
        public static int btnConfirmar = 2131296367;
        public static int btnExcluirItem = 2131296368;
        public static int editTextQuantidade = 2131296495;
        public static int iconCancelarColeta = 2131296544;
        public static int iconCancelarQuantidade = 2131296545;
        public static int iconEditarColeta = 2131296546;
        public static int iconItens = 2131296547;
        public static int linearLayoutColetas = 2131296593;
        public static int linearLayoutFinalizarColeta1 = 2131296595;
        public static int linearLayoutFinalizarColeta2 = 2131296596;
        public static int maisQuantidade = 2131296606;
        public static int menosQuantidade = 2131296631;
        public static int noData = 2131296679;
        public static int recyclerViewColetas = 2131296722;
        public static int textViewColeta = 2131296836;
        public static int textViewCountItens = 2131296840;
        public static int textViewExibirItens = 2131296849;
        public static int txtDescricaoItem = 2131296902;
        public static int txtExcluirItem = 2131296903;
        public static int zxingScannerView = 2131296976;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_coletor = 2131492894;
        public static int bottom_sheet_cancelar_coleta = 2131492919;
        public static int bottom_sheet_coletas = 2131492920;
        public static int bottom_sheet_erro_finalizar_coleta = 2131492921;
        public static int bottom_sheet_excluir = 2131492922;
        public static int bottom_sheet_finalizar_coleta = 2131492923;
        public static int bottom_sheet_quantidade = 2131492924;
        public static int bottom_sheet_remover_itens = 2131492925;
        public static int item_coleta = 2131492947;
    }

    public static final class string {
        private string() {
        }

        public static int excluir_item = 2131820616;
        public static int label_exibir_itens = 2131820641;
        public static int remover_itens = 2131820739;
    }
}
