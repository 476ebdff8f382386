package me.dm7.barcodescanner.zxing;

public final class R {
   private R() {
   }

   public static final class attr {
      public static int borderAlpha = 2130903137;
      public static int borderColor = 2130903138;
      public static int borderLength = 2130903139;
      public static int borderWidth = 2130903142;
      public static int cornerRadius = 2130903341;
      public static int finderOffset = 2130903467;
      public static int laserColor = 2130903610;
      public static int laserEnabled = 2130903611;
      public static int maskColor = 2130903716;
      public static int roundedCorner = 2130903917;
      public static int shouldScaleToFill = 2130903945;
      public static int squaredFinder = 2130903977;

      private attr() {
      }
   }

   public static final class color {
      public static int viewfinder_border = 2131034749;
      public static int viewfinder_laser = 2131034750;
      public static int viewfinder_mask = 2131034751;

      private color() {
      }
   }

   public static final class integer {
      public static int viewfinder_border_length = 2131361869;
      public static int viewfinder_border_width = 2131361870;

      private integer() {
      }
   }

   public static final class styleable {
      public static int[] BarcodeScannerView = new int[]{2130903137, 2130903138, 2130903139, 2130903142, 2130903341, 2130903467, 2130903610, 2130903611, 2130903716, 2130903917, 2130903945, 2130903977};
      public static int BarcodeScannerView_borderAlpha = 0;
      public static int BarcodeScannerView_borderColor = 1;
      public static int BarcodeScannerView_borderLength = 2;
      public static int BarcodeScannerView_borderWidth = 3;
      public static int BarcodeScannerView_cornerRadius = 4;
      public static int BarcodeScannerView_finderOffset = 5;
      public static int BarcodeScannerView_laserColor = 6;
      public static int BarcodeScannerView_laserEnabled = 7;
      public static int BarcodeScannerView_maskColor = 8;
      public static int BarcodeScannerView_roundedCorner = 9;
      public static int BarcodeScannerView_shouldScaleToFill = 10;
      public static int BarcodeScannerView_squaredFinder = 11;

      private styleable() {
      }
   }
}
