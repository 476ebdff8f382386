/*
 * Builds ImpressaoViewModel with the SmartPOS taken from the application, which must implement
 * SmartPOSDeps or the cast in create throws ClassCastException.
 */
package br.com.belveto.android.smartpos.domain.ui.impressao;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.contrato.smartpos.app.SmartPOSDeps;

public class ImpressaoViewModelFactory
  implements ViewModelProvider.Factory
{
  private final Context context;
  
  public ImpressaoViewModelFactory(Context context)
  {
    // Only the application context is kept, so the factory holds no reference to the activity.
    this.context = context.getApplicationContext();
  }
  
  @Override
  public <T extends ViewModel> T create(Class<T> modelClass)
  {
    SmartPOSDeps smartPOSDeps = ((SmartPOSDeps) context);
  
    // An ImpressaoViewModel is built whatever class is requested; a class it cannot be cast to
    // makes modelClass.cast throw ClassCastException.
    T model = modelClass.cast(
        new ImpressaoViewModel(smartPOSDeps.getSmartPOS()));
    
    if (model == null)
    {
      throw new IllegalArgumentException("Unknown ViewModel class");
    }
    
    return model;
  }
}
