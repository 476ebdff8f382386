/*
 * Turns receipt text into a white-background bitmap for printing. make joins a list of lines into
 * one newline-terminated string, and receiptFormat lays that string out in 16-pixel bold monospace
 * and draws it into an image 384 pixels wide. Callers feed make's output straight into
 * receiptFormat.
 */
package br.com.belveto.android.smartpos.domain.ui.impressao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.List;

public class BitmapFormat
{
  private static final int FONT_SIZE     = 16;
  private static final int OFFSET        = 16;
  private static final int TEXT_MARGIN   = 0;
  private static final int RECEIPT_WIDTH = 384;
  private static final int POSITION_Y    = 5;
  
  public static Bitmap receiptFormat(String text)
  {
    if (text == null)
    {
      return null;
    }
    
    TextPaint textPaint = new TextPaint();
    
    textPaint.setTextSize(FONT_SIZE);
  
    textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
    
    // The wrap width is 384 + 16 + 0 = 400 pixels, so lines wrap at 400 and the layout height
    // follows from the number of wrapped lines.
    StaticLayout staticLayout = new StaticLayout(text, textPaint, RECEIPT_WIDTH + OFFSET + TEXT_MARGIN, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    
    Bitmap dynamicWidthBitmap = Bitmap.createBitmap(RECEIPT_WIDTH + OFFSET + TEXT_MARGIN, staticLayout.getHeight(), Bitmap.Config.RGB_565);
    Canvas dynamicWidthBitmapCanvas = new Canvas(dynamicWidthBitmap);
    
    dynamicWidthBitmapCanvas.drawColor(Color.WHITE);
    
    staticLayout.draw(dynamicWidthBitmapCanvas);
    
    
    // The 400-wide render is copied at x 0, y 5 onto a 384-wide canvas of the same height, so
    // columns past 384 and the last 5 rows fall outside the returned image.
    Bitmap bitmap = Bitmap.createBitmap(RECEIPT_WIDTH,
      dynamicWidthBitmap.getHeight(),
      Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
  
    canvas.drawColor(Color.WHITE);
    
    Paint paint = new Paint();
  
    paint.setColor(Color.BLACK);
    
    paint.setTextSize(FONT_SIZE);
    
    canvas.drawBitmap(dynamicWidthBitmap, 0.0f, POSITION_Y, paint);
    
    return bitmap;
  }
  
  public static String make(List<String> lines)
  {
    if (lines == null || lines.isEmpty())
    {
      return null;
    }
  
    StringBuilder retorno = new StringBuilder();
  
    // A line with no newline gets one appended, and a line that already contains a newline
    // anywhere is appended as is; for example ["A", "B\n"] gives "A\nB\n".
    for (String text : lines)
    {
      if (!text.contains("\n"))
      {
        retorno.append(text);
        retorno.append("\n");
      }
      else
      {
        retorno.append(text);
      }
    
    }
  
    return retorno.toString();
  }
}
