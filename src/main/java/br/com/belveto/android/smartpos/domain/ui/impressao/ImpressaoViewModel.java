/*
 * Wraps one SmartPOS instance and turns its print operations into CallbackPOS calls. Text printing
 * inflates a layout, renders it to a 384-pixel-wide bitmap and hands that bitmap to smartPOS
 * before printing. imprimirFiserv builds receipt bitmaps with BitmapFormat and prints them the
 * same way. The second-copy and regular print calls run on a new single-thread executor and sort
 * each object smartPOS reports by type: a String is progress or receipt text, a Boolean or List
 * means success, and a POSException is an error. The activity calls setContext, which forwards it
 * to smartPOS, before any print call.
 */
package br.com.belveto.android.smartpos.domain.ui.impressao;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.domain.model.CallbackPOS;
import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.ItemImpressao;
import br.com.belveto.contrato.smartpos.domain.model.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImpressaoViewModel
  extends ViewModel
{
  private final SmartPOS smartPOS;
  
  public ImpressaoViewModel(SmartPOS smartPOS)
  {
    this.smartPOS = smartPOS;
  }
  
  public void imprimir(String texto, Context context, CallbackPOS<List<ItemImpressao>> callback)
  {
    // The inflated view is never attached to a window, so it is measured and laid out by hand
    // before it is drawn.
    View                       parent     = LayoutInflater.from(context).inflate(R.layout.layout_text_print, null);
    TextView                   textView   = parent.findViewById(R.id.textViewPrint);
    Bitmap                     bitmap;
    
    textView.setText(texto);
    
    View                       viewImpressao = captureViewAsTemporaryImage(parent);
    
    bitmap = loadBitmapFromView(viewImpressao);
    
    // The single rendered image is handed to smartPOS before the print call that follows.
    smartPOS.setBitmaps(Collections.singletonList(bitmap));
    
    imprimir(texto, callback);
  }
  
  public void imprimirSegundaViaCartaoCliente(String terminalId, CallbackPOS<List<ItemImpressao>> callback, boolean restoreLastReceipt, Observer<String> observer)
  {
    // The work starts on a background thread, so the callback and observer may be called off the
    // main thread.
    Executors.newSingleThreadExecutor().execute(() ->
                                                {
                                                  try
                                                  {
                                                    smartPOS.imprimirSegundaViaCartaoCliente(terminalId, restoreLastReceipt, obj ->
                                                    {
                                                      // A String starting with "VIA_CLIENTE:" or
                                                      // "VIA_ESTABELECIMENTO:" carries receipt text and
                                                      // goes to the observer; any other String is progress
                                                      // for onChanges. A Boolean means finished with no
                                                      // item results, so success gets an empty list.
                                                      // Objects of other types are ignored.
                                                      if (obj instanceof String)
                                                      {
                                                        if (((String) obj).startsWith("VIA_CLIENTE:") ||
                                                            ((String) obj).startsWith("VIA_ESTABELECIMENTO:"))
                                                        {
                                                          observer.update((String) obj);
                                                        }
                                                        else
                                                        {
                                                          callback.onChanges((String) obj);
                                                        }
                                                      }
                                                      else if (obj instanceof Boolean)
                                                      {
                                                        callback.onSuccess(new ArrayList<>());
                                                      }
                                                      else if (obj instanceof POSException)
                                                      {
                                                        callback.onError((POSException) obj);
                                                      }
                                                    });
                                                  }
                                                  catch (POSException e)
                                                  {
                                                    // Errors thrown directly by the smartPOS call also
                                                    // reach onError, along with those reported through
                                                    // the lambda.
                                                    callback.onError(e);
                                                  }
                                                });
  }
  
  public void imprimirSegundaViaCartaoLoja(String terminalId, CallbackPOS<List<ItemImpressao>> callback, boolean restoreLastReceipt, Observer<String> observer)
  {
    Executors.newSingleThreadExecutor().execute(() ->
                                                {
                                                  try
                                                  {
                                                    // Same type mapping as the customer copy. The
                                                    // observer accepts either prefix, and the activity
                                                    // strips only the one it expects.
                                                    smartPOS.imprimirSegundaViaCartaoLoja(terminalId, restoreLastReceipt, obj ->
                                                    {
                                                      if (obj instanceof String)
                                                      {
                                                        if (((String) obj).startsWith("VIA_CLIENTE:")
                                                            || ((String) obj).startsWith("VIA_ESTABELECIMENTO:"))
                                                        {
                                                          observer.update((String) obj);
                                                        }
                                                        else
                                                        {
                                                          callback.onChanges((String) obj);
                                                        }
                                                      }
                                                      else if (obj instanceof Boolean)
                                                      {
                                                        callback.onSuccess(new ArrayList<>());
                                                      }
                                                      else if (obj instanceof POSException)
                                                      {
                                                        callback.onError((POSException) obj);
                                                      }
                                                    });
                                                  }
                                                  catch (POSException e)
                                                  {
                                                    callback.onError(e);
                                                  }
                                                });
  }
  
  public void imprimir(String terminalId, CallbackPOS<List<ItemImpressao>> callback)
  {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    
    executor.execute(() ->
                                                {
                                                  try
                                                  {
                                                    // Here a List holds the printed-item results passed
                                                    // to onSuccess, and unlike the second-copy calls a
                                                    // Boolean is ignored. The unchecked cast assumes
                                                    // smartPOS reports a List of ItemImpressao.
                                                    smartPOS.imprimir(terminalId, obj ->
                                                    {
                                                      if (obj instanceof String)
                                                      {
                                                        callback.onChanges((String) obj);
                                                      }
                                                      else if (obj instanceof List)
                                                      {
                                                        callback.onSuccess((List<ItemImpressao>) obj);
                                                      }
                                                      else if (obj instanceof POSException)
                                                      {
                                                        callback.onError((POSException) obj);
                                                      }
                                                    });
                                                  }
                                                  catch (POSException e)
                                                  {
                                                    callback.onError(e);
                                                  }
                                                });
    
    // shutdown lets the already submitted task run to completion and then ends the worker thread;
    // it does not wait for the task.
    executor.shutdown();
  }
  
  private static File getRootFile(Context context)
  {
    File root;
    
    if (Build.VERSION.SDK_INT <= 29)
    {
      root = new File(Environment.getExternalStorageDirectory(), "POS");
    }
    else
    {
      ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
      root = contextWrapper.getExternalFilesDir("POS");
    }
    
    if (!root.exists())
    {
      root.mkdirs();
    }
    
    return root;
  }
  
  private View captureViewAsTemporaryImage(View view)
  {
    // UNSPECIFIED specs let the view take its natural size. The layout call then fixes the width
    // and height that loadBitmapFromView reads, which would be zero for a view that was never laid
    // out.
    int widthMeasureSpec  = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    
    view.measure(widthMeasureSpec, heightMeasureSpec);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    view.setDrawingCacheEnabled(true);
    view.buildDrawingCache();
    
    return view;
  }
  
  private Bitmap loadBitmapFromView(View view)
  {
    final int largura    = 384;
    int  width     = view.getWidth();
    int  height    = view.getHeight();
    
    // Draws at the view's laid-out size, then scales to 384 wide while keeping the aspect ratio: a
    // 768x200 view becomes 384x100. The scaled height is truncated to an int.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas   = new Canvas(bitmap);
    
    view.draw(canvas);
    
    bitmap = Bitmap.createScaledBitmap(bitmap,
                                       largura,
                                       (int) (bitmap.getHeight() * ((double) largura / bitmap.getWidth())),
                                       true);

    return bitmap;
  }
  
  public void setContext(Activity activity)
  {
    smartPOS.setContexto(activity);
  }
  
  public void imprimirFiserv(Intent data, CallbackPOS<List<ItemImpressao>> onFinished)
  {
    List<Object> bitmaps;
  
    bitmaps = new ArrayList<>();
  
    // The VIA_ESTABELECIMENTO extra wins, and merchantReceipt is read only when it is null or
    // empty. The customer copy below uses the same order.
    String merchantReceipt = data.getStringExtra("VIA_ESTABELECIMENTO");
  
    if (merchantReceipt == null || merchantReceipt.isEmpty())
    {
      merchantReceipt = data.getStringExtra("merchantReceipt");
    }
  
    if (merchantReceipt != null)
    {
      // The text is split into lines and rejoined by make so every line ends with a newline, for
      // example "A\nB" becomes "A\nB\n", and is then rendered by receiptFormat.
      Object receipt = BitmapFormat.receiptFormat(BitmapFormat.make(Arrays.asList(merchantReceipt.split("\n"))));
    
      // The store copy is added before the customer copy, so it comes first in the list given to
      // smartPOS.
      bitmaps.add(receipt);
    }
  
    String customerReceipt = data.getStringExtra("VIA_CLIENTE");
  
    if (customerReceipt == null || customerReceipt.isEmpty())
    {
      customerReceipt = data.getStringExtra("customerReceipt");
    }
  
    if (customerReceipt != null)
    {
      Object receipt = BitmapFormat.receiptFormat(BitmapFormat.make(Arrays.asList(customerReceipt.split("\n"))));
    
      bitmaps.add(receipt);
    }
    
    // When neither copy is present, the call ends as a user cancellation and nothing is printed.
    if (bitmaps.isEmpty())
    {
      onFinished.onError(new POSException("Operação cancelada pelo usuário", ""));
      
      return;
    }
    
    smartPOS.setBitmaps(bitmaps);
    
    // This print is started with a null terminal id.
    imprimir(null, onFinished);
  }
  
  public boolean isConnecttef()
  {
    // Returns true whenever smartPOS returns a non-null terminaisUserCase; the activity uses this
    // to decide whether a terminal id is required.
    return smartPOS.terminaisUserCase() != null;
  }
}
