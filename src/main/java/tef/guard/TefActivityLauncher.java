/*
 * Judges from the top activity's class name whether a payment screen is already in front. It then
 * either starts ConnectTEFActivity or runs the stored callback. The callback, activity, error
 * listener and operation source are public fields assigned from outside. The context is reduced to
 * the application context. isTopActivityAllowed checks its own list of class names and calls none
 * of the other methods.
 */
package tef.guard;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import br.com.mivivex.connecttef.ConnectTEFActivity;
import br.com.mivivex.core.domain.model.DomainModelIntpos;

import contract.ErrorListener;
import contract.IntposRepository;

import pos.callback.ActivityGate;

import app.callback.Transformer;

import app.validation.TextUtils;

import java.util.Objects;

public final class TefActivityLauncher implements ActivityGate {
   public IntposRepository intposSource;
   public Transformer callback;
   public ErrorListener errorHandler;
   public Activity activity;
   public final Context context;

   /**
    * A blank class name counts as in front. A class under a listed package prefix counts only
    * while the stored activity exists and is neither destroyed nor finishing. Any other top class
    * gives false.
    */
   public final boolean isPaymentAppForeground() {
      ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
      boolean foreground = true;
      String className = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
      if (TextUtils.isBlank(className)) {
         return true;
      }

      // a charge screen serving an "SRV" request does not count as the payment app
      if (className.equals("br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity")) {
         // intposSource is read only here, so it is needed only when this screen can be on top.
         DomainModelIntpos intpos = this.intposSource.getCurrentOperation();
         if (intpos != null && "SRV".equals(intpos.getHeader())) {
            return false;
         }
      }

      if (className.contains("br.com.belveto") || className.contains("com.granito") || className.contains("br.com.mivivex") || className.contains("br.com.fiserv") || className.contains("com.dalvivo")) {
         Activity current = this.activity;
         if (current != null && !current.isDestroyed() && !this.activity.isFinishing()) {
            return foreground;
         }
      }

      return false;
   }

   public TefActivityLauncher(Context context) {
      this.context = context.getApplicationContext();
   }

   /**
    * Posts the callback with a null argument to the stored activity's UI thread. With no activity,
    * nothing runs. A failure is logged and rethrown on the UI thread.
    */
   public final void runCallbackOnUiThread() {
      Activity current = this.activity;
      if (current != null) {
         current.runOnUiThread(() -> {
            try {
               this.callback.transform(null);
            } catch (Exception exception) {
               this.errorHandler.logException(exception);
               throw new RuntimeException(exception);
            }
         });
      }
   }

   public final void launchTefOrCallback() {
      if (!this.isPaymentAppForeground()) {
         // NEW_TASK is required because the launch uses the application context rather than an
         // activity. CLEAR_TOP drops any activities above an existing ConnectTEFActivity in its
         // task.
         Intent intent = new Intent(this.context, ConnectTEFActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         this.context.startActivity(intent);
      } else {
         // With a payment screen already in front, the callback runs at once on the calling
         // thread. A null callback is skipped, and failures are logged and rethrown unchecked.
         Transformer current = this.callback;
         if (current != null) {
            try {
               current.transform(null);
            } catch (Exception exception) {
               this.errorHandler.logException(exception);
               throw new RuntimeException(exception);
            }
         }
      }
   }

   /**
    * The ternary's condition is the whole && chain. It is true, so the method returns false, when
    * the class matches none of the listed names. Under the last prefix, any class except that
    * package's launcher MainActivity gives true, while that MainActivity gives false.
    */
   public final boolean isTopActivityAllowed() {
      ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
      boolean allowed = true;
      String className = Objects.requireNonNull(activityManager.getRunningTasks(1).get(0).topActivity).getClassName();
      if (TextUtils.isBlank(className)) {
         return true;
      }

      // true only while the collector, a payment app or one of the data capture screens is on top
      return !className.equals("br.com.mivivex.coletor.ColetorActivity") && !className.contains("br.com.belveto") && !className.contains("com.granito") && !className.contains("br.com.fiserv") && !className.contains("com.dalvivo") && !className.contains("br.com.mivivex.connecttef.adapters.presentation.scanner.ScannerActivity") && !className.contains("br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarCPFCNPJActivity") && !className.contains("br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarTelefoneActivity") && !className.contains("br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarEmailActivity") && !className.contains("br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarAvaliacaoActivity") && !className.contains("br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitacaoAvulsaActivity") && (!className.contains("br.com.stone") || className.equals("br.com.stone.posandroid.foundation.core.launcher.ui.MainActivity")) ? false : allowed;
   }
}
