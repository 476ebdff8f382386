package br.com.mivivex.player;

public final class R {
    private R() {}

    public static final class layout {
        public static int item_image = 0x7f0c0054;
        public static int item_video = 0x7f0c0055;
        private layout() {}
    }

    public static final class id {
        public static int videoView = 0x7f0902a8;
        public static int imageView = 0x7f09012a;
        private id() {}
    }
}
