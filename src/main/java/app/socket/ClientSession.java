/*
 * Serves one socket client on its own thread. An optional handshake line is checked for format and
 * a 60-second timestamp window, and then a signed stamp is sent. Commands are read line by line,
 * and each one other than ping is passed to a public method of the target annotated
 * @IntposMethod("intpos"), whose String result is written back. Every received line also completes
 * all waiters registered by sendAndWait, which lets another thread push a command and wait up to 7
 * seconds for a reply. On end of stream, an error or close, resources are closed and the
 * disconnect listener receives this session.
 */
package app.socket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.intpos.IntposMethod;
import app.listeners.AdmHandler;
import checkout.SignedStamp;

public final class ClientSession implements AutoCloseable {
    public final AdmHandler disconnectListener;
    public long lastErrorTime = System.currentTimeMillis();
    /**
     * Third handshake field; stays null when the stream ends before any line is read.
     */
    public String clientToken;
    public ClientSession(Socket socket, SignedStamp signedStamp, Object target, AdmHandler disconnectListener) {
        this.socket = socket;
        this.signedStamp = signedStamp;
        this.target = target;
        this.disconnectListener = disconnectListener;
    }
    public final Socket socket;
    public final Object target;
    public final SignedStamp signedStamp;
    /**
     * sendAndWait adds and removes entries while the worker thread iterates the list.
     * Copy-on-write iteration works on a snapshot and never throws
     * ConcurrentModificationException.
     */
    public final List<AdmHandler> pendingWaiters = new CopyOnWriteArrayList<>();
    public BufferedReader reader;
    public Thread worker;
    public PrintWriter writer;

    public final void start(AdmHandler handler) {
        this.worker = new Thread(() -> serve(handler));
        this.worker.start();
    }

    public final void serve(AdmHandler onReady) {

        try {
            this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            this.writer = new PrintWriter(this.socket.getOutputStream(), true);

            String request = this.reader.readLine();

            // Handshake line: ddMMyyyyHHmmss:<field>:<token>
            if (request != null) {
                if (!request.contains(":")) {
                    this.writer.println("RequisiÃ§Ã£o invÃ¡lida");
                    closeResources();
                    return;
                }

                String[] split = request.split(":");
                // A token containing ':' produces more than three parts and is refused. A line
                // ending in ':' is refused too, because split drops the trailing empty part.
                if (split.length != 3) {
                    this.writer.println("Acesso negado");
                    closeResources();
                    return;
                }

                DateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
                Date now = new Date();
                Date requestTime = format.parse(split[0]);

                // Only timestamps more than 60 s in the past are rejected. A future timestamp
                // gives a negative difference and passes. An unparsable one throws and closes the
                // session through the outer catch.
                if (now.getTime() - requestTime.getTime() > 60000) {
                    this.writer.println("Tempo de conexÃ£o expirado");
                    closeResources();
                    this.disconnectListener.accept(this);
                    return;
                }
                this.clientToken = split[2];

            }

            onReady.accept(null);

            this.writer.println(this.signedStamp.buildSignedStamp());

            while (true) {
                String command = this.reader.readLine();

                if (command == null) {
                    closeResources();
                    this.disconnectListener.accept(this);
                    return;
                }

                // Any line, including ping, marks every current waiter done. A sendAndWait
                // therefore treats the next incoming line as its reply, whether or not that line
                // answers its command.
                for (AdmHandler waiter : this.pendingWaiters) {
                    waiter.accept(null);
                }

                if (!command.equals("ping")) {
                    Method handler = null;
                    // The handler is looked up again by reflection for every command. If no method
                    // matches, the command is dropped without a reply. An exception from the
                    // method, or a non-String result, ends the session through the outer catch.
                    for (Method method : this.target.getClass().getMethods()) {
                        if (method.isAnnotationPresent(IntposMethod.class)) {
                            IntposMethod intposMethod = method.getAnnotation(IntposMethod.class);
                            if (intposMethod != null && intposMethod.value().equals("intpos")) {
                                handler = method;
                                break;
                            }
                        }
                    }

                    if (handler != null) {
                        String returned = (String) handler.invoke(this.target, command);
                        this.writer.println(returned);
                    }
                }
            }
        } catch (Exception error) {
            logError(error);
            closeResources();
            this.disconnectListener.accept(this);
        }
    }

    /**
     * Each close is attempted on its own, so one failure does not skip the rest. Closing the
     * socket first makes a readLine blocked on the worker thread throw.
     */
    public final void closeResources() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Exception error) {
            logError(error);
        }
        try {
            if (this.reader != null) {
                this.reader.close();
            }
        } catch (Exception error) {
            logError(error);
        }
        try {
            if (this.writer != null) {
                this.writer.close();
            }
        } catch (Exception error) {
            logError(error);
        }
        if (this.worker != null) {
            if (this.worker.isAlive()) {
                this.worker.interrupt();
                this.worker = null;
            }
        }
    }

    public final void logError(Exception error) {
        long currentTime = System.currentTimeMillis();
        // Each suppressed error also moves lastErrorTime forward, so errors arriving less than 60
        // s apart stay suppressed for as long as they keep coming.
        if (currentTime - this.lastErrorTime < 60000) {
            this.lastErrorTime = currentTime;
            return;
        }
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
    }

    /**
     * Sends one line, then polls every 300 ms for up to about 7 s until the worker reads any
     * incoming line. It returns true only if such a line arrived in time. A write failure closes
     * the session and returns false at once.
     */
    public final boolean sendAndWait(String command) {
        if (this.writer == null) return false;

        AtomicBoolean isDone = new AtomicBoolean(false);

        CompletionFlag completionFlag = new CompletionFlag(isDone);

        this.pendingWaiters.add(completionFlag);

        try {

            this.writer.println(command);

            this.writer.flush();

            // PrintWriter does not throw on IO errors; checkError is how a failed write is
            // detected.
            if (this.writer.checkError()) {
                closeResources();
                this.disconnectListener.accept(this);
                this.pendingWaiters.remove(completionFlag);
                return false;
            }

        } catch (Exception e) {
            logError(e);
            closeResources();
            this.disconnectListener.accept(this);
            this.pendingWaiters.remove(completionFlag);
            return false;
        }

        long timeStart = System.currentTimeMillis();

        while (System.currentTimeMillis() - timeStart < 7000) {

            if (isDone.get()) {
                break;
            }

            try {

                Thread.sleep(300);

            } catch (InterruptedException e ) {

            }
        }

        this.pendingWaiters.remove(completionFlag);
        return isDone.get();
    }

    @Override
    public final void close() {
        closeResources();
        this.disconnectListener.accept(this);
    }
}
