/*
 * Android foreground service that runs three periodic jobs, each on its own single-thread
 * scheduled executor. One processes the transaction history, one watches Wi-Fi and keeps the
 * socket server up, and one sends stored pending transactions one at a time. onCreate must run
 * first: it takes the modules from the Application, which has to implement Injector, and the flow
 * service. onStartCommand then raises the foreground notification and schedules the jobs. The
 * history and transaction jobs share the TransactionDispatcher, guarded by its historyRunning and
 * transactionRunning flags.
 */
package br.com.mivivex.connecttef.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.error.MessageException;
import app.payment.flow.TransactionDispatcher;
import app.storage.OperationStore;
import app.sync.OperationSyncManager;

import modules.DomainModuleSpec;
import modules.ModuleExternal;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.core.app.injector.Injector;
import br.com.mivivex.core.domain.model.DomainModelIntpos;

import checkout.DomainModule;
import checkout.PosController;

import com.google.gson.Gson;

import controller.FlowService;

import network2.WifiIpMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MiviVexService extends Service {
    /**
     * Each executor runs a single task. onStartCommand recreates one only when it is null or shut
     * down, so repeated start commands never stack duplicate schedules.
     */
    public ScheduledExecutorService historyExecutor, connectionExecutor, transactionExecutor;
    public ModuleExternal externalModule;
    public SharedPreferences preferences;
    public DomainModuleSpec domainModule;
    public FlowService operationRunner;
    /** Keys of hashStore taken in the current round of processPendingTransactions. */
    public final Set<String> triedKeys = new HashSet<>();

    @Override
    public final void onCreate() {
        super.onCreate();
        // Cria o canal de notificação necessário para foreground service em Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the one passed to NotificationCompat.Builder in onStartCommand,
            // or startForeground has no channel on Android 8 and later.
            String channelId = "ForegroundMiviVexChannel";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "MiviVex Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        // Casting getApplication() fails with a ClassCastException unless the Application
        // implements Injector.
        externalModule = ((Injector) getApplication()).applicationModule().moduleExternal();
        domainModule = ((Injector) getApplication()).applicationModule().domainModule();

        preferences = getSharedPreferences("mivivex::preferencia_app", MODE_PRIVATE);
        // Written as true each time the service is created.
        preferences.edit().putBoolean("mivivex::service_awaiting", true).apply();
        // Requires domainModule to be a DomainModule.
        operationRunner = ((DomainModule) domainModule).flowService;
    }

    @Override
    public final void onDestroy() {
        // onStartCommand makes new executors for those shut down here.
        for (ScheduledExecutorService executor : new ScheduledExecutorService[]{historyExecutor, connectionExecutor, transactionExecutor}) {
            // The null check covers a service destroyed before onStartCommand ever created the
            // executors. shutdown lets a running task finish but stops later runs.
            if (executor != null) executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("mivivex:historico", "Serviço iniciado");
        Notification notification = new NotificationCompat.Builder(this, "ForegroundMiviVexChannel")
                .setContentTitle("Aguardando solicitações")
                .setSmallIcon(R.drawable.connecttef_ic_notification)
                .build();
        // Notification id 1, built on the channel made in onCreate. Calling this on every start
        // command keeps the service in the foreground.
        startForeground(1, notification);

        // Histórico (a cada 500 ms)
        if (historyExecutor == null || historyExecutor.isShutdown()) {
            historyExecutor = Executors.newSingleThreadScheduledExecutor();
            // With a fixed delay, the 500 ms gap is counted from the end of one run, so a slow run
            // pushes the next one back. The first run comes 1 s after scheduling.
            historyExecutor.scheduleWithFixedDelay(this::processHistory, 1000, 500, TimeUnit.MILLISECONDS);
        }

        // Conexão (10 em 10 segundos)
        if (connectionExecutor == null || connectionExecutor.isShutdown()) {
            connectionExecutor = Executors.newSingleThreadScheduledExecutor();
            // First check after 10 s, then 10 s after each check ends.
            connectionExecutor.scheduleWithFixedDelay(this::checkConnection, 10000, 10000, TimeUnit.MILLISECONDS);
        }

        if (transactionExecutor == null || transactionExecutor.isShutdown()) {
            transactionExecutor = Executors.newSingleThreadScheduledExecutor();
            // This job runs on its own thread, so it can overlap processHistory. The two are kept
            // apart only by their separate flags on the dispatcher.
            transactionExecutor.scheduleWithFixedDelay(this::processPendingTransactions, 1000, 500, TimeUnit.MILLISECONDS);
        }

        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again and rebuilds any executor that was shut down.
        return START_STICKY;
    }


    public final void checkConnection() {
        // A new monitor is built on every check. The casts below require externalModule to be a
        // PosController.
        WifiIpMonitor wifiInfo = new WifiIpMonitor(getApplicationContext(), preferences);
        boolean wifiConnected = wifiInfo.checkWifiConnection();
        // Losing Wi-Fi closes the server. With Wi-Fi up, the server is started only when its
        // running flag is false.
        if (!wifiConnected) {
            ((PosController) externalModule).server.encerrarConexao();
        } else {
            boolean conexaoAtiva = ((PosController) externalModule).server.conexaoAtiva();
            if (!conexaoAtiva) {
                try {
                    ((PosController) externalModule).server.iniciarConexao();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized on the service. The historyRunning flag also makes an overlapping run log and
     * return rather than wait.
     */
    public final synchronized void processHistory() {
        TransactionDispatcher flow = operationRunner.flow;
        if (flow.historyRunning) {
            flow.logger.writeLog("mivivex:historico", "Já há uma operação em andamento, aguardando");
        } else {
            flow.historyRunning = true;
            try {
                flow.processPending();
            } catch (Exception e) {
                flow.logger.logException(e);
            } finally {
                // Clearing the flag in finally matters: if processPending throws, a flag left true
                // would skip every later history run.
                flow.historyRunning = false;
            }
        }
    }


    // Envia a próxima transação pendente pelo canal disponível; em caso de falha aguarda 1 segundo
    public final void processPendingTransactions() {

        try{
            // Any exception escaping this body is caught by the outer catch. An exception leaving
            // a scheduleWithFixedDelay task would cancel all of its later runs.
            TransactionDispatcher flow = operationRunner.flow;
            if (flow.transactionRunning) {
                flow.logger.writeLog("mivivex:historico", "Já há uma operação em andamento, aguardando");
            } else {
                flow.transactionRunning = true;
                try {
                    OperationStore store = (OperationStore) flow.intposRepository;
                    // Each run takes the first key not yet taken in this round, so at most one
                    // transaction is handled per cycle, and one that keeps failing does not hold
                    // back the others. No order is imposed on the keys.
                    Set<String> keys = store.hashStore.getAll().keySet();
                    // The round restarts once every current key has been tried. Example with keys
                    // {A, B}: the first run takes A, the second takes B, and the third finds both
                    // tried, clears the set and takes A again. An empty store also clears the set,
                    // and nothing is sent.
                    if (triedKeys.containsAll(keys)) triedKeys.clear();
                    Iterator<String> iterator = keys.iterator();
                    DomainModelIntpos intpos = null;
                    while (intpos == null && iterator.hasNext()) {
                        String key = iterator.next();
                        // add returns false for a key already taken in this round, so that key is
                        // skipped.
                        if (!triedKeys.add(key)) continue;
                        // A missing or unreadable value leaves intpos null, so the next key is
                        // taken.
                        try {
                            intpos = store.gson.fromJson(store.hashStore.getString(key, null), DomainModelIntpos.class);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    if (intpos != null) {
                        // Before each attempt, the identity fields are overwritten from
                        // extraStore, with "" when a key is absent.
                        intpos.cnpj = store.extraStore.getString("DOCUMENTO", "");
                        intpos.app = store.extraStore.getString("APPLICATION_ID", "");
                        intpos.versao = store.extraStore.getString("VERSION_NAME", "");
                        intpos.numeroSerie = store.extraStore.getString("serial", "");
                        intpos.setNomeRede(store.extraStore.getString("rede", ""));
                        boolean conexaoDireta = intpos.conexaoDireta;
                        boolean concluido;
                        // With no direct connection, no online manager and no alternative path,
                        // the record goes out through flow.send. Only a MessageException marks it
                        // as not done; any other exception goes to the outer catch without the 1 s
                        // pause.
                        if (!conexaoDireta && !intpos.onlineGerenciador && !intpos.conexaoAlternativa) {
                            try {
                                Gson gson = new Gson();
                                // A fresh timestamp is taken on every attempt: 14 digits made of
                                // day, month, four-digit year, hours, minutes and seconds. It uses
                                // the default locale and time zone.
                                intpos.timestamp = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
                                String json = gson.toJson(intpos);
                                flow.send(json);
                                concluido = true;
                            } catch (MessageException e) {
                                concluido = false;
                            }
                        } else {
                            boolean enviado = false;
                            // The direct socket send is tried first. When it fails and the manager
                            // is online, uploadOperation is tried as a fallback.
                            if (conexaoDireta) {
                                try {
                                    Gson gson = new Gson();
                                    enviado = flow.serverAdapter.enviarDados(gson.toJson(intpos),
                                            intpos.getIdentificacao(), intpos.uuidGerenciador);
                                } catch (Exception e) {
                                    enviado = false;
                                }
                            }
                            if (!enviado && intpos.onlineGerenciador) {
                                try {
                                    enviado = ((OperationSyncManager) flow.operationObserver).uploadOperation(intpos);
                                } catch (Exception e) {
                                    enviado = false;
                                }
                            }
                            // conexaoAlternativa counts as done even if nothing was sent. Example:
                            // direct send false, manager offline, no alternative gives concluido
                            // false, and the 1 s pause follows.
                            concluido = enviado || intpos.conexaoAlternativa;
                        }
                        if (concluido) {
                            // A record is saved as executed only when it counts as done. Otherwise
                            // its key stays in the store and comes back in a later round.
                            store.saveExecutedOperation(intpos);
                        } else {
                            try {
                                // The pause blocks this job's thread, so after a failure the next
                                // run starts about 1.5 s later.
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                // The interrupt is printed and not restored, and the loop carries
                                // on.
                                e.printStackTrace();
                            }
                        }
                    }
                } finally {
                    // Cleared in finally so that a failed send never leaves transactionRunning
                    // true, which would block all later runs.
                    flow.transactionRunning = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
