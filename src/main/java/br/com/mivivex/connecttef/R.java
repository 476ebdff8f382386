package br.com.mivivex.connecttef;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int slide_in_right = 2130772004;
        public static int slide_out_left = 2130772005;
    }

    public static final class color {
        private color() {}

        public static int background_home = 2131034143;
        public static int black = 2131034146;
        public static int button_disabled = 2131034157;
        public static int button_enabled = 2131034158;
        public static int cobranca_descricao = 2131034165;
        public static int cobranca_titulo = 2131034166;
        public static int colorLine = 2131034167;
        public static int colorPrimary = 2131034168;
        public static int colorPrimaryVariant = 2131034169;
        public static int hintColor = 2131034229;
        public static int linha = 2131034230;
        public static int primaryColor = 2131034720;
        public static int purple_200 = 2131034729;
        public static int purple_500 = 2131034730;
        public static int purple_700 = 2131034731;
        public static int teal_200 = 2131034744;
        public static int teal_700 = 2131034745;
        public static int textColor = 2131034746;
        public static int white = 2131034752;
    }

    public static final class dimen {
        private dimen() {}

        public static int print_width = 2131100265;
    }

    public static final class drawable {
        private drawable() {}

        public static int background_bottom_sheet_pagamentos = 2131165302;
        public static int background_count_fila = 2131165306;
        public static int background_item_table = 2131165312;
        public static int background_serial = 2131165313;
        public static int background_status_comanda_atencao = 2131165314;
        public static int background_status_comanda_atrasado = 2131165315;
        public static int background_status_comanda_novo = 2131165316;
        public static int baseline_content_paste_24 = 2131165318;
        public static int bom = 2131165319;
        public static int button_configuracoes = 2131165328;
        public static int button_fila = 2131165329;
        public static int button_outline = 2131165330;
        public static int button_outline_cliente = 2131165331;
        public static int button_outline_receber = 2131165332;
        public static int button_voltar = 2131165333;
        public static int connecttef_card_white_round = 2131165356;
        public static int connecttef_circle_white = 2131165357;
        public static int connecttef_comprovante_background_round = 2131165358;
        public static int connecttef_ic_falha = 2131165359;
        public static int connecttef_ic_notification = 2131165360;
        public static int connecttef_ic_pdv = 2131165361;
        public static int connecttef_ic_pendente = 2131165362;
        public static int connecttef_ic_sucesso = 2131165363;
        public static int connecttef_icon = 2131165364;
        public static int connecttef_logo_home = 2131165365;
        public static int connecttef_status_failed = 2131165366;
        public static int credit_card_svgrepo_com = 2131165369;
        public static int header_semi_transparente = 2131165380;
        public static int header_table_outline = 2131165381;
        public static int ic_key = 2131165389;
        public static int ic_receber = 2131165403;
        public static int ic_user = 2131165405;
        public static int icon_acessar_item = 2131165407;
        public static int icon_card_outline = 2131165408;
        public static int icon_comanda = 2131165409;
        public static int icon_dinheiro_outline = 2131165410;
        public static int icon_enviar_trace = 2131165411;
        public static int icon_pdv = 2131165412;
        public static int icon_pix = 2131165413;
        public static int icon_setting = 2131165414;
        public static int icon_smartpos = 2131165415;
        public static int inbox = 2131165416;
        public static int kredit = 2131165418;
        public static int logo = 2131165420;
        public static int logo_connecttef = 2131165421;
        public static int logo_horizontal = 2131165422;
        public static int modelo_inserir_o_cart_o = 2131165441;
        public static int muito_bom = 2131165479;
        public static int muito_ruim = 2131165480;
        public static int oval = 2131165497;
        public static int pix_svgrepo_com = 2131165498;
        public static int qrcode = 2131165500;
        public static int regular = 2131165501;
        public static int ruim = 2131165502;
        public static int teclado_button_centro = 2131165503;
    }

    public static final class font {
        private font() {}

        public static int poppins_medium = 2131230722;
        public static int poppins_regular = 2131230723;
    }

    public static final class id {
        private id() {}

        public static int background_header = 2131296347;
        public static int bom = 2131296354;
        public static int bottomSheetView = 2131296356;
        public static int btnReceber = 2131296369;
        public static int buttonAtivar = 2131296370;
        public static int buttonCancelarOperacao = 2131296371;
        public static int buttonCancelarTransacao = 2131296372;
        public static int buttonCobrancaAvulsa = 2131296373;
        public static int buttonConfiguracoes = 2131296374;
        public static int buttonContinuar = 2131296377;
        public static int buttonEnviarItens = 2131296378;
        public static int buttonEnviarTrace = 2131296379;
        public static int buttonFila = 2131296380;
        public static int buttonInformarDocumentoPessoa = 2131296381;
        public static int buttonIniciarCobranca = 2131296382;
        public static int buttonLerBarra = 2131296383;
        public static int buttonLerQr = 2131296384;
        public static int buttonNaoConfirmacaoImpressaoComprovante = 2131296385;
        public static int buttonSairTela = 2131296387;
        public static int buttonSairTelaConfiguracoes = 2131296388;
        public static int buttonSalvarConfiguracoes = 2131296389;
        public static int buttonSimConfirmacaoImpressaoComprovante = 2131296390;
        public static int buttons = 2131296392;
        public static int campoCreditoAVista = 2131296395;
        public static int campoCreditoParceladoCliente = 2131296396;
        public static int campoCreditoParceladoLoja = 2131296397;
        public static int campoDebito = 2131296398;
        public static int campoDinheiro = 2131296399;
        public static int campoPix = 2131296400;
        public static int campoVoucher = 2131296401;
        public static int cancelarOperacaoAndamento = 2131296404;
        public static int cancelarOperacaoAndamentoError = 2131296405;
        public static int confirmacao = 2131296427;
        public static int containerAtualizarCodigoAtivacao = 2131296430;
        public static int containerButton = 2131296431;
        public static int containerButtons = 2131296432;
        public static int containerColarQrCode = 2131296433;
        public static int containerConfiguracaoTerminal = 2131296434;
        public static int containerEncerrar = 2131296435;
        public static int containerHomologacao = 2131296436;
        public static int containerNenhumaCobranca = 2131296437;
        public static int containerSearch = 2131296438;
        public static int containerSitef = 2131296439;
        public static int containerVincularPDV = 2131296440;
        public static int descricaoSolicitacao = 2131296461;
        public static int editTextCodigoLoja = 2131296488;
        public static int editTextConfirmmacaoCodigo = 2131296489;
        public static int editTextDadoPessoal = 2131296490;
        public static int editTextKm = 2131296491;
        public static int editTextNovoCodigo = 2131296492;
        public static int editTextPlaca = 2131296494;
        public static int header = 2131296536;
        public static int icon = 2131296543;
        public static int imageViewListaVazia = 2131296557;
        public static int imageViewLogo = 2131296558;
        public static int imageViewLogoCenter = 2131296559;
        public static int imageViewQrCode = 2131296560;
        public static int includeTransacaoAprovada = 2131296562;
        public static int includeTransacaoNegada = 2131296563;
        public static int includeTransacaoPendente = 2131296564;
        public static int itemViewSobre = 2131296571;
        public static int itens = 2131296574;
        public static int layoutPadrao = 2131296584;
        public static int linearLayoutContainerEndereco = 2131296594;
        public static int linearLayoutHome = 2131296598;
        public static int linearLayoutPagamentosProcessados = 2131296599;
        public static int loading = 2131296605;
        public static int mensagem_falha = 2131296632;
        public static int muitoBom = 2131296666;
        public static int muitoRuim = 2131296667;
        public static int opcoes = 2131296691;
        public static int operacaoVia = 2131296692;
        public static int player = 2131296708;
        public static int progressBar = 2131296712;
        public static int progress_circular = 2131296713;
        public static int progressbarIndeterminate = 2131296715;
        public static int recyclerViewCobrancas = 2131296721;
        public static int recyclerViewItensColetados = 2131296723;
        public static int recyclerViewPendencias = 2131296724;
        public static int regular = 2131296725;
        public static int rootView = 2131296732;
        public static int ruim = 2131296735;
        public static int saldoText = 2131296736;
        public static int scrollViewPagamentosProcessados = 2131296746;
        public static int searchViewCobrancas = 2131296748;
        public static int spinnerChipDados = 2131296779;
        public static int spinnerFiltroCobrancas = 2131296780;
        public static int spinnerRede = 2131296781;
        public static int textViewAutorizacao = 2131296829;
        public static int textViewBandeiraNumeroCartao = 2131296830;
        public static int textViewButtonCobranca = 2131296831;
        public static int textViewCPFCNPJ = 2131296832;
        public static int textViewCnpj = 2131296834;
        public static int textViewCodigo = 2131296835;
        public static int textViewComprovante = 2131296837;
        public static int textViewContador = 2131296838;
        public static int textViewContatoSuporte = 2131296839;
        public static int textViewDataHora = 2131296841;
        public static int textViewDescricaoItemCobranca = 2131296843;
        public static int textViewDescricaoPagamentoProcessado = 2131296844;
        public static int textViewDocumentoPessoa = 2131296846;
        public static int textViewEndereco = 2131296847;
        public static int textViewEnderecoIp = 2131296848;
        public static int textViewFormaPagamento = 2131296850;
        public static int textViewFormaPagamentoCobranca = 2131296851;
        public static int textViewIdentificador = 2131296852;
        public static int textViewMensagem = 2131296854;
        public static int textViewNumeroTransacao = 2131296855;
        public static int textViewOperacao = 2131296856;
        public static int textViewQuantidade = 2131296858;
        public static int textViewRazao = 2131296859;
        public static int textViewRede = 2131296860;
        public static int textViewSelecionado = 2131296861;
        public static int textViewSerial = 2131296862;
        public static int textViewStatus = 2131296863;
        public static int textViewSubtitulo = 2131296864;
        public static int textViewTipoOperacao = 2131296865;
        public static int textViewTitulo = 2131296866;
        public static int textViewTituloItemCobranca = 2131296867;
        public static int textViewValorPagamento = 2131296870;
        public static int textViewValorPagamentoProcessado = 2131296871;
        public static int textViewValorTotalCobranca = 2131296873;
        public static int textViewVersao = 2131296874;
        public static int textViewmensagemSucesso = 2131296875;
        public static int trocoText = 2131296901;
        public static int txtTotalRecebido = 2131296904;
        public static int valor = 2131296922;
    }

    public static final class layout {
        private layout() {}

        public static int activity_configuracoes = 2131492895;
        public static int activity_fila = 2131492896;
        public static int activity_home = 2131492897;
        public static int activity_main = 2131492898;
        public static int activity_multiplos_pagamentos = 2131492899;
        public static int activity_placa_km = 2131492901;
        public static int activity_scanner = 2131492902;
        public static int activity_sign = 2131492903;
        public static int activity_solicitacao_avulsa = 2131492905;
        public static int activity_solicitar_avaliacao = 2131492906;
        public static int activity_solicitar_codigo_ativacao = 2131492908;
        public static int activity_solicitar_cpfcnpj = 2131492909;
        public static int activity_solicitar_email = 2131492910;
        public static int activity_solicitar_novo_codigo_ativacao = 2131492912;
        public static int activity_solicitar_telefone = 2131492914;
        public static int dialog_layout = 2131492944;
        public static int itemview_cobranca = 2131492950;
        public static int itemview_cobranca_item = 2131492951;
        public static int itemview_coleta_item = 2131492952;
        public static int itemview_pagamento_processado = 2131492953;
        public static int layout_comprovante = 2131492957;
        public static int layout_comprovante_texto = 2131492961;
        public static int layout_operacao_pendente = 2131492964;
        public static int layout_pendencias = 2131492965;
        public static int layout_solicitar_confirmacao_impressao_comprovante_venda = 2131492967;
        public static int layout_transacao_aprovada = 2131492969;
        public static int layout_transacao_negada = 2131492970;
        public static int layout_transacao_pendente = 2131492971;
        public static int pulse_layout = 2131493035;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820572;
        public static int atualizar_codigo_ativacao = 2131820575;
        public static int button_disabled = 2131820582;
        public static int button_enabled = 2131820583;
        public static int cancelar = 2131820584;
        public static int cancelar_operacao = 2131820585;
        public static int colar_qr_code = 2131820590;
        public static int connecttef_app_id = 2131820610;
        public static int encerrar_aplicacao = 2131820612;
        public static int enviar_trace = 2131820613;
        public static int header_home_titulo = 2131820626;
        public static int header_sign_titulo = 2131820627;
        public static int id = 2131820633;
        public static int key = 2131820635;
        public static int mensagem_padrao_home = 2131820674;
        public static int nao = 2131820731;
        public static int url = 2131820743;
        public static int vincular_pdv = 2131820744;
    }

    public static final class style {
        private style() {}

        public static int Theme_ConnectTEF = 2131886594;
        public static int descricao_operacao = 2131887138;
        public static int key_item_configuracao = 2131887141;
        public static int poppins_medium = 2131887143;
        public static int poppins_regular = 2131887144;
        public static int poppins_semibold = 2131887145;
        public static int popup_titulo = 2131887146;
        public static int status_operacao = 2131887147;
        public static int titulo = 2131887148;
        public static int titulo_spinner_configuracao = 2131887149;
        public static int valor_total = 2131887150;
        public static int value_item_configuracao = 2131887151;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017155;
    }
}
