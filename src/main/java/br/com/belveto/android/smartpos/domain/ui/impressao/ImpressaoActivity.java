/*
 * Runs one print request and reports its outcome to the caller through setResult. onCreate reads
 * the intent, builds the view model and calls imprimir. imprimir prints a plain text, or sends the
 * user to the terminal screen when a TEF connection has no terminal id, or else asks for a second
 * copy or a regular print for that terminal. Results come back in two ways: onSuccess writes a
 * JSON list and a per-item message into the request intent, and onActivityResult restarts the flow
 * after terminal selection or prints the receipts that second-copy requests return. The pause flag
 * makes onSuccess drop results until onActivityResult clears it.
 */
package br.com.belveto.android.smartpos.domain.ui.impressao;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.android.smartpos.domain.ui.processor.ProcessorActivity;
import br.com.belveto.android.smartpos.domain.ui.terminais.TerminaisActivity;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.ItemImpressao;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

public class ImpressaoActivity
  extends ProcessorActivity<List<ItemImpressao>>
{
  public static final int    REQUEST_CODE                               = 1100;
  public static final String REQUEST_KEY_PATH                           = "REQUEST_KEY_PATH";
  public static final String REQUEST_KEY_TEXT                           = "REQUEST_KEY_TEXT";
  public static final String REQUEST_KEY_REIMPRESSAO                    = "REQUEST_KEY_REIMPRESSAO";
  public static final String REQUEST_KEY_ARRAY_PATH                     = "REQUEST_KEY_ARRAY_PATH";
  public static final String RESPONSE_KEY_IMPRESSAO                     = "RESPONSE_KEY_IMPRESSAO";
  public static final String REQUEST_KEY_SEGUNDA_VIA_CARTAO_CLIENTE     = "REQUEST_KEY_SEGUNDA_VIA_CARTAO_CLIENTE";
  public static final String REQUEST_KEY_SEGUNDA_VIA_CARTAO_LOJA        = "REQUEST_KEY_SEGUNDA_VIA_CARTAO_LOJA";
  public static final String AGUARDAR_DADOS_IMPRESSAO                   = "aguardarDadosImpressao";
  public static final int    FISERV                                     = 300;
  
  private String        text;
  private Intent        intentRequest;
  private boolean       imprimindoViaCliente;
  private boolean       aguardarDadosImpressao;
  private boolean       pause;
  private ImpressaoViewModel viewModel;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    intentRequest = getIntent();
    
    text = intentRequest.getStringExtra(REQUEST_KEY_TEXT);
  
    aguardarDadosImpressao = intentRequest.getBooleanExtra(AGUARDAR_DADOS_IMPRESSAO, false);
  
    ImpressaoViewModelFactory   viewModelFactory = new ImpressaoViewModelFactory(this);
    
    // The factory supplies the application's SmartPOS, and setContext hands it this activity
    // before imprimir starts any print.
    viewModel = new ViewModelProvider(this, viewModelFactory).get(ImpressaoViewModel.class);
    
    viewModel.setContext(this);
  
    imprimir();
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    if (aguardarDadosImpressao)
    {
      // Only set when the caller asked to wait for print data; while it stays true, onSuccess
      // ignores incoming results.
      pause = true;
    }
  }
  
  private void imprimir()
  {
    if (text != null)
    {
      viewModel.imprimir(text, this, this);
    }
    else
    {
      imprimindoViaCliente = intentRequest.getBooleanExtra(REQUEST_KEY_SEGUNDA_VIA_CARTAO_CLIENTE, false);
      
      boolean connectTef = viewModel.isConnecttef();
  
      String uuidTerminal = currentIntent.getStringExtra("uuidTerminal");
  
      // A literal "null" string counts as a missing terminal id, the same as null or empty.
      if (connectTef && (uuidTerminal == null || uuidTerminal.isEmpty() || uuidTerminal.equals("null")))
      {
        // The intent sent to the terminal screen below carries isTerminalEditable, so finding it
        // here means selection was already offered; the activity cancels instead of opening that
        // screen again.
        if (currentIntent.hasExtra("isTerminalEditable"))
        {
          setResult(RESULT_CANCELED, currentIntent);
      
          finish();
    
          return;
        }
    
        Intent intentTerminais = new Intent(this, TerminaisActivity.class);
    
        // Copies the current extras so the terminal screen receives the original print request
        // data along with the two flags set below.
        intentTerminais.putExtras(currentIntent);
    
        intentTerminais.putExtra("requestTerminal",    true);
        intentTerminais.putExtra("isTerminalEditable", true);
    
        startActivityForResult(intentTerminais, TerminaisActivity.REQUEST_CODE);
    
        return;
      }
  
      final boolean reimpressao = intentRequest.getBooleanExtra(REQUEST_KEY_REIMPRESSAO, false);
  
      if (intentRequest.getBooleanExtra(REQUEST_KEY_SEGUNDA_VIA_CARTAO_CLIENTE, false))
      {
        // The observer receives the receipt text with its prefix; the prefix is stripped, for
        // example "VIA_CLIENTE:abc" becomes "abc", and the text is routed through onActivityResult
        // with FISERV so imprimirFiserv renders and prints it.
        viewModel.imprimirSegundaViaCartaoCliente(uuidTerminal, this, reimpressao, obj ->
        {
          currentIntent.putExtra("VIA_CLIENTE", ((String) obj).replaceAll("VIA_CLIENTE:", ""));
          onActivityResult(FISERV, RESULT_OK, currentIntent);
        });
      }
      else if (intentRequest.getBooleanExtra(REQUEST_KEY_SEGUNDA_VIA_CARTAO_LOJA, false))
      {
        viewModel.imprimirSegundaViaCartaoLoja(uuidTerminal, this, reimpressao, obj ->
        {
          currentIntent.putExtra("VIA_ESTABELECIMENTO", ((String) obj).replaceAll("VIA_ESTABELECIMENTO:", ""));
          onActivityResult(FISERV, RESULT_OK, currentIntent);
        });
      }
      else
      {
        // Regular print for the chosen terminal; item results arrive through onSuccess on this
        // activity.
        viewModel.imprimir(uuidTerminal, this);
      }
    }
  }
  
  @Override
  public void onSuccess(List<ItemImpressao> itemImpressos)
  {
    // While paused, results are dropped without setting a result or finishing.
    if (pause)
    {
      return;
    }
    
    if (itemImpressos == null)
    {
      setResult(RESULT_CANCELED);
      finish();
      
      return;
    }
    
    String json = new Gson().toJson(itemImpressos);
    
    intentRequest.putExtra(RESPONSE_KEY_IMPRESSAO, json);
    
    int          i = 0;
    boolean      error = false;
    StringBuilder builder = new StringBuilder();
    
    // Item numbers are 1-based. A success followed by a failure with message "X" gives "O item 1
    // foi impresso com sucesso\nO item 2 não foi impresso. Motivo : X\n" and RESULT_CANCELED. An
    // empty list gives an empty message and RESULT_OK.
    while (i < itemImpressos.size())
    {
      ItemImpressao itemImpressao = itemImpressos.get(i);
      
      if (!itemImpressao.isSucesso())
      {
        error = true;
        builder.append("O item ");
        builder.append(i + 1);
        builder.append(" não foi impresso. Motivo : ");
        builder.append(itemImpressao.getMensagem());
        builder.append("\n");
      }
      else
      {
        builder.append("O item ");
        builder.append(i + 1);
        builder.append(" foi impresso com sucesso\n");
      }
      
      i++;
    }
    
    intentRequest.putExtra("mensagem", builder.toString());
    
    setResult(error ? RESULT_CANCELED : RESULT_OK, intentRequest);
    
    finish();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Cleared first so the onSuccess calls made from the branches below are not dropped.
    pause = false;
  
    // Request 12 counts as printed only when its "result" extra is exactly "0"; a synthetic
    // successful item is then passed through onSuccess.
    if (requestCode == 12)
    {
      if (data != null)
      {
        String result = data.getStringExtra("result");
        
        if (result != null && result.equals("0"))
        {
          ItemImpressao itemImpressao = new ItemImpressao(null);
  
          itemImpressao.setSucesso(true);
          
          onSuccess(Collections.singletonList(itemImpressao));
        }
        else
        {
          onError(new POSException("Impressão não realizada", ""));
        }
      }
      else
      {
        onError(new POSException("Impressão não realizada", ""));
      }
      
      return;
    }
    
    // There is no return after this block, so a FISERV result also continues to the checks below
    // and then to the superclass.
    if (requestCode == FISERV)
    {
      if (data == null)
      {
        onError(new POSException("Operação cancelada pelo usuário", ""));
        
        return;
      }
    
      viewModel.imprimirFiserv(data, this);
    }
  
    if (requestCode == TerminaisActivity.REQUEST_CODE)
    {
      // On a non-OK result the toast shows the message from the current intent, not from data, and
      // an editable terminal id is removed before the retry.
      if (resultCode != RESULT_OK && currentIntent != null)
      {
        Toast.makeText(this, currentIntent.getStringExtra("mensagem"), Toast.LENGTH_SHORT).show();
    
        if (currentIntent.getBooleanExtra("isTerminalEditable", false))
        {
          currentIntent.removeExtra("uuidTerminal");
        }
      }
    
      // The returned intent becomes currentIntent and imprimir runs again, so its uuidTerminal
      // decides the next branch.
      currentIntent = data;
    
      imprimir();
    
      return;
    }
    
    super.onActivityResult(requestCode, resultCode, data);
  }
}
