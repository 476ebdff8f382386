package br.com.belveto.android.componentes;

public final class R {
    private R() {
    }
    public static final class drawable {
        private drawable() {
        }
        public static int card                         = 2131165334;
        public static int card_outline                 = 2131165335;
        public static int credit_card_base             = 2131165367;
        public static int credit_card_flavor           = 2131165368;
        public static int del                          = 2131165370;
        public static int emailgreen                   = 2131165376;
        public static int espaco_shape                 = 2131165377;
        public static int ic_arrow_back                = 2131165382;
        public static int key                          = 2131165417;
        public static int lockgreen                    = 2131165419;
        public static int next                         = 2131165482;
        public static int no_data                      = 2131165483;
        public static int progressbar_indeterminate    = 2131165499;
        public static int user                         = 2131165507;
    }
    public static final class font {
        private font() {
        }
        public static int poppins_bold                 = 2131230720;
        public static int poppins_light                = 2131230721;
        public static int poppins_semibold             = 2131230724;
    }
    public static final class id {
        private id() {
        }
        public static int back_button            = 2131296346;
        public static int background_header      = 2131296347;
        public static int editTextNumeroCartao   = 2131296493;
        public static int editTextSenha          = 2131296496;
        public static int editTextSenhaCartao    = 2131296497;
        public static int editTextUsuario        = 2131296498;
        public static int imageViewDel           = 2131296555;
        public static int keyboard_alph          = 2131296579;
        public static int keyboard_num           = 2131296580;
        public static int textInputLayoutNumeroCartao = 2131296821;
        public static int textInputLayoutSenha   = 2131296822;
        public static int textInputLayoutSenhaCartao = 2131296823;
        public static int textInputLayoutUsuario = 2131296824;
        public static int textViewDescricao      = 2131296842;
        public static int textViewSubtitulo      = 2131296864;
        public static int textViewTitulo         = 2131296866;
        public static int v0                     = 2131296910;
        public static int v1                     = 2131296911;
        public static int v2                     = 2131296912;
        public static int v3                     = 2131296913;
        public static int v4                     = 2131296914;
        public static int v5                     = 2131296915;
        public static int v6                     = 2131296916;
        public static int v7                     = 2131296917;
        public static int v8                     = 2131296918;
        public static int v9                     = 2131296919;
        public static int va                     = 2131296920;
        public static int vabc                   = 2131296921;
        public static int varroba                = 2131296924;
        public static int vb                     = 2131296925;
        public static int vc                     = 2131296926;
        public static int vd                     = 2131296927;
        public static int vdel                   = 2131296928;
        public static int vdelNumber             = 2131296929;
        public static int ve                     = 2131296930;
        public static int vf                     = 2131296932;
        public static int vg                     = 2131296933;
        public static int vh                     = 2131296934;
        public static int vi                     = 2131296935;
        public static int vj                     = 2131296945;
        public static int vk                     = 2131296946;
        public static int vl                     = 2131296947;
        public static int vm                     = 2131296948;
        public static int vn                     = 2131296949;
        public static int vnum                   = 2131296950;
        public static int vo                     = 2131296951;
        public static int vok                    = 2131296952;
        public static int vp                     = 2131296954;
        public static int vq                     = 2131296955;
        public static int vr                     = 2131296956;
        public static int vs                     = 2131296957;
        public static int vspace                 = 2131296958;
        public static int vt                     = 2131296959;
        public static int vu                     = 2131296960;
        public static int vv                     = 2131296961;
        public static int vw                     = 2131296962;
        public static int vx                     = 2131296963;
        public static int vy                     = 2131296964;
        public static int vz                     = 2131296965;
    }
    public static final class layout {
        private layout() {
        }
        public static int header                 = 2131492945;
        public static int header_form            = 2131492946;
        public static int keyboard               = 2131492954;
        public static int keyboard_alph          = 2131492955;
        public static int keyboard_alphanumerico = 2131492956;
        public static int layout_menu_item_home  = 2131492963;
        public static int text_input_numero_cartao = 2131493040;
        public static int text_input_senha       = 2131493041;
        public static int text_input_senha_cartao = 2131493042;
        public static int text_input_usuario     = 2131493043;
    }
    public static final class string {
        private string() {
        }
        public static int arroba                 = 2131820574;
        public static int header_descricao_default = 2131820625;
        public static int header_titulo_default  = 2131820628;
        public static int label_button_round     = 2131820637;
        public static int label_numeros_teclado  = 2131820642;
    }
    public static final class style {
        private style() {
        }
        public static int TextInputEditTextStyle = 2131886570;
        public static int TextInputLayoutStyle   = 2131886571;
        public static int header_descricao       = 2131887139;
        public static int header_titulo          = 2131887140;
        public static int keyboardButton         = 2131887142;
    }
}
